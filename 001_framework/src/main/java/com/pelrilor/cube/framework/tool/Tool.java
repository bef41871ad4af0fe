package com.pelrilor.cube.framework.tool;

import com.pelrilor.cube.util.Assert;

import javax.swing.JFrame;
import javax.swing.RootPaneContainer;

/**
 * The supertype for all tool entry point classes.
 */
public abstract class Tool {
    /**
     * A single instance of the tool.
     */
    protected static Tool tool;
    /**
     * Gets a current tool instance, creating and initializing it on first use.
     * 
     * @return a current tool.
     */
    public static Tool getTool() {
        // The instance is stored before initialize runs, so a getTool call made during initialize
        // returns it instead of creating another.
        if (tool == null) {
            tool = createTool();
            tool.initialize();
        }
        return tool;
    }
    /**
     * Creates a new tool instance of the class named by the tool.class
     * system property.
     * 
     * @return a new tool instance.
     */
    private static Tool createTool() {
        String toolClassName = System.getProperty("tool.class");
        // The property must name a Tool subclass with a public no-argument constructor.
        Assert.assertTrue(toolClassName != null, "System property tool.class is not set.");
        try {
            // Any failure, including a class that is not a Tool, comes out as a RuntimeException.
            return (Tool) Class.forName(toolClassName).newInstance();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to create tool : "+ e.getMessage(), e);
        }
    }
    /**
     * Gets an application frame.
     * 
     * @return an application frame, or null if no tool has been created.
     */
    public static JFrame getToolFrame() {
        // Does not create the tool; returns null before the first getTool call.
        if (tool == null) {
            return null;
        }
        return tool.getFrame(); 
    }
    /**
     * Gets the tool frame.
     * 
     * @return the tool frame.
     */
    public abstract JFrame getFrame();
    /**
     * Initializes the tool.
     */
    protected abstract void initialize();
    
    public RootPaneContainer getRootPaneContainer()
    {
     // A JFrame is itself a RootPaneContainer.
     return getFrame();
    }
}
