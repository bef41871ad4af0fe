package com.pelrilor.cube.framework.algorithm;

/**
 * Models notify registered listeners through ProgressEvent. Callers poll canContinue to honour
 * abortExecution.
 */
public interface IProgressModel 
{
	// life-cycle states of algorithm
	public static final int EXEC_DONE = 0;
	/**
	 * Ended states are zero or negative, and running and ready are positive. The shown code
	 * compares exact values, never signs.
	 */
	public static final int EXEC_RUNNING = 1;
	public static final int EXEC_READY = 2;
	public static final int EXEC_ABORTED = -2;
	public static final int EXEC_FAILED = -1;

	
	public void addProgressModelListener(IProgressModelListener listener);
	
	public void removeProgressModelListener(IProgressModelListener listener); 
	
	public void setMessage(String message);
	
	public String getMessage();
	
	public void setProgressValue(float progressValue);
	
	public float getProgressValue();
		
	// Requests that the algorithm stop
	public void abortExecution();
        
        // To-be-polled method to determine if an algorithm should stop
        public boolean canContinue();
        
	//To set the execution state of the algorithm. 
	public void setExecutionState(int i);
	
	public boolean isRunning();
	
	public boolean isReady();
	
	public boolean isDone();
	
	public boolean isFailed();
	
	public boolean isAborted();
	
	public void reset();
	
	public void startProgressTimer();
	
	public void stopProgressTimer();
	
	public String getProgressTime();
}
