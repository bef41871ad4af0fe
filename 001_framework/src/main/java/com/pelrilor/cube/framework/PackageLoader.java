/*
 * Performs one-time start-up of the packages listed in the "packages" property. Each name becomes
 * a Package rooted under the bin directory, or under the working directory when no bin directory
 * is set, and is registered by name. All packages then load scripts, formats and plugins in that
 * order, phase by phase, before ResourceManager builds its redirection map from the plugins just
 * registered. main runs a Python script after this start-up, and can load extra system properties
 * first.
 */
package com.pelrilor.cube.framework;

import com.pelrilor.cube.util.Debug;
import com.pelrilor.cube.util.python.Python;
import com.pelrilor.cube.util.python.PythonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

/**
 * Loads the packages named by the system property "packages" (space separated),
 * located under the directory given by the system property "bindir" if set.
 * For each package the scripts, formats and plugins are loaded.
 */
public class PackageLoader {

	/**
	 * volatile lets the double-checked test in load see the flag set inside the lock, so
	 * concurrent callers run loadPackages only once when it succeeds.
	 */
	private static volatile boolean loaded = false;
	private static HashMap packageMap = new HashMap();
	
	public static void load(){
		if ( loaded == false ){
			synchronized (PackageLoader.class) {
				if ( loaded == false ){
					loadPackages();
					loaded = true;
				}
			}
		}
	}

	private static void loadPackages(){
		Debug.println("[PackageLoader]:\t trying to load packages ..." + new Date());	
		String[] packageNames = getAvailablePackageNames();
		if ( packageNames == null){
			Debug.println("[PackageLoader]:\tpackages not found, aborting package loading ...");
			return;
		}
					
		File bindir = getProductBinDirectory(); 
			
		Package[] plist = new Package[packageNames.length];
		for (int i = 0; i < packageNames.length; i ++){				
			Debug.println("[PackageLoader]:\tloading package ..." + packageNames[i]);
			// Example: name "core/base" becomes core<sep>base below bindir. A root that is not a
			// directory is kept as null, and the package is still registered.
			String packageRoot = packageNames[i].replace('/', File.separatorChar);
			File proot = (bindir == null) ? (new File(packageRoot)) : new File(bindir, packageRoot);
			if ( proot != null && !proot.isDirectory() )
				proot = null;
			
			Package p = new Package(proot, packageNames[i]);
			packageMap.put(p.getName(), p);
			
			plist[i] = p;
		}
			
		Debug.println("[PackageLoader]:\t ready to load packages ..." + new Date());
		loadScripts(plist);
		loadFormats(plist);
		loadPlugins(plist);
		
		// Must follow loadPlugins, since the redirection map is read from the plugin registry.
		ResourceManager.initializeRedirectionMap(); // initialize redirection for resource finding 
	}
	
	/**
	 * check if the "bindir" property is set
	 * @return the bin directory, or null if not set or not a directory
	 */
	private static File getProductBinDirectory(){
		String bindirPath = System.getProperty("bindir");
		File bindir = null;
		if ( bindirPath != null && !bindirPath.trim().equals("")){
			// Both slash styles become the platform separator before the path is made canonical.
			bindirPath = bindirPath.replace('/', File.separatorChar).replace('\\', File.separatorChar);
			try {
				bindir = new File(bindirPath).getCanonicalFile(); //bindir should be a cannonical path!!!
				if ( !bindir.isDirectory() )
					bindir = null;
			} catch (IOException e) {
				Debug.println("[PackageLoader]:\t bin directory not found ..." + bindirPath);
				bindir = null;
			}
		}
		if ( bindir == null )
			Debug.println("[PackageLoader]:\t bin directory not set ..." );
		else
			Debug.println("[PackageLoader]:\t bin directory is " + bindir );
		
		return bindir;
	}
	
	private static String[] getAvailablePackageNames(){
		String packages = System.getProperty("packages");
		if ( packages == null ){
			Debug.println("[PackageLoader]:\t System Property \"packages\" not set ...");
			return null;
		}else{
			return packages.split(" ");	
		}
	}
	
	public static Package getPackage(String package_id){
		if ( packageMap.containsKey(package_id) == false )
			throw new RuntimeException("Unknown package: " + package_id);
		return (Package)packageMap.get(package_id);
	}
	
	public static boolean hasPackage(String package_id){
		return packageMap.containsKey(package_id);
	}
	
	
	private static void loadFormats(Package[] plist){
		 Debug.println("-- loading hexff formats --");
		 for (int i = 0; i < plist.length; i ++){
			 (plist[i]).loadFormats();
		 }
	}
	
	private static void loadPlugins(Package[] plist){
		 Debug.println("-- loading plugins --");
		 for (int i = 0; i < plist.length; i ++){
			 (plist[i]).loadPlugins();
		 }
	}
	
	private static void loadScripts(Package[] plist){
		 Debug.println("-- loading scripts --");
		 String tmproot = System.getProperty("tmproot");
		 
		 // Every package gets the same tmproot/script target. tmproot is then added to the Python
		 // path, so the final import loads the "script" package from it.
		 File ptarget = new File(tmproot, "script");
		 ptarget.mkdirs();
		 
		 for (int i = 0; i < plist.length; i ++){
			 (plist[i]).loadScripts(ptarget);
		 }
		 
		 System.setProperty("python.path", tmproot);
		 PythonUtil.addPath(tmproot);
		 
		 Python.exec("from script import *");
	}
	
	public static void main(String[] args) throws IOException{
		
		// Extra properties apply only with exactly two arguments, the script file and then a
		// properties file; they are loaded before the packages so that start-up sees them.
		if ( args.length == 2){
			setupProperties(args[1]);
		}
		
		PackageLoader.load();
		
		PythonUtil.setArgv(args);
		Python.execfile(args[0]);
	}
	
	private static void setupProperties(String propfile) throws IOException{
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(propfile)) {
			p.load(in);
		}
		p.list(System.out);
		// Loaded properties override existing system properties with the same key.
		System.getProperties().putAll(p);
	}
}
