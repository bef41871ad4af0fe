package com.pelrilor.cube.framework.ani;

/**
 * The Jni layers creates a native c++ variable for each type of the Java object.
 * All objects which are of type not among the primitive types (int, float, String etc) are
 * converted to a NativeObject
 * 
 * Hence every NativeObject instance must be able to generate a natively corresponding c++
 * contruct to store the value of the Java object.
 */
public interface NativeObject {
    /**
     * Returns a long representing the c++ handle to the second level Native object
     * corresponding to this class.
     */
    public long createNativeObject();

    /**
     * Gives a chance the implementing class, to initialize itself from the nativeObject's
     * contents;
     */
    public void initializeObject(long nativeObj);
}
