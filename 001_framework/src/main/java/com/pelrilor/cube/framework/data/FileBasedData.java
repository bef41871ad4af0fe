/*
 * Keeps an object out of memory by writing it in Hexff binary form to a new temporary file when
 * constructed, then parsing that file again on each call to get.
 */
package com.pelrilor.cube.framework.data;

import com.pelrilor.cube.framework.Product;
import com.pelrilor.cube.hexff.Hexff;
import com.pelrilor.cube.hexff.HexffException;

import java.io.File;
import java.io.IOException;

public class FileBasedData 
{
	/** XML format id */
	public static final String FORMAT_ID = "cube.framework.data.FileBasedData";
	
	private String type;
	private String path;
	
	
	public FileBasedData(String type, Object data) throws HexffException 
	{
		this.type = type;
		this.path = getPath(type);
		Hexff.getInstance().writeBinary(data, path);	
	}

	
	/**
	 * path to store the data file
	 * 
	 * @param type
	 * @return
	 */
	private String getPath(String type)
	{
		// The file is created in the product's tmp.dir directory and is also marked for deletion
		// when the JVM exits. An IOException is rethrown as an unchecked RuntimeException with the
		// same message.
		String tmpDir = Product.getPath("tmp.dir");
		try 
		{
			File file = File.createTempFile(type, "bin", new File(tmpDir));
			file.deleteOnExit();
			return file.getCanonicalPath();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}
	
	public String getType()
	{
		return type;
	}
	
	public String getPath()
	{
		return path;
	}
	
	/**
	 * @return data
	 * @throws HexffException
	 */
	public Object get() throws HexffException
	{
		return Hexff.getInstance().parseBinary(path);		
	}

	
	/**
	 * When the object is collected its file is removed, and a failed delete surfaces as an
	 * IOException from finalize.
	 */
	public void finalize() throws Throwable
	{
		if (! new File(path).delete())
			throw new IOException("Could not delete file: " + path);
	}

}
