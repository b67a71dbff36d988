package welredex.ml.script;

/**
 * An error that ends the script call; the server reports its code and arguments with the message.
 */
public class FatalException extends RuntimeException
{
    private int _code;
    private String[] _args;

    public FatalException( String message, int code, String[] args )
    {
	super( message );
	_code = code;
	// The array is kept as given, so later changes to it show through getArgs.
	_args = args;
    }

    public int getCode()
    {
	return( _code );
    }

    public String[] getArgs()
    {
	return( _args );
    }
}
