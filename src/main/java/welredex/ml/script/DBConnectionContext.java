package welredex.ml.script;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Gives script code a database connection plus the server context and version it belongs to.
 */
public interface DBConnectionContext
{
    /**
     ** Gets the connection for this context.  The caller should NOT
     ** close the connection.
     **
     ** @return connection object
     **
     ** @exception SQLException
     **            Thrown if a DB access error occurs.
     **/
    public Connection getConnection()
	throws SQLException;

    /**
     ** Returns the server context of this connection context.
     **
     ** @return server context
     **/
    public ServerContext getServerContext();

    /**
     ** Returns the name of this version.
     **
     ** @return version string
     **/
    public String getVersion();

    /**
     ** Returns the properties for this version.  The returned object
     ** should not be changed.
     **/
    public Properties getProperties();
}
