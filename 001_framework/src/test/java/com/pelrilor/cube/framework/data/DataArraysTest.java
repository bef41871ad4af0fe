/*
 * Tests the concrete array and set classes of the data package through their string forms and
 * lookups. The cases cover a sorted unique int array, a compact int array given values of growing
 * magnitude, growable long and int arrays, a bit set over a fixed capacity, arrays grouped into
 * bins, and a bit set that counts set bits below an index.
 */
package com.pelrilor.cube.framework.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DataArraysTest
{
	@Test
	public void sortedIntArrayKeepsOrderAndIndexes()
	{
		SortedIntArray array = new SortedIntArray(10);
		// The input is kept sorted and the repeated 1 is stored only once.
		array.add(ArrayUtil.createIntArray(new int[] {8, 1, 5, 1}));
		assertEquals("[1,5,8]", array.toString());
		assertEquals(2, array.indexOf(8));
		// remove takes a value, not a position: after it, 1 is absent and 5 moves to position 0.
		array.remove(1);
		assertEquals(0, array.indexOf(5));
		assertEquals(-1, array.indexOf(1));
		array.intersect(ArrayUtil.range(6, 10));
		assertEquals("[8]", array.toString());
		// Inverting within capacity 10 selects every index except 8, which makes 9 values.
		array.invert();
		assertEquals(9, array.getSize());
		assertEquals("[0-7,9]", array.toString());
		// Shrinking the capacity to 3 drops every value of 3 or more.
		array.setCapacity(3);
		assertEquals(3, array.getSize());
		assertEquals("[0-2]", array.toString());
	}

	@Test
	public void optimizedIntArrayGrowsFromByteToShortToInt()
	{
		// -5 and 127 fit in a byte, 300 needs a short and -70000 needs an int. Each must read back
		// unchanged after the wider ones are set.
		OptimizedIntArray array = new OptimizedIntArray(4);
		array.set(0, -5);
		array.set(1, 300);
		array.set(2, -70000);
		array.set(3, 127);
		assertEquals("[-5,300,-70000,127]", array.toString());
		assertEquals(300, array.get(1));
	}

	@Test
	public void listArraysAndSets()
	{
		StringArray strings = new StringArray(new String[] {"ab", "", "cde"});
		assertEquals(3, strings.getSize());
		assertEquals("", strings.get(1));
		assertEquals("cde", strings.get(2));

		DefaultLongArray longs = new DefaultLongArray(1);
		longs.add(new long[] {1, 2, 3});
		longs.add(ArrayUtil.createLongArray(new long[] {4, 5}));
		// removeElementAt returns the value it removed, 3, taken from position 2 of [1,2,3,4,5].
		assertEquals(3, longs.removeElementAt(2));
		assertEquals("[1,2,4,5]", longs.toString());
		// Setting position 5 on a size of 4 pads position 4 with 0.
		longs.set(5, 9);
		longs.add(7);
		assertEquals("[1,2,4,5,0,9,7]", longs.toString());
		longs.clear();
		// After clear, setting position 1 pads position 0 with 0 as well.
		longs.set(1, 3);
		assertEquals("[0,3]", longs.toString());

		DefaultIntArray ints = new DefaultIntArray();
		for (int i = 0; i < 12; i++)
			ints.add(i * 2);
		// The twelfth value added is 11*2 = 22.
		assertEquals(22, ints.get(11));
		assertEquals(12, ints.getSize());
		// The size argument 2 hides the third float, so 9 never appears.
		assertEquals("[ 1.5 2.5  ]", ArrayUtil.createFloatArray(new float[] {1.5f, 2.5f, 9f}, 2).toString());

		BitSetIntSet set = new BitSetIntSet(5);
		set.add(ArrayUtil.createIntIterator(new int[] {4, 1}));
		// {4,1} inverted within capacity 5 gives {0,2,3}.
		set.invert();
		assertEquals("[0,2,3]", set.toString());
		set.clear(2);
		// Asking about -1 answers false.
		assertFalse(set.contains(2) || set.contains(-1));
		set.clear();
		set.setAll();
		assertEquals("[0-4]", set.toString());
	}

	@Test
	public void bintArraysFindTheBinOfAValue()
	{
		// The middle bin is empty, so it adds nothing to the flat view but still counts as a bin.
		IntArray[] bins = {ArrayUtil.createIntArray(new int[] {3, 7}), ArrayUtil.createIntArray(new int[0]), ArrayUtil.createIntArray(new int[] {1})};
		DefaultIndexedBintArray array = new DefaultIndexedBintArray(bins);
		assertEquals(3, array.getBinCount());
		assertEquals(0, array.getBinIndex(7));
		assertEquals(2, array.getBinIndex(1));
		// 2 is in no bin, so the lookup gives -1.
		assertEquals(-1, array.getBinIndex(2));
		assertTrue(array.contains(3));
		assertEquals("[3,7,1]", ArrayUtil.toString(array));
		assertEquals("[[3,7],[],[1]]", new DefaultBintArray(bins).toString());
	}

	@Test
	public void rankCountsTheBitsBelowAnIndex()
	{
		// rank(i) counts the set bits strictly below i, and a range given to set excludes its end,
		// so 64..69 adds six bits.
		RankBitSet bits = new RankBitSet(200);
		bits.set(3);
		bits.set(64, 70);
		bits.set(150);
		assertEquals(0, bits.rank(3));
		assertEquals(1, bits.rank(4));
		assertEquals(1, bits.rank(64));
		// Bit 3 plus bits 64, 65 and 66 gives 4.
		assertEquals(4, bits.rank(67));
		assertEquals(8, bits.rank(151));
		// An index past the end counts all eight set bits.
		assertEquals(8, bits.rank(5000));
		bits.clear(3);
		// With bit 3 cleared, only 64..69 lie below 150, which gives 6.
		assertEquals(6, bits.rank(150));
	}
}
