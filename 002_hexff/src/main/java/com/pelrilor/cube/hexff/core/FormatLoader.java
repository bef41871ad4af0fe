/*
 * Finds format descriptions for a module, both on the classpath under the module path plus
 * "/formats" and in an optional folder, and registers them with the FormatManager of the shared
 * Hexff instance. A formats.dict file maps "id:version" strings to file names, which lets formats
 * be registered as lazy placeholders; initializeFormat later parses the named file, looking in the
 * module's folder before the classpath. Folder files that the dict doesn't name are parsed at
 * once. modulePaths is static state that links each module to its folder, so that lazy loading can
 * find the file.
 */
package com.pelrilor.cube.hexff.core;

import com.pelrilor.cube.hexff.Hexff;
import com.pelrilor.cube.util.Debug;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FormatLoader {

	private static final String FORMAT_EXTN = ".fmt";

	private static final String FORMAT_LIST_EXTN = ".fmtl";

	private static final String FORMATS = "formats";

	private static final String FORMATS_DICT = FORMATS + ".dict";

	private static Map modulePaths = new HashMap();

	/**
	 * Classpath formats are registered before folder ones.
	 */
	public static void loadFormats(String module, File folder) {
		loadFormatsFromJar(module);
		loadFormatsFromFile(module, folder);
	}

	/**
	 * @param module	is the name of the module
	 */
	public static void loadFormatsFromJar(String module) {
		// Example: module "a.b" gives "a/b/formats", and the dict is then looked up as
		// "a/b/formats/formats.dict".
		String formatPath = module.replace(".", "/") + "/" + FORMATS;

		Debug.println("load formats from : " + formatPath);
		Debug.println("module = " + module);

		Map formats = getFormatDictFromJar(formatPath);
		Debug.println("format dict : " + formats);
		if (formats == null) {
			return;
		}

		// After inversion the map goes from file name to the "id:version" entries that file holds;
		// for example {"x:1.0"="f.fmtl", "y:1.0"="f.fmtl"} becomes {"f.fmtl"=["x:1.0","y:1.0"]}.
		formats = inverse(formats);
		FormatManager manager = Hexff.getInstance().getFormatManager();

		for (Iterator ekeys = formats.keySet().iterator(); ekeys.hasNext();) {
			String filename = (String) ekeys.next();
			List fileFormats = (List) formats.get(filename);

			for (int i = 0; i < fileFormats.size(); i++) {
				String fileFormat = (String) fileFormats.get(i);
				// "x:1.0" splits into id "x" and version "1.0"; an entry with no colon throws
				// ArrayIndexOutOfBoundsException here, and this method doesn't catch it.
				String[] fileFormatSplit = fileFormat.split(":");
				String id = fileFormatSplit[0];
				Version version = new Version(fileFormatSplit[1]);
				FileFormat format = new FileFormat(id, version);
				format.module = module;
				format.filename = filename;
				// Only id, version, module and filename are set, so the entry stays uninitialized
				// until initializeFormat loads its file.
				manager.registerFileFormat(format);
				Debug.println("scheduling " + fileFormat + " for lazy loading");
			}
		}
	}

	/**
	 * Parsed with the default xml reader; a missing resource or any parse error returns null, and
	 * then nothing is registered from the classpath.
	 */
	private static Map getFormatDictFromJar(String formatPath) {
		String fmtfn = formatPath + "/" + FORMATS_DICT;
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			InputStream fmtStrm = loader.getResourceAsStream(fmtfn);
			if (fmtStrm == null)
				return null;
			return (Map) Hexff.getInstance().parse(fmtStrm);
		} catch (Exception e) {
			System.out.println("unable to parse " + fmtfn + " : " + e.getMessage());
		}
		return null;
	}

	/**
     * @param file the folder holding the format files
	 */
	private static void loadFormatsFromFile(String module, File file) {
		if (file == null || !file.isDirectory()) {
			return;
		}

		Debug.println("loading formats from " + file.getAbsolutePath());
		Debug.println("module = " + module);

		FormatManager manager = Hexff.getInstance().getFormatManager();

		File files[] = file.listFiles();
	    // Recorded before the listing check, so initializeFormat can still resolve this module's
	    // files even when listFiles returns null.
	    modulePaths.put(module, file.getAbsolutePath());
		if (files == null) {
			return;
		}

		// Without a readable formats.dict both maps are null, and every file in the folder is
		// loaded greedily.
		Map formats = getFormatDict(file);
		formats = inverse(formats);

		for (int i = 0; i < files.length; i++) {
			file = files[i];
			String filename = file.getName();

			if (formats != null && formats.containsKey(filename)) {

				List fileFormats = (List) formats.get(filename);

				// lazy loading
				for (int j = 0; j < fileFormats.size(); j++) {
					String fileFormat = (String) fileFormats.get(j);
					String[] fileFormatSplit = fileFormat.split(":");
					String id = fileFormatSplit[0];
					Version version = new Version(fileFormatSplit[1]);
					FileFormat format = new FileFormat(id, version);
					format.module = module;
					format.filename = filename;
					manager.registerFileFormat(format);
					Debug.println("scheduling format " + fileFormat + " for lazy loading");
				}
			} else {
				// greedy loading
				try {
					// Only .fmt and .fmtl files are parsed, and others such as formats.dict are
					// ignored; a failing file is reported and skipped so the rest still load.
					loadFormatFile(file, module);
				} catch (Exception e) {
					System.err.println("Unable to parse format file: " + file.getName());
					Debug.printStackTrace(e);
				}
			}
		}
	}

	private static Map getFormatDict(File folder) {
		File dictionaryFile = new File(folder, FORMATS_DICT);
		if (!dictionaryFile.exists()) {
			return null;
		}

		Hexff hexff = Hexff.getInstance();

		try {
			return (Map) hexff.parse(dictionaryFile);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Swaps keys and values, collecting keys that share a value into one list in the source map's
	 * iteration order; null gives null.
	 */
	private static Map inverse(Map dict) {
		if (dict == null) {
			return null;
		}
		Map result = new HashMap();
		for (Iterator iter = dict.entrySet().iterator(); iter.hasNext();) {
			Map.Entry e = (Map.Entry) iter.next();
			Object key = e.getKey();
			Object value = e.getValue();
			if (!result.containsKey(value)) {
				result.put(value, new ArrayList());
			}
			((ArrayList) result.get(value)).add(key);
		}
		return result;
	}

	/**
	 * A format whose klass is already set returns at once. Otherwise the placeholder's file is
	 * parsed from the module folder if it exists there, or else from the classpath, and every
	 * format in that file is registered; any failure becomes a RuntimeException.
	 */
	static void initializeFormat(FileFormat format) {
		if (format.isInitialized()) {
			return;
		}

		try {
		    String modulePath = (String) modulePaths.get(format.module);
		    // If no folder was recorded for the module, modulePath is null and File(null, name)
		    // resolves the bare name against the working directory.
		    File file = new File(modulePath, format.filename);
	        
            Debug.println("initializing format : " + format.filename);
            if (file.exists()) {
                loadFormatFile(file, format.module);
            } else {
                loadFormatFile(format);
            }
		} catch (Exception e) {
			Debug.printStackTrace(e);
			throw new RuntimeException("unable to initialize format : " + format, e);
		}
	}

	private static void loadFormatFile(File file, String module) throws Exception {
		Hexff hexff = Hexff.getInstance();
		FormatManager manager = hexff.getFormatManager();

		// The extension sets the shape: .fmt parses to one FileFormat and .fmtl to a List of them,
		// each stamped with module and filename before it is registered; other names do nothing.
		if (file.getName().endsWith(FORMAT_EXTN)) {
			Debug.println("loading format file " + file.getName());
			FileFormat format = (FileFormat) hexff.parse(file);
			format.module = module;
			format.filename = file.getName();
			manager.registerFileFormat(format);
		} else if (file.getName().endsWith(FORMAT_LIST_EXTN)) {
			Debug.println("loading format file " + file.getName());
			List formatList = (List) hexff.parse(file);
			for (int i = 0; i < formatList.size(); i++) {
				FileFormat format = (FileFormat) formatList.get(i);
				format.module = module;
				format.filename = file.getName();
				manager.registerFileFormat(format);
			}
		}
	}

	private static void loadFormatFile(FileFormat fileFormat) throws Exception {
        // Same path scheme as loadFormatsFromJar: dots in the module name become slashes, followed
        // by "formats/" and the file name.
        InputStream fmtStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileFormat.module.replace(".", "/") + "/" + FORMATS + "/" + fileFormat.filename);
	    Hexff hexff = Hexff.getInstance();
	    String module = fileFormat.module;
	    String filename = fileFormat.filename;

        FormatManager manager = hexff.getFormatManager();

        if (filename.endsWith(FORMAT_EXTN)) {
            Debug.println("loading format file " + filename);
            FileFormat format = (FileFormat) hexff.parse(fmtStream);
            format.module = module;
            format.filename = filename;
            manager.registerFileFormat(format);
        } else if (filename.endsWith(FORMAT_LIST_EXTN)) {
            Debug.println("loading format file " + filename);
            List formatList = (List) hexff.parse(fmtStream);
            for (int i = 0; i < formatList.size(); i++) {
                FileFormat format = (FileFormat) formatList.get(i);
                format.module = module;
                format.filename = filename;
                manager.registerFileFormat(format);
            }
        }
	}
}
