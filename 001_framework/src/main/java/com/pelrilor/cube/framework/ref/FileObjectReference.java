package com.pelrilor.cube.framework.ref;

import com.pelrilor.cube.hexff.Hexff;
import com.pelrilor.cube.hexff.HexffException;

/**
 * an object reference backed by a file
 */
public class FileObjectReference extends WeakObjectReference
{
    /**
     * the backing file 
     */
    private String filename;

    /**
     * create a memory associated with the file
     * @param filename the backing file 
     */
    public FileObjectReference(String filename)
    {
        this.filename = filename;
    }
   
    @Override
    public Object get()
    {
        Object o = super.get();
        
        // An object still held elsewhere is returned without touching the file. Otherwise the file
        // is parsed again on every call, and a parse failure yields null.
        if(o != null)
            return o;
        
        try
        {
            return Hexff.getInstance().parseBinary(filename);
        }
        catch (HexffException e)
        {
            return null;
        }
    }    
    
    @Override
    public void set(Object o)
    {
        super.set(o);
        
        try
        {
            // Every set writes through, so the file can restore the object after the weak
            // reference is cleared.
            Hexff.getInstance().writeBinary(o, filename);
        }
        catch (HexffException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }
}
