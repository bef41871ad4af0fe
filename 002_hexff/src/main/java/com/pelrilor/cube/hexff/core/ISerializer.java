package com.pelrilor.cube.hexff.core;

import com.pelrilor.cube.hexff.HexffException;

import java.util.Map;

public interface ISerializer
{
    public void setFileFormat(IFileFormat format);

    /**
     * convert given object to dictionary form
     */
    public Map getFields(Object object)
        throws HexffException;

    /**
     * create new object form given dictionary
     */
    public Object createObject(Map filemap)
        throws HexffException;
    
    /**
     * create a new default object
     */
    public Object createDefaultObject()
        throws HexffException;
}
