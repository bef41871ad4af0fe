package com.pelrilor.cube.util.logger;

import java.io.StringWriter;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.WriterAppender;

/**
 * Subclassed Logger for availing special function like retrieving buffered log
 * message
 *
 */
@SuppressWarnings("unchecked")
public final class StrandLogger extends Logger implements ILogger
{

    private static final StrandLoggerFactory factory = new StrandLoggerFactory();
    private static final PatternLayout NO_LAYOUT = new PatternLayout();
    private static final PatternLayout PATTERN_LAYOUT = new PatternLayout(
            "%d{dd MMM yyyy HH:mm:ss} %-5p: %m%n");
    
    public static final String FORMAT_ID = "cube.util.logger.StrandLogger";

    private StringBuffer logBuffer;

    StrandLogger( String name )
    {
        super(name);
    }

    /**
     * Initializes and sets up the logger instance
     * @param formatName text written to the log buffer before any log message
     */
    public void initialize( String formatName )
    {
        StringWriter writer = new StringWriter();
        Appender appender = new WriterAppender(NO_LAYOUT, writer);
        this.addAppender(appender);
        // formatName goes straight to the writer, so it heads the buffer with no timestamp or
        // level; later messages use PATTERN_LAYOUT.
        writer.write(formatName);
        appender.setLayout(PATTERN_LAYOUT);
        // logBuffer is the writer's own buffer, so lines the appender writes appear in it, and
        // clearLog empties what the appender writes to. Each call adds another appender, and only
        // the latest buffer is kept.
        logBuffer = writer.getBuffer();
    }

    /**
     * Initializes and sets up the logger instance
     */
    public void initialize()
    {
        initialize("");
    }

    /**
     * Returns the Buffered log message.
     * @return message
     */
    public String getLogBufferContents()
    {
        // Needs initialize first; until then logBuffer is null.
        return logBuffer.toString();
    }

    /**
     * clears the buffer
     */
    public void clearLog()
    {
        logBuffer.delete(0, logBuffer.length());
    }

    /**
     * Returns a logger named according to the name parameter using the
     * repository hierarchy as the default.
     *
     * @param name The name of the logger to retrieve.
     * @return The logger object
     */
    public static Logger getLogger( String name )
    {
        return Logger.getLogger(name, factory);
    }

    /**
     * Same as getLogger, but returns the logger as a StrandLogger.
     * @see #getLogger(String)
     * @param name The name of the logger to retrieve.
     * @return The logger object
     */
    public static StrandLogger getStrandLogger( String name )
    {
        // The cast holds only if this factory created the logger; a logger of that name made
        // earlier without it comes back as a plain Logger and the cast throws ClassCastException.
        return (StrandLogger) Logger.getLogger(name, factory);
    }

    public int getLogLevel()
    {
        // The effective level comes from the hierarchy when none is set here. Example: log4j WARN
        // (30000) passes neither the DEBUG nor the INFO test and maps to WARN (30); anything above
        // FATAL maps to NONE.
        int level = getEffectiveLevel().toInt();
        if( level <= Priority.DEBUG_INT )
            return ILogger.DEBUG;
        if( level <= Priority.INFO_INT )
            return ILogger.INFO;
        if( level <= Priority.WARN_INT )
            return ILogger.WARN;
        if( level <= Priority.ERROR_INT )
            return ILogger.ERROR;
        if( level <= Priority.FATAL_INT )
            return ILogger.FATAL;
        else
            return ILogger.NONE;
    }
}
