package welredex.ml.script;

/**
 * Called back when the server shuts down.
 */
public interface ShutdownListener
{
    /**
     * Called in the order added, once per listener; one that throws skips the rest.
     */
    public void shutdownPerformed( ServerContext sc );
}
