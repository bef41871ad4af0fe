package com.pelrilor.cube.hexff.core;

import com.pelrilor.cube.hexff.HexffException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractSerializer implements ISerializer {

	protected IFileFormat fileFormat;

	public void setFileFormat(IFileFormat format) {
		// Set before initialize runs, so overrides can already use fileFormat and getFormatId.
		this.fileFormat = format;
		initialize();
	}

	/** subclasses can override */
	protected void initialize() {}
	
	/**
	 * returns the hexff-id for file format.
	 * @return the hexff-id for file format
	 */
	protected String getFormatId() {
		return fileFormat.getId();
	}

	/**
	 * Iterates the field names of the format map. Formats built through the four-argument
	 * constructor have a null map.
	 */
	public Iterator getFieldIterator() {
		return fileFormat.getFormat().keySet().iterator();
	}

	public Map createMap() {
		return new HashMap();
	}

	public Object createDefaultObject() throws HexffException {
		// by default not supported, override to use customized implementation
		throw new HexffException("Not supported");
	}

}
