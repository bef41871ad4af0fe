/*
 * Checks that a StrandLogger buffer starts with the text given to initialize, keeps a warning but
 * drops a debug message at level INFO, reports that level as ILogger.INFO, and is empty after
 * clearLog.
 */
package com.pelrilor.cube.util.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.log4j.Level;
import org.junit.Test;

public class StrandLoggerTest {

	@Test
	public void bufferHoldsWhatWasLoggedAboveTheLevel() {
		StrandLogger logger = StrandLogger.getStrandLogger("strand.test");
		logger.initialize("run 1\n");
		logger.setLevel(Level.INFO);
		logger.debug("hidden");
		logger.warn("careful");
		String log = logger.getLogBufferContents();
		assertTrue(log, log.startsWith("run 1\n") && log.contains("WARN : careful") && !log.contains("hidden"));
		assertEquals(ILogger.INFO, logger.getLogLevel());

		logger.clearLog();
		assertEquals("", logger.getLogBufferContents());
	}
}
