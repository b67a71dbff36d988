package welredex.ml.script;

/**
 * An in-out string that goes back to the server in UTF-8 form.
 */
public class MLInOutStringUTF extends MLInOutString
{
    /**
     * Adds nothing but its type, which picks the UTF-8 write-back form.
     */
    public MLInOutStringUTF( String val )
    {
	super( val );
    }
}
