/*
 * Tests the progress models: events and states of DefaultProgressModel, its timer, weighted
 * collections, how MultiProgressModel and ProgressModelBridge forward to a master, and
 * ProgressModelInputStream. A Recorder listener keeps event types and the thread of the first
 * event. The test reads its type list with take, which also clears it.
 */
package com.pelrilor.cube.framework.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ProgressModelTest
{
	/** keeps the type of each event */
	static class Recorder implements IProgressModelListener
	{
		final List<Integer> types = new ArrayList<Integer>();
		/** the thread of the first event */
		Thread thread;

		public synchronized void progressChanged(ProgressEvent event)
		{
			if (thread == null) thread = Thread.currentThread();
			types.add(Integer.valueOf(event.getType()));
		}

		/**
		 * Clearing the list means each assertion sees only the events since the previous take.
		 */
		synchronized String take()
		{
			String text = types.toString();
			types.clear();
			return text;
		}
	}

	@Test
	public void defaultProgressModelStatesMessagesAndValues()
	{
		DefaultProgressModel model = new DefaultProgressModel();
		Recorder recorder = new Recorder();
		model.addProgressModelListener(recorder);
		assertTrue(model.isReady());

		model.setExecutionState(IProgressModel.EXEC_RUNNING);
		model.setMessage("loading");
		model.setMessage("loading");
		model.setProgressValue(50f);
		model.setProgressValue(50.005f);
		// One event each for the state, the first message and the value 50; the repeated message
		// and 50.005 add none.
		assertEquals("[1, 2, 3]", recorder.take());
		assertTrue(model.isRunning());
		assertEquals("loading", model.getMessage());

		model.setExecutionState(IProgressModel.EXEC_FAILED);
		assertTrue(model.isFailed());
		assertEquals("Operation Failed", model.getMessage());
		// A failed state resets progress to 0 and sets a fixed message.
		assertEquals(0f, model.getProgressValue(), 0f);
		model.setExecutionState(IProgressModel.EXEC_ABORTED);
		assertEquals("Operation Aborted", model.getMessage());
		model.setExecutionState(IProgressModel.EXEC_READY);
		assertEquals("Initializing...", model.getMessage());
		model.setExecutionState(IProgressModel.EXEC_DONE);
		assertTrue(model.isDone());
		assertEquals("", model.getMessage());
		// The four state changes give four events of the same type, while the messages they set
		// give none.
		assertEquals("[1, 1, 1, 1]", recorder.take());

		model.abortExecution();
		assertFalse(model.canContinue());
		model.reset();
		assertTrue(model.canContinue() && model.isReady());

		model.removeProgressModelListener(recorder);
		model.setMessage(null);
		model.setMessage("again");
		// The one event left comes from reset, before the listener was removed; the messages after
		// removal record nothing.
		assertEquals("[1]", recorder.take());
	}

	@Test
	public void progressTimerCountsSeconds() throws Exception
	{
		DefaultProgressModel model = new DefaultProgressModel();
		Recorder recorder = new Recorder();
		model.addProgressModelListener(recorder);
		model.startProgressTimer();
		// Polls every 100 ms for up to 40 tries, about four seconds, until the timer shows its
		// first second.
		for (int i = 0; i < 40 && model.getProgressTime().equals(""); i++)
			Thread.sleep(100);
		assertEquals("0:01", model.getProgressTime());
		// The first event came from the timer's thread, so it tells whether that thread is a
		// daemon.
		assertTrue("the timer would keep a finished program alive", recorder.thread.isDaemon());
		model.stopProgressTimer();
		assertEquals("", model.getProgressTime());
		// One event from the timer's tick and one from stopping it.
		assertEquals("[4, 4]", recorder.take());
	}

	@Test
	public void collectionWeighsItsModels()
	{
		DefaultProgressModelCollection collection = new DefaultProgressModelCollection(new float[] {0.25f, 0.75f});
		IProgressModel first = collection.getProgressModel(0), second = collection.getProgressModel(1);
		first.setExecutionState(IProgressModel.EXEC_RUNNING);
		first.setProgressValue(40f);
		assertTrue(collection.isRunning());
		assertFalse(collection.isCollectionDone());
		// Weights 0.25 and 0.75: the first model at 40 gives 0.25 * 40 = 10.
		assertEquals(10f, collection.getProgressValue(), 0.001f);
		assertEquals("Total tasks : 2 (0 done, 1 executing, 1 waiting).", collection.getMessage());

		collection.abortExecution();
		assertFalse(first.canContinue() || second.canContinue());
		first.setExecutionState(IProgressModel.EXEC_DONE);
		// A finished first model counts as 100, so 0.25 * 100 = 25, and the collection is still
		// running.
		assertEquals(25f, collection.getProgressValue(), 0.001f);
		assertTrue(collection.isRunning());
		second.setExecutionState(IProgressModel.EXEC_FAILED);
		assertTrue(collection.isDone() && collection.isCollectionDone());
		// A failed model counts as complete, so the total is 25 + 75 = 100.
		assertEquals(100f, collection.getProgressValue(), 0.001f);
		assertEquals("Total tasks : 2 (1 done, 0 executing, 1 failed).", collection.getMessage());

		DefaultProgressModelCollection uniform = new DefaultProgressModelCollection(4);
		uniform.getProgressModel(3).setExecutionState(IProgressModel.EXEC_ABORTED);
		// With four equal weights, one aborted model counts in full: 100 / 4 = 25.
		assertEquals(25f, uniform.getProgressValue(), 0.001f);
		assertEquals("Total tasks : 4 (0 done, 0 executing, 3 waiting, 1 aborted).", uniform.getMessage());
		uniform.getProgressModel(0).setExecutionState(IProgressModel.EXEC_RUNNING);
		for (int i = 0; i < 3; i++)
			uniform.getProgressModel(i).setExecutionState(IProgressModel.EXEC_ABORTED);
		assertTrue("an aborted collection ends", uniform.isDone());
	}

	@Test
	public void multiProxyAndBridgeFeedTheirMaster()
	{
		DefaultProgressModel master = new DefaultProgressModel();
		MultiProgressModel multi = new MultiProgressModel(master, new float[] {1, 3});
		multi.setProgressValue(100f);
		// Weights 1 and 3 give the first task 1/4 of the master, so 100% becomes 25.
		assertEquals(25f, master.getProgressValue(), 0.001f);
		multi.nextTask();
		assertEquals("the second task starts where the first ended", 25f, master.getProgressValue(), 0.001f);
		multi.setProgressValue(50f);
		// 25 + (3/4) * 50 = 62.5.
		assertEquals(62.5f, master.getProgressValue(), 0.001f);
		multi.setMessage("step");
		multi.abortExecution();
		assertEquals("step", master.getMessage());
		assertFalse(master.canContinue());

		IProgressModel[] parts = ProgressModelBridge.generate(master, new float[] {0.5f, 0.5f}, "part: ");
		parts[0].setProgressValue(0.4f);
		parts[1].setProgressValue(1f);
		// On the 0-to-1 scale: 0.5 * 0.4 + 0.5 * 1 = 0.7.
		assertEquals(0.7f, master.getProgressValue(), 0.001f);
		parts[0].setProgressValue(1f);
		assertEquals(1f, master.getProgressValue(), 0.001f);
		parts[1].setMessage("b");
		assertEquals("part: b", master.getMessage());
		// The master was aborted above, so the parts also report that they can't continue.
		assertFalse(parts[0].canContinue());
	}

	@Test
	public void inputStreamReportsProgressAndStopsAfterAbort() throws Exception
	{
		DefaultProgressModel model = new DefaultProgressModel();
		ProgressModelInputStream in = new ProgressModelInputStream(model, new ByteArrayInputStream(new byte[100]));
		assertEquals(40, in.read(new byte[40]));
		// 40 of the 100 bytes read gives 0.4.
		assertEquals(0.4f, model.getProgressValue(), 0.001f);
		in.read();
		in.skip(9);
		// One read plus nine skipped bytes makes 50, so skipped bytes count toward progress.
		assertEquals(0.5f, model.getProgressValue(), 0.001f);
		model.abortExecution();
		try {
			in.read(new byte[10], 0, 10);
			fail("an aborted read goes on");
		}
		catch (InterruptedIOException e) {
			// 60 means the 10 bytes of this call are counted before the abort is reported.
			assertEquals(60, e.bytesTransferred);
		}
		in.close();
	}
}
