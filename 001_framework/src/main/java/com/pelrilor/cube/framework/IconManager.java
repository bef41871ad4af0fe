/*
 * Loads icons and images by resource id through ResourceManager and keeps each in a static per-id
 * cache, so every id is resolved once.
 */
package com.pelrilor.cube.framework;

import com.pelrilor.cube.util.Debug;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class IconManager {
	
	private static HashMap iconCache = new HashMap(50);
	
	/**
	 * return the icon known by specified id
	 * @param iconId
	 * @return the icon, or null if it cannot be found
	 */
	public static ImageIcon getIcon(String iconId){
		if ( iconCache.containsKey(iconId) == false){
			// A missing icon is cached as null, so the error prints once and later calls return
			// null without searching again.
			iconCache.put(iconId, createIcon(iconId));
		}
		return (ImageIcon)iconCache.get(iconId);
	}
	
	private static ImageIcon createIcon(String iconId){
		URL imgURL = ResourceManager.getResourceURL(iconId);
		if ( imgURL == null){
			System.err.println("Unable to find icon : " + iconId);
			return null;
		}
		return new ImageIcon(imgURL);
	}
	
	private static HashMap imageCache = new HashMap(50);
	public static Image getImage(String imageId){
		if ( imageCache.containsKey(imageId) == false ){
			// createImage throws instead of returning null, so a failed image is never cached and
			// each call retries.
			imageCache.put( imageId, createImage(imageId) );
		}
		
		return (Image)imageCache.get(imageId);
	}
	
	private static Image createImage(String imageId){
		URL imgURL = ResourceManager.getResourceURL(imageId);
		if ( imgURL == null )
			throw new RuntimeException("Unable to find image : " + imageId);
		try {
			return ImageIO.read( imgURL );
		} catch (IOException e) {
			Debug.printStackTrace(e);
			throw new RuntimeException("Unable to load image : " + imageId);
		}
	}
}
