package com.pelrilor.cube.framework.algorithm;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Contract for an executable step that takes and returns untyped maps. The black box, progress
 * model and logger are supplied through setters.
 */
public interface IAlgorithm 
{	
	/**
	 * Executes the algorithm. Should throw an <code>AlgorithmException</code> if one occurs during
	 * execution.
	 * @param parameters the parameters of execution
	 * @return result of the execution
	 * @throws AlgorithmException
	 */
	Map execute(Map parameters) throws AlgorithmException;
	
	/**
	 * Sets the black box for the algorithm.
	 * @param blackbox the black box for the algorithm
	 */
	void setBlackBox(Object blackbox);
	
	/**
	 * Returns the black box for the algorithm.
	 * @return the black box
	 */
	Object getBlackBox();
	
	/**
	 * Sets the progress model for the algorithm.
	 * @param model the progress model
	 */
	void setProgressModel(IProgressModel model);
	
	/**
	 * Sets the logger implementation for the algorithm.
         * @param logger the log implementation for the algorithm
	 */
	public void setLogger(Logger logger);
}
