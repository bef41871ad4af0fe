/*
 * Tests selection models and the events they fire. Recorder keeps each event as its id and data,
 * and the expected strings show id 1 for added indices, 16 for removed ones and 17 for a replaced
 * selection. Several derived models are covered: a mapped and an intersected model over a source
 * selection, a pass-through model, models that follow a filter, and models that map one index to a
 * whole bin. Each check follows the state of the shared source selection through a sequence of
 * calls.
 */
package com.pelrilor.cube.framework.selection;

import static org.junit.Assert.assertEquals;

import com.pelrilor.cube.framework.data.ArrayUtil;
import com.pelrilor.cube.framework.data.DefaultBintArray;
import com.pelrilor.cube.framework.data.DefaultIndexedBintArray;
import com.pelrilor.cube.framework.data.IntArray;
import com.pelrilor.cube.framework.data.IntIterator;
import com.pelrilor.cube.framework.filter.DefaultMutableFilterModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SelectionModelTest
{
	/** keeps each event as "id data" */
	static class Recorder implements ISelectionListener
	{
		final List<String> events = new ArrayList<String>();

		Recorder(ISelectionModel model)
		{
			model.addSelectionListener(this);
		}

		public void selectionChanged(SelectionEvent event)
		{
			events.add(event.getEventId() + " " + ArrayUtil.toString(event.getData()));
		}

		String take()
		{
			String text = events.toString();
			events.clear();
			return text;
		}
	}

	private static IntIterator of(int... values)
	{
		return ArrayUtil.createIntIterator(values);
	}

	private static String selection(ISelectionModel model)
	{
		return ArrayUtil.toString(model.getSelection());
	}

	@Test
	public void defaultSelectionModelFiresWhatChanged()
	{
		DefaultSelectionModel model = new DefaultSelectionModel(8);
		Recorder recorder = new Recorder(model);
		model.addSelectionIndex(2);
		// Selecting 2 again, or removing the unselected 7, fires nothing.
		model.addSelectionIndex(2);
		model.addSelectionIndices(of(3, 4));
		model.removeSelectionIndex(3);
		model.removeSelectionIndex(7);
		model.toggleSelectionIndex(4);
		model.toggleSelectionIndex(5);
		// Toggling the selected 4 fires a removal, and toggling the unselected 5 fires an
		// addition.
		assertEquals("[1 [2], 1 [3,4], 16 [3], 16 [4], 1 [5]]", recorder.take());

		model.toggleSelectionIndices(of(2, 6));
		model.invertSelection();
		model.clearSelection();
		model.setSelection(of(1, 2));
		// Whole-selection changes send the resulting selection. Toggling {2,6} on {2,5} gives
		// {5,6}, and inverting within capacity 8 gives {0-4,7}.
		assertEquals("[17 [5,6], 17 [0-4,7], 17 [], 17 [1,2]]", recorder.take());

		model.setAdjusting(true);
		model.addSelectionIndex(6);
		model.removeSelectionIndices(of(1));
		model.setAdjusting(false);
		// While adjusting nothing fires; ending it sends one event with the final selection {2,6}.
		assertEquals("[17 [2,6]]", recorder.take());

		model.setCapacity(10);
		model.addSelectionIndex(9);
		assertEquals("[2,6,9]", selection(model));
		model.setCapacity(4);
		// Growing to 10 lets 9 be selected, and shrinking to 4 fires an event 17 with empty data.
		assertEquals("[1 [9], 17 []]", recorder.take());

		model.removeSelectionListener(recorder);
		model.addSelectionIndex(1);
		assertEquals("[]", recorder.take());

		DummySelectionModel dummy = new DummySelectionModel(3);
		dummy.addSelectionListener(recorder);
		dummy.addSelectionIndex(1);
		dummy.invertSelection();
		// The dummy model fires an event 17 with empty data for each change and keeps its
		// selection empty.
		assertEquals("[17 [], 17 []]", recorder.take());
		assertEquals("[]", selection(dummy));
	}

	@Test
	public void derivedSelectionModelsFollowTheirSource()
	{
		DefaultSelectionModel source = new DefaultSelectionModel(10);
		// Mapped index i stands for source index map[i]; the intersected model sees only the
		// source indices 3 and 4.
		MappedSelectionModel mapped = new MappedSelectionModel(source, ArrayUtil.createIndexedIntArray(new int[] {0, 3, 5, 9}));
		IntersectedSelectionModel intersected = new IntersectedSelectionModel(source, ArrayUtil.createIntSet(new int[] {3, 4}));
		TransformedSelectionModel transformed = new TransformedSelectionModel(source);
		Recorder[] recorders = {new Recorder(mapped), new Recorder(intersected), new Recorder(transformed)};

		mapped.addSelectionIndex(1);
		intersected.addSelectionIndex(5);
		intersected.addSelectionIndex(4);
		// The source gains 3, which is map position 1, and then 4, which is not in the map and so
		// arrives as empty data. Selecting 5 through the intersected model changes nothing,
		// because 5 lies outside {3,4}.
		assertEquals("[1 [1], 1 []]", recorders[0].take());
		assertEquals("[1 [3], 1 [4]]", recorders[1].take());
		assertEquals("[1 [3], 1 [4]]", recorders[2].take());
		assertEquals("[3,4]", selection(source));

		mapped.invertSelection();
		assertEquals("[0,2,3]", selection(mapped));
		// Mapped {1} inverts to {0,2,3}, and the source becomes exactly 0, 5 and 9; its 4, which
		// lies outside the map, is dropped.
		assertEquals("[0,5,9]", selection(source));
		intersected.invertSelection();
		// The intersected selection was empty, so inverting it selects {3,4} and the source holds
		// just those.
		assertEquals("[3,4]", selection(source));
		// Discards the events from the earlier calls so that only the next inversion is checked.
		recorders[2].take();
		transformed.invertSelection();
		assertEquals("[0-2,5-9]", selection(source));
		assertEquals("[17 [0-2,5-9]]", recorders[2].take());

		transformed.setSelection(of(9));
		mapped.removeSelectionIndex(3);
		// Source index 9 is map position 3, so removing 3 through the mapped model empties the
		// source.
		assertEquals("[]", selection(source));
	}

	@Test
	public void filterSelectionModelsFollowTheFilter()
	{
		DefaultMutableFilterModel filter = new DefaultMutableFilterModel(10);
		filter.removeActiveIndices(ArrayUtil.createIntSet(new int[] {3}));
		DefaultSelectionModel source = new DefaultSelectionModel(10);
		source.setSelection(of(3, 4, 5));
		// With 3 filtered out, the intersected model shows {4,5}. The mapped model numbers only
		// the active indices 0,1,2,4,5,..., so 4 and 5 become positions 3 and 4.
		FilterIntersectedSelectionModel intersected = new FilterIntersectedSelectionModel(filter, source);
		FilterMappedSelectionModel mapped = new FilterMappedSelectionModel(filter, source);
		Recorder[] recorders = {new Recorder(intersected), new Recorder(mapped)};

		assertEquals("[4,5]", selection(intersected));
		assertEquals("[3,4]", selection(mapped));
		intersected.addSelectionIndex(6);
		intersected.removeSelectionIndex(3);
		mapped.addSelectionIndex(0);
		// Removing 3 through the intersected model leaves it in the source because 3 is filtered
		// out, and mapped position 0 is source index 0.
		assertEquals("[0,3-6]", selection(source));
		assertEquals("[1 [6], 1 [0]]", recorders[0].take());
		// Source index 6 is position 5 among the active indices 0,1,2,4,5,6.
		assertEquals("[1 [5], 1 [0]]", recorders[1].take());

		filter.setActiveIndices(ArrayUtil.createIntSet(new int[] {5, 6}));
		assertEquals("[17 [5,6]]", recorders[0].take());
		// With only 5 and 6 active, both selected source indices become positions 0 and 1.
		assertEquals("[0,1]", selection(mapped));
	}

	@Test
	public void oneToManyModelsSelectWholeBins()
	{
		IntArray[] bins = {ArrayUtil.createIntArray(new int[] {0, 1}), ArrayUtil.createIntArray(new int[] {2}),
				ArrayUtil.createIntArray(new int[] {3, 4})};
		DefaultSelectionModel source = new DefaultSelectionModel(5);
		// Mapped index i selects all of bin i in the source, so index 2 selects 3 and 4.
		OneToManyMappedSelectionModel mapped = new OneToManyMappedSelectionModel(source, new DefaultBintArray(bins));
		mapped.addSelectionIndex(2);
		assertEquals("[3,4]", selection(source));
		mapped.invertSelection();
		// Mapped {2} inverts to bins 0 and 1, which are source indices 0, 1 and 2.
		assertEquals("[0-2]", selection(source));
		assertEquals("[0,1]", selection(mapped));
		mapped.clearSelection();
		assertEquals("[][]", selection(source) + selection(mapped));

		// The transformed model lists a bin only while every member of it is selected in the
		// source.
		OneToManyTransformedSelectionModel transformed = new OneToManyTransformedSelectionModel(source, new DefaultIndexedBintArray(bins));
		Recorder recorder = new Recorder(transformed);
		transformed.addSelectionIndex(2);
		source.addSelectionIndex(2);
		assertEquals("[2-4]", selection(source));
		source.removeSelectionIndex(4);
		transformed.invertSelection();
		assertEquals("[0,1,3,4]", selection(source));
		assertEquals("[0,2]", selection(transformed));
		// The events follow the steps. Bin 2 is selected. Selecting 2 completes bin 1. Removing 4
		// breaks bin 2. Inverting {1} selects bins 0 and 2, which is source {0,1,3,4}.
		assertEquals("[17 [2], 17 [1,2], 17 [1], 17 [0,2]]", recorder.take());
	}
}
