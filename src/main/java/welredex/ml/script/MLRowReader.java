/*
 * Copies rows from a JDBC result set into Row objects. The constructor caches each column's type
 * once. readRow moves the cursor forward and, for each column, calls the Row setter that matches
 * that type, then sets NULL if the driver reports the value was null. Column types without a case
 * are skipped and left unset.
 */
package welredex.ml.script;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class MLRowReader implements RowReader {

    private ResultSet _rs = null;
    private ResultSetMetaData _rsmd = null;
    private int[] _colTypes;
    private int _colCount = 0;

    public MLRowReader(ResultSet rs) throws SQLException {
        _rs = rs;
        _rsmd = rs.getMetaData();
        _colCount = _rsmd.getColumnCount();
        _colTypes = new int[_colCount];
        for ( int i = 1; i <= _colCount; i++ ) {
            _colTypes[i-1] = _rsmd.getColumnType(i);
        }
    }

    /**
     * Returns false when no result set is held or the cursor has moved past the last row;
     * otherwise fills one row and returns true.
     */
    public boolean readRow( Row row ) throws ScriptExecutionException, SQLException{
        if ( _rs == null )
            return false;

        if ( !_rs.next() )
            return false;

        //loop through the columns and do a set on the appropriate type
        for ( int i = 1; i <= _colCount; i++ ) {
            // Each case calls the setter whose allowed types include that column type, so MLRow's
            // type check passes. A SQL NULL is set as NULL after the switch.
            switch ( _colTypes[i-1] ) {
                case Types.BIGINT:
                    row.setLong( i, _rs.getLong(i) );
                    break;
                case Types.BINARY:
                case Types.LONGVARBINARY:
                case Types.VARBINARY:
                    row.setBytes( i, _rs.getBytes(i) );
                    break;
                case Types.BIT:
                    row.setBoolean( i, _rs.getBoolean(i) );
                    break;
                case Types.CHAR:
                case Types.LONGVARCHAR:
                case Types.VARCHAR:
                    row.setString( i, _rs.getString(i) );
                    break;
                case Types.DATE:
                    row.setDate( i, _rs.getDate(i) );
                    break;
                case Types.DECIMAL:
                case Types.NUMERIC:
                    BigDecimal bd = _rs.getBigDecimal(i);
                    // A null BigDecimal skips the setter; the wasNull check below then marks the
                    // column NULL.
                    if ( bd != null )
                        row.setBigDecimal( i, bd );
                    break;
                case Types.DOUBLE:
                case Types.FLOAT:
                    row.setDouble( i, _rs.getDouble(i) );
                    break;
                case Types.REAL:
                    row.setFloat( i, _rs.getFloat(i) );
                    break;
                case Types.INTEGER:
                    row.setInt( i, _rs.getInt(i) );
                    break;
                case Types.SMALLINT:
                    row.setShort( i, _rs.getShort(i) );
                    break;
                case Types.TIME:
                    row.setTime( i, _rs.getTime(i) );
                    break;
                case Types.TIMESTAMP:
                    row.setTimestamp( i, _rs.getTimestamp(i) );
                    break;
                case Types.TINYINT:
                    row.setByte( i, _rs.getByte(i) );
                    break;
                case Types.NULL:
                    row.setNull( i );
                    // The continue skips the wasNull check, which would otherwise report on
                    // whatever value was read last.
                    continue;
                case Types.OTHER:
                default:
                    //other types are left unset
                    continue;
            }
            // wasNull reports on the getter just called for column i, so a SQL NULL that was first
            // stored as 0 or an empty value is replaced with NULL.
            if ( _rs.wasNull() )
                row.setNull( i );
        }

        return true;
    }
    
    /**
     * Leaves the result set open; nothing is released here.
     */
    public void close() {
        return;
    }
    
    /**
     * Each call builds a new MLRowMetaData from the cached result-set metadata.
     */
    public RowMetaData getRowMetaData() throws SQLException {
        if ( _rsmd == null )
            return null;
        else return new MLRowMetaData( _rsmd );
    }

    /**
     * Always returns false and leaves the pointer unused.
     */
    public boolean getNativeRowReader( long row_reader_ptr ){
        // stub, no native row reader is available
        return false;
    }
    
    
}
