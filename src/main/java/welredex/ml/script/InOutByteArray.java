package welredex.ml.script;

/**
 * A byte array that a script method may replace for its caller.
 */
public interface InOutByteArray
{
    public byte[] getValue();

    /**
     * The new array reaches the caller only when the method returns normally.
     */
    public void setValue( byte[] val );
}
