package welredex.ml.script;

/**
 * A string that a script method may replace for its caller.
 */
public interface InOutString
{
    public String getValue();

    /**
     * The implementing class, not this interface, picks the UTF-8 or wide form.
     */
    public void setValue( String val );
}
