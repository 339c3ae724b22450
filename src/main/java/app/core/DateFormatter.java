/*
 * Formats dates using a fixed set of SimpleDateFormat patterns chosen by index. getFormat turns an
 * index into a new formatter, and formatDate and formatNow build on it. Both return an empty
 * string, not an error, when the index is out of range.
 */
package app.core;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DateFormatter {
     /**
      * Callers pass indexes into this array as format codes, so inserting or reordering entries
      * changes what every existing code produces; for example 1 gives "yyyyMMdd" and 7 gives
      * "HH:mm:ss".
      */
     public static final String formats[] = { "yyMMdd",
                                                  "yyyyMMdd",
                                                  "HHmmss",
                                                  "yyMMddHHmmss",
                                                  "yyyyMMddHHmmss",
                                                  "yy.MM.dd",
                                                  "yyyy.MM.dd",
                                                  "HH:mm:ss",
                                                  "yy.MM.dd HH:mm:ss",
                                                  "yyyy.MM.dd HH:mm:ss",
                                                  "HH:mm:ss SSS",
                                                  "yy.MM.dd HH:mm:ss SSS",
                                                  "yyyy.MM.dd HH:mm:ss SSS" } ;

    /**
     * Valid indexes run from 0 to formats.length - 1, which is 0 to 12 here; -1 or 13 gives null.
     * Each call builds a fresh formatter, so calls never share an instance.
     */
    public static SimpleDateFormat getFormat(int fmt )
    {
        if ( -1 < fmt && formats.length > fmt )
            return new SimpleDateFormat( formats[fmt]) ;
        return null ;
    }

    public static String formatNow( int fmt ) { return formatDate( fmt, new Date()) ; }

    /**
     * An invalid index gives an empty string, never null, so callers can use the result directly.
     */
    public static String formatDate( int fmt, Date date ) {
        String ret = new String() ;
        SimpleDateFormat sdf = getFormat( fmt ) ;
        if ( sdf != null )
            ret = sdf.format( date, new StringBuffer( 32 ), new FieldPosition( 0 ) ).toString() ;
        return ret ;
    }

}
