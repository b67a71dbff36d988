package welredex.ml.script;

/**
 * Called back with each error or warning that the server logs.
 */
public interface LogListener
{
    /**
     * msg.getType() tells an error from a warning; one listener may hear both.
     */
    public void messageLogged( ServerContext sc, LogMessage msg );
}
