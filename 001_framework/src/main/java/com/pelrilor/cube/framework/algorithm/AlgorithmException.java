package com.pelrilor.cube.framework.algorithm;

/**
 * The exception thrown from a progress model or transform implementation to
 * indicate that a transform operation failed.
 */
public class AlgorithmException extends RuntimeException 
{
	/**
	 * Null unless the two-string constructor is used, so getResolution may return null.
	 */
	private String resolution;
	
	/**
	 * Constructs an exception
	 * @param message the error message
	 */
	public AlgorithmException(String message)
	{
		super(message);
	}
	
	/**
	 * Constructs an exception
	 * @param message the error message
	 * @param resolution the resolution message
	 */
	public AlgorithmException(String message, String resolution)
	{
		super(message);
                this.resolution = resolution;
	}
	
        /**
         * Constructs an exception
         * @param message the error message
         * @param th the original cause
         */
        public AlgorithmException(String message, Exception th)
        {
            // Keeps the cause but leaves resolution null. The class is unchecked, so the throws
            // clauses that name it are not enforced.
            super(message, th);
        }
        
	/**
	 * Resolution message 
	 * @return the resolution message
	 */
	public String getResolution()
	{
	    return resolution;
	}
}
