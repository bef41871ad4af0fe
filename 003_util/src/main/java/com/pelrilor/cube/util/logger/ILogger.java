/*
 * Logging contract with five severities, each taking a message with or without a Throwable, plus
 * getLogLevel reporting the active threshold as one of these constants.
 */
package com.pelrilor.cube.util.logger;

/**
 * defines contract for logging api
 *
 */
public interface ILogger
{
    /**
     * Higher values are more severe, and NONE lies above FATAL as a threshold no severity reaches.
     */
    public static final int DEBUG = 10;
    public static final int INFO = 20;
    public static final int WARN = 30;
    public static final int ERROR = 40;
    public static final int FATAL = 50;
    public static final int NONE = 100;

    public int getLogLevel();

    void debug( Object message );

    void info( Object message );

    void warn( Object message );

    void error( Object message );

    void fatal( Object message );

    void debug( Object message, Throwable t );

    void info( Object message, Throwable t );

    void warn( Object message, Throwable t );

    void error( Object message, Throwable t );

    void fatal( Object message, Throwable t );
}
