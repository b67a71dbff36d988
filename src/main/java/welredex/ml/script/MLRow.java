/*
 * Fills one row of column values that live in native memory, with one typed setter per JDBC type.
 * Each setter first checks the column's declared type in the row metadata against a short list of
 * allowed types. It then turns the 1-based column index into the address of that native slot and
 * stores the value there. setNull checks the column's nullability instead of its type. Dates and
 * times are converted with a single Calendar created per row, and clearColumns, which also runs at
 * finalization, releases the native values of every column.
 */
package welredex.ml.script;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

public class MLRow implements Row {

    private RowMetaData _meta_data;
    private long[] _parm_values;
    private long _native_val_array;

    private Calendar _cal;


    public MLRow(RowMetaData meta_data, long nativeValArray) {
        _meta_data = meta_data;
        _native_val_array = nativeValArray;

        _cal = Calendar.getInstance();
    }

    public RowMetaData getMetaData() {
        return _meta_data;
    }

    /**
     * Throws unless the column's declared type is in the list; an index out of range fails
     * earlier, inside the metadata lookup.
     */
    private void verifyColumnType(int index, int[] allowed_types) throws SQLException {
        for ( int i = 0; i < allowed_types.length; i++ ) {
            if ( _meta_data.getColumnType(index) == allowed_types[i] )
                return;
        }
        throw new SQLException("Unsupported data conversion attempted (index=" + index + ")");
    }

    public void setNull( int i ) throws SQLException
    {
        // Null is accepted only where the metadata marks the column nullable, and the check runs
        // before any native slot is touched.
        if ( !_meta_data.allowsNull(i) )
            throw new SQLException("Non-nullable column was set NULL.(index=" + i + ")");

	NativeSQLData.newNullValue( getNativeValueAddress(i) );
    }

    public void setBoolean( int i, boolean b) throws SQLException
    {
        verifyColumnType(i, allowsBool );
	// Booleans are stored as the integer 1 or 0 in the native slot.
	NativeSQLData.newIntValue( b ? 1 : 0, getNativeValueAddress(i) );
    }

    public void setByte( int i, byte b) throws SQLException
    {
        verifyColumnType(i, allowsByte );
	NativeSQLData.newIntValue( b, getNativeValueAddress(i) );
    }

    public void setShort( int i, short s) throws SQLException
    {
        verifyColumnType(i, allowsShort);
	NativeSQLData.newIntValue( s, getNativeValueAddress(i) );
    }

    public void setInt( int i, int in) throws SQLException
    {
        verifyColumnType(i, allowsInt);
	NativeSQLData.newIntValue( in, getNativeValueAddress(i) );
    }

    public void setLong( int i, long l) throws SQLException
    {
        verifyColumnType(i, allowsLong);
	NativeSQLData.newInt64Value( l, getNativeValueAddress(i) );
    }

    public void setFloat( int i, float f) throws SQLException
    {
        verifyColumnType(i, allowsFloat);
	// The float is widened to double, the same native form that setDouble uses.
	NativeSQLData.newDoubleValue( f, getNativeValueAddress(i) );
    }

    public void setDouble( int i, double d) throws SQLException
    {
        verifyColumnType(i, allowsDouble);
	NativeSQLData.newDoubleValue( d, getNativeValueAddress(i) );
    }

    public void setBigDecimal( int i, BigDecimal bd) throws SQLException
    {
        verifyColumnType(i, allowsBigDecimal);
	// Decimals are stored as their string form, so 12.50 becomes the text "12.50" and no precision
	// is lost.
	NativeSQLData.newUTF8Value( bd.toString(), getNativeValueAddress(i) );
    }

    public void setString( int i, String s) throws SQLException
    {
        verifyColumnType(i, allowsString);
	NativeSQLData.newWCharValue( s, getNativeValueAddress(i) );
    }

    public void setBytes( int i, byte[] bs) throws SQLException
    {
        verifyColumnType(i, allowsBytes);
	NativeSQLData.newBinaryValue( bs, getNativeValueAddress(i) );
    }

    public void setDate( int i, Date d) throws SQLException
    {
        verifyColumnType(i, allowsDate);
	NativeSQLData.newDateValue( d, _cal, getNativeValueAddress(i) );
    }

    public void setTime( int i, Time t) throws SQLException
    {
        verifyColumnType(i, allowsTime);
	NativeSQLData.newTimeValue( t, _cal, getNativeValueAddress(i) );
    }

    public void setTimestamp( int i, Timestamp ts) throws SQLException
    {
        verifyColumnType(i, allowsTimestamp);
	NativeSQLData.newTimestampValue( ts, _cal, getNativeValueAddress(i) );
    }

    public void clearColumns() throws SQLException
    {
	// Clears the native data for every column the metadata declares, not only the columns that
	// were set.
	NativeSQLData.clearRowData( _native_val_array,
				    _meta_data.getColumnCount() );
    }

    protected void finalize() throws Throwable
    {
	clearColumns();
	super.finalize();
    }

    private final long getNativeValueAddress(int index) throws SQLException {
        // columns start at 1 in JDBC, but 0 in the low level routines
        if ( index < 1 || index > _meta_data.getColumnCount() )
            throw new SQLException("Column index out of range.");
	return nat_getNativeValueAddress(_native_val_array, index -1);
    }

    private final native long nat_getNativeValueAddress(long valueArray,
							int index);


    /*
        These are used by verifyColumnType to determine if the given column in the query's results
        meta_data is one of several values before a value is set. This is to prevent things
        like reading a string into an int then losing the precision.
    */
    private int[] allowsBool = { Types.BIT };
    private int[] allowsByte = { Types.TINYINT };
    private int[] allowsShort = { Types.SMALLINT };
    private int[] allowsInt = { Types.INTEGER };
    private int[] allowsLong = { Types.BIGINT };
    private int[] allowsFloat = { Types.REAL };
    /**
     * FLOAT and DOUBLE columns both take the double setter, while REAL takes the float setter.
     */
    private int[] allowsDouble = { Types.FLOAT, Types.DOUBLE };
    private int[] allowsBigDecimal = { Types.NUMERIC, Types.DECIMAL };
    private int[] allowsString = { Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR };
    private int[] allowsBytes = { Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY };
    private int[] allowsDate = { Types.DATE };
    private int[] allowsTime = { Types.TIME };
    private int[] allowsTimestamp = { Types.TIMESTAMP };
}
