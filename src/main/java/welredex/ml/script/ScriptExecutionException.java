package welredex.ml.script;

/**
 * Thrown by a user's script to stop with a message.
 */
public class ScriptExecutionException extends Exception
{
    /**
     * Passes out of alloc and invoke unwrapped, unlike other script exceptions.
     */
    public ScriptExecutionException( String message )
    {
	super( message );
    }
}
