package welredex.ml.script;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;

/**
 * interface from C to Java side of the script VM.
 *
 */
public interface ServerContext {

    /**
     * gets a new database connection from the server.
     *
     */
    public Connection makeConnection() throws SQLException ;

    /**
     * addShutdownListener
     * registers a listener that is called back on server shutdown.
     *
     */
    public void addShutdownListener(ShutdownListener listener);
    /**
     * Removing a listener that was never added has no effect.
     */
    public void removeShutdownListener(ShutdownListener listener);

    public void addErrorListener(LogListener listener);
    public void removeErrorListener(LogListener listener);

    public void addWarningListener(LogListener listener);
    public void removeWarningListener(LogListener listener);

    /**
     * Asks the native server to shut down.
     */
    public void shutdown();

    public Object[] getStartClassInstances();

    /**
     * Returns the properties stored under the given key and value.
     */
    public Properties getProperties(String key, String value);
    public Properties getPropertiesByVersion(String version);

    /**
     * Returns the names of the property sets stored under the given key.
     */
    public Iterator getPropertySetNames(String key);
}
