/*
 * Combines several child progress models into one weighted total. Each child is created here with
 * a weight, and this collection listens to all of them; on a child's value or state event it
 * records that child's weighted value and state, recounts the states, and derives its own state,
 * summed progress and a summary message. A finished child counts as 100 times its weight, so
 * weights summing to 1 give a total of 100 once every child finishes.
 */
package com.pelrilor.cube.framework.algorithm;

import java.util.HashMap;
import java.util.Map;

public class DefaultProgressModelCollection extends DefaultProgressModel
   implements IProgressModelListener, IProgressModelCollection
{
	private IProgressModel[] models;
	private Map<IProgressModel, Float> weights, values;
	private Map<IProgressModel, Integer> states;
	
	/**
	 * Uniform weights: count 4 gives 0.25 each, and count 0 gives no children.
	 */
	public DefaultProgressModelCollection(int count)
	{
		this(getUniformWeights(count));
	}
	
	public DefaultProgressModelCollection(float[] weights)
	{
		this.models = new DefaultProgressModel[weights.length];
		this.weights = new HashMap<IProgressModel, Float>();
		this.values = new HashMap<IProgressModel, Float>();
		this.states = new HashMap<IProgressModel, Integer>();
		// Every child starts ready with value 0, so the first event from any child finds entries
		// for it in all three maps.
		for (int i=0; i<weights.length; i++)
		{
			this.models[i] = new DefaultProgressModel();
			this.weights.put(models[i], weights[i]);
			this.values.put(models[i], 0.0f);
			this.states.put(models[i], EXEC_READY);
		}
		for (IProgressModel c : models)
		{
			c.addProgressModelListener(this);
		}	
	}	
	public int getNumProgressModels()
	{
		return models.length;
	}
	public IProgressModel getProgressModel(int index)
	{
		return models[index];
	}
	
	public void abortExecution()
	{
		for (IProgressModel c : models)
		{
			// Only children still ready or running are asked to stop; finished ones keep their
			// state.
			if (c.isReady() || c.isRunning())
			{
				c.abortExecution();
			}
		}
	}

	public boolean isCollectionDone()
	{
		for (IProgressModel c : models)
		{
			// True as soon as no child is running, which also holds while all of them are still
			// ready.
			if (c.isRunning()) return false;
		}
		return true;
	}

	
	
	public void progressChanged(ProgressEvent event)
	{
		if (event.getType() == ProgressEvent.VALUE_CHANGED || 
				event.getType() == ProgressEvent.STATE_CHANGED
				)
		{
			update((DefaultProgressModel) event.getModel());
			
			int n=0, r=0, d=0, f=0, a=0;
			for (int k : states.values())
			{
				if (k == EXEC_READY) n++;
				else if (k == EXEC_RUNNING) r++;
				else if (k == EXEC_ABORTED) a++;
				else if (k == EXEC_FAILED) f++;
				else if (k == EXEC_DONE) d++;
			}
			
			// With nothing running and every child done, failed or aborted, the collection is
			// done; any other mix keeps its current state.
			if (r > 0) setExecutionState(EXEC_RUNNING);
			else if (d+f+a == models.length) setExecutionState(EXEC_DONE);

			float p = 0;
			for (float v : values.values())
			{
				p += v;
			}
			// Example: two children weighted 0.5, one running at 40 (adds 20) and one finished
			// (adds 50), give 70.
			setProgressValue(p);
			
			// create some message
			
			setMessage(getMessage(models.length, d, r, n, f, a));
		}
	}

	
	
	private void update(DefaultProgressModel c)
	{
	      int state = c.getExecutionState();
	      float value = c.getProgressValue();
	      
	      // A ready child keeps its last recorded value; any finished outcome counts as the
	      // child's full share.
	      if (state == EXEC_RUNNING) {
	          values.put(c, weights.get(c)*value);  // set weighted value
	      }
	      else if (state == EXEC_DONE || state == EXEC_FAILED || state == EXEC_ABORTED) {
	    	  values.put(c, 100*weights.get(c));  // set max value
	      }
	      states.put(c, state);
	}
	
	/**
	 * Parameters are total, done, running, ready, failed and aborted; 5, 2, 1, 1, 1, 0 gives
	 * "Total tasks : 5 (2 done, 1 executing, 1 waiting, 1 failed).".
	 */
	private String getMessage(int n, int d, int r, int ready, int f, int a)
	{
		String status="";
		if (f > 0) {
			status += ", "+f+" failed";
		}
		if (a > 0) {
			status += ", "+a+" aborted";
		}
		String data="";
		if (ready > 0) {
			data += ", "+ready+" waiting";
		}
		
		status = data + status;
		return "Total tasks : "+n+" ("+d +" done, "+r+" executing"+  status +").";
	}
	
	private static float[] getUniformWeights(int n)
	{
		float[] w = new float[n];
		for (int i=0; i<n; i++)
		{
			w[i] = 1.0f/n;
		}
		return w;
	}
	
	
        // detaches this collection from its child models
        public void cleanup()
        {
            // Unregisters from each child and drops the array, so methods that walk the children
            // cannot be used afterwards.
            for (IProgressModel model : models)
                model.removeProgressModelListener (this);
            
            models = null;
        }
	
}
