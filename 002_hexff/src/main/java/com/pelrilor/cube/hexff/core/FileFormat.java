/*
 * Describes one format: its id and version, the Java class it maps, a serializer that turns
 * instances into field maps and back, a map of field types, and optional validation and upgrade
 * data. An instance is either a lazy placeholder holding only id, version, module and filename, or
 * a full entry whose serializer is bound back to it when it is built. The nested Serializer
 * converts a FileFormat to plain fields and back, and FORMAT, built with that serializer, is the
 * format that describes FileFormat itself.
 */
package com.pelrilor.cube.hexff.core;

import com.pelrilor.cube.hexff.HexffException;
import com.pelrilor.cube.util.Debug;

import java.util.Map;

public class FileFormat implements Comparable, IFileFormat {

	public static final String FORMAT_ID = "system.fileformat";

	public static final FileFormat FORMAT;

	/**
	 * Set by FormatLoader so that a placeholder can later be loaded from the module's folder or
	 * from the classpath.
	 */
	String module;
	String filename;

	// fields

	public final String id;

	public final Version version;

	public Class klass;

	public ISerializer serializer;

	public StringMap format;

	public String validation;

	public StringMap upgrade;

	static {
		// Field types for format files: each key maps to a type name, except upgrade, which maps
		// to a nested map holding version and code.
		StringMap format_format = new StringMap();

		format_format.put("id", "string");
		format_format.put("version", "string");
		format_format.put("class", "string");
		format_format.put("serializer", "object");
		format_format.put("format", "dict");
		format_format.put("validation", "string");

		StringMap upgrade_format = new StringMap();
		upgrade_format.put("version", "string");
		upgrade_format.put("code", "string");

		format_format.put("upgrade", upgrade_format);

		// Has no validation or upgrade data; the constructor binds the Serializer to this format,
		// so its getFieldIterator walks the keys set above.
		FORMAT = new FileFormat(FORMAT_ID, new Version("2.0"), FileFormat.class, new Serializer(), format_format, null, null);
	}

	/**
	 * Placeholder constructor: klass stays null, so isInitialized() returns false, and no
	 * serializer is bound.
	 */
	FileFormat(String id, Version version) {
		this.id = id;
		this.version = version;
	}

	public FileFormat(String id, Version version, Class klass, ISerializer serializer, StringMap format, String validation, StringMap upgrade) {
		this.id = id;
		this.version = version;
		this.klass = klass;
		this.serializer = serializer;
		this.format = format;
		this.validation = validation;
		this.upgrade = upgrade;
		// serializer must not be null; binding gives it this format's id and field map.
		this.serializer.setFileFormat(this);
	}

	FileFormat(String id, Version version, Class klass, ISerializer serializer) {
		this(id, version, klass, serializer, null, null, null);
	}

	boolean isInitialized() {
		return klass != null;
	}

	public String getId() {
		return id;
	}

	public Version getVersion() {
		return version;
	}

	public Class getKlass() {
		return klass;
	}

	public ISerializer getSerializer() {
		return serializer;
	}

	public StringMap getFormat() {
		return format;
	}

	public String getValidation() {
		return validation;
	}

	public StringMap getUpgrade() {
		return upgrade;
	}

	/**
	 * Compares other against this, so the order is reversed: larger ids sort first, and for equal
	 * ids the Version comparison is reversed as well. Example: for ids "a" and "b", a.compareTo(b)
	 * is "b".compareTo("a"), which is positive, so "a" sorts after "b".
	 */
	public int compareTo(Object o) {
		IFileFormat other = (IFileFormat) o;

		int result = other.getId().compareTo(id);
		if (result == 0) {
			result = other.getVersion().compareTo(version);
		}

		return result;
	}

	public String toString() {
		return "<" + id + " : " + version + ">";
	}

	public static class Serializer extends AbstractSerializer {

		/**
		 * Reduces what it can to strings: the version through getVersion(), and the class and
		 * serializer as class names. klass must be set, so placeholders can't be passed here.
		 */
		public Map getFields(Object object) throws HexffException {
			FileFormat format = (FileFormat) object;

			Map fields = createMap();
			fields.put("id", format.id);
			fields.put("version", format.version.getVersion());

			fields.put("class", format.klass.getName());
			fields.put("serializer", format.serializer.getClass().getName());
			fields.put("format", format.format);
			fields.put("validation", format.validation);
			fields.put("upgrade", format.upgrade);

			return fields;
		}

		/**
		 * Inverse of getFields. id, format and validation come back null when absent, but class
		 * and serializer must resolve, or a HexffException is thrown.
		 */
		public Object createObject(Map fields) throws HexffException {
			String id = getString(fields, "id");
			Version version = createVersion(getString(fields, "version"));
			Class klass = classForName(getString(fields, "class"));
			ISerializer serializer = createSerializer(fields.get("serializer"));
			StringMap format = getStringMap(fields, "format");
			String validation = getString(fields, "validation");
			StringMap upgrade = getStringMap(fields, "upgrade");
			return new FileFormat(id, version, klass, serializer, format, validation, upgrade);
		}

		private Version createVersion(String str) throws HexffException {
			try {
				return new Version(str);
			} catch (NumberFormatException e) {
				throw new HexffException("Bad version : " + str);
			}
		}

		/**
		 * Catching Throwable also turns linkage errors such as NoClassDefFoundError, and the
		 * NullPointerException from a missing name, into HexffException.
		 */
		private Class classForName(String className) throws HexffException {
			try {
				return Class.forName(className);
			} catch (Throwable e) {
				throw new HexffException("unable to find class: " + className);
			}
		}

		private String getString(Map fields, String name) {
			return (String) fields.get(name);
		}

		private StringMap getStringMap(Map fields, String name) {
			return (StringMap) fields.get(name);
		}

		/**
		 * Accepts a ready ISerializer, an IExpression whose value is the serializer, or a class
		 * name created through its no-argument constructor; the last case is how the name written
		 * by getFields comes back.
		 */
		private ISerializer createSerializer(Object serializer) throws HexffException {
			if (serializer instanceof ISerializer) {
				return (ISerializer) serializer;
			}

			if (serializer instanceof IExpression) {
				try {
					return (ISerializer) ((IExpression) serializer).getValue();
				} catch (Exception e) {
					Debug.printStackTrace(e);
					throw new HexffException("Failed to create serializer: " + e.getMessage());
				}
			}

			if (serializer instanceof String) {
				String className = (String) serializer;
				try {
					return (ISerializer) Class.forName(className).newInstance();
				} catch (Exception e) {
					Debug.printStackTrace(e);
					throw new HexffException(e.getMessage());
				}
			}
			
			throw new HexffException("Unable to create serializer: " + serializer);
		}
	}

}
