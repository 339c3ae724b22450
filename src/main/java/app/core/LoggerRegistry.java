/*
 * Keeps one shared Logger and a name-keyed cache of TaggedLogger wrappers. If init has not run,
 * the first getLogger call creates the shared logger with a DefaultLogDriver and level mask 31.
 * Calling init first therefore chooses the driver; later init calls reconfigure the existing
 * logger.
 */
package app.core;

import java.util.HashMap;

import app.logging.DefaultLogDriver;
import app.logging.LogDriver;
import app.logging.Logger;

public abstract class LoggerRegistry {

    public static final String             lineSeparator = System.getProperty( "line.separator" ) ;

    public static Logger                logger = null ;
    /**
     * A cached wrapper keeps the Logger it was created with; this is a plain HashMap with no
     * synchronization.
     */
    public static HashMap<String,TaggedLogger> loggers = new HashMap<String,TaggedLogger>() ;

    public static TaggedLogger getLogger( String clsNam ) {
        if ( !isInitialized() )
            init( new DefaultLogDriver(), 31 ) ;

        TaggedLogger ret = loggers.get( clsNam ) ;
        if ( null == ret ) {
            ret = new TaggedLogger( clsNam, logger ) ;
            loggers.put( clsNam, ret ) ;
        }
        return ret ;
    }

    public static boolean isInitialized() { return null != logger ; }

    /**
     * Returns true only when this call created and started the logger; otherwise the old driver is
     * closed before the new one is set, and false is returned.
     */
    public static boolean init( LogDriver drvr, int levels ) {
        boolean init = false ;
        if ( !isInitialized() ) {
            init = true ;
            logger = new Logger( drvr, levels ) ;
            logger.start() ;
        } else {
            logger.setLevels( levels ) ;
            logger.getDriver().close() ;
            logger.setDriver( drvr ) ;
        }
        return init ;
    }

}
