/*
 * Checks that every data and model format of the framework survives a hexff write and parse, in
 * XML and in binary. Each value is written to two byte streams and parsed back. The copy must then
 * have the same format id and the same text description as the value. Comparing by text means no
 * type needs an equals method. The last test also uses rebuilt models, to show that their capacity
 * came through.
 */
package com.pelrilor.cube.framework;

import static org.junit.Assert.assertEquals;

import com.pelrilor.cube.framework.data.Array;
import com.pelrilor.cube.framework.data.ArrayUtil;
import com.pelrilor.cube.framework.data.DefaultFloatArray;
import com.pelrilor.cube.framework.data.DefaultIntArray;
import com.pelrilor.cube.framework.data.FloatArray;
import com.pelrilor.cube.framework.data.IntArray;
import com.pelrilor.cube.framework.data.IntSet;
import com.pelrilor.cube.framework.data.LongArray;
import com.pelrilor.cube.framework.data.OptimizedIntArray;
import com.pelrilor.cube.framework.data.RangeIntArray;
import com.pelrilor.cube.framework.data.SortedIntArray;
import com.pelrilor.cube.framework.data.StringArray;
import com.pelrilor.cube.framework.filter.DefaultMutableFilterModel;
import com.pelrilor.cube.framework.filter.DummyFilterModel;
import com.pelrilor.cube.framework.filter.IFilterModel;
import com.pelrilor.cube.framework.filter.IntersectedFilterModel;
import com.pelrilor.cube.framework.filter.MappedFilterModel;
import com.pelrilor.cube.framework.filter.SelectionDrivenFilterModel;
import com.pelrilor.cube.framework.selection.DefaultSelectionModel;
import com.pelrilor.cube.framework.selection.DummySelectionModel;
import com.pelrilor.cube.framework.selection.ISelectionModel;
import com.pelrilor.cube.framework.selection.IntersectedSelectionModel;
import com.pelrilor.cube.framework.selection.MappedSelectionModel;
import com.pelrilor.cube.hexff.Hexff;
import com.pelrilor.cube.hexff.core.FormatLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * each framework format rebuilds an equal value from hexff XML and binary
 */
public class FrameworkFormatsTest
{
	@BeforeClass
	public static void loadFormats()
	{
		FormatLoader.loadFormatsFromJar("cube.framework");
	}

	/**
	 * The model checks come before the array checks, and a model's text holds its toString,
	 * capacity and active indices or selection; any value that matches no check is cast to Array.
	 */
	static String describe(Object o)
	{
		if (o instanceof IFilterModel)
			return o + " " + ((IFilterModel) o).getCapacity() + " " + ArrayUtil.toString(((IFilterModel) o).getActiveIndices());
		if (o instanceof ISelectionModel)
			return o + " " + ((ISelectionModel) o).getCapacity() + " " + ArrayUtil.toString(((ISelectionModel) o).getSelection());
		if (o instanceof IntArray)
			return ArrayUtil.toString((IntArray) o);
		if (o instanceof IntSet)
			return ArrayUtil.toString((IntSet) o);
		if (o instanceof FloatArray)
			return ArrayUtil.toString((FloatArray) o);
		if (o instanceof LongArray)
			return ArrayUtil.toString((LongArray) o);
		return ArrayUtil.toString((Array) o);
	}

	/** the value rebuilt from hexff XML and from hexff binary */
	static Object[] copies(Object o) throws Exception
	{
		Hexff hexff = Hexff.getInstance();
		// Both encodings are made from the same value, so a fault in either one shows up as a
		// separate copy.
		ByteArrayOutputStream xml = new ByteArrayOutputStream(), binary = new ByteArrayOutputStream();
		hexff.write(o, xml);
		hexff.writeBinary(o, binary);
		// Both copies are parsed with the same "auto" argument, so the parser has to tell the XML
		// bytes from the binary ones.
		return new Object[] {hexff.parse(new ByteArrayInputStream(xml.toByteArray()), "auto"),
				hexff.parse(new ByteArrayInputStream(binary.toByteArray()), "auto")};
	}

	static void assertRoundTrip(Object o) throws Exception
	{
		for (Object copy : copies(o)) {
			// The format id is compared as well, so a copy rebuilt as another type that prints the
			// same text still fails.
			assertEquals(Hexff.getInstance().findFormatId(o), Hexff.getInstance().findFormatId(copy));
			assertEquals(describe(o), describe(copy));
		}
	}

	@Test
	public void dataFormatsRoundTrip() throws Exception
	{
		DefaultIntArray ints = new DefaultIntArray();
		ints.add(4);
		// The negative element makes sure the format keeps the sign.
		ints.add(-2);
		OptimizedIntArray optimized = new OptimizedIntArray(2);
		// Only index 1 is set, so index 0 goes through the round trip with whatever value the
		// array starts with.
		optimized.set(1, 300);
		SortedIntArray sorted = new SortedIntArray(10);
		// The elements are added out of order, so the description depends on how the sorted array
		// orders them.
		sorted.add(8);
		sorted.add(1);
		// The values include an empty string and 1L << 40, which does not fit in an int, so a long
		// written with only 32 bits fails.
		Object[] values = {ArrayUtil.createArray(new Object[] {"a", Integer.valueOf(2)}), new StringArray(new String[] {"ab", "", "c"}),
				ints, ArrayUtil.createIndexedIntArray(new int[] {7, 2, 5}), ArrayUtil.createIntSet(new int[] {1, 5}), optimized,
				new DefaultFloatArray(new float[] {1.5f, 2f}, 2), ArrayUtil.createLongArray(new long[] {1L << 40, 3}),
				new RangeIntArray(2, 6), sorted};
		for (Object value : values)
			assertRoundTrip(value);
	}

	@Test
	public void modelFormatsRoundTrip() throws Exception
	{
		DefaultSelectionModel selection = new DefaultSelectionModel(10);
		selection.addSelectionIndex(3);
		selection.addSelectionIndex(5);
		// Several models wrap an inner model, so a round trip also has to rebuild the inner model
		// and the set or index array it carries.
		Object[] models = {new DummyFilterModel(4), new DefaultMutableFilterModel(5),
				new IntersectedFilterModel(new DummyFilterModel(6), ArrayUtil.createIntSet(new int[] {1, 4, 9})),
				new MappedFilterModel(new DefaultMutableFilterModel(10), ArrayUtil.createIndexedIntArray(new int[] {0, 3, 5, 9})),
				new SelectionDrivenFilterModel(new DummyFilterModel(10), selection), selection, new DummySelectionModel(3),
				new MappedSelectionModel(selection, ArrayUtil.createIndexedIntArray(new int[] {0, 3, 5, 9})),
				new IntersectedSelectionModel(selection, ArrayUtil.createIntSet(new int[] {1, 3}))};
		for (Object model : models)
			assertRoundTrip(model);
	}

	@Test
	public void rebuiltModelsWorkWithinTheirCapacity() throws Exception
	{
		// Capacity 6 with 3 and 5 selected; after inverting, a copy should hold 0, 1, 2 and 4,
		// printed "[0-2,4]". That only works if the capacity of 6 came through.
		DefaultSelectionModel selection = new DefaultSelectionModel(6);
		selection.addSelectionIndices(ArrayUtil.createIntIterator(new int[] {3, 5}));
		DefaultMutableFilterModel filter = new DefaultMutableFilterModel(5);
		filter.removeActiveIndices(ArrayUtil.createIntSet(new int[] {1, 3}));
		// i = 0 is the copy from XML and i = 1 the copy from binary.
		for (int i = 0; i < 2; i++) {
			DefaultSelectionModel selectionCopy = (DefaultSelectionModel) copies(selection)[i];
			selectionCopy.invertSelection();
			assertEquals("[0-2,4]", ArrayUtil.toString(selectionCopy.getSelection()));
			// a rebuilt filter starts with all its indices active
			assertEquals("[0-4]", ArrayUtil.toString(((IFilterModel) copies(filter)[i]).getActiveIndices()));
		}
	}
}
