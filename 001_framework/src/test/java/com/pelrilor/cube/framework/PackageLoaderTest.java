/*
 * Builds a product home in a temporary folder, with two packages t/one/1.0 and t/two/1.0 that hold
 * scripts, plugins, a configuration, an image and a format. It writes the properties file and runs
 * PackageLoader.main once before all tests. The tests then check the script output, plugins,
 * configuration saving and redirection, resource and icon lookup, and help URLs. Static caches in
 * PackageLoader, ResourceManager, PluginRegistry, IconManager and ConfigurationManager are cleared
 * by reflection before and after, and the system properties are restored.
 */
package com.pelrilor.cube.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrilor.cube.framework.help.IHelpDisplayer;
import com.pelrilor.cube.hexff.Hexff;
import com.pelrilor.cube.plugin.PluginLoader;
import com.pelrilor.cube.plugin.PluginRegistry;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The package-level jobs over two packages t/one/1.0 and t/two/1.0 that PackageLoader.main loads once.
 */
public class PackageLoaderTest
{
	/**
	 * One folder is shared by all the tests of the class and is removed after them.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Copy of the system properties taken before main runs, so that restore can put them back.
	 */
	private static Properties saved;
	private static File home, bin, script, props;

	/**
	 * Parent folders are created first; the file is returned so that it can be passed on, for
	 * example as the target of ImageIO.write.
	 */
	private static File write(File file, String text) throws IOException
	{
		file.getParentFile().mkdirs();
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
		return file;
	}

	private static String hexff(String item)
	{
		return "<hexff version=\"1.0\">" + item + "</hexff>";
	}

	/**
	 * a hexff dict of the keys and items given in turn
	 */
	private static String dict(String... keysAndItems)
	{
		String s = "<dict>";
		for (int i = 0; i < keysAndItems.length; i += 2)
			s += "<key>" + keysAndItems[i] + "</key>" + keysAndItems[i + 1];
		return s + "</dict>";
	}

	private static String str(String s)
	{
		return "<string>" + s + "</string>";
	}

	/**
	 * substring(6, length - 7) strips "<dict>" and "</dict>", so fields must be built by dict; its
	 * keys and items become the object's fields.
	 */
	private static String object(String type, String version, String fields)
	{
		return "<object type=\"" + type + "\" version=\"" + version + "\" handle=\"0\">" + fields.substring(6, fields.length() - 7) + "</object>";
	}

	@BeforeClass
	public static void start() throws Exception
	{
		saved = (Properties) System.getProperties().clone();
		// Clears any state left by earlier tests in the same JVM, so main loads from scratch.
		resetStatics();
		// The canonical path is used as home so the paths built from it below match each other.
		home = tmp.getRoot().getCanonicalFile();
		bin = new File(home, "bin");
		File one = new File(bin, "t/one/1.0"), two = new File(bin, "t/two/1.0");
		write(new File(one, "scripts/one.py"), "name = 'one'\n");
		write(new File(two, "scripts/two.py"), "name = 'two'\n");
		// Declares the product name Test under plugin.product; mainLoadsPackagesAndRunsScript
		// reads it back through Product.
		write(new File(one, "plugins/one.plugin"), hexff(dict("plugin.product", dict("product", dict("name", str("Test"))))));
		// Redirects old.cfg of t.one to settings.cfg and old.txt of t.one to new.txt of t.two;
		// both redirects are checked in later tests.
		write(new File(two, "plugins/two.plugin"), hexff(dict("plugin.config.redirect", dict("t", dict(
				"t.one:config/old.cfg", str("t.one:config/settings.cfg"), "t.one:old.txt", str("t.two:new.txt"))))));
		// A Configuration with one item, color, whose default is red.
		write(new File(one, "resources/config/settings.cfg"), hexff(object("cube.framework.Configuration", "1.0",
				dict("configList", "<list>" + dict("id", str("color"), "defaultValue", str("red")) + "</list>"))));
		// Writes a 4x3 PNG over the empty file that write created; resourcesIconsAndProduct checks
		// these sizes.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", write(new File(one, "resources/icons/a.png"), ""));
		// a format whose serializer is a python.script value
		write(new File(two, "formats/point.fmt"), hexff(object("system.fileformat", "2.0", dict("id", str("t.point"), "version", str("1.0"),
				"class", str("java.awt.Point"), "format", dict("x", str("int")), "validation", "<none/>", "upgrade", "<none/>",
				"serializer", object("python.script", "1.0", dict("name", str("s"), "code",
						str("from com.pelrilor.cube.hexff.util import ReflectionSerializer; s = ReflectionSerializer()")))))));
		new File(home, "docs").mkdir();
		// The script imports the scripts of both packages and stores their names plus its argv in
		// t.out, which the first test reads.
		script = write(new File(home, "start.py"), "import sys\nfrom java.lang import System\nfrom script import one, two\n"
				+ "System.setProperty('t.out', one.name + two.name + ' ' + ' '.join(sys.argv))\n");

		Properties p = new Properties();
		// The packages are given in order as group/name/version folders under bindir.
		p.setProperty("packages", "cube/hexff/1.0 cube/framework/1.0 t/one/1.0 t/two/1.0");
		p.setProperty("bindir", bin.getPath());
		p.setProperty("tmproot", new File(home, "tmp").getPath());
		p.setProperty("product.home", home.getPath());
		// Relative to product.home; the user copies of configurations are saved under home/user.
		p.setProperty("config.root", "user");
		p.setProperty("docs.dir", "docs");
		p.setProperty("python.cachedir.skip", "true");
		props = new File(home, "start.properties");
		FileOutputStream out = new FileOutputStream(props);
		p.store(out, null);
		out.close();
		// The first argument is the script to run and the second the properties file; sys.argv
		// gets both.
		PackageLoader.main(new String[] {script.getPath(), props.getPath()});
	}

	private static Object field(Class c, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/**
	 * Setting loaded back to false and clearing the maps lets main load again in a later run.
	 */
	private static void resetStatics() throws Exception
	{
		Field loaded = PackageLoader.class.getDeclaredField("loaded");
		loaded.setAccessible(true);
		loaded.set(null, false);
		((Map) field(PackageLoader.class, "packageMap")).clear();
		((Map) field(ResourceManager.class, "redirectionMap")).clear();
		((Map) field(PluginRegistry.class, "points")).clear();
		((Map) field(IconManager.class, "iconCache")).clear();
		((Map) field(IconManager.class, "imageCache")).clear();
		ConfigurationManager.clearCache();
	}

	@AfterClass
	public static void restore() throws Exception
	{
		resetStatics();
		System.setProperties(saved);
	}

	@Test
	public void mainLoadsPackagesAndRunsScript() throws Exception
	{
		assertEquals("onetwo " + script.getPath() + " " + props.getPath(), System.getProperty("t.out"));
		assertEquals("Test", Product.getProperty("name"));
		// This parse works only because point.fmt of t/two was loaded and its python serializer
		// ran.
		Point point = (Point) Hexff.getInstance().parse(new ByteArrayInputStream(
				hexff(object("t.point", "1.0", dict("x", "<int>5</int>"))).getBytes()));
		assertEquals(5, point.x);
	}

	/**
	 * Records each change as "id old new".
	 */
	static class Listener implements IConfigurationListener
	{
		List events = new ArrayList();

		public void configurationModified(ConfigurationEvent evt)
		{
			events.add(evt.getItemId() + " " + evt.getOldValue() + " " + evt.getNewValue());
		}
	}

	@Test
	public void configurationKeepsUserChanges() throws Exception
	{
		// Resolves to config/settings.cfg under the resources of package t.one.
		String id = "t.one:settings";
		assertEquals("red", ConfigurationManager.getValue(id, "color"));
		Listener listener = new Listener();
		ConfigurationManager.getConfiguration(id).addConfigurationListener(listener);
		ConfigurationManager.setValue(id, "color", "blue");
		assertEquals(Arrays.asList("color red blue"), listener.events);
		// Save writes home/user/t/one/settings.bin, following config.root and the package path.
		ConfigurationManager.save(id);
		File user = new File(home, "user/t/one/settings.bin");
		assertTrue(user.isFile());

		// Clearing the cache forces a reload, so "blue" must come from the saved user file.
		ConfigurationManager.clearCache();
		assertEquals("blue", ConfigurationManager.getValue(id, "color"));
		ConfigurationManager.setValue(id, "color", "red");
		ConfigurationManager.save(id);
		// Once color is back at its default, the saved user file holds an empty map, so the user
		// file keeps only values that differ from the defaults.
		assertEquals(new HashMap(), Hexff.getInstance().parse(user));
	}

	@Test
	public void configurationAddedRedirectedOrUnknown() throws Exception
	{
		Map item = new HashMap();
		item.put("id", "size");
		item.put("defaultValue", Integer.valueOf(3));
		// addConfiguration writes added.cfg into the resources of t/two; after clearCache the
		// value is read back from that file.
		ConfigurationManager.addConfiguration("t.two:added", new Configuration(new ArrayList(Arrays.asList(item))));
		assertTrue(new File(bin, "t/two/1.0/resources/config/added.cfg").isFile());
		ConfigurationManager.clearCache();
		assertEquals(Integer.valueOf(3), ConfigurationManager.getValue("t.two:added", "size"));

		// Through the redirect plugin, "t.one:old" gives the very same object as "t.one:settings".
		assertSame(ConfigurationManager.getConfiguration("t.one:settings"), ConfigurationManager.getConfiguration("t.one:old"));
		try {
			ConfigurationManager.getConfiguration("t.one:unknown");
			fail();
		} catch (RuntimeException e) {
			assertEquals("Configuration not found : t.one:unknown", e.getMessage());
		}
	}

	@Test
	public void resourcesIconsAndProduct() throws Exception
	{
		File icon = new File(bin, "t/one/1.0/resources/icons/a.png");
		// "t.one:icons/a.png" maps to bin/t/one/1.0/resources/icons/a.png.
		assertEquals(icon.getPath(), ResourceManager.getResourcePath("t.one:icons/a.png"));
		assertEquals(icon, new File(ResourceManager.getResourceURL("t.one:icons/a.png").toURI()));
		assertEquals(new File(bin, "t/two/1.0/resources/new.txt").getPath(), ResourceManager.getResourcePath("t.one:old.txt"));

		// The folder name holds a space, so the returned URL must decode back to the same File.
		File jar = tmp.newFolder("a jar");
		File inJar = write(new File(jar, "t/one/resources/in.txt"), "");
		ImageIO.write(new BufferedImage(2, 5, BufferedImage.TYPE_INT_RGB), "png", new File(jar, "t/one/resources/b.png"));
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// These files exist only on this class loader, at t/one/resources/, so lookup must fall
		// back to the context class path.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {jar.toURI().toURL()}));
		try {
			assertEquals(inJar, new File(ResourceManager.getResourceURL("t.one:in.txt").toURI()));
			assertEquals("an image on the class path", 5, IconManager.getImage("t.one:b.png").getHeight(null));
		} finally {
			// Restored in finally so that a failed assertion does not leave the other tests on the
			// temporary loader.
			Thread.currentThread().setContextClassLoader(loader);
		}

		assertEquals(4, IconManager.getIcon("t.one:icons/a.png").getIconWidth());
		assertEquals(3, IconManager.getImage("t.one:icons/a.png").getHeight(null));
		// A missing icon gives null, while a missing image throws with the resource id in the
		// message.
		assertNull(IconManager.getIcon("t.one:icons/none.png"));
		try {
			IconManager.getImage("t.one:icons/none.png");
			fail();
		} catch (RuntimeException e) {
			assertEquals("Unable to find image : t.one:icons/none.png", e.getMessage());
		}
		// docs.dir is relative and is resolved against product.home.
		assertEquals(new File(home, "docs").getPath(), Product.getPath("docs.dir"));
	}

	/**
	 * Public and static with a no-arg constructor, because the help plugin names it only by class
	 * name.
	 */
	public static class Displayer implements IHelpDisplayer
	{
		public String findUrl(String context)
		{
			return "shown:" + context;
		}
	}

	@Test
	public void helpUrls() throws Exception
	{
		String docs = new File(home, "docs").toURI().toString();
		// With no help plugin, every context falls back to index.html in the docs folder.
		assertEquals(docs + "index.html", HelpManager.findUrl("any"));

		File help = tmp.newFolder("help");
		// "cfg" maps to its own page, and "default" covers any other context.
		write(new File(help, "help.plugin"), hexff(dict("plugin.help", dict("help", dict("default", str("start.html"), "cfg", str("cfg.html"))))));
		PluginLoader.loadPlugins("t.help", help);
		assertEquals(docs + "cfg.html", HelpManager.findUrl("cfg"));
		assertEquals(docs + "start.html", HelpManager.findUrl("any"));

		// This adds a HelpDisplayer entry next to the earlier "help" entry, and the displayer then
		// decides the URL.
		write(new File(help, "help.plugin"), hexff(dict("plugin.help", dict("HelpDisplayer", str(Displayer.class.getName())))));
		PluginLoader.loadPlugins("t.help", help);
		assertEquals("shown:cfg", HelpManager.findUrl("cfg"));

		PrintStream err = System.err;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		// The displayer's URL is expected on System.err, so the stream is captured and restored in
		// finally.
		System.setErr(new PrintStream(shown, true));
		try {
			HelpManager.showHelp("cfg");
		} finally {
			System.setErr(err);
		}
		assertTrue(shown.toString(), shown.toString().contains("shown:cfg"));
	}
}
