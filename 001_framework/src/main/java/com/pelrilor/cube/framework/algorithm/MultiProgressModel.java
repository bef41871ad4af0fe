/*
 * Splits the master's progress into consecutive task ranges: each task reports 0 to 100, which is
 * scaled by its weight and shifted by the shares of the tasks before it.
 */
package com.pelrilor.cube.framework.algorithm;

public class MultiProgressModel extends ProxyProgressModel {

   private float[] weights;
   private int taskIndex;
   private float offset;
   private float weight;
	
   public MultiProgressModel (IProgressModel master , int n)
   {
	   super(master);
	   weights = new float[n];
	   for (int i=0; i<n; i++)
		   weights[i] = 1f/n;
	   
	   this.weight = weights[0];
   }
   
   public MultiProgressModel (IProgressModel master , float[] weights)
   {
	   super(master);
	   float sum = 0f;
	   for (int i=0; i<weights.length; i++)
		   sum += weights[i];
	   
	   // Normalises the caller's array in place; weights {1, 3} become 0.25 and 0.75.
	   for (int i=0; i<weights.length; i++)
		   weights[i] /= sum;
	   
	   this.weight = weights[0];
	   this.weights = weights;
   }
   
   public void nextTask()
   {
      taskIndex++;
      
      if (taskIndex >= weights.length)
         return;
   
      // With those weights, task 0 at 40 gives 10; after nextTask the offset is 25, so task 1 at
      // 50 gives 62.5. Calls past the last task leave offset and weight unchanged.
      offset += 100 * weights[taskIndex-1];  // task progress runs to 100
      this.weight = weights[taskIndex];
      
      // start the next task at zero progress
      setProgressValue(0f);
   }
   
   public void setProgressValue(float progressValue)
   {
      super.setProgressValue(offset + weight * progressValue);
   }
   
}
