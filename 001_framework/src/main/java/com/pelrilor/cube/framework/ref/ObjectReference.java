package com.pelrilor.cube.framework.ref;

/**
 * an object reference that strongly associates to the content 
 * i.e. its reference will not be changed by the java garbage collection process 
 */
public class ObjectReference implements IObjectReference
{
    /**
     * the strong associated data 
     */
    private Object object;
    
    @Override
    public Object get()
    {
        // Returns the last value set, or null before any set; the value stays reachable until
        // replaced.
        return object;
    }
    
    @Override
    public void set(Object object)
    {
        this.object = object;
    }
}
