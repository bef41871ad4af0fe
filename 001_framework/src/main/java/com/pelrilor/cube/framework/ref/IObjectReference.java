package com.pelrilor.cube.framework.ref;

/**
 * a reference to a data, much similar to weak references in java; however the time of data
 * availability can be controlled by the driver, not by the garbage collector
 */
public interface IObjectReference
{
    /**
     * get the object in the reference
     * @return the data, can be null as well
     */
    public Object get();
    
    /**
     * set the data in the reference
     * @param o the data to be associated with the reference
     */
    public void set(Object o);
}
