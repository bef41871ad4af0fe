package com.pelrilor.cube.framework.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each event to every listener, in the order they were added,
 * through a dispatcher that knows the listener type
 *
 */
public class EventMulticaster
{
	/**
	 * calls the listener method that fits the event
	 */
	public interface IEventDispatcher
	{
		void dispatchEvent(Object listener, Object event);
	}

	private final IEventDispatcher dispatcher;

	private final List listeners = new ArrayList();

	public EventMulticaster(IEventDispatcher dispatcher)
	{
		this.dispatcher = dispatcher;
	}

	/**
	 * Duplicates are allowed. A listener added twice gets each event twice.
	 */
	public synchronized void addListener(Object listener)
	{
		listeners.add(listener);
	}

	public synchronized void removeListener(Object listener)
	{
		// Removes only the first occurrence of a listener that was added twice.
		listeners.remove(listener);
	}

	public synchronized int getListenerCount()
	{
		return listeners.size();
	}

	/**
	 * dispatches the event to the listeners registered when it is fired
	 */
	public void fireEvent(Object event)
	{
		Object[] targets;
		synchronized (this) {
			// Snapshot taken under the lock. Listeners added or removed during dispatch affect
			// only later events, and dispatch runs without holding the lock.
			targets = listeners.toArray();
		}
		for (int i = 0; i < targets.length; i++) {
			dispatcher.dispatchEvent(targets[i], event);
		}
	}
}
