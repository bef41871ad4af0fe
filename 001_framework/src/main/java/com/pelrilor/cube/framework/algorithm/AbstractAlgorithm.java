package com.pelrilor.cube.framework.algorithm;

import org.apache.log4j.Logger;

/**
 * Base for algorithms that only stores what is injected; subclasses still implement execute. The
 * fields stay null until their setter is called, so subclasses cannot count on a logger or
 * progress model.
 */
public abstract class AbstractAlgorithm implements IAlgorithm 
{
    // associated black box
    private Object blackbox;
    
    // associated progress model
    protected IProgressModel progressModel;
    
    // associated logger
    protected Logger logger;
    
    /* (non-javadoc)
     * @see com.pelrilor.cube.framework.algorithm.IAlgorithm#setBlackBox(java.lang.Object)
     */
    public void setBlackBox(Object blackbox) 
    {
       this.blackbox = blackbox;
    }
    
    /**
     * returns associated black box
     * @return associated black box
     */
    public Object getBlackBox()
    {
        return this.blackbox;
    }
    
    /* (non-javadoc)
     * @see com.pelrilor.cube.framework.algorithm.IAlgorithm#setLogger(org.apache.log4j.Logger)
     */
    public void setLogger(Logger logger) 
    {
        this.logger = logger;
    }

    /* (non-javadoc)
     * @see com.pelrilor.cube.framework.algorithm.IAlgorithm#setProgressModel(com.pelrilor.cube.framework.algorithm.IProgressModel)
     */
    public void setProgressModel(IProgressModel progressModel) 
    {
        this.progressModel = progressModel;
    }

}
