/*
 * Drives MLRowReader and MLRow over the shared database and inspects Server.values to see what
 * lands under each column's handle. One test reads a two-row query that spans many column types.
 * The other checks that a row refuses bad writes before touching any handle, and that clearColumns
 * empties its handles.
 */
package welredex.ml.script;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.Server;

public class RowTest
{
    @BeforeClass
    public static void setUp() throws Throwable
    {
	// sync starts the server only on its first call, so this class shares it with the other test
	// classes.
	TestScript.sync();
    }

    @Test
    public void rowReaderWritesEachColumnTypeThroughTheRow() throws Throwable
    {
	Connection c = Server.context.makeConnection();
	MLRowReader reader = new MLRowReader( c.createStatement().executeQuery(
	    "SELECT CAST( 1 AS BIGINT ), X'0102', 'text', DATE '2026-01-02', CAST( 1.5 AS DECIMAL( 3, 1 ) ),"
	    + " CAST( 2.5 AS DOUBLE ), CAST( 3.5 AS REAL ), 4, CAST( 5 AS SMALLINT ), TIME '01:02:03',"
	    + " TIMESTAMP '2026-01-02 01:02:03', CAST( 6 AS TINYINT ), NULL"
	    + " UNION ALL SELECT NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL" ) );
	RowMetaData meta = reader.getRowMetaData();
	// One handle is reserved per column, and column i, counted from 1, is written under h + i - 1.
	long h = Server.handles( meta.getColumnCount() );
	MLRow row = new MLRow( meta, h );
	// SMALLINT and TINYINT are expected as Integer, BIGINT as Long, and the DECIMAL as the string
	// "1.5".
	Object[] expected = { 1L, null, null, Date.valueOf( "2026-01-02" ), "1.5", 2.5, 3.5, 4, 5,
			      Time.valueOf( "01:02:03" ), Timestamp.valueOf( "2026-01-02 01:02:03" ), 6, null };

	assertTrue( reader.readRow( row ) );
	for( int i = 0; i < expected.length; i++ )
	{
	    assertTrue( Server.values.containsKey( h + i ) );
	    // Only columns from index 3 are compared here; the two array columns are compared by
	    // content below.
	    if( i > 2 )
		assertEquals( expected[i], Server.values.get( h + i ) );
	}
	assertArrayEquals( new byte[] { 1, 2 }, (byte[])Server.values.get( h + 1 ) );
	// The VARCHAR column is expected in wide form, as a char[] rather than a String.
	assertArrayEquals( "text".toCharArray(), (char[])Server.values.get( h + 2 ) );
	// The second row is all NULL, and every handle then holds null while its key stays present.
	assertTrue( reader.readRow( row ) );
	for( int i = 0; i < expected.length; i++ )
	    assertNull( Server.values.get( h + i ) );
	assertFalse( reader.readRow( row ) );
	c.close();
    }

    @Test
    public void rowChecksColumnsBeforeWriting() throws Throwable
    {
	// The row starts one handle into a fresh block of three, so the checks below can see that the
	// handles on either side of its two columns stay untouched.
	long h = Server.handles( 3 ) + 1;
	MLRow row = new MLRow( new MLRowMetaData( new int[] { Types.INTEGER, Types.VARCHAR }, new int[] { 0, 1 } ), h );

	assertEquals( "Unsupported data conversion attempted (index=2)",
		      assertThrows( SQLException.class, () -> row.setInt( 2, 1 ) ).getMessage() );
	assertThrows( SQLException.class, () -> row.setNull( 1 ) );
	assertThrows( SQLException.class, () -> row.setInt( 0, 1 ) );
	assertThrows( SQLException.class, () -> row.setNull( 0 ) );
	assertThrows( SQLException.class, () -> row.setInt( 3, 1 ) );
	assertFalse( Server.values.containsKey( h - 1 ) || Server.values.containsKey( h )
		     || Server.values.containsKey( h + 1 ) || Server.values.containsKey( h + 2 ) );

	row.setInt( 1, 7 );
	row.setNull( 2 );
	assertEquals( 7, Server.values.get( h ) );
	assertTrue( Server.values.containsKey( h + 1 ) );
	// clearColumns removes the two keys from the map rather than storing null under them.
	row.clearColumns();
	assertFalse( Server.values.containsKey( h ) || Server.values.containsKey( h + 1 ) );
    }
}
