package com.pelrilor.cube.framework.ref;

import java.lang.ref.WeakReference;

/**
 * an object reference that weakly associates to the content 
 * i.e. java gc can unset the reference although the refernce object is alive 
 */
public class WeakObjectReference implements IObjectReference
{
    /**
     * the weak associated reference
     */
    private WeakReference weakRef;
    
    @Override
    public Object get()
    {
        // nothing has been set yet
        if(weakRef == null)
            return null;
        return weakRef.get();
    }
    
    @Override
    public void set(Object o)
    {
        // Each set replaces the reference. The value survives only while something else holds it,
        // and set(null) makes get return null.
        this.weakRef = new WeakReference(o);
    }
}
