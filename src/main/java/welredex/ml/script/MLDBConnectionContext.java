/*
 * Supplies a JDBC connection for one version of a server context, opening it from the stored URL
 * on first request and reusing it afterwards; properties are fetched from the server context by
 * the stored version name.
 */
package welredex.ml.script;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Iterator;
import java.util.Properties;

public class MLDBConnectionContext implements DBConnectionContext
{
    Connection _conn;
    ServerContext _sc;
    String _conn_url;
    String _conn_version;

    public MLDBConnectionContext( ServerContext sc,
				  String conn_url,
				  String version )
    {
	_sc = sc;
	_conn_url = conn_url;
	_conn_version = version;
    }

    public Connection getConnection()
    {
	// The connection is opened on the first call and the same object is returned on every later
	// one; if opening fails, the method throws and the field stays null, so a later call tries
	// again.
	if( _conn == null )
	{
	    try
	    {
		_conn = DriverManager.getConnection( _conn_url );
	    }
	    catch( Exception e )
	    {
		String[] args = new String[0];
		
		throw new FatalException( "Unable to attach JDBC Connection!",
					  9772,
					  args );
	    }
	}

	return( _conn );
    }

    public ServerContext getServerContext()
    {
	return( _sc );
    }

    public String getVersion()
    {
	return( _conn_version );
    }

    public String getProperty( String str )
    {
	return( null );
    }

    public Iterator getPropertyNames()
    {
	return( null );
    }

    public Properties getProperties()
    {
	return( _sc.getPropertiesByVersion( _conn_version ) );
    }
}
