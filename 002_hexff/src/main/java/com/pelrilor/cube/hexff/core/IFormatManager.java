package com.pelrilor.cube.hexff.core;

import com.pelrilor.cube.hexff.HexffException;

import java.util.Map;

public interface IFormatManager
{
    public void registerFileFormat(IFileFormat format);
    /**
     * The given Class C should declare a FORMAT_ID static member variable
     */
    public String findFormatId(Object obj);
    
    /**
     * The given Class C should declare a FORMAT_ID static member variable
     */
    public String findFormatId(Class C);
    
    public boolean hasFileFormat(String id);
    
    public IFileFormat getFileFormat(String id, String version)
        throws HexffException;
    
    /**
     * Returns the highest registered version, initializing it if needed.
     */
    public IFileFormat getFileFormat(String id)
        throws HexffException;
    
    public Object createObject(IFileFormat format, Map data)
        throws HexffException;
    
    /**
     * Inverse of getType; for example, "string[]" maps to String[].class.
     */
    public Class getTypeClass(String type)
        throws HexffException;
    
    public String getType(Class C)
        throws HexffException;
}
