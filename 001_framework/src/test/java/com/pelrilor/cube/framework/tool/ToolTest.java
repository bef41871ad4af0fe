/*
 * Tests Tool.getTool, which makes a single tool from the class named in the tool.class system
 * property and keeps it in the static Tool.tool. Each test clears that static and SmallTool's
 * counters first. Afterwards it restores the previous property value, or removes the property if
 * there was none. The tests check that the tool is built and initialized once, that getToolFrame
 * asks the tool for its frame, and that a missing or unknown class name is refused.
 */
package com.pelrilor.cube.framework.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ToolTest
{
	/** the caller's tool; a frame can't be made headless, so it counts the frames asked for */
	public static class SmallTool extends Tool
	{
		/**
		 * The counters are static because Tool builds the instance itself from the class name.
		 */
		static int created, initialized, framesAsked;

		public SmallTool()
		{
			created++;
		}

		public JFrame getFrame()
		{
			framesAsked++;
			// Answers null so that no window is ever built.
			return null;
		}

		protected void initialize()
		{
			initialized++;
		}
	}

	private String saved;

	@Before
	public void forgetTool()
	{
		saved = System.getProperty("tool.class");
		Tool.tool = null;
		SmallTool.created = SmallTool.initialized = SmallTool.framesAsked = 0;
	}

	@After
	public void restore()
	{
		Tool.tool = null;
		if (saved == null)
			System.clearProperty("tool.class");
		else
			System.setProperty("tool.class", saved);
	}

	@Test
	public void toolNamedByToolClassIsCreatedOnce()
	{
		// No tool exists yet, so this gives null without reaching SmallTool; framesAsked only
		// counts the later call.
		assertNull(Tool.getToolFrame());
		System.setProperty("tool.class", SmallTool.class.getName());
		Tool tool = Tool.getTool();
		assertTrue(tool instanceof SmallTool);
		// The second call returns the instance from the first, and the counters prove that
		// construction and initialize ran once.
		assertSame(tool, Tool.getTool());
		assertEquals(1, SmallTool.created);
		assertEquals(1, SmallTool.initialized);
		Tool.getToolFrame();
		assertEquals(1, SmallTool.framesAsked);
	}

	@Test
	public void missingOrUnknownToolClassIsRefused()
	{
		System.clearProperty("tool.class");
		try {
			Tool.getTool();
			fail("no tool.class");
		}
		catch (RuntimeException e) {
			assertEquals("System property tool.class is not set.", e.getMessage());
		}
		System.setProperty("tool.class", "no.such.Tool");
		try {
			Tool.getTool();
			fail("unknown tool.class");
		}
		catch (RuntimeException e) {
			assertTrue(e.getMessage().startsWith("Unable to create tool"));
		}
		// Neither refused lookup may create a SmallTool.
		assertEquals(0, SmallTool.created);
	}
}
