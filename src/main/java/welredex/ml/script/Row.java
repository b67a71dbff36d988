/*
 * Declares one setter per value kind, from setNull through setTimestamp, so that a row reader can
 * write a fetched row into it one column at a time; any setter may fail with SQLException.
 */
package welredex.ml.script;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * A row of values that a RowReader fills, columns indexed from 1.
 */
public interface Row
{
    /**
     * RowTest expects MLRow to throw before writing anything in three cases: an index outside 1 to
     * the column count, a setter that does not fit the column type, or a null for a column that
     * disallows null.
     */
    public void setNull( int i ) throws SQLException;
    public void setBoolean( int i, boolean b ) throws SQLException;
    public void setByte( int i, byte b ) throws SQLException;
    public void setShort( int i, short s ) throws SQLException;
    public void setInt( int i, int in ) throws SQLException;
    public void setLong( int i, long l ) throws SQLException;
    public void setFloat( int i, float f ) throws SQLException;
    public void setDouble( int i, double d ) throws SQLException;
    public void setBigDecimal( int i, BigDecimal bd ) throws SQLException;
    public void setString( int i, String s ) throws SQLException;
    public void setBytes( int i, byte[] bs ) throws SQLException;
    public void setDate( int i, Date d ) throws SQLException;
    public void setTime( int i, Time t ) throws SQLException;
    public void setTimestamp( int i, Timestamp ts ) throws SQLException;
}
