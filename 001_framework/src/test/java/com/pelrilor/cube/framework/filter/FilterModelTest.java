/*
 * Tests filter models, which report the active indices out of a fixed capacity and tell listeners
 * about each change. Recorder turns each event into a string, and the expected strings show type 1
 * for added indices, 2 for removed ones and 3 for a new active set. One test drives a mutable
 * model directly, including nested adjusting. Another checks models derived from a source: one
 * intersected with an index set, one mapped through an index array, one passed straight through.
 * The last checks a model built from a filter and a selection.
 */
package com.pelrilor.cube.framework.filter;

import static org.junit.Assert.assertEquals;

import com.pelrilor.cube.framework.data.ArrayUtil;
import com.pelrilor.cube.framework.data.IntSet;
import com.pelrilor.cube.framework.selection.DefaultSelectionModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FilterModelTest
{
	/** keeps each event as "type indices", with "~" when adjusting */
	static class Recorder implements IFilterListener
	{
		final List<String> events = new ArrayList<String>();

		Recorder(IFilterModel model)
		{
			model.addFilterListener(this);
		}

		public void filterChanged(FilterEvent event)
		{
			// An event fired while adjusting is marked with "~".
			events.add(event.getType() + " " + ArrayUtil.toString(event.getIndices()) + (event.isAdjusting() ? "~" : ""));
		}

		/**
		 * Returns the events since the last call and forgets them, so each check sees only the
		 * steps just before it.
		 */
		String take()
		{
			String text = events.toString();
			events.clear();
			return text;
		}
	}

	private static IntSet set(int... values)
	{
		return ArrayUtil.createIntSet(values);
	}

	@Test
	public void mutableFilterModelFiresAnEventForEachChange()
	{
		DefaultMutableFilterModel model = new DefaultMutableFilterModel(6);
		Recorder recorder = new Recorder(model);
		assertEquals("[0-5]", ArrayUtil.toString(model.getActiveIndices()));

		model.removeActiveIndices(set(1, 2));
		model.addActiveIndices(set(2));
		assertEquals("[0,2-5]", ArrayUtil.toString(model.getActiveIndices()));
		model.setActiveIndices(set(4, 1));
		// Events follow the calls: removing {1,2}, adding back 2, then setting {1,4}.
		assertEquals("[2 [1,2], 1 [2], 3 [1,4]]", recorder.take());

		// Adjusting is turned on twice and off twice. Only the removal made while adjusting is
		// marked, and one set event then carries the final active set {1}.
		model.setAdjusting(true);
		model.removeActiveIndices(set(4));
		model.setAdjusting(true);
		model.setAdjusting(false);
		model.setAdjusting(false);
		assertEquals("[2 [4]~, 3 [1]]", recorder.take());

		model.removeFilterListener(recorder);
		model.addActiveIndices(set(0));
		assertEquals("[]", recorder.take());

		DummyFilterModel dummy = new DummyFilterModel(3);
		dummy.addFilterListener(recorder);
		dummy.setAdjusting(true);
		assertEquals("[0-2]", ArrayUtil.toString(dummy.getActiveIndices()));
	}

	@Test
	public void derivedFilterModelsFollowTheirSource()
	{
		// The mapped model's index i stands for source index map[i]; its capacity is the map's
		// length, 4, while the intersected model keeps the source capacity of 10.
		DefaultMutableFilterModel source = new DefaultMutableFilterModel(10);
		IntersectedFilterModel intersected = new IntersectedFilterModel(source, set(1, 4, 9));
		MappedFilterModel mapped = new MappedFilterModel(source, ArrayUtil.createIndexedIntArray(new int[] {0, 3, 5, 9}));
		TransformedFilterModel transformed = new TransformedFilterModel(source);
		Recorder[] recorders = {new Recorder(intersected), new Recorder(mapped), new Recorder(transformed)};

		// Removing {4,5} reaches the intersected model as [4], because 5 is not in {1,4,9}, and
		// the mapped model as [2], because 5 is map[2].
		source.removeActiveIndices(set(4, 5));
		assertEquals("[2 [4]]", recorders[0].take());
		assertEquals("[2 [2]]", recorders[1].take());
		assertEquals("[2 [4,5]]", recorders[2].take());
		assertEquals("[1,9]", ArrayUtil.toString(intersected.getActiveIndices()));
		// Source indices 0, 3 and 9 stay active, and they sit at map positions 0, 1 and 3.
		assertEquals("[0,1,3]", ArrayUtil.toString(mapped.getActiveIndices()));
		assertEquals(4, mapped.getCapacity());
		assertEquals(10, intersected.getCapacity());

		// Of {0,5} only 0 is active in the source, and of the map [5,6] only 6, which is position
		// 1.
		intersected.setIndices(set(0, 5));
		mapped.setMapArray(ArrayUtil.createIndexedIntArray(new int[] {5, 6}));
		assertEquals("[3 [0]]", recorders[0].take());
		assertEquals("[3 [1]]", recorders[1].take());

		// After cleanup the pass-through model no longer hears the source, while the mapped model
		// still maps index 5 to position 0.
		transformed.cleanup();
		source.setActiveIndices(set(5));
		assertEquals("[]", recorders[2].take());
		assertEquals("[3 [0]]", recorders[1].take());
	}

	@Test
	public void selectionDrivenFilterModelShowsTheFilteredSelection()
	{
		DefaultMutableFilterModel filter = new DefaultMutableFilterModel(10);
		filter.removeActiveIndices(set(3));
		DefaultSelectionModel selection = new DefaultSelectionModel(10);
		// The active indices are the selected indices that the filter leaves active.
		SelectionDrivenFilterModel model = new SelectionDrivenFilterModel(filter, selection);
		Recorder recorder = new Recorder(model);

		// 3 is selected but filtered out, so [2,7] remains.
		selection.addSelectionIndices(ArrayUtil.createIntIterator(new int[] {2, 3, 7}));
		assertEquals("[2,7]", ArrayUtil.toString(model.getActiveIndices()));
		filter.setActiveIndices(set(7));
		// Both the selection change and the filter change fire a set event with the resulting
		// active set.
		assertEquals("[3 [2,7], 3 [7]]", recorder.take());
		assertEquals(10, model.getCapacity());

		model.removeFilterListener(recorder);
		selection.clearSelection();
		assertEquals("[]", recorder.take());
		// A null filter is accepted, and with an empty selection the model reports no active
		// indices.
		assertEquals("[]", ArrayUtil.toString(new SelectionDrivenFilterModel(null, selection).getActiveIndices()));
	}
}
