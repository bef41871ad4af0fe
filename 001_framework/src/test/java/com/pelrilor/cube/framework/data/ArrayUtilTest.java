/*
 * Exercises ArrayUtil's factories and views over int arrays, indexed arrays and int sets, using
 * the string form for the checks. Consecutive runs print as "a-b", and ranges and position bounds
 * exclude their end. Indexed arrays map a value back to its position and give -1 when the value is
 * absent.
 */
package com.pelrilor.cube.framework.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArrayUtilTest
{
	private static String str(IntSet set)
	{
		return ArrayUtil.toString(set);
	}

	@Test
	public void arraysSubsetsAndIndexes()
	{
		// The bounds 1 and 4 take positions 1 to 3, so the array is [4,7,2].
		IntArray data = ArrayUtil.createIntArray(new int[] {9, 4, 7, 2, 5}, 1, 4);
		assertEquals("[4,7,2]", ArrayUtil.toString(data));
		// Positions 1 and 2 of [4,7,2] give [7,2].
		assertEquals("[7,2]", ArrayUtil.toString(ArrayUtil.subset(data, 1, 3)));
		// The index array {2,0} picks data[2]=2 and then data[0]=4, in the index array's order.
		assertEquals("[2,4]", ArrayUtil.toString(ArrayUtil.subset(data, ArrayUtil.createIntArray(new int[] {2, 0}))));
		assertEquals("[2,7,4]", ArrayUtil.toString(ArrayUtil.reverse(data)));

		IndexedIntArray indexed = ArrayUtil.createIndexedIntArray(new int[] {7, 2, 5});
		assertTrue(indexed instanceof PermuteIntArray);
		assertEquals(2, indexed.indexOf(5));
		assertEquals(-1, indexed.indexOf(3));
		// 100 is outside the stored values and gives -1, as a missing 3 does.
		assertEquals(-1, indexed.indexOf(100));
		// Reversed, the array is [5,2,7], so 5 sits at position 0.
		assertEquals(0, ArrayUtil.reverse(indexed).indexOf(5));
		// Positions 1..2 give [2,5], so 7 is gone and 5 moves to position 1.
		assertEquals(-1, ArrayUtil.subset(indexed, 1, 3).indexOf(7));
		assertEquals(1, ArrayUtil.subset(indexed, 1, 3).indexOf(5));
		// the values of a set at indices of the array, and back
		assertEquals("[7,5]", str(ArrayUtil.subset(indexed, ArrayUtil.createIntSet(new int[] {2, 0}))));
		// isubset goes the other way, from values to positions: 5 is at 2 and 7 is at 0.
		assertEquals("[2,0]", ArrayUtil.toString(ArrayUtil.isubset(indexed, ArrayUtil.createIntArray(new int[] {5, 7}))));

		IndexedIntArray fromSet = ArrayUtil.createIndexedIntArray(ArrayUtil.createIntSet(new int[] {8, 3}));
		// Built from a set, the array is sorted as [3,8].
		assertEquals("[3,8]", ArrayUtil.toString(fromSet));
		assertEquals(1, fromSet.indexOf(8));

		// The end bound 5 is excluded, so the range holds 2, 3 and 4.
		IndexedIntArray range = ArrayUtil.range(2, 5);
		assertEquals("[2-4]", range.toString());
		assertEquals(1, range.indexOf(3));
		assertFalse(range.contains(5) || range.contains(1));
	}

	@Test
	public void setAlgebra()
	{
		IntSet a = ArrayUtil.createIntSet(new int[] {1, 2, 3, 5, 7, 8});
		IntSet b = ArrayUtil.range(3, 9);
		assertEquals("[1-3,5,7,8]", str(a));
		assertEquals("[3,5,7,8]", str(ArrayUtil.intersect(a, b)));
		assertEquals("[4,6]", str(ArrayUtil.difference(b, a)));
		// combine appends only the new values of the second set, 0 and 20, after the first set.
		// The duplicate 5 is dropped.
		assertEquals("[1-3,5,7,8,0,20]", str(ArrayUtil.combine(a, ArrayUtil.createIntSet(new int[] {0, 20, 5}))));
		// append keeps duplicates: b's run 3-8 follows a unchanged.
		assertEquals("[1-3,5,7,8,3-8]", str(ArrayUtil.append(a, b)));
		assertTrue(ArrayUtil.combine(a, b).contains(4));
		assertFalse(ArrayUtil.intersect(a, b).contains(2));
		IntSet[] sets = {a, b, ArrayUtil.createIntSet(new int[] {5, 8, 2})};
		// a∩b is {3,5,7,8}, and intersecting that with {5,8,2} leaves {5,8}.
		assertEquals("[5,8]", str(ArrayUtil.intersect(sets)));
		// The union takes a as it is, adds 4 and 6 from b, and gets nothing new from the third
		// set.
		assertEquals("[1-3,5,7,8,4,6]", str(ArrayUtil.combine(sets)));
		assertEquals(6, ArrayUtil.getSize(a));
		assertEquals("[]", str(ArrayUtil.EMPTY_INT_SET));
		assertEquals("[3]", str(ArrayUtil.intersect(a, ArrayUtil.range(3, 4))));
	}
}
