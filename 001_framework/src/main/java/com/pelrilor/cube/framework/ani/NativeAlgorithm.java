/*
 * Runs a native algorithm: the caller's map is converted into native inputs, the native execute
 * call runs with a shared progress model, and the native result handle is converted back into a
 * Java Map and freed.
 */
package com.pelrilor.cube.framework.ani;

import com.pelrilor.cube.framework.algorithm.AbstractAlgorithm;
import com.pelrilor.cube.framework.algorithm.AlgorithmException;

import java.util.List;
import java.util.Map;

public class NativeAlgorithm extends AbstractAlgorithm {
	protected native long  execute(String algo, long nc_inputs, long nc_outputs, long nc_prgmodel) throws AlgorithmException;
	
	public Map execute(Map input_outputs) throws AlgorithmException{
		SharedProgressMonitorModel prog_model = new SharedProgressMonitorModel(progressModel, logger);
		long nc_outputs = 0l;
		try{
			//create the native objects
			String algo = (String)input_outputs.remove("algo");
			List outputs = (List)input_outputs.remove("outputs");
			NativeFactory.loadNativeLibrary(algo);
	        long nc_inputs = NativeFactory.createNativeObject(input_outputs);
	        long nc_prgmodel = prog_model.getNativeProgressMonitorModel();
	        nc_outputs = execute(algo, nc_inputs, NativeFactory.createNativeObject(outputs), nc_prgmodel);
		}finally{
	    	// The progress model is unregistered in finally, so a failing native call still
	    	// detaches its listener.
	    	prog_model.cleanup();
	    }
	    return (Map) NativeFactory.createObject( nc_outputs );
	}
}
