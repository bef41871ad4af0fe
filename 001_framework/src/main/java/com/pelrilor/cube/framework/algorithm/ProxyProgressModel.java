/*
 * Forwards every progress-model call to the master model, so several users share one master's
 * state, message, abort flag and timer. Subclasses override single methods, as MultiProgressModel
 * does with setProgressValue, and the getters then return the master's already transformed value.
 */
package com.pelrilor.cube.framework.algorithm;

public class ProxyProgressModel implements IProgressModel  
{
   protected IProgressModel master;
   
   public ProxyProgressModel (IProgressModel master)
   {
      this.master = master;
   }
   
   public void addProgressModelListener(IProgressModelListener listener)
   {
      // Listeners are registered on the master, so the events they receive name the model that
      // fired them rather than this proxy; a master built on AbstractProgressModel passes itself.
      master.addProgressModelListener(listener);
   }
   
   public void removeProgressModelListener(IProgressModelListener listener)
   {
      master.removeProgressModelListener(listener);
   }
   

   public void setMessage(String message)
   {
      master.setMessage(message);
   }
   
   public void setProgressValue(float progressValue)
   {
      master.setProgressValue(progressValue);
   }
   
   public void setExecutionState(int execState)
   {
      master.setExecutionState(execState);
   }
   
   public void abortExecution() 
   {
      // The abort reaches the master, so canContinue on any other proxy of the same master reports
      // the same result.
      master.abortExecution();
   }
   
   public void reset()
   {
      master.reset();
   }

   public void startProgressTimer()
   {
      master.startProgressTimer();
   }
   
   public void stopProgressTimer()
   {
      master.stopProgressTimer();
   }

   // Convenience methods
    public boolean canContinue()
    {
        return master.canContinue();
    }
   public boolean isRunning()
   {
      return master.isRunning();
   }
   
   public boolean isReady()
   {
      return master.isReady();
   }
      
   public boolean isDone()
   {
      return master.isDone();
   }
   
   /**
    * failed convenience method
    */
   public boolean isFailed()
   {
      return master.isFailed();
   }
   
   /**
    * aborted convenience method
    */
   public boolean isAborted()
   {
      return master.isAborted();
   }
   
   public String getMessage()
   {
      return master.getMessage();
   }
   
   public float getProgressValue()
   {
      return master.getProgressValue();
   }
   
   public String getProgressTime()
    {
        return master.getProgressTime();
    }
   
}
