/*
 * Relays progress between native code and an IProgressModel. Native code reports through the named
 * setProperty overloads, which copy values into fields and forward them to the model; when the
 * model says execution cannot continue, a "continueExecution" false property is fired toward the
 * native side. The constructors register this as a listener, so cleanup must be called to
 * unregister it.
 */
package com.pelrilor.cube.framework.ani;

import com.pelrilor.cube.framework.algorithm.IProgressModel;
import com.pelrilor.cube.framework.algorithm.IProgressModelListener;
import com.pelrilor.cube.framework.algorithm.ProgressEvent;
import com.pelrilor.cube.framework.sharedobject.SharedObject;

import org.apache.log4j.Logger;

public class SharedProgressMonitorModel extends SharedObject implements IProgressModelListener {
	static{
		try{
			// A load failure is printed rather than thrown, so the class still initializes and the
			// error appears at the first native call.
			System.loadLibrary("ani");
		}catch( Throwable e ) {
			e.printStackTrace();
		}
	}
	
	private String message;
	private float progressValue;
	private int execState;
	private IProgressModel pm;
	private Logger logger;
	
	public SharedProgressMonitorModel( IProgressModel pm, Logger logger ) {
		this.pm = pm;
		if ( pm != null )
			pm.addProgressModelListener(this);
		
		this.logger = logger;
	}
	
	/**
	 * Without a logger, "log" properties are dropped.
	 */
	public SharedProgressMonitorModel( IProgressModel pm ) {
		this.pm = pm;
		if ( pm != null )
			pm.addProgressModelListener(this);
	}
	
	@Override
	public void cleanup() {
		if ( pm != null )
			pm.removeProgressModelListener(this);
		super.cleanup();
	}
	

	public void progressChanged(ProgressEvent event) {
		// Only cancellation flows back to native code; progress events are not otherwise
		// forwarded.
		if ( pm != null && pm.canContinue() == false ) {
			firePropertyChanged("continueExecution", false);
		}
	}
	
	@Override
	protected native long createNativeSharedObject();

	protected native long getSharedObject(long nativeObject);
	protected native long getProgressMonitorModel(long nativeObject);
	
	/**
	 * Both handles are derived from the inherited nativeSharedObject handle.
	 */
	public long getNativeSharedObject(){
		return getSharedObject(nativeSharedObject);
	}
	
	public long getNativeProgressMonitorModel() {
		return getProgressMonitorModel(nativeSharedObject);
	}
	
	@Override
	protected void setProperty(String name, int value) {
		// Only the "execState" name is handled; other int properties are ignored.
		if ( name != null && name.equals("execState") ) {
			this.execState = value;
			if ( pm != null )
				pm.setExecutionState(execState);
		}
	}
	
	@Override
	protected void setProperty(String name, boolean value) {
		
	}
	
	@Override
	protected void setProperty(String name, String value) {
		if ( name != null && name.equals("message") ) {
			this.message = value;
			if ( pm != null )
				pm.setMessage(message);
		}else if (name != null && name.equals("log") ){
			if ( logger != null ) {
				logger.info(value);
			}
		}
	}
	
	@Override
	protected void setProperty(String name, float value) {
		if ( name != null && name.equals("value") ) {
			this.progressValue = value;
			if ( pm != null )
				pm.setProgressValue(this.progressValue);
		}
		
	}
}
