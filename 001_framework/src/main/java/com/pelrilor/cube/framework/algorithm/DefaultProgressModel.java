/*
 * Holds an algorithm's message, progress value, execution state and abort flag, and tells
 * registered listeners through the inherited multicaster when one of them actually changes.
 * Setters compare against the current value first, so repeated or tiny updates raise no event. An
 * elapsed-time string is kept by a task on a shared daemon timer: startProgressTimer schedules it
 * every second, it formats minutes and seconds, and the stop flag ends it. abortExecution only
 * clears a flag, which the running algorithm must poll through canContinue.
 */
package com.pelrilor.cube.framework.algorithm;

import com.pelrilor.cube.util.Debug;
import com.pelrilor.cube.util.logger.ILogger;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Default, reasonably complete and free of unnecessary 3rd party dependencies
 * implementation of a progress model.
 */
public class DefaultProgressModel extends AbstractProgressModel
{
	private String message="";
	private float progressValue;
	private int execState = IProgressModel.EXEC_READY;
	/**
	 * Volatile so that a value written by one thread, such as through abortExecution, is seen by
	 * another thread polling canContinue; reset sets it back to true.
	 */
	private volatile boolean canContinue = true;
	
	private final static DecimalFormat df = new DecimalFormat("00");
	
	/**
	 * One daemon timer is shared by all instances, so it never keeps the JVM alive; each model
	 * schedules its own task on it.
	 */
	private final static Timer timer = new Timer(true);
	private TimerTask timerTask;
	/**
	 * Elapsed seconds last shown, and the start time in whole seconds.
	 */
	private long time, startTime;
	private String timeString="";
	/**
	 * Read by the timer task on each tick; once true the task cancels itself and clears the time
	 * string.
	 */
	private boolean timerStopped = true;
	
	public void addProgressModelListener(IProgressModelListener listener)
	{
		eventMulticaster.addListener(listener);
	}
	
	public void removeProgressModelListener(IProgressModelListener listener)
	{
		eventMulticaster.removeListener(listener);
	}
	

 
    public void setLogger(ILogger logger)
    {
        this.logger = logger;
    }
	public void setMessage(String message)
	{
                String msg = message!=null ? message : "";
		// Null counts as empty, and setting the same text again fires no event.
		if (this.message.equals(msg)) return;
		
		this.message = msg;
		fireProgressMessageChanged();
	}
	
	public void setProgressValue(float progressValue)
	{
		// Changes smaller than 0.01 are dropped without an event: going from 10.004 to 10.009 is
		// ignored, while 10.0 to 10.02 fires VALUE_CHANGED.
		if (java.lang.Math.abs((this.progressValue-progressValue)*100) < 1) return;
		this.progressValue = progressValue;
		fireProgressValueChanged();
	}
	
	public void setExecutionState(int execState)
	{
		if (this.execState == execState) return;
		this.execState = execState;
		// Entering a final or ready state rewrites message and value directly, without
		// MESSAGE_CHANGED or VALUE_CHANGED events; listeners see only the STATE_CHANGED below and
		// must read both again.
		if (this.execState == IProgressModel.EXEC_FAILED) {
		    this.message = "Operation Failed";
		    this.progressValue = 0;
		}
		else if (this.execState == IProgressModel.EXEC_DONE) {
		    this.message = "";
		    this.progressValue = 0;
		}
		else if (this.execState == IProgressModel.EXEC_ABORTED) {
		    this.message = "Operation Aborted";
		    this.progressValue = 0;
		}
		else if (this.execState == IProgressModel.EXEC_RUNNING) {
		    // message and value are kept while running
		}
		else if (this.execState == IProgressModel.EXEC_READY) {
		    this.message  = "Initializing...";
		    this.progressValue = 0;
		}
		fireProgressStateChanged();
	}
	
	public int getExecutionState()
	{
	      return this.execState;
	}
	
    // Requests that the algorithm stop; it polls canContinue()
    public void abortExecution() 
	{
	    canContinue = false;
	}
    
    public boolean canContinue()
    {
        return canContinue;
    }
    
	// Convenience methods
	public boolean isRunning()
	{
		return this.execState == IProgressModel.EXEC_RUNNING;
	}
	
	public boolean isReady()
	{
		return this.execState == IProgressModel.EXEC_READY;
	}
	
	public boolean isDone()
	{
		return this.execState == IProgressModel.EXEC_DONE;
	}
	
	/**
	 * failed convenience method
	 */
	public boolean isFailed()
	{
	    return this.execState == IProgressModel.EXEC_FAILED;
	}
	
	/**
	 * aborted convenience method
	 */
	public boolean isAborted()
	{
	    return this.execState == IProgressModel.EXEC_ABORTED;
	}
        
        public void reset()
        {
            // Puts every field back to its start value, including canContinue, and fires one
            // STATE_CHANGED even if the state was already ready. A scheduled timer task is not
            // cancelled here; it sees timerStopped and ends itself on its next tick.
            this.message="";
            this.progressValue = 0;
            this.execState = EXEC_READY;
            this.canContinue = true;
            time = 0;
            timeString = "";
            timerStopped = true;
            fireProgressStateChanged();
        }
	
	public String getMessage()
	{
		return message;
	}
	
	public float getProgressValue()
	{
		return progressValue;
	}
	
	public String getProgressTime()
	{
		return timeString;
	}
	
	protected void setProgressTime(String string) 
	{	
		// Only a changed string fires TIME_CHANGED, which together with the per-second check below
		// limits these events to about one per second.
		if (timeString.equals(string)) return;
		timeString = string;
		fireProgressTimeChanged();
	}
	
	public void startProgressTimer() 
	{	
		timerStopped = false;
		startTime = System.currentTimeMillis()/1000;
		timerTask = new TimerTask() {
			public void run()
			{
				updateProgressTimer();
				// The stop flag is checked after the update, so a stop takes effect within one
				// tick and the shown time is cleared.
				if (timerStopped)
				{
					cancel();
					setProgressTime("");
				}
			}			
		};		
		try
		{
			// Runs at once and then every 1000 ms; if scheduling throws, the model is marked
			// stopped and no time is shown.
			timer.scheduleAtFixedRate(timerTask, 0, 1000);
		}
		catch (Exception e)
		{
		    Debug.printStackTrace(e);
			timerStopped = true;  // just stop the timer if there is a problem
		}
	}
	
	public void stopProgressTimer() 
	{
		timerStopped = true;
		timerTask.cancel();
		timerTask = null;
		setProgressTime("");
	}
	
	private void updateProgressTimer() 
	{

		long t = ((System.currentTimeMillis()/1000) - startTime);
		// Returns early while the elapsed second has not changed, so no string is built and no
		// event fires.
		if (t==time) return;
		time = t;
		
		// Minutes and zero-padded seconds: 125 elapsed seconds give 2:05, and 3600 give 60:00.
		setProgressTime(String.valueOf(time/60) + ':' + df.format(time%60));
	}
	
}
