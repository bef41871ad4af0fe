package com.pelrilor.cube.framework.view;

/**
 * A wrapper view, which wraps another view.
 * 
 */
public interface IWrapperView extends IView
{

	/**
	 * Returns the wrapped view.
	 */
	public abstract IView getEmbeddedView();

}
