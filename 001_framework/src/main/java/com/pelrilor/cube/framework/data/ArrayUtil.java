/*
 * Builds lightweight int, long, float and object array views, integer sets and iterators, mostly
 * without copying. Most factories wrap a backing Java array, a range or another view in small
 * classes whose get, contains and iterator read the wrapped object on every call, so later writes
 * to the backing data show through. Set operations (intersect, combine, difference, append) stack
 * views lazily, and intersection and difference filter the first operand's iterator through the
 * second's contains. getContents and createIndexedIntArray copy into new arrays when a snapshot or
 * index lookup is needed. The toString overloads go through iterator formatters that print
 * consecutive runs as ranges.
 */
package com.pelrilor.cube.framework.data;

import com.pelrilor.cube.util.MapUtil;

import java.util.HashMap;

/**
 * utility methods for arrays
 */
public class ArrayUtil {
    /**
     * Shared empty instances. EMPTY_INT_ARRAY is the same object as EMPTY_INDEXED_INT_ARRAY, while
     * EMPTY_INT_SET is a separate RangeIntArray.
     */
    public static IndexedIntArray EMPTY_INDEXED_INT_ARRAY = new RangeIntArray(0);
    public static IntArray EMPTY_INT_ARRAY = EMPTY_INDEXED_INT_ARRAY;
    public static IntSet EMPTY_INT_SET = new RangeIntArray(0);
    public static FloatArray EMPTY_FLOAT_ARRAY = new DefaultFloatArray(0);
    /**
     * The backing array is null, but with size 0 callers that stay below getSize never index into
     * it.
     */
    public static Array EMPTY_ARRAY = new DefaultArray(null, 0);
    public static LongArray EMPTY_LONG_ARRAY = new DefaultLongArray(0);

    public static IntArray createIntArray(final int[] data) {
	return createIntArray(data, data.length);
    }

    /**
     * Views the first n entries of data without copying. n is not checked against data.length, so
     * an index at or past data.length throws ArrayIndexOutOfBoundsException even when it is below
     * n.
     */
    public static IntArray createIntArray(final int[] data, final int n) {
	return new AbstractIntArray() {
	    @Override
	    public int getSize() {
		return n;
	    }

	    @Override
	    public int get(int i) {
		return data[i];
	    }

	    @Override
	    public String toString() {
		return ArrayUtil.toString(this);
	    }
	};
    }

    /**
     * Window over data from begin up to, but not including, end. For begin 2 and end 5 the size is
     * 3, and get(0) reads data[2].
     */
    public static IntArray createIntArray(final int[] data, final int begin, final int end) {
	return new AbstractIntArray() {
	    @Override
	    public int getSize() {
		return end - begin;
	    }

	    @Override
	    public int get(int i) {
		return data[begin + i];
	    }

	    @Override
	    public String toString() {
		return ArrayUtil.toString(this);
	    }
	};
    }

    public static FloatArray createFloatArray(float[] data) {
	return new DefaultFloatArray(data, data.length);
    }

    public static FloatArray createFloatArray(float[] data, final int size) {
	return new DefaultFloatArray(data, size);
    }

    public static Array createArray(Object[] data) {
	return new DefaultArray(data, data.length);
    }

    public static Array createArray(Object[] data, final int size) {
	return new DefaultArray(data, size);
    }

    /**
     * Every index, including one outside [0, size), returns the same value, because get never
     * checks i.
     */
    public static Array createFixedArray(final Object value, final int size) {
	return new Array() {
	    @Override
	    public int getSize() {
		return size;
	    }

	    @Override
	    public Object get(int i) {
		return value;
	    }

	    @Override
	    public String toString() {
		return ArrayUtil.toString(this);
	    }
	};
    }

    public static IndexedIntArray range(final int begin, final int end) {
	return new RangeIntArray(begin, end);
    }

    public static LongArray createLongArray(final long[] data) {
	return createLongArray(data, data.length);
    }

    public static LongArray createLongArray(final long[] data, final int n) {
	return new AbstractLongArray() {
	    @Override
	    public int getSize() {
		return n;
	    }

	    @Override
	    public long get(int i) {
		return data[i];
	    }

	    @Override
	    public String toString() {
		return ArrayUtil.toString(this);
	    }
	};
    }

    public static LongArray createLongArray(final long[] data, final int begin, final int end) {
	return new AbstractLongArray() {
	    @Override
	    public int getSize() {
		return end - begin;
	    }

	    @Override
	    public long get(int i) {
		return data[begin + i];
	    }

	    @Override
	    public String toString() {
		return ArrayUtil.toString(this);
	    }
	};
    }

    /**
     * Which overload runs depends on the argument's static type. Only the IndexedIntArray version
     * keeps indexOf and contains.
     */
    public static IntArray reverse(IntArray array) {
	return new ReverseIntArray(array);
    }

    public static IndexedIntArray reverse(IndexedIntArray array) {
	return new ReverseIndexedIntArray(array);
    }

    public static IntArray subset(final IntArray array, final int beginIndex, final int endIndex) {
	return new SubsetIntArray(array, beginIndex, endIndex);
    }

    public static IndexedIntArray subset(final IndexedIntArray array, final int beginIndex, final int endIndex) {
	return new SubsetIndexedIntArray(array, beginIndex, endIndex);
    }

    public static FloatArray subset(final FloatArray array, final int beginIndex, final int endIndex) {
	// The size is fixed here. get only shifts the index and leaves bounds checking to the wrapped
	// array.
	final int size = endIndex - beginIndex;

	return new AbstractFloatArray() {
	    @Override
	    public int getSize() {
		return size;
	    }

	    @Override
	    public float get(int i) {
		return array.get(beginIndex + i);
	    }

	    @Override
	    public String toString() {
		return ArrayUtil.toString(this);
	    }
	};
    }

    /**
     * Gather view where element i is array.get(indices.get(i)). For array [10,20,30] and indices
     * [2,0] the view is [30,10]. Its size follows the indices, not the array.
     */
    public static IntArray subset(final IntArray array, final IntArray indices) {
	final int size = indices.getSize();
	return new AbstractIntArray() {
	    @Override
	    public int getSize() {
		return size;
	    }

	    @Override
	    public int get(int i) {
		return array.get(indices.get(i));
	    }

	    @Override
	    public String toString() {
		return ArrayUtil.toString(this);
	    }
	};
    }

    public static FloatArray subset(final FloatArray array, final IntArray indices) {
	final int size = indices.getSize();
	return new AbstractFloatArray() {
	    @Override
	    public int getSize() {
		return size;
	    }

	    @Override
	    public float get(int i) {
		return array.get(indices.get(i));
	    }

	    @Override
	    public String toString() {
		return ArrayUtil.toString(this);
	    }
	};
    }

    public static LongArray subset(final LongArray array, final int beginIndex, final int endIndex) {
	final int size = endIndex - beginIndex;

	return new AbstractLongArray() {
	    @Override
	    public int getSize() {
		return size;
	    }

	    @Override
	    public long get(int i) {
		return array.get(beginIndex + i);
	    }

	    @Override
	    public String toString() {
		return ArrayUtil.toString(this);
	    }
	};
    }

    public static LongArray subset(final LongArray array, final IntArray indices) {
	final int size = indices.getSize();
	return new AbstractLongArray() {
	    @Override
	    public int getSize() {
		return size;
	    }

	    @Override
	    public long get(int i) {
		return array.get(indices.get(i));
	    }

	    @Override
	    public String toString() {
		return ArrayUtil.toString(this);
	    }
	};
    }

    public static Array subset(final Array array, final IntArray indices) {
	final int size = indices.getSize();

	return new Array() {
	    @Override
	    public int getSize() {
		return size;
	    }

	    @Override
	    public Object get(int i) {
		return array.get(indices.get(i));
	    }

	    @Override
	    public String toString() {
		return ArrayUtil.toString(this);
	    }
	};
    }

    /**
     * Through the inverse view, element i is array.indexOf(indices.get(i)), so the result lists
     * the positions of the given values. For array [7,3,5] and indices [5,7] the result is [2,0].
     */
    public static IntArray isubset(IndexedIntArray array, IntArray indices) {
	return subset(createIndicesArray(array), indices);
    }

    /**
     * Set of the values stored at the positions in indices. For array [7,3,5] and indices {0,2} it
     * holds 7 and 5. contains looks up the value's position and passes it to indices.contains; a
     * missing value gives -1.
     */
    public static IntSet subset(final IndexedIntArray array, final IntSet indices) {
	return new AbstractIntSet() {
	    @Override
	    public boolean contains(int i) {
		int indexOf = array.indexOf(i);

		return indices.contains(indexOf);
	    }

	    @Override
	    public IntIterator iterator() {
		// Iteration walks the index set and maps each position through array.get, so the order
		// follows the iteration order of indices.
		return new SubsetIntIterator(array, indices.iterator());
	    }

	    @Override
	    public String toString() {
		return ArrayUtil.toString(this);
	    }
	};
    }

    /**
     * With the inverse view, the result holds the positions whose value lies in set. For array
     * [7,3,5] and set {5,7}, contains(0) is true because position 0 holds 7, and iteration yields
     * array.indexOf of each set element: 2, then 0.
     */
    public static IntSet isubset(IndexedIntArray array, IntSet set) {
	return subset(createIndicesArray(array), set);
    }

    // inverse view: maps each value of the given array back to its index
    private static IndexedIntArray createIndicesArray(final IndexedIntArray array) {
	// get and indexOf swap roles with the wrapped array. contains accepts only valid positions 0
	// to size-1, while getSize reports Integer.MAX_VALUE, so the view is not bounded to the
	// positions that exist.
	final int size = array.getSize();

	return new IndexedIntArray() {
	    @Override
	    public int getSize() {
		return Integer.MAX_VALUE;
	    }

	    @Override
	    public int get(int i) {
		return array.indexOf(i);
	    }

	    @Override
	    public boolean contains(int i) {
		return 0 <= i && i < size;
	    }

	    @Override
	    public int indexOf(int i) {
		if (!contains(i))
		    return -1;
		return array.get(i);
	    }

	    @Override
	    public IntIterator iterator() {
		return ArrayUtil.createIntIterator(this);
	    }

	    @Override
	    public String toString() {
		return ArrayUtil.toString(this);
	    }
	};
    }

    public static IntIterator createIntIterator(final IntArray array) {
	// The size is read once, so elements added to the array later are not visited. next does not
	// check hasNext.
	final int size = array.getSize();

	return new IntIterator() {
	    int index = 0;

	    @Override
	    public boolean hasNext() {
		return index < size;
	    }

	    @Override
	    public int next() {
		return array.get(index++);
	    }
	};
    }

    public static IntIterator createIntIterator(final int[] data) {
	return createIntIterator(data, data.length);
    }

    public static IntIterator createIntIterator(final int[] data, final int n) {
	return new IntIterator() {
	    int index = 0;

	    @Override
	    public boolean hasNext() {
		return index < n;
	    }

	    @Override
	    public int next() {
		return data[index++];
	    }
	};
    }

    /**
     * Walks 0 to end-1 and keeps only the members of set. The result is ascending however set
     * orders its own iteration.
     */
    public static IntIterator createIntIterator(IntSet set, int end) {
	return intersect(range(0, end), set).iterator();
    }

    public static IntIterator createRangeIntIterator(int begin, int end) {
	return new RangeIntIterator(begin, end);
    }

    /**
     * Drains a completely before reading b. Elements found in both are yielded twice.
     */
    public static IntIterator append(final IntIterator a, final IntIterator b) {
	return new IntIterator() {
	    @Override
	    public boolean hasNext() {
		return a.hasNext() || b.hasNext();
	    }

	    @Override
	    public int next() {
		if (a.hasNext())
		    return a.next();
		return b.next();
	    }
	};
    }

    public static LongIterator createLongIterator(final LongArray array) {
	final int size = array.getSize();
	return new LongIterator() {
	    int index = 0;

	    @Override
	    public boolean hasNext() {
		return index < size;
	    }

	    @Override
	    public long next() {
		return array.get(index++);
	    }
	};

    }

    public static LongIterator createLongIterator(final long[] data) {
	return createLongIterator(data, data.length);
    }

    public static LongIterator createLongIterator(final long[] data, final int n) {
	return new LongIterator() {
	    int index = 0;

	    @Override
	    public boolean hasNext() {
		return index < n;
	    }

	    @Override
	    public long next() {
		return data[index++];
	    }
	};
    }

    public static FloatIterator createFloatIterator(final FloatArray array) {
	final int size = array.getSize();
	return new FloatIterator() {
	    int index = 0;

	    @Override
	    public boolean hasNext() {
		return index < size;
	    }

	    @Override
	    public float next() {
		return array.get(index++);
	    }
	};
    }

    public static FloatIterator createFloatIterator(final float[] data) {
	return createFloatIterator(data, data.length);
    }

    public static FloatIterator createFloatIterator(final float[] data, final int n) {
	return new FloatIterator() {
	    int index = 0;

	    @Override
	    public boolean hasNext() {
		return index < n;
	    }

	    @Override
	    public float next() {
		return data[index++];
	    }
	};
    }

    /**
     * Returns -1 for an empty iterator, and also when every value is Integer.MIN_VALUE. Negative
     * maxima are returned as they are.
     */
    public static int max(IntIterator iterator) {
	int max = Integer.MIN_VALUE;
	while (iterator.hasNext())
	    max = Math.max(max, iterator.next());
	return max == Integer.MIN_VALUE ? -1 : max;
    }

    /**
     * Returns -1 when empty or when every value is Integer.MAX_VALUE.
     */
    public static int min(IntIterator iterator) {
	int min = Integer.MAX_VALUE;
	while (iterator.hasNext())
	    min = Math.min(min, iterator.next());
	return min == Integer.MAX_VALUE ? -1 : min;
    }

    public static IntSet intersect(IntSet set, IntSet other) {
	return new IntersectionIntSet(set, other);
    }

    /**
     * Empty input gives null and a single set is returned as it is. Otherwise the nesting runs to
     * the right: for [s0,s1,s2] the result is intersect(s0, intersect(s1, s2)), so iteration is
     * driven by s0's iterator.
     */
    public static IntSet intersect(final IntSet[] sets) {
	if (sets.length == 0)
	    return null;

	if (sets.length == 1)
	    return sets[0];

	IntSet set = sets[sets.length - 1];
	for (int i = sets.length - 2; i >= 0; i--) {
	    set = intersect(sets[i], set);
	}
	return set;
    }

    public static IntSet combine(IntSet set, IntSet other) {
	return new UnionIntSet(set, other);
    }

    /**
     * Empty input gives null. With one set the loop does not run and that set itself is returned.
     * Longer inputs nest to the right, like intersect.
     */
    public static IntSet combine(IntSet[] arrays) {
	if (arrays.length == 0)
	    return null;

	IntSet array = arrays[arrays.length - 1];
	for (int i = arrays.length - 2; i >= 0; i--)
	    array = combine(arrays[i], array);
	return array;
    }

    public static IntSet difference(IntSet set, IntSet other) {
	return new DifferenceIntSet(set, other);
    }

    /**
     * contains matches a union, but iteration simply chains both iterators, so shared elements
     * appear twice, unlike UnionIntSet.
     */
    public static IntSet append(final IntSet a, final IntSet b) {
	return new AbstractIntSet() {
	    @Override
	    public boolean contains(int i) {
		return a.contains(i) || b.contains(i);
	    }

	    @Override
	    public IntIterator iterator() {
		return ArrayUtil.append(a.iterator(), b.iterator());
	    }

	    @Override
	    public String toString() {
		return ArrayUtil.toString(this);
	    }
	};
    }

    public static IntSet append(IntSet[] arrays) {
	// arrays[0] is read before any length check, so an empty argument throws
	// ArrayIndexOutOfBoundsException. Nesting runs to the left: ((a0, a1), a2).
	IntSet array = arrays[0];
	for (int i = 1; i < arrays.length; i++)
	    array = append(array, arrays[i]);
	return array;
    }

    /**
     * Counts by running a fresh iterator to the end, so the cost grows with the set's size.
     */
    public static int getSize(IntSet set) {
	IntIterator iterator = set.iterator();
	int size = 0;

	while (iterator.hasNext()) {
	    size++;
	    iterator.next();
	}

	return size;
    }

    public static IntSet createIntSet(int[] data) {
	return createIntSet(createIntArray(data));
    }

    public static IntSet createIntSet(IntArray array) {
	// An IntArray that is already an IntSet is returned as the same object, with no copy.
	if (array instanceof IntSet)
	    return (IntSet) array;

	int size = array.getSize();
	// The capacity passed is the element count, not the largest value. Repeated values map to a
	// single member.
	BitSetIntSet set = new BitSetIntSet(size);
	for (int i = 0; i < size; i++)
	    set.set(array.get(i));
	return set;
    }

    public static IntArray createIntArray(IntSet set) {
	if (set instanceof IntArray)
	    return (IntArray) set;

	return createIntArray(getContents(set));
    }

    public static IndexedIntArray createIndexedIntArray(IntSet set) {
	if (set instanceof IndexedIntArray)
	    return (IndexedIntArray) set;

	// The index count is max + 1. For {2,9} it is 10. An empty set gives max -1, so the count is
	// 0.
	return createIndexedIntArray(set, max(set.iterator()) + 1);
    }

    public static IndexedIntArray createIndexedIntArray(IntSet set, int indexCount) {
	if( set instanceof IndexedIntArray)
	    return (IndexedIntArray) set;
	
	// Copies the set's contents, so later changes to the set do not reach the returned array.
	int[] contents = getContents(set);
	return new PermuteIntArray(contents, contents.length, indexCount);
    }

    public static IndexedIntArray createIndexedIntArray(IntArray array) {
	if (array instanceof IndexedIntArray)
	    return (IndexedIntArray) array;

	// The max is taken over a fresh iterator, then the contents are copied as in the two-argument
	// version. For [4,1] the index count is 5.
	return createIndexedIntArray(array, max(createIntIterator(array)) + 1);
    }

    public static IndexedIntArray createIndexedIntArray(IntArray array, int indexCount) {
	if (array instanceof IndexedIntArray)
	    return (IndexedIntArray) array;

	int[] contents = getContents(array);
	return new PermuteIntArray(contents, contents.length, indexCount);
    }

    public static IndexedIntArray createIndexedIntArray(int[] data) {
	return createIndexedIntArray(createIntArray(data));
    }

    public static IndexedArray createIndexedArray(final Array array) {
	// The value-to-position map is built once, here. getSize and get read the live array, but
	// indexOf answers from this snapshot, so later changes to the array are not reflected in
	// indexOf.
	final int size = array.getSize();
	final HashMap map = new HashMap(size);
	for (int i = 0; i < size; i++) {
	    MapUtil.putInt(map, array.get(i), i);
	}

	return new IndexedArray() {
	    @Override
	    public int getSize() {
		return array.getSize();
	    }

	    @Override
	    public Object get(int index) {
		return array.get(index);
	    }

	    @Override
	    public int indexOf(Object o) {
		return MapUtil.getInt(map, o);
	    }

	    @Override
	    public String toString() {
		return ArrayUtil.toString(this);
	    }
	};
    }

    public static int[] getContents(IntArray array) {
	int size = array.getSize();
	int[] result = new int[size];
	for (int i = 0; i < size; i++)
	    result[i] = array.get(i);
	return result;
    }

    public static float[] getContents(FloatArray array) {
	int size = array.getSize();
	float[] result = new float[size];
	for (int i = 0; i < size; i++)
	    result[i] = array.get(i);
	return result;
    }

    /**
     * An IntArray copies by index in one pass. Other sets are iterated twice, once by getSize to
     * count and once to fill, so the set must not change in between.
     */
    public static int[] getContents(IntSet set) {
	if (set instanceof IntArray)
	    return getContents((IntArray) set);

	int size = getSize(set);
	int[] result = new int[size];
	IntIterator iterator = set.iterator();
	int i = 0;
	while (iterator.hasNext())
	    result[i++] = iterator.next();
	return result;
    }

    public static Object[] getContents(Array array) {
	int size = array.getSize();
	Object[] result = new Object[size];
	for (int i = 0; i < size; i++)
	    result[i] = array.get(i);
	return result;
    }

    public static long[] getContents(LongArray array) {
	int size = array.getSize();
	long[] result = new long[size];
	for (int i = 0; i < size; i++)
	    result[i] = array.get(i);
	return result;
    }

    public static String toString(IntSet set) {
	return toString(set.iterator());
    }

    public static String toString(IntArray array) {
	return toString(array.iterator());
    }

    public static String toString(IndexedIntArray array) {
	return toString(array.iterator());
    }

    /**
     * Plain listing with no range compression. The output keeps a trailing space before " ]".
     */
    public static String toString2(IntIterator iterator) {
	StringBuffer buffer = new StringBuffer();
	buffer.append("[ ");
	while (iterator.hasNext()) {
	    buffer.append(iterator.next()).append(" ");
	}
	buffer.append(" ]");
	return buffer.toString();
    }

    // consecutive runs are printed as ranges, e.g. [1-3,5,7,8]
    public static String toString(IntIterator iterator) {
	if (!iterator.hasNext())
	    return "[]";

	StringBuffer buffer = new StringBuffer();
	buffer.append("[");
	int next = iterator.next();
	// This start value makes the final check below print the element of a one-element iterator,
	// because the outer loop never runs to set last.
	int last = Integer.MAX_VALUE;
	String separator = "";

	while (iterator.hasNext()) {
	    int start = next;
	    last = next;
	    while (iterator.hasNext()) {
		next = iterator.next();
		// The value that breaks a run stays in next and becomes the start of the following run on
		// the next outer pass.
		if (next != last + 1)
		    break;
		last += 1;
	    }

	    buffer.append(separator);
	    separator = ",";
	    if (start == last)
		buffer.append(start);
	    else if (start == last - 1)
		buffer.append(start).append(separator).append(last);
	    else
		buffer.append(start).append("-").append(last);
	}

	// Emits the element that ended the last run. The inner loop read it, but no outer pass printed
	// it. When the last run reached the end, next equals last and nothing extra is added.
	if (next != last)
	    buffer.append(separator).append(next);

	buffer.append("]");
	return buffer.toString();
    }

    public static String toString(FloatArray array) {
	StringBuffer buffer = new StringBuffer();
	int size = array.getSize();
	buffer.append("[ ");
	for (int i = 0; i < size; i++) {
	    buffer.append(array.get(i)).append(" ");
	}
	buffer.append(" ]");
	return buffer.toString();
    }

    /**
     * Same run logic as the int version, using steps of exactly 1, so 1.0, 2.0, 3.0 prints as
     * "1.0-3.0" and 1.5, 2.0 stays as two entries.
     */
    public static String toString(FloatIterator iterator) {
	if (!iterator.hasNext())
	    return "[]";

	StringBuffer buffer = new StringBuffer();
	buffer.append("[");
	float next = iterator.next();
	float last = Float.MAX_VALUE;
	String separator = "";

	while (iterator.hasNext()) {
	    float start = next;
	    last = next;
	    while (iterator.hasNext()) {
		next = iterator.next();
		if (next != last + 1)
		    break;
		last += 1;
	    }

	    buffer.append(separator);
	    separator = ",";
	    if (start == last)
		buffer.append(start);
	    else if (start == last - 1)
		buffer.append(start).append(separator).append(last);
	    else
		buffer.append(start).append("-").append(last);
	}

	if (next != last)
	    buffer.append(separator).append(next);

	buffer.append("]");
	return buffer.toString();
    }

    public static String toString(Array array) {
	StringBuffer buffer = new StringBuffer();
	int size = array.getSize();
	buffer.append("[ ");
	for (int i = 0; i < size; i++) {
	    buffer.append(array.get(i)).append(" ");
	}
	buffer.append(" ]");
	return buffer.toString();
    }

    public static String toString(LongArray array) {
	return toString(array.iterator());
    }

    /**
     * Same run compression as the int version, over long values.
     */
    public static String toString(LongIterator iterator) {
	if (!iterator.hasNext())
	    return "[]";

	StringBuffer buffer = new StringBuffer();
	buffer.append("[");
	long next = iterator.next();
	long last = Long.MAX_VALUE;
	String separator = "";

	while (iterator.hasNext()) {
	    long start = next;
	    last = next;
	    while (iterator.hasNext()) {
		next = iterator.next();
		if (next != last + 1)
		    break;
		last += 1;
	    }

	    buffer.append(separator);
	    separator = ",";
	    if (start == last)
		buffer.append(start);
	    else if (start == last - 1)
		buffer.append(start).append(separator).append(last);
	    else
		buffer.append(start).append("-").append(last);
	}

	if (next != last)
	    buffer.append(separator).append(next);

	buffer.append("]");
	return buffer.toString();
    }

    /**
     * Keeps the array reference and a size that may be smaller than data.length. Entries past size
     * are never reported by getSize.
     */
    private static class DefaultArray extends AbstractArray {

	private final Object[] data;
	private final int size;

	public DefaultArray(Object[] data, int size) {
	    this.data = data;
	    this.size = size;
	}

	@Override
	public int getSize() {
	    return size;
	}

	@Override
	public Object get(int i) {
	    return data[i];
	}
    }

    /**
     * Offset view over another IntArray. The size is fixed at construction from endIndex -
     * beginIndex, and get adds beginIndex before delegating.
     */
    private static class SubsetIntArray extends AbstractIntArray {
	protected final IntArray array;
	protected final int beginIndex;
	protected final int size;

	public SubsetIntArray(IntArray array, int beginIndex, int endIndex) {
	    this.array = array;
	    this.beginIndex = beginIndex;
	    this.size = endIndex - beginIndex;
	}

	@Override
	public int getSize() {
	    return size;
	}

	@Override
	public int get(int i) {
	    return array.get(beginIndex + i);
	}

	@Override
	public String toString() {
	    return ArrayUtil.toString(this);
	}
    }

    /**
     * Float counterpart of SubsetIntArray, with the same offset and fixed size.
     */
    private static class SubsetFloatArray extends AbstractFloatArray {
	protected final FloatArray array;
	protected final int beginIndex;
	protected final int size;

	public SubsetFloatArray(FloatArray array, int beginIndex, int endIndex) {
	    this.array = array;
	    this.beginIndex = beginIndex;
	    this.size = endIndex - beginIndex;
	}

	@Override
	public int getSize() {
	    return size;
	}

	@Override
	public float get(int i) {
	    return array.get(beginIndex + i);
	}

	@Override
	public String toString() {
	    return ArrayUtil.toString(this);
	}
    }

    /**
     * Long counterpart of SubsetIntArray, with the same offset and fixed size.
     */
    private static class SubsetLongArray extends AbstractLongArray {
	protected final LongArray array;
	protected final int beginIndex;
	protected final int size;

	public SubsetLongArray(LongArray array, int beginIndex, int endIndex) {
	    this.array = array;
	    this.beginIndex = beginIndex;
	    this.size = endIndex - beginIndex;
	}

	@Override
	public int getSize() {
	    return size;
	}

	@Override
	public long get(int i) {
	    return array.get(beginIndex + i);
	}

	@Override
	public String toString() {
	    return ArrayUtil.toString(this);
	}
    }

    private static class SubsetIndexedIntArray extends SubsetIntArray implements IndexedIntArray {

	/**
	 * A second field of the indexed type, so indexOf can be called without a cast. It refers to
	 * the same object as the superclass field.
	 */
	private final IndexedIntArray array;

	public SubsetIndexedIntArray(IndexedIntArray array, int beginIndex, int endIndex) {
	    super(array, beginIndex, endIndex);
	    this.array = array;
	}

	@Override
	public boolean contains(int i) {
	    // Turns the parent position into a window position. For parent [4,6,8,10] with begin 1 and
	    // end 3, 8 sits at parent index 2 and window index 1. A missing value gives -1 -
	    // beginIndex, which is negative for begin 0 or more and so rejected.
	    int index = array.indexOf(i) - beginIndex;
	    return 0 <= index && index < size;

	}

	@Override
	public int indexOf(int i) {
	    // Values stored outside the window, such as 10 at parent index 3, which becomes window
	    // index 2 and is not below size 2, return -1.
	    int index = array.indexOf(i) - beginIndex;
	    if (0 <= index && index < size)
		return index;
	    return -1;
	}

	@Override
	public String toString() {
	    return ArrayUtil.toString(this);
	}
    }

    private static class ReverseIntArray extends AbstractIntArray {
	protected final IntArray array;
	protected final int size;

	public ReverseIntArray(IntArray array) {
	    this.array = array;
	    // The size is read once. A parent that grows later is still read from the old last index.
	    this.size = array.getSize();
	}

	@Override
	public int getSize() {
	    return size;
	}

	@Override
	public int get(int i) {
	    // For size 4, get(0) reads parent index 3 and get(3) reads index 0.
	    int reversedIndex = size - 1 - i;
	    return array.get(reversedIndex);
	}

	@Override
	public String toString() {
	    return ArrayUtil.toString(this);
	}

    }

    private static final class ReverseIndexedIntArray extends ReverseIntArray implements IndexedIntArray {

	public ReverseIndexedIntArray(IndexedIntArray array) {
	    super(array);
	}

	@Override
	public boolean contains(int i) {
	    return indexOf(i) >= 0;
	}

	@Override
	public int indexOf(int i) {
	    // Maps parent position p to size-1-p. A missing value stays -1 rather than being mirrored.
	    int indexOf = ((IndexedIntArray) array).indexOf(i);
	    if (indexOf < 0)
		return -1;
	    return size - 1 - indexOf;
	}

	@Override
	public String toString() {
	    return ArrayUtil.toString(this);
	}
    }

    private static class RangeIntIterator implements IntIterator {
	private final int begin;
	private final int end;
	private int index;

	public RangeIntIterator(int begin, int end) {
	    this.begin = begin;
	    this.end = end;
	    this.index = begin;
	}

	@Override
	public boolean hasNext() {
	    return index < end;
	}

	@Override
	public int next() {
	    return index++;
	}

	@Override
	public String toString() {
	    // Builds a separate iterator from the current position, so printing does not advance this
	    // one.
	    return ArrayUtil.toString(new RangeIntIterator(index, end));
	}
    }

    private static class IntersectionIntSet extends AbstractIntSet {
	private final IntSet a;
	private final IntSet b;

	public IntersectionIntSet(IntSet a, IntSet b) {
	    this.a = a;
	    this.b = b;
	}

	@Override
	public boolean contains(int i) {
	    return a.contains(i) && b.contains(i);
	}

	@Override
	public IntIterator iterator() {
	    // Iteration walks a and filters through b.contains, so both the order and the cost follow
	    // a.
	    return new Iterator(a.iterator(), b);
	}

	@Override
	public String toString() {
	    return ArrayUtil.toString(this);
	}

	public static class Iterator extends AbstractIntIterator {
	    private final IntIterator iterator;
	    private final IntSet set;

	    public Iterator(IntIterator iterator, IntSet set) {
		this.iterator = iterator;
		this.set = set;
		// initialize() runs only after both fields are assigned, so anything it reaches sees the
		// source iterator and the filter set.
		initialize();
	    }

	    @Override
	    public int findNextElement() {
		while (iterator.hasNext()) {
		    int next = iterator.next();
		    if (set.contains(next))
			return next;
		}
		// Returned once the source iterator is exhausted.
		return -1;
	    }

	    @Override
	    public String toString() {
		return ArrayUtil.toString(this);
	    }
	}
    }

    private static class UnionIntSet extends AbstractIntSet {
	private final IntSet a;
	private final IntSet b;

	public UnionIntSet(IntSet a, IntSet b) {
	    this.a = a;
	    this.b = b;
	}

	@Override
	public boolean contains(int i) {
	    return a.contains(i) || b.contains(i);
	}

	@Override
	public IntIterator iterator() {
	    // Yields all of a, then only the members of b that are not in a, so an element found in
	    // both operands appears once.
	    return ArrayUtil.append(a.iterator(), ArrayUtil.difference(b, a).iterator());
	}

	@Override
	public String toString() {
	    return ArrayUtil.toString(this);
	}
    }

    private static class DifferenceIntSet extends AbstractIntSet {
	private final IntSet a;
	private final IntSet b;

	public DifferenceIntSet(IntSet a, IntSet b) {
	    this.a = a;
	    this.b = b;
	}

	@Override
	public boolean contains(int i) {
	    return a.contains(i) && !b.contains(i);
	}

	@Override
	public IntIterator iterator() {
	    // Walks a and skips every member of b, so the order follows a.
	    return new Iterator(a.iterator(), b);
	}

	@Override
	public String toString() {
	    return ArrayUtil.toString(this);
	}

	public static class Iterator extends AbstractIntIterator {
	    private final IntIterator iterator;
	    private final IntSet set;

	    public Iterator(IntIterator iterator, IntSet set) {
		this.iterator = iterator;
		this.set = set;
		initialize();
	    }

	    @Override
	    public int findNextElement() {
		while (iterator.hasNext()) {
		    int next = iterator.next();
		    if (!set.contains(next))
			return next;
		}
		// Returned once the source iterator is exhausted, as in the intersection iterator.
		return -1;
	    }

	    @Override
	    public String toString() {
		return ArrayUtil.toString(this);
	    }
	}
    }

    /**
     * Yields array.get(index) for each index drawn from the index iterator. hasNext depends only
     * on the indices.
     */
    private static class SubsetIntIterator implements IntIterator {
	private final IntArray array;
	private final IntIterator indices;

	public SubsetIntIterator(IntArray array, IntIterator indices) {
	    this.array = array;
	    this.indices = indices;
	}

	@Override
	public boolean hasNext() {
	    return indices.hasNext();
	}

	@Override
	public int next() {
	    int next = indices.next();
	    return array.get(next);
	}

	@Override
	public String toString() {
	    return ArrayUtil.toString(this);
	}
    }

    /**
     * Float counterpart of SubsetIntIterator: each drawn index is looked up in the float array.
     */
    private static class SubsetFloatIterator implements FloatIterator {
	private final FloatArray array;
	private final IntIterator indices;

	public SubsetFloatIterator(FloatArray array, IntIterator indices) {
	    this.array = array;
	    this.indices = indices;
	}

	@Override
	public boolean hasNext() {
	    return indices.hasNext();
	}

	@Override
	public float next() {
	    int next = indices.next();
	    return array.get(next);
	}

	@Override
	public String toString() {
	    return ArrayUtil.toString(this);
	}
    }

    /**
     * Long counterpart of SubsetIntIterator: each drawn index is looked up in the long array.
     */
    private static class SubsetLongIterator implements LongIterator {
	private final LongArray array;
	private final IntIterator indices;

	public SubsetLongIterator(LongArray array, IntIterator indices) {
	    this.array = array;
	    this.indices = indices;
	}

	@Override
	public boolean hasNext() {
	    return indices.hasNext();
	}

	@Override
	public long next() {
	    int next = indices.next();
	    return array.get(next);
	}

	@Override
	public String toString() {
	    return ArrayUtil.toString(this);
	}
    }
}
