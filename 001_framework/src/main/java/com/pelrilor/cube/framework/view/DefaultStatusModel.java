package com.pelrilor.cube.framework.view;

import com.pelrilor.cube.framework.event.EventMulticaster;

import javax.swing.Icon;

/**
 * A default implementation of the IStatusModel.
 * 
 */
public class DefaultStatusModel implements IStatusModel
{

	private Icon icon;

	/**
	 * Messages start as "" and are never null, so the setters can call equals on them directly.
	 */
	private String statusMessage = "";

	private String tickerMessage = "";

	/**
	 * These codes travel as event data and are decoded by StatusModelEventDispatcher.
	 */
	private static final int STATUS_CHANGED = 0;

	private static final int TICKER_CHANGED = 1;

	private static final int ICON_CHANGED = 2;

	private EventMulticaster eventMulticaster = new EventMulticaster( StatusModelEventDispatcher.INSTANCE );

	/**
	 * Adds a listener to be notified on model changes.
	 * 
	 * @param listener
	 *            a new listener to be notified on model changes.
	 */
	public void addStatusModelListener( IStatusModelListener listener )
	{
		eventMulticaster.addListener( listener );
	}

	/**
	 * Removes a model listener.
	 * 
	 * @param listener
	 *            the model listener.
	 */
	public void removeStatusModelListener( IStatusModelListener listener )
	{
		eventMulticaster.removeListener( listener );
	}

	/**
	 * Sets new status message.
	 * 
	 * @param message
	 *            new status message.
	 */
	public void setStatusMessage( String message )
	{
		// Null is stored as "", so clearing a message equals setting it empty.
		if ( message == null )
		{
			message = "";
		}
		// An unchanged message fires no event.
		if ( statusMessage.equals( message ) )
		{
			return;
		}
		statusMessage = message;
		fireStatusChanged();
	}

	/**
	 * Sets a new ticker message.
	 * 
	 * @param message
	 *            a new ticker message.
	 */
	public void setTickerMessage( String message )
	{
		if ( message == null )
		{
			message = "";
		}
		if ( tickerMessage.equals( message ) )
		{
			return;
		}
		tickerMessage = message;
		fireTickerChanged();
	}

	/**
	 * Sets a new icon.
	 * 
	 * @param icon
	 *            a new icon.
	 */
	public void setIcon( Icon icon )
	{
		// Unlike the messages, the icon fires an event on every call, even when it is the same or
		// null.
		this.icon = icon;
		fireIconChanged();
	}

	/**
	 * Gets a current status message.
	 * 
	 * @return a current status message.
	 */
	public String getStatusMessage()
	{
		return statusMessage;
	}

	/**
	 * Gets current ticker message.
	 * 
	 * @return current ticker message.
	 */
	public String getTickerMessage()
	{
		return tickerMessage;
	}

	/**
	 * Gets a current icon.
	 * 
	 * @return a current icon.
	 */
	public Icon getIcon()
	{
		return icon;
	}

	/**
	 * Shortens text of 15 or more characters to its first 12 characters
	 * followed by "...".
	 * 
	 * @param text
	 *            a text to truncate.
	 * @return the truncated text.
	 */
	public static String truncateString( String text )
	{
		// For example, "abcdefghijklmno" (15 characters) becomes "abcdefghijkl..." (also 15),
		// while a 14-character text is returned unchanged. Null text throws NullPointerException.
		if ( text.length() >= 15 )
		{
			text = text.substring( 0, 12 );
			text = text + "...";
		}
		return text;
	}

	/**
	 * Dispatches status changed event.
	 */
	private void fireStatusChanged()
	{
		eventMulticaster.fireEvent( new Integer( STATUS_CHANGED ) );
	}

	/**
	 * Dispatches ticker changed event.
	 */
	private void fireTickerChanged()
	{
		eventMulticaster.fireEvent( new Integer( TICKER_CHANGED ) );
	}

	/**
	 * Dispatches icon changed event.
	 */
	private void fireIconChanged()
	{
		eventMulticaster.fireEvent( new Integer( ICON_CHANGED ) );
	}

	/**
	 * A status event dispatcher.
	 * 
	 */
	static class StatusModelEventDispatcher implements EventMulticaster.IEventDispatcher
	{

		/**
		 * The dispatcher holds no state, so every model shares this one.
		 */
		public static final StatusModelEventDispatcher INSTANCE = new StatusModelEventDispatcher();

		/**
		 * Dispatches a new status model event.
		 */
		public void dispatchEvent( Object object, Object eventData )
		{
			IStatusModelListener listener = ( IStatusModelListener ) object;
			int event = ( ( Integer ) eventData ).intValue();
			// Codes other than the three above are ignored.
			if ( event == STATUS_CHANGED )
			{
				listener.statusChanged();
			}
			else if ( event == TICKER_CHANGED )
			{
				listener.tickerChanged();
			}
			else if ( event == ICON_CHANGED )
			{
				listener.iconChanged();
			}
		}

	}
}
