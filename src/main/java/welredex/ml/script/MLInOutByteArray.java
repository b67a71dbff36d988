/*
 * Mutable holder for a byte array, so a callee can replace the array the caller passed in.
 */
package welredex.ml.script;

public class MLInOutByteArray implements InOutByteArray
{
    private byte[] _val;

    public MLInOutByteArray( byte[] val )
    {
	_val = val;
    }

    public byte[] getValue()
    {
	return( _val );
    }

    public void setValue( byte[] val )
    {
	_val = val;
    }
}
