package com.pelrilor.cube.framework.sidebar;

import java.awt.Component;

/**
 * 
 * A sidebar component with a title.
 * 
 */
public interface ISidebar
{
    
    /**
     * Returns the sidebar's title.
     */
    public String getTitle();

    /**
     * Returns the component shown for the sidebar.
     */
    public Component getComponent();

}
