/*
 * Stand-in for the server's jdbc:joinodbc: driver: it hands back the connection that the
 * stand-in server opened under the last handle of the URL.
 */
package standin;

import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver
{
    public Connection connect( String url, Properties info )
    {
        if( !acceptsURL( url ) )
            return( null );
        return( Server.takeConnection( Long.parseLong( url.substring( url.lastIndexOf( ":0x" ) + 3 ), 16 ) ) );
    }

    public boolean acceptsURL( String url ) { return( url.startsWith( "jdbc:joinodbc:" ) ); }
    public DriverPropertyInfo[] getPropertyInfo( String url, Properties info ) { return( new DriverPropertyInfo[0] ); }
    public int getMajorVersion() { return( 1 ); }
    public int getMinorVersion() { return( 0 ); }
    public boolean jdbcCompliant() { return( false ); }
    public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
}
