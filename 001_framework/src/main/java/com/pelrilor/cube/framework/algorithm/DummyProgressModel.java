/*
 * Progress model that does nothing: setters, listener registration, abort, reset and timer calls
 * are ignored, so no listener ever hears an event. Queries give fixed answers: always running and
 * allowed to continue, never ready, done, failed or aborted, with empty message and time and zero
 * progress. It lets code that requires a model run without one, though an algorithm polling
 * canContinue cannot be stopped through it.
 */
package com.pelrilor.cube.framework.algorithm;

import com.pelrilor.cube.util.logger.DummyLogger;
import com.pelrilor.cube.util.logger.ILogger;

public class DummyProgressModel implements IProgressModel
{
	@Override
    public void addProgressModelListener(IProgressModelListener listener)
	{
	}
	
	@Override
    public void removeProgressModelListener(IProgressModelListener listener)
	{
	}
	

	@Override
    public void setMessage(String message)
	{
	}
	
	@Override
    public void setProgressValue(float progress)
	{
	}
	
	@Override
    public void setExecutionState(int state)
	{
	}
	
	@Override
    public void abortExecution() 
	{
	}
    
	@Override
    public void reset()
    {
    }

	// Convenience methods
	@Override
    public boolean canContinue()
	{
	    return true;
	}
	@Override
    public boolean isRunning()
	{
		return true;
	}
	
	@Override
    public boolean isReady()
	{
		return false;
	}
		
	@Override
    public boolean isDone()
	{
		return false;
	}
	
	/**
	 * failed convenience method
	 */
	@Override
    public boolean isFailed()
	{
	    return false;
	}
	
	/**
	 * aborted convenience method
	 */
	@Override
    public boolean isAborted()
	{
	    return false;
	}
	
	@Override
    public String getMessage()
	{
		return "";
	}
	@Override
    public float getProgressValue()
	{
		return 0f;
	}
	
    public ILogger getLogger()
    {
        return DummyLogger.INSTANCE;
    }
	
	@Override
    public void startProgressTimer()
    {
    }

	@Override
    public void stopProgressTimer()
    {
    }

	@Override
    public String getProgressTime()
	{
		return "";
	}
	
	
}
