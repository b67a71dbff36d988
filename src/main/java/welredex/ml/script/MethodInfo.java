package welredex.ml.script;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;

/**
 * The MethodInfo class contains the info needed to validate and invoke
 * a single script method.
 *
 */
public class MethodInfo {

    /**
     * constructor
     *
     * The actual java Method object needs to be supplied at the time
     * of the creation.
     */
    public MethodInfo( Method method ) {
        _handle = method;
        _parm_types = method.getParameterTypes();
        _ret_type = method.getReturnType();
    }

    /**
     * foundSameName() is called to indicate that another method with
     * the same name has been found.
     *
     */
    public void foundSameName() {
        _unique_name = false;
    }

    /**
     * hasUniqueName
     *
     */
    public boolean hasUniqueName() {
        return( _unique_name );
    }
    
    /**
     * getNumParms
     *
     */
    public int getNumParms() {
        return( _parm_types.length );
    }

    /**
     * getRetType
     * Returns either a null value (meaning "void") or
     * the java.lang.Class object for the object which
     * is to be returned from this method.
     *
     */
    public Class getRetType() {
        // A void method is reported as null rather than as void.class.
        if ( _ret_type.isAssignableFrom( void.class ) ) {
            return( null );
        }
        return( _ret_type );
    }


    /**
     * isStatic
     *
     */
    public boolean isStatic() {
        return( Modifier.isStatic( _handle.getModifiers() ) );
    }

    /**
     * invoke
     * Calls the target of this MethodInfo object and returns
     * its result.  Failures are thrown as FatalException.
     * If no error occurs, then any InOuts passed
     * as arguments will have the values from this call assigned
     * to them.
     */
    public Object invoke( Object main_obj, Object[] parms, long[] value_handles ) throws Throwable {

        // ensure that the target method call is supplied with at least
        // the number of parameters it accepts
        if ( _parm_types.length > parms.length ) {
            // have not enough parms
            String[] args = new String[4];
            args[0] = _handle.getDeclaringClass().getName();
            args[1] = _handle.getName();
            args[2] = Integer.toString( parms.length );
            args[3] = Integer.toString( _parm_types.length );
            // Fewer supplied values than declared parameters is fatal; surplus values are
            // tolerated and dropped below.
            throw new FatalException( "Have not enough parms", 9760 , args );
        }

        // we may have some extra parms.  We will filter them off and not
        // act on them
        Object[] method_parms = new Object[_parm_types.length];
        // Only the leading values matching the declared parameter count are passed to the method.
        System.arraycopy( parms, 0, method_parms, 0, method_parms.length );

        Object result = null;
        try {
            result = _handle.invoke( main_obj, method_parms );
        }
        catch( IllegalAccessException ilae ) {
            // a weird error... we have a Method object
            // but we can't access it
            String[] args = new String[1];
            args[0] = ( _handle.toString() ) + "<====== Illegal access";
            throw new FatalException( "illegal access exception" , 9770, args );

        }
        catch ( IllegalArgumentException arg_ex ) {
            // Builds a type list for the message, for example "(java.lang.String, NULL)".
            String missing_parms = "";
            boolean first_parm = true;
            Iterator itor = Arrays.asList( method_parms ).iterator();
            // for each parameter, print out what it actually was
            while ( itor.hasNext() ) {
                if ( first_parm ) {
                    first_parm = false;
                    missing_parms += "(";
                }
                else {
                    missing_parms += ", ";
                }
                Object one_obj = itor.next();
                if ( one_obj == null ) {
                    missing_parms += "NULL";
                }
                else {
                    missing_parms += one_obj.getClass().getName();
                }
                    
            }
            missing_parms += ")";
            // With no arguments the loop never ran and the string would be ")" alone, so it is
            // replaced by "()".
            if ( method_parms.length == 0 ) {
                missing_parms = "()";
            }
            // missing_parms is now a string describing the object types
            // which were passed into this method
            String[] args = new String[2];
            args[0] = _handle.toString();
            args[1] = missing_parms;
            throw new FatalException( "mismatched parms" , 9769, args );
        }
        catch ( InvocationTargetException tar_ex ) {
            Throwable cause = tar_ex.getTargetException();
            // a ScriptExecutionException is passed through to the caller
            if ( cause instanceof ScriptExecutionException ) {
                // A ScriptExecutionException raised by the script itself is rethrown unchanged
                // instead of being wrapped.
                throw cause;
            }
            // otherwise, this is a standard java exception failure within
            // the method itself.  Its stack trace is reported in the
            // FatalException
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            PrintWriter writer = new PrintWriter( os );
            cause.printStackTrace( writer );
            writer.flush();

            String[] args = new String[3];
            args[0] = _handle.toString();
            args[1] = cause.toString();
            args[2] = os.toString();
            throw new FatalException( "user exception in method" , 9766, args );
        }


        // ok....
        // the last step is to copy any InOut result back out to the
        // native server so that the SQL engine can handle them
        // appropriately.
        for ( int i = 0; i < parms.length && i < value_handles.length; i++ ) {
            // only if we have a handle and a non null object do we have
            // something to process....
            if ( 0 != value_handles[i] && parms[i] != null ) {
                // Values are written back only after a successful call, and only where a nonzero
                // handle and a non-null argument exist; the class checks decide which native
                // conversion is used.
                if ( parms[i] instanceof Timestamp ) {
                    NativeSQLData.newTimestampValue( (Timestamp) parms[i], Calendar.getInstance(),  value_handles[i] );
                }
                else if ( parms[i] instanceof InOutInteger ) {
                    NativeSQLData.newIntValue(((InOutInteger)parms[i]).getValue(), value_handles[i]);
                }
                else if ( parms[i] instanceof MLInOutStringUTF ) {
                    NativeSQLData.newUTF8Value(((InOutString)parms[i]).getValue(), value_handles[i]);
                }
                else if ( parms[i] instanceof MLInOutStringWChar ) {
                    NativeSQLData.newWCharValue(((InOutString)parms[i]).getValue(), value_handles[i]);
                }
                else if ( parms[i] instanceof InOutByteArray ) {
                    NativeSQLData.newBinaryValue(((InOutByteArray)parms[i]).getValue(), value_handles[i] );
                }
            }
        }
        return( result );
    }

    // data members...
    private boolean  _unique_name = true;  // by default, this is unique
    private Method   _handle;
    private Class [] _parm_types;
    private Class    _ret_type;
}
