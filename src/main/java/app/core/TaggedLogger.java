package app.core;

import app.logging.Logger;
import app.logging.entries.ExceptionLogEntry;

public final class TaggedLogger {
    public String tag ;
    public Logger logger ;

    public boolean  isEnabled( int typ ) { return logger.isEnabled( typ ) ; }

    public TaggedLogger( String tag, Logger logger ) { this.tag = tag ; this.logger = logger ; }

    public void logError( Exception ex ) {
        // Skips building the entry unless its type is enabled on the shared logger.
        if ( isEnabled( ExceptionLogEntry.TYPE ) )
            this.logger.log( new ExceptionLogEntry( tag, ex ) ) ;
    }

    public interface ByteSupplier {
        public byte[] getBytes() ;
    }

}
