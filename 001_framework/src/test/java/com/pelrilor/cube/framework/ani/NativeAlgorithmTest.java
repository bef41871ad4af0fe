/*
 * Runs the demo.stats native algorithm through NativeAlgorithm and checks its results, the
 * progress it reports, abort handling and the refusal of an unknown algorithm name. Each test
 * calls execute, which first adds a listener to the shared progress model. That listener records
 * each message and each progress value into seen in the order they arrive, and it aborts on a
 * value change when abort is set. Expected sequences therefore interleave one message and one
 * value per processed element.
 */
package com.pelrilor.cube.framework.ani;

import static org.junit.Assert.*;

import com.pelrilor.cube.framework.algorithm.AlgorithmException;
import com.pelrilor.cube.framework.algorithm.DefaultProgressModel;
import com.pelrilor.cube.framework.algorithm.IProgressModelListener;
import com.pelrilor.cube.framework.algorithm.ProgressEvent;
import com.pelrilor.cube.util.logger.StrandLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * demo.stats of stubs/ani run through NativeAlgorithm.
 */
public class NativeAlgorithmTest {
	private final DefaultProgressModel pm = new DefaultProgressModel();
	private final StrandLogger logger = StrandLogger.getStrandLogger("NativeAlgorithmTest");
	/**
	 * Holds String messages and Float progress values together, so a whole run can be compared as
	 * one list.
	 */
	private final List seen = new ArrayList();
	/**
	 * Read by the listener on every value change, so it must be set before execute is called.
	 */
	private boolean abort;
	
	private Map execute( String algo ) {
		logger.initialize();
		// JUnit builds a new test instance for each test method, so every test gets its own model,
		// list and single listener.
		pm.addProgressModelListener(new IProgressModelListener() {
			public void progressChanged(ProgressEvent event) {
				if ( event.getType() == ProgressEvent.MESSAGE_CHANGED )
					seen.add(pm.getMessage());
				if ( event.getType() == ProgressEvent.VALUE_CHANGED ) {
					seen.add(pm.getProgressValue());
					if ( abort )
						pm.abortExecution();
				}
			}
		});
		NativeAlgorithm algorithm = new NativeAlgorithm();
		algorithm.setProgressModel(pm);
		algorithm.setLogger(logger);
		Map map = new HashMap();
		map.put("algo", algo);
		map.put("outputs", Arrays.asList("sum", "mean"));
		// Five values but a count of 4: the expected sum 10 = 1+2+3+4 and mean 2.5 = 10/4 show
		// that the trailing 100 is left out.
		map.put("values", new float[] { 1, 2, 3, 4, 100 });
		map.put("count", 4);
		return algorithm.execute(map);
	}
	
	@Test
	public void testStats() {
		Map results = execute("demo.stats");
		assertEquals(10f, results.get("sum"));
		assertEquals(2.5f, results.get("mean"));
		assertEquals(2, results.size());
		List expected = new ArrayList();
		// For i = 1..4 the list gains the message and then the value i/4, giving 0.25, 0.5, 0.75
		// and 1.0.
		for ( int i=1; i<=4; i++ ) {
			expected.add("added value " + i + " of 4");
			expected.add(i / 4f);
		}
		assertEquals(expected, seen);
		assertTrue(pm.isDone());
		assertTrue(logger.getLogBufferContents(), logger.getLogBufferContents().contains("demo.stats: sum 10, mean 2.5"));
	}
	
	@Test
	public void testAbortStops() {
		abort = true;
		// The listener aborts on the first value change, so execute returns null and seen stops
		// after the first message and value pair.
		assertNull(execute("demo.stats"));
		assertEquals(Arrays.asList("added value 1 of 4", 0.25f), seen);
		assertTrue(pm.isAborted());
	}
	
	@Test
	public void testUnknownAlgorithmRefused() {
		try {
			execute("demo.median");
			fail();
		} catch ( AlgorithmException e ) {
			assertEquals("unknown algorithm : demo.median", e.getMessage());
		}
	}
}
