package com.pelrilor.cube.framework;

import com.pelrilor.cube.hexff.core.FormatLoader;
import com.pelrilor.cube.plugin.PluginLoader;
import com.pelrilor.cube.util.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Package {
	private File root = null;
	private String name = null;
	private String version = null;
	
	public Package(File root, String name, String version){
		this.root = root;
		this.name = name;
		this.version = version;
	}
	
	/**
	 * Example: "x/grp/tool/2.1" gives name "grp.tool" and version "2.1". A path with fewer than
	 * three '/'-separated parts throws ArrayIndexOutOfBoundsException.
	 */
	public Package(File root, String jarPath){  // path ending in .../<group>/<name>/<version>
		this.root = root;
		
		// extract package name and version from the path
		String[] parts = jarPath.split("/");
		String name = parts[parts.length-3] + "." + parts[parts.length-2];
		String version = parts[parts.length-1];
		
		this.name = name;
		this.version = version;
	}
	
	public String getName() {
		return name;
	}
	
	public String getVersion() {
		return version;
	}
	
	public File getRoot() {
		return root;
	}
	
	/**
	 * Formats are loaded before plugins, the same order PackageLoader uses.
	 */
	public void reload() {
		loadFormats();
		loadPlugins();
	}
	
	public void loadFormats(){
		// root is null when the package directory was not found, and null is then passed to the
		// loader.
		File formatRoot = root == null ? null : new File(root, "formats"); 
		FormatLoader.loadFormats(name,formatRoot);
	}
	
	public void loadPlugins(){
		File pluginRoot = root == null ? null : new File(root, "plugins");
		PluginLoader.loadPlugins(name,pluginRoot);
	}
	
	void loadScripts(File target){
		File script = root == null ? null : new File(root, "scripts");
		recursiveCopy(script, target);
	}
	
	/**
	 * Copies only .py and $py.class files. Every copied directory gets an __init__.py so Python
	 * can import it as a package. A failed file copy is logged and the rest continue.
	 */
	private void recursiveCopy(File src, File target){
		if ( src == null || !src.exists() )
			return ;
		
		if ( src.isDirectory() ){
			File[] f = src.listFiles();
			// mkdir creates one level only; the parent must already exist.
			target.mkdir();
			for (int i = 0; i < f.length; i++){
				File src1 = f[i];
				File target1 = new File(target, src1.getName());
				recursiveCopy(src1, target1);
			}
			// Runs after the children, so an __init__ file copied from the source is kept rather
			// than replaced by an empty one.
			add__init__(target);
		} else {
			if ( src.getName().endsWith(".py") || src.getName().endsWith("$py.class") ){
				try {
					copy(src, target);
				}catch ( IOException ex ){
					Debug.printStackTrace(ex);
				}
			}
		}		
	}
	
	private void add__init__(File folder){
		File pyinit = new File(folder, "__init__.py");
		File pyinitClas = new File(folder, "__init__$py.class");
		// Either the source form or the compiled form counts as present.
		if ( pyinit.exists() || pyinitClas.exists() )
			return; // already exists, do nothing
				
		try{
			Debug.println("adding " + pyinit.getAbsolutePath());
			pyinit.createNewFile();
		}catch(IOException ex){
			Debug.printStackTrace(ex);
		}
	}
	
	private String basename(String path){
		return path.substring( path.lastIndexOf(File.separator)+1, path.length() );
	}

	private void copy(File src, File target) throws IOException{
		if ( !src.isFile() )
			return ;
		
		Debug.println("coping " + src + " to " + target );
	    // Both streams are closed even on failure. An existing target file is overwritten.
	    try (BufferedInputStream  in = new BufferedInputStream(new FileInputStream(src));
	         BufferedOutputStream out  = new BufferedOutputStream(new FileOutputStream(target))) {
	    	byte [] data = new byte[4096];
	    	int len = 0 ;
	    	while((len = in.read(data, 0, data.length)) != -1){
	    		out.write(data, 0, len);
	    	}
	    }
	}
}
