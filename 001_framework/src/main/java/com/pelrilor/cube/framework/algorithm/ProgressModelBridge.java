package com.pelrilor.cube.framework.algorithm;

/**
 * Breaks a monolithic progress model into many small progress models and merges
 * the progress of each into the progress of the monolithic progress model. To
 * use, one must specify a list of weights that will be applied to each progress
 * value before it is merged with the other progress events.
 */
public class ProgressModelBridge
{
	private static class BridgingState
	{
		private IProgressModel destinationProgressModel;
		private float[] weights;
		private float[] currentProgresses;
		private float combinedProgress;
		private Object lock = new Object();
		private String combinedProgressPrefix;
		
		public BridgingState(IProgressModel destinationProgressModel, float[] weights, String combinedProgressPrefix)
		{
			this.destinationProgressModel = destinationProgressModel;
			this.weights = weights;
			this.combinedProgressPrefix = combinedProgressPrefix;
			this.currentProgresses = new float[weights.length];
		}
		
		public void handleProgressUpdate(int index, float progress)
		{
			// The lock keeps the subtract, add and store steps atomic when parts report from
			// different threads.
			synchronized (lock)
			{
				// Replaces this part's earlier contribution rather than adding to it, so repeated
				// updates never double count. For example, weight 0.5 moving from 40 to 60 raises
				// the total by 10.
				combinedProgress -= currentProgresses[index]*weights[index];
				combinedProgress += progress*weights[index];
				currentProgresses[index] = progress;
				destinationProgressModel.setProgressValue(combinedProgress);
			}
		}
		
		public void handleProgressMessage(int index, String message)
		{
			// Not locked; each message replaces the destination's message, prefixed.
			destinationProgressModel.setMessage(combinedProgressPrefix + message);
		}
		
		public boolean canContinue()
		{
			return destinationProgressModel.canContinue();
		}
	}
	
	/**
	 * Only value, message and canContinue are routed to the shared state. State and timer calls
	 * act on this part's own fields.
	 */
	private static class BridgedProgressModel extends DefaultProgressModel
	{
		private BridgingState state;
		private int index;
		
		public BridgedProgressModel(BridgingState state, int index)
		{
			this.state = state;
			this.index = index;
		}

		public void setProgressValue(float progress)
		{
			state.handleProgressUpdate(index, progress);
		}

		public void setMessage(String message)
		{
			state.handleProgressMessage(index, message);
		}
		
		public boolean canContinue()
		{
			return state.canContinue();
		}
	}
	
	/**
	 * Creates one part per weight, all sharing one state. Weights are applied as given, not
	 * normalised.
	 */
	public static IProgressModel[] generate(IProgressModel destination, float[] weights, String combinedProgressPrefix)
	{
		BridgingState state = new BridgingState(destination, weights, combinedProgressPrefix);
		IProgressModel[] models = new IProgressModel[weights.length];
		for (int i=0; i<models.length; i++)
		{
			models[i] = new BridgedProgressModel(state, i);
		}
		return models;
	}
}
