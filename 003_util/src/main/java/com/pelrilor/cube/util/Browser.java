package com.pelrilor.cube.util;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens URLs in the desktop's web browser.
 */
public class Browser {

	private static final Browser INSTANCE = new Browser();

	public static Browser getInstance() {
		return INSTANCE;
	}

	/**
	 * Shows url in the web browser.
	 * @param newWindow whether a new browser window is wanted
	 */
	public void show(String url, boolean newWindow) {
		try {
			// Without desktop browse support, or on any failure, the URL goes to System.err. The
			// stack trace is printed only in debug mode.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
		System.err.println("No web browser to show " + url);
	}

}
