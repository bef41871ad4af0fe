package com.pelrilor.cube.framework.ani;

import java.util.Map;

/**
 *	an abstract implementation of the NativeObject interface.
 */
public abstract class AbstractNativeObject implements NativeObject {
    //
    //-----------java  side implementation ------------
    //
    public long createNativeObject() {
        // The library name is the part of the type before the first '.', so a type without a dot
        // makes loading throw StringIndexOutOfBoundsException.
        String type = getType();
        
        //loads the library 
        NativeFactory.loadNativeLibrary( type );
        
        //gets a handle to the object
        long handle = createNativeObject(type);
        
        //set the content of the object
        Map contents = getContents();
        long nc_obj = NativeFactory.createNativeObject(contents);
        
        // The library is loaded before the first native call, and the contents are converted
        // before being attached to the new handle.
        setNativeContents(handle, nc_obj);
        return handle;
    }
    
    //
    //---------------------JNI interfaces------------
    //
    private native long createNativeObject(String type);
    private native void setNativeContents(long handle, long contents);
    private native long getNativeContents(long handle);
    
    public void initializeObject(long handle){
        // createObject converts the contents handle and then deletes it.
        setContents((Map)NativeFactory.createObject(getNativeContents( handle )));
    }
    
    public abstract String getType();
    public abstract Map getContents();
    public abstract void setContents(Map contents);
}
