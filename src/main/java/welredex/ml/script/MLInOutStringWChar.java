package welredex.ml.script;

/**
 * An in-out string that goes back to the server in wide form.
 */
public class MLInOutStringWChar extends MLInOutString
{
    /**
     * Adds nothing but its type, which picks the wide write-back form.
     */
    public MLInOutStringWChar( String val )
    {
	super( val );
    }
}
