/*
 * A logger whose methods all ignore their arguments and whose level is NONE. It can stand wherever
 * an ILogger is required but no output is wanted.
 */
package com.pelrilor.cube.util.logger;

/**
 * Logger that discards everything.
 */
public class DummyLogger implements ILogger
{
    /**
     * Holds no state, so this one instance can serve every caller.
     */
    public static final DummyLogger INSTANCE = new DummyLogger();

    public int getLogLevel()
    {
        return NONE;
    }

    public void debug( Object message ) {}

    public void info( Object message ) {}

    public void warn( Object message ) {}

    public void error( Object message ) {}

    public void fatal( Object message ) {}

    public void debug( Object message, Throwable t ) {}

    public void info( Object message, Throwable t ) {}

    public void warn( Object message, Throwable t ) {}

    public void error( Object message, Throwable t ) {}

    public void fatal( Object message, Throwable t ) {}
}
