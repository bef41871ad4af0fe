package com.pelrilor.cube.framework.data;

import com.pelrilor.cube.framework.Product;
import com.pelrilor.cube.hexff.Hexff;
import com.pelrilor.cube.hexff.HexffException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.NoSuchElementException;

/**
 * This class provides storage for objects in a file and iteration on those objects
 */
public class FileBasedObjectArray {
	/**
	 * Counts records written through this instance only, not records already in a reused file.
	 */
	private int size;
	private DataOutputStream outputStream;
	/**
	 * False after close(); add() then reopens the stream in append mode instead of truncating.
	 */
	private boolean isStreamOpened = false;
	private IOSource ioSource;
		
	
	/**
	 * Constructor
	 */
	public FileBasedObjectArray() throws IOException{		
		String tmpDirectory = Product.getPath("tmp.dir");
		
		// Falls back to the JVM temp directory when the product path is not configured.
		if(tmpDirectory == null)
			tmpDirectory = System.getProperty("java.io.tmpdir");
		
		File directory = new File(tmpDirectory);
		if(!directory.exists()){
			// The result of mkdirs is not checked here; the isDirectory test below reports the
			// failure.
			directory.mkdirs();
		}
		
		if(!directory.isDirectory())
			throw new FileNotFoundException("Can't find specified temporary directory: "+directory);				

		// A null suffix makes the file name end in ".tmp".
		File storageFile = File.createTempFile("Storage_"+System.currentTimeMillis(),  null, directory);
		
		createIOSource(storageFile);
		
		initOutputStream(false);
	}
	
	
	/**
	 * Constructor
	 * @param storageFileName 
	 */
	public FileBasedObjectArray(String storageFileName) throws IOException{
		// Opening with append false truncates any existing content of this file.
		createIOSource(new File(storageFileName));
		
		initOutputStream(false);
	}
	
	/**
	 * Constructor
	 * @param storageFile 
	 */
	public FileBasedObjectArray(File storageFile) throws IOException{
		createIOSource(storageFile);
		
		initOutputStream(false);
	}
	
	public FileBasedObjectArray(IOSource ioSource) throws IOException{
		this.ioSource = ioSource;
		
		initOutputStream(false);
	}
	
	
	/**
	 * Creates a file backed IO source
	 */
	private void createIOSource(File storageFile){
		ioSource = new FileIOSource(storageFile);
	}
	
	
	
	/**
	 * Initialize the output stream 
	 */
	private void initOutputStream(boolean append) throws IOException{
		OutputStream innerOutputStream = ioSource.getOutputStream(append);
		outputStream = new DataOutputStream(innerOutputStream);
		isStreamOpened = true;
	}
	
	
	
	/**
	 * Adds an object into this array
	 * 
	 * @param obj
	 */
	public synchronized void add(Object obj){
		try {
			if(!isStreamOpened )
			{
				initOutputStream(true);
				isStreamOpened = true;
			}
			
			//Convert the object into byte array
			ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
			Hexff.getInstance().writeBinary(obj, byteArrayStream);
			byte[] objByteArray = byteArrayStream.toByteArray();
			
			//Write the size of the object on to the stream
			int objLength = objByteArray.length;
			writeInt(objLength);
			
			//Write the object on to the stream
			writeBytes(objByteArray);
			
			// Flushing after every record lets an iterator opened later on a separate input stream
			// read it.
			flushStream();
			
			size++;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		} catch (HexffException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/**
	 * Returns the current size of the array
	 * 
	 * @return int
	 */
	public int getSize(){
		return size;
	}
	
	
	/**
	 * Writes an int value on to the output stream
	 * @param val
	 * @throws IOException
	 */
	private void writeInt(int val) throws IOException{
		outputStream.writeInt(val);
	}
	
	/**
	 * Writes an byte array on to the output stream
	 * @param val
	 * @throws IOException
	 */
	private void writeBytes(byte[] val) throws IOException{
		outputStream.write(val);
	}	
	
	/**
	 * Flushes the output stream data
	 * @throws IOException
	 */
	private void flushStream() throws IOException{
		outputStream.flush();
	}
	
	
	/**
	 * Returns an <code>ObjectIterator</code> that iterates on the elements of this array.
	 * 
	 * @return
	 */
	public synchronized ObjectIterator iterator(){
		try {
			
			if(!ioSource.exists()){
				throw new IOException("Storage file has been deleted");
			}
			
			// The iterator takes a snapshot of the count, so records added afterwards are not
			// returned by it.
			return new FileBasedObjectIterator(ioSource, size);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/**
	 * Deletes the data file and all its associated data
	 */
	public synchronized void cleanup(){
		try {
			
			outputStream.close();
			ioSource.cleanup();				
			outputStream =null;
			size = 0;
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/**
	 * Closes the output stream; a later add reopens it in append mode
	 */
	public synchronized void close(){
		try {
			outputStream.close();
			isStreamOpened = false;
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/**
	 * called by the GC
	 */
	@Override
	public void finalize(){
		cleanup();
	}
	
	
	/**
	 * Iterator over the objects stored in the array
	 */
	private static class FileBasedObjectIterator implements ObjectIterator{
			private int currPointer;
			private int totalCount;
		
			private IOSource ioSource;
			private DataInputStream inputStream;
			
			/**
			 * Constructor
			 * 
			 * @param ioSource
			 * @param count
			 */
			public FileBasedObjectIterator(IOSource ioSource, int count) throws IOException{
				// Iteration stops after count records even if the file holds more.
				totalCount = count;
				currPointer = 0;

				this.ioSource = ioSource;

				initInputStream();
			}
			
			
			/**
			 * Initialize the input stream
			 */
			private void initInputStream() throws IOException{
				InputStream innerInputStream = ioSource.getInputStream();
				inputStream = new DataInputStream(innerInputStream);
			}
			
			/**
			 * This operation is not supported
			 */
			public void remove()throws UnsupportedOperationException{
				throw new UnsupportedOperationException("This operation is not supported by this iterator");
			}


			public boolean hasNext(){
				try {
					boolean retVal = (currPointer < totalCount);
					if(!retVal){
						// The input stream is closed as soon as the last record has been consumed.
						inputStream.close();
					}
					return retVal;
				} catch (IOException e) {
					e.printStackTrace();
					throw new RuntimeException(e.getMessage());
				}
			}
			
			/**
			 * Reads an integer value from the stream or throws an exception
			 * @return int
			 * @throws IOException if any exception occurs while reading from the stream
			 */
			private int readInt() throws IOException
			{
				return inputStream.readInt();
			}
			
			/**
			 * Reads the specified byte array from the stream or throws an exception
			 * @param array
			 * @return byte[]
			 * @throws IOException if any exception occurs while reading from the stream
			 */
			private byte[] readBytes(byte[] array) throws IOException
			{
				inputStream.readFully(array);
				return array;
			}
			
			public Object next() {
				try {
					//Read the size of the object from the file
					int objLength = readInt();
					// A length of -1 is treated as an end marker.
					if(objLength == -1)
						throw new NoSuchElementException("No elements found in this iteartor");
					
					//Read bytes for object
					byte[] objContent = new byte[objLength];
					readBytes(objContent);
					
					ByteArrayInputStream byteArrayStream = new ByteArrayInputStream(objContent);
					Object obj = Hexff.getInstance().parseBinary(byteArrayStream);
					
					currPointer++;
					
					return obj;
				} catch (EOFException e) {
					throw new NoSuchElementException("No elements found in this iteartor");
				} catch (IOException e) {
					throw new NoSuchElementException("No elements found in this iteartor");
				} catch (HexffException e) {
					e.printStackTrace();
					throw new RuntimeException(e.getMessage());
				}
			}

			
			/**
			 * Reopens the source from its start, so iteration can repeat without a new iterator.
			 */
			public void reset() {
				try {
					//Close and re-initialize the stream
					inputStream.close();
					
					initInputStream();
					currPointer = 0;
				} catch (IOException e) {
					e.printStackTrace();
					throw new RuntimeException(e.getMessage());
				}
			}
			
			
			/**
			 * called by the GC
			 */
			@Override
			public void finalize(){
				cleanup();
			}


			public void cleanup() {
				try {
					inputStream.close();				
					// After cleanup this iterator cannot be reset.
					ioSource = null;
				} catch (IOException e) {
					e.printStackTrace();
					throw new RuntimeException(e.getMessage());
				}				
			}
	}
	
	
	private static class FileIOSource implements IOSource{
		private File storageFile;		
		
		FileIOSource(File storageFile){
			this.storageFile = storageFile; 
		}
		
		
		public InputStream getInputStream() throws IOException{
			return new FileInputStream(storageFile);
		}
		
		
		public OutputStream getOutputStream(boolean append) throws IOException{
			return new FileOutputStream(storageFile, append);
		}
		
		
		public boolean exists(){
			// Returns false once cleanup() has cleared the file reference.
			if(storageFile != null)
				if(storageFile.exists())
					return true;
				else
					return false;
			else
				return false;
		}
		
		
		public void cleanup(){
			storageFile.delete();
			storageFile = null;			
		}
		
		public void finalize(){
			cleanup();
		}
	}
	
	
}
