/*
 * Mutable int holder through which a called method can hand back a changed value.
 */
package welredex.ml.script;

public class MLInOutInteger implements InOutInteger
{
    private int _val;

    public MLInOutInteger( int val )
    {
	_val = val;
    }

    public int getValue()
    {
	return( _val );
    }

    public void setValue( int val )
    {
	_val = val;
    }
}
