package welredex.ml.script;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Writes values into the server's native values; the last argument of each writer is the
 * address of the value that it writes.
 */
public class NativeSQLData
{
    /**
     * These are native; without the linked library the first call throws UnsatisfiedLinkError.
     */
    public static native void newNullValue( long value );
    public static native void newIntValue( int val, long value );
    public static native void newInt64Value( long val, long value );
    public static native void newDoubleValue( double val, long value );
    public static native void newUTF8Value( String val, long value );
    public static native void newWCharValue( String val, long value );
    public static native void newBinaryValue( byte[] val, long value );
    public static native void newDateValue( Date val, Calendar cal, long value );
    public static native void newTimeValue( Time val, Calendar cal, long value );
    public static native void newTimestampValue( Timestamp val, Calendar cal, long value );
    /**
     * count is the number of column values in the array to clear.
     */
    public static native void clearRowData( long value_array, int count );
}
