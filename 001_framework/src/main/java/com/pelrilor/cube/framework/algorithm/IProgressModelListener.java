package com.pelrilor.cube.framework.algorithm;

/**
 * Receives every event a model fires; use getType to filter.
 */
public interface IProgressModelListener 
{
	//To inform the listener about the change in the progress model
	public void progressChanged(ProgressEvent event);
}
