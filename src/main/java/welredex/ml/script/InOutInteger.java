package welredex.ml.script;

/**
 * A int that a script method may replace for its caller.
 */
public interface InOutInteger
{
    public int getValue();

    /**
     * A value set here is not written back if the method throws.
     */
    public void setValue( int val );
}
