/*
 * Tests DefaultStatusModel and EventMulticaster. One test checks that status listeners hear one
 * call per actual change of status message, ticker or icon, and nothing after removal. It also
 * checks how a null status and truncation behave. Another checks that multicast property events
 * reach their listeners in the order they were added.
 */
package com.pelrilor.cube.framework.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.pelrilor.cube.framework.event.EventMulticaster;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import org.junit.Test;

public class DefaultStatusModelTest
{
	@Test
	public void listenersHearEachChange()
	{
		final List<String> calls = new ArrayList<String>();
		IStatusModelListener listener = new IStatusModelListener() {
			public void statusChanged()
			{
				calls.add("status");
			}

			public void tickerChanged()
			{
				calls.add("ticker");
			}

			public void iconChanged()
			{
				calls.add("icon");
			}
		};
		DefaultStatusModel model = new DefaultStatusModel();
		model.addStatusModelListener(listener);
		model.setStatusMessage("ready");
		// The same message again fires nothing, so only one status call is recorded for the two
		// sets.
		model.setStatusMessage("ready");
		model.setTickerMessage("1 of 3");
		ImageIcon icon = new ImageIcon();
		model.setIcon(icon);
		// A null status still fires, and it reads back as the empty string.
		model.setStatusMessage(null);
		assertEquals("[status, ticker, icon, status]", calls.toString());
		assertEquals("", model.getStatusMessage());
		assertSame(icon, model.getIcon());

		model.removeStatusModelListener(listener);
		model.setTickerMessage("");
		// After removal the ticker change is not heard, so the count stays at 4.
		assertEquals(4, calls.size());
		// The 15-character text keeps its first 12 characters, "a long messa", followed by "...".
		assertEquals("a long messa...", DefaultStatusModel.truncateString("a long message!"));
	}

	@Test
	public void propertyChangeEventsReachListenersInOrder()
	{
		final List<String> heard = new ArrayList<String>();
		// The dispatcher given to the multicaster delivers each event; here the two listeners hear
		// it in the order they were added.
		EventMulticaster multicaster = new EventMulticaster(PropertyChangeEvent.DISPATCHER);
		for (final String name : new String[] {"first", "second"}) {
			multicaster.addListener(new IPropertyChangeListener() {
				public void propertyChanged(PropertyChangeEvent event)
				{
					heard.add(name + " " + event.getPropertyName() + "=" + event.getNewValue());
				}
			});
		}
		multicaster.fireEvent(new PropertyChangeEvent(this, "zoom", null, Integer.valueOf(2)));
		assertEquals("[first zoom=2, second zoom=2]", heard.toString());
	}
}
