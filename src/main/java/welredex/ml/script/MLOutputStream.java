/*
 * Output stream whose bytes go to native code, either to the error output or to the normal output,
 * as chosen once at construction.
 */
package welredex.ml.script;

import java.io.OutputStream;

public class MLOutputStream extends OutputStream
{
    boolean _use_error_output;

    public MLOutputStream( boolean use_std_error )
    {
	_use_error_output = use_std_error;
    }

    private native void native_write( boolean use_error_out,
				      int byte_val );

    public void write( int byte_val )
    {
	native_write( _use_error_output, byte_val );
    }

    public void write( byte[] byte_array,
		       int off,
		       int len )
    {
	// Each byte is sent with its own native call, starting at off; for example, off 2 and len 3
	// write elements 2, 3 and 4.
	for( int count = 0; count < len; count++ )
	{
	    native_write( _use_error_output,
			  byte_array[ off + count ] );
	}
    }
}
