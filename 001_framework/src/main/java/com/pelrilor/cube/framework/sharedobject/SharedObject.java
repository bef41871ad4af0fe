package com.pelrilor.cube.framework.sharedobject;

/**
 * A base class for objects backed by a native shared object.
 * 
 */
public abstract class SharedObject {
    /**
     * A native object.
     */
    protected long nativeSharedObject;
    /**
     * Loads the native library.
     */
    static {
        // A failed load is only printed, so the class still loads, but its native methods will
        // throw UnsatisfiedLinkError when called.
        try {
            System.loadLibrary("sharedobject");
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }
    /**
     * Creates new SharedObject.
     */
    public SharedObject() {
        // Called from the base constructor, so subclass field initializers have not run yet when
        // createNativeSharedObject executes. The handle must be stored before
        // initNativeSharedObject receives it.
        nativeSharedObject = createNativeSharedObject();
        initNativeSharedObject(getNativeSharedObject());
    }
    /**
     * Gets a native object reference.
     * 
     * @return a native object reference.
     */
    public long getNativeSharedObject() {
        return nativeSharedObject;
    }
    /**
     * Synchronizes the native object property. Only Integer, Float, Boolean
     * and String values are passed on; other values are ignored.
     * 
     * @param name a property name.
     * @param value a property value.
     */
    public void firePropertyChanged(String name, Object value) {
        // A null value sets nothing and leaves the native property as it was.
        if (value == null) {
            return;
        }
        // These calls pass the handle, so they go to the private native overloads. Values of other
        // types, such as Long or Double, are dropped.
        if (value instanceof Integer) {
            setProperty(getNativeSharedObject(), name, ((Integer) value).intValue());
        }
        else if (value instanceof Float) {
            setProperty(getNativeSharedObject(), name, ((Float) value).floatValue());
        }
        else if (value instanceof Boolean) {
            setProperty(getNativeSharedObject(), name, ((Boolean) value).booleanValue());
        }
        else if (value instanceof String) {
            setProperty(getNativeSharedObject(), name, (String) value);
        }
    }
    /**
     * Deletes the native object, if it has not been deleted yet.
     */
    public void cleanup() {
        // Zero marks an already deleted object. Resetting it after deletion lets cleanup and the
        // later finalize both run without deleting twice.
        if (nativeSharedObject != 0L) {
            deleteNativeSharedObject(getNativeSharedObject());
            nativeSharedObject = 0L;
        }
    }
    /**
     * Sets a shared property.
     * 
     * @param name a property name.
     * @param value a property value.
     */
    protected abstract void setProperty(String name, int value);
    /**
     * Sets a shared property.
     * 
     * @param name a property name.
     * @param value a property value.
     */
    protected abstract void setProperty(String name, boolean value);
    /**
     * Sets a shared property.
     * 
     * @param name a property name.
     * @param value a property value.
     */
    protected abstract void setProperty(String name, float value);
    /**
     * Sets a shared property.
     * 
     * @param name a property name.
     * @param value a property value.
     */
    protected abstract void setProperty(String name, String value);
    /*
     * (non-Javadoc)
     * @see java.lang.Object#finalize()
     */
    protected void finalize() throws Throwable {
        // Frees the native object if cleanup was never called explicitly.
        cleanup();
    }
    /**
     * Creates a native object.
     * 
     * @return a native object.
     */
    protected abstract long createNativeSharedObject();
    /**
     * Deletes a native object.
     * 
     * @param nativeObject the native object reference.
     */
    private native void deleteNativeSharedObject(long nativeObject);
    /**
     * Initializes a native object.
     * 
     * @param nativeObject the native object reference.
     */
    private native void initNativeSharedObject(long nativeObject);
    /**
     * Sets a native property.
     * 
     * @param nativeObject the native object reference.
     * @param name a property name.
     * @param value a property value.
     */
    private native void setProperty(long nativeObject, String name, int value);
    /**
     * Sets a native property.
     * 
     * @param nativeObject the native object reference.
     * @param name a property name.
     * @param value a property value.
     */
    private native void setProperty(long nativeObject, String name, boolean value);
    /**
     * Sets a native property.
     * 
     * @param nativeObject the native object reference.
     * @param name a property name.
     * @param value a property value.
     */
    private native void setProperty(long nativeObject, String name, float value);
    /**
     * Sets a native property.
     * 
     * @param nativeObject the native object reference.
     * @param name a property name.
     * @param value a property value.
     */
    private native void setProperty(long nativeObject, String name, String value);
}
