package com.pelrilor.cube.framework.view;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;

import javax.swing.JPopupMenu;

/**
 * A uniform interface for views within the tool.
 * 
 */
public interface IView
{
    /**
     * Initializes the view.
     * 
     * @param config
     *            initialization parameters.
     */
    public abstract void initialize( Map config );

    /**
     * Disposes the view and releases occupied resources.
     */
    public abstract void cleanup();

    /**
     * Gets the root component that displays view content.
     */
    public abstract Component getComponent();

    /**
     * Returns the view popup menu.
     * 
     * @return a view popup menu.
     */
    public abstract JPopupMenu getPopupMenu();

    /**
     * Returns the view status model implementation.
     * 
     * @return a view status model implementation.
     */
    public abstract IStatusModel getStatusModel();

    /**
     * Puts a new view black box.
     * 
     * @param blackbox
     *            a new black box.
     */
    public abstract void setBlackBox( Object blackbox );

    /**
     * Gets a view black box.
     * 
     * @return a view black box.
     */
    public abstract Object getBlackBox();

    /**
     * Sets view property.
     * 
     * @param name
     *            property name.
     * @param value
     *            property value.
     */
    public abstract void setProperty( String name, Object value );

    /**
     * Gets property value.
     * 
     * @param name
     *            property name.
     * @return value property value.
     */
    public abstract Object getProperty( String name );

    /**
     * Gets list of available actions.
     * 
     * @return list of available actions.
     */
    public abstract List getAvailableActions();

    /**
     * Checks if the view supports this action.
     * 
     * @param action
     *            an action to verify.
     * @return <i>true</i> if the view supports this action.
     */
    public abstract boolean supportsAction( String action );

    /**
     * Executes action.
     * 
     * @param action
     *            name.
     * @param params
     *            parameters.
     * @return execution result.
     */
    public abstract Object executeAction( String action, Object[] params );

    /**
     * Adds new property change listener.
     * 
     * @param listener
     *            a new property change listener.
     */
    public abstract void addPropertyChangeListener( IPropertyChangeListener listener );

    /**
     * Removes property change listener.
     * 
     * @param listener
     *            property change listener.
     */
    public abstract void removePropertyChangeListener( IPropertyChangeListener listener );

    /**
     * Returns the id of the plugin providing this view.
     * 
     * @return the plugin id.
     */
    public abstract String getPluginId();

    /**
     * Returns the action to execute on double click.
     * 
     * @return the double click action.
     */
    public abstract String getDoubleClickAction();

    /**
     * Returns item tooltip text.
     * 
     * @return tooltip text.
     */
    public abstract String getToolTipText();

    /**
     * Returns tooltip text at a specified position.
     * 
     * @param event
     *            mouse event.
     * @return tooltip text at a specified position.
     */
    public abstract String getToolTipText( MouseEvent event );

    /**
     * Returns a row that mouse is hovering over or -1 if there is no row.
     * 
     * @param event
     *            mouse event.
     * @return a row that mouse is hovering over or -1 if there is no row.
     */
    public abstract int getRowOverMouse( MouseEvent event );

}
