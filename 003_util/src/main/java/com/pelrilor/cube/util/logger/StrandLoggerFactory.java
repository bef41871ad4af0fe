/*
 * Log4j factory that StrandLogger passes to Logger.getLogger, so that loggers created through it
 * are StrandLogger instances.
 */
package com.pelrilor.cube.util.logger;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * LoggerFactory that creates StrandLogger instances.
 *
 */
class StrandLoggerFactory implements LoggerFactory
{

    StrandLoggerFactory()
    {
    }

    public Logger makeNewLoggerInstance( String name )
    {
        return new StrandLogger(name);
    }
}
