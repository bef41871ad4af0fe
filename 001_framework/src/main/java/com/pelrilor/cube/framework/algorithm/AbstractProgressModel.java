package com.pelrilor.cube.framework.algorithm;

import com.pelrilor.cube.framework.event.EventMulticaster;
import com.pelrilor.cube.util.logger.DummyLogger;
import com.pelrilor.cube.util.logger.ILogger;

/**
 * Superclass of progress models that implement the progress model protocol
 * and operation.  This allows subclasses to focus on the aspects of the
 * progress model they wish to implement.
 */
public abstract class AbstractProgressModel implements IProgressModel
{
	/**
	 * Every subclass fires through this multicaster, and the shared dispatcher casts each listener
	 * to IProgressModelListener, so only listeners of that type may be added.
	 */
	protected EventMulticaster eventMulticaster = new EventMulticaster(ProgressModelEventDispatcher.INSTANCE);

	/**
	 * Starts as a no-op logger so there is something to log to before a real logger is set.
	 */
	protected ILogger logger = DummyLogger.INSTANCE;
	
	public ILogger getLogger()
	{
	    return logger;
	}
	
	protected void fireProgressStateChanged()
	{
		fireProgressEvent(ProgressEvent.STATE_CHANGED);
	}
	
	protected void fireProgressMessageChanged()
	{
		fireProgressEvent(ProgressEvent.MESSAGE_CHANGED);
	}
	
	protected void fireProgressValueChanged()
	{
		fireProgressEvent(ProgressEvent.VALUE_CHANGED);
	}
	
	protected void fireProgressTimeChanged()
	{
		fireProgressEvent(ProgressEvent.TIME_CHANGED);
	}
	
	/**
	 * Each event carries this model as its source, which DefaultProgressModelCollection uses to
	 * find the child that changed.
	 */
	protected void fireProgressEvent(int type)
	{
		ProgressEvent e = new ProgressEvent(this, type);
		eventMulticaster.fireEvent(e);
	}
	
	// Inner Classes
	static class ProgressModelEventDispatcher implements EventMulticaster.IEventDispatcher
	{
		public static final ProgressModelEventDispatcher INSTANCE = new ProgressModelEventDispatcher();
		
		public void dispatchEvent(Object listener, Object event)
		{
			((IProgressModelListener)listener).progressChanged((ProgressEvent)event);
		}		
	}
}
