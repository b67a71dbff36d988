/*
 * Stand-in for the native synchronization server that embeds the JVM. It does the server's part
 * for welredex.ml.script and no more: its native methods (stubs/standin.c hands each on to the
 * static method of the same name here), the value memory, script output, connections to the
 * consolidated database, stored properties, and the events read from standard input.
 */
package standin;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import welredex.ml.script.*;

public class Server
{
    static
    {
        System.loadLibrary( "standin" );
    }

    /** The value memory: the value written under each handle; a wide string is a char[]. */
    public static final Map<Long, Object> values = Collections.synchronizedMap( new HashMap<>() );
    /** The consolidated database. */
    public static String url;
    public static MLServerContext context;

    static final Map<Long, Object> _open = Collections.synchronizedMap( new HashMap<>() );
    static final FileOutputStream _stdout = new FileOutputStream( FileDescriptor.out );
    static final FileOutputStream _stderr = new FileOutputStream( FileDescriptor.err );
    static long _next = 0x1000;
    static boolean _shutdown;
    static Connection _props;

    /** Returns the first of count new handles. */
    public static synchronized long handles( int count )
    {
        long first = _next;
        _next += count;
        return( first );
    }

    public static String show( Object value )
    {
        if( value == null )
            return( "NULL" );
        if( value instanceof byte[] )
            return( HexFormat.of().formatHex( (byte[])value ) );
        if( value instanceof char[] )
            return( new String( (char[])value ) );
        return( value.toString() );
    }

    // value memory

    public static long nat_getNativeValueAddress( long array, int index ) { return( array + index ); }
    public static void newNullValue( long value ) { values.put( value, null ); }
    public static void newIntValue( int val, long value ) { values.put( value, val ); }
    public static void newInt64Value( long val, long value ) { values.put( value, val ); }
    public static void newDoubleValue( double val, long value ) { values.put( value, val ); }
    public static void newUTF8Value( String val, long value ) { values.put( value, val ); }
    public static void newWCharValue( String val, long value ) { values.put( value, val == null ? null : val.toCharArray() ); }
    public static void newBinaryValue( byte[] val, long value ) { values.put( value, val ); }
    public static void newDateValue( Date val, Calendar cal, long value ) { values.put( value, val ); }
    public static void newTimeValue( Time val, Calendar cal, long value ) { values.put( value, val ); }
    public static void newTimestampValue( Timestamp val, Calendar cal, long value ) { values.put( value, val ); }

    public static void clearRowData( long array, int count )
    {
        for( int i = 0; i < count; i++ )
            values.remove( array + i );
    }

    // output

    public static void native_write( boolean use_error_out, int byte_val ) throws IOException
    {
        ( use_error_out ? _stderr : _stdout ).write( byte_val );
    }

    // connections

    public static long allocNewConn( long conn_factory )
    {
        try
        {
            return( keep( DriverManager.getConnection( url ) ) );
        }
        catch( SQLException e )
        {
            return( 0 );
        }
    }

    public static long getConnHandle( long conn ) { return( conn ); }
    public static long getConnFreeFunc( long conn_factory ) { return( conn_factory ); }

    /** Keeps an open connection or cursor under a new handle. */
    static long keep( Object open )
    {
        long handle = handles( 1 );
        _open.put( handle, open );
        return( handle );
    }

    static Connection takeConnection( long handle ) { return( (Connection)_open.remove( handle ) ); }

    // properties

    public static long native_open_prop_cursor( long props, String class_name, String instance_name )
    {
        return( cursor( "SELECT property_name, property_value FROM ml_property"
                        + " WHERE class_name = ? AND instance_name = ?", class_name, instance_name ) );
    }

    public static long native_open_set_cursor( long props, String class_name )
    {
        return( cursor( "SELECT DISTINCT instance_name FROM ml_property WHERE class_name = ?", class_name ) );
    }

    static long cursor( String sql, String... params )
    {
        try
        {
            PreparedStatement ps = _props.prepareStatement( sql );
            for( int i = 0; i < params.length; i++ )
                ps.setString( i + 1, params[i] );
            return( keep( ps.executeQuery() ) );
        }
        catch( SQLException e )
        {
            return( 0 );
        }
    }

    static ResultSet rs( long cursor ) { return( (ResultSet)_open.get( cursor ) ); }

    public static boolean native_fetch_next_prop( long cursor ) throws SQLException { return( rs( cursor ).next() ); }
    public static String native_get_cur_name( long cursor ) throws SQLException { return( rs( cursor ).getString( 1 ) ); }
    public static String native_get_cur_value( long cursor ) throws SQLException { return( rs( cursor ).getString( 2 ) ); }

    public static String native_fetch_next_set( long cursor ) throws SQLException
    {
        return( native_fetch_next_prop( cursor ) ? native_get_cur_name( cursor ) : null );
    }

    public static boolean native_close_prop_cursor( long cursor ) throws SQLException
    {
        ResultSet rs = (ResultSet)_open.remove( cursor );
        rs.getStatement().close();
        return( true );
    }

    public static boolean native_close_set_cursor( long cursor ) throws SQLException
    {
        return( native_close_prop_cursor( cursor ) );
    }

    public static void native_shutdown( long server_data )
    {
        _shutdown = true;
    }

    // start

    /** Sets the server up over the consolidated database; returns the synchronization's context. */
    public static MLDBConnectionContext start( String consolidated, String version ) throws Throwable
    {
        url = consolidated;
        DriverManager.registerDriver( new Driver() );
        _props = DriverManager.getConnection( url );
        _props.createStatement().execute( "CREATE TABLE IF NOT EXISTS ml_property( class_name VARCHAR(128),"
                                          + " instance_name VARCHAR(128), property_name VARCHAR(128),"
                                          + " property_value VARCHAR(4000) )" );
        System.setOut( new PrintStream( new MLOutputStream( false ), true ) );
        System.setErr( new PrintStream( new MLOutputStream( true ), true ) );
        ThreadManager.initThread();
        context = new MLServerContext( handles( 1 ), handles( 1 ), handles( 1 ) );
        System.out.println( "start classes: " + Arrays.toString( context.loadStartClasses() ) );
        System.out.println( "notifiers: " + Arrays.toString( context.loadNotifiers() ) );
        return( new MLDBConnectionContext( context, url, version ) );
    }

    /** Arguments: the consolidated database's JDBC URL and the script version. */
    public static void main( String[] args ) throws Throwable
    {
        MLDBConnectionContext sync = start( args[0], args[1] );
        Map<String, Object> instances = new HashMap<>();
        BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) );
        String line;
        while( !_shutdown && ( line = in.readLine() ) != null )
        {
            String[] words = line.trim().split( "\\s+" );
            if( words[0].isEmpty() )
                continue;
            try
            {
                event( sync, instances, words );
            }
            catch( Throwable e )
            {
                String msg = e.getClass().getSimpleName() + ": " + e.getMessage();
                if( e instanceof FatalException )
                    msg = "error " + ( (FatalException)e ).getCode() + ": " + e.getMessage() + " "
                        + Arrays.toString( ( (FatalException)e ).getArgs() );
                System.out.println( msg );
                context.notifyErrorListeners( words[0], msg );
            }
        }
        context.prepareForShutdown();
        String stopped = ThreadManager.killThreads();
        if( stopped != null && stopped.length() > 0 )
        {
            System.out.println( "warning: stopped threads: " + stopped );
            context.notifyWarningListeners( "server", "stopped threads: " + stopped );
        }
    }

    // events

    static void event( MLDBConnectionContext sync, Map<String, Object> instances, String[] words ) throws Throwable
    {
        int dot = words[0].lastIndexOf( '.' );
        String class_name = words[0].substring( 0, dot );
        Object[] params = new Object[ words.length - 1 ];
        long[] handles = new long[ params.length ];
        for( int i = 0; i < params.length; i++ )
        {
            String word = words[ i + 1 ];
            String text = word.substring( word.indexOf( ':' ) + 1 );
            if( word.startsWith( "int:" ) )
                params[i] = new MLInOutInteger( Integer.parseInt( text ) );
            else if( word.startsWith( "utf:" ) )
                params[i] = new MLInOutStringUTF( text );
            else if( word.startsWith( "wchar:" ) )
                params[i] = new MLInOutStringWChar( text );
            else if( word.startsWith( "bytes:" ) )
                params[i] = new MLInOutByteArray( HexFormat.of().parseHex( text ) );
            else if( word.startsWith( "ts:" ) )
                params[i] = Timestamp.valueOf( text.replace( 'T', ' ' ) );
            else if( !word.equals( "null" ) )
                params[i] = word;
            if( params[i] != null && !( params[i] instanceof String ) )
                handles[i] = handles( 1 );
        }

        ClassInfo info = ClassInfo.getInfoFor( class_name );
        MethodInfo method = info.getPublicMethod( words[0].substring( dot + 1 ) );
        Object instance = null;
        if( !method.isStatic() )
        {
            instance = instances.get( class_name );
            if( instance == null )
            {
                instance = info.alloc( sync );
                instances.put( class_name, instance );
            }
        }
        Object result = method.invoke( instance, params, handles );
        if( method.getRetType() == null )
            System.out.println( words[0] + " done" );
        else
            System.out.println( words[0] + " returned " + ( result instanceof ResultSet ? "rows" : show( result ) ) );
        for( int i = 0; i < handles.length; i++ )
        {
            if( handles[i] != 0 )
                System.out.println( "  argument " + ( i + 1 ) + ": " + show( values.get( handles[i] ) ) );
        }
        if( result instanceof ResultSet )
            download( (ResultSet)result );
    }

    static void download( ResultSet rs ) throws Throwable
    {
        MLRowReader reader = new MLRowReader( rs );
        RowMetaData meta = reader.getRowMetaData();
        int count = meta.getColumnCount();
        long block = handles( count );
        MLRow row = new MLRow( meta, block );
        while( reader.readRow( row ) )
        {
            StringBuilder line = new StringBuilder( "  row:" );
            for( int i = 0; i < count; i++ )
                line.append( ' ' ).append( show( values.get( block + i ) ) );
            System.out.println( line );
            row.clearColumns();
        }
        reader.close();
    }
}
