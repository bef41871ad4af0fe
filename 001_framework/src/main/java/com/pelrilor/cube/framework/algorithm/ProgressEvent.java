/*
 * Carries a change type and the model that raised it. The model-only constructor means
 * STATE_CHANGED, and the type-only constructor leaves the model null, so getModel can return null.
 */
package com.pelrilor.cube.framework.algorithm;

public class ProgressEvent 
{
	// types
	public static final int STATE_CHANGED = 1;
	public static final int MESSAGE_CHANGED = 2;
	public static final int VALUE_CHANGED = 3;
	public static final int TIME_CHANGED = 4;
	
	private int type;
	private IProgressModel model;
	
	public ProgressEvent(IProgressModel model) 
	{
		this (model, STATE_CHANGED);
	}
	
	public ProgressEvent(int type) 
	{
		this (null, type);
	}
	public ProgressEvent(IProgressModel model, int type) 
	{
		this.model = model;
		this.type = type;
	}
	
	public int getType()
	{
		return type;
	}
	
	public IProgressModel getModel()
	{
		return model;
	}
}
