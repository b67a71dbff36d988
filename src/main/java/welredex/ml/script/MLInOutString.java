/*
 * Mutable String holder through which a called method can hand back a replacement value.
 */
package welredex.ml.script;

public class MLInOutString implements InOutString
{
    private String _val;

    public MLInOutString( String val )
    {
	_val = val;
    }

    public String getValue()
    {
	return( _val );
    }

    public void setValue( String val )
    {
	_val = val;
    }
}
