/*
 * Progress model made of indexed child models, with a completion check and listener cleanup.
 */
package com.pelrilor.cube.framework.algorithm;

public interface IProgressModelCollection extends IProgressModel
{
	public int getNumProgressModels();
	public IProgressModel getProgressModel(int index);
	public boolean isCollectionDone();
        public void cleanup (); 
}
