/*
 * Loads classes by name through reflection, keeps one descriptor per name in a shared cache, and
 * indexes each class's public methods by name so callers can look up a method or build an
 * instance. getInfoFor is the entry point: it loads the class, builds the descriptor and stores it
 * under the cache's lock. Method lookup refuses names shared by several methods. alloc picks a
 * constructor that fits the given arguments and otherwise falls back to the no-argument one.
 * Failures are reported as a FatalException that carries a message, a number and the class or
 * method names as arguments.
 */
package welredex.ml.script;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ClassInfo
{
    public static ClassInfo getInfoFor( String name )
    {
	// Lookup, load and insert all run under the cache lock, so two threads asking for the same
	// name build the descriptor once; a failure throws before the put, so nothing is cached and
	// the next call tries the load again.
	synchronized( _class_cache )
	{
	    ClassInfo info = (ClassInfo)_class_cache.get( name );

	    if( info == null )
	    {
		Class handle;

		try
		{
		    handle = Class.forName( name );
		}
		catch( ClassNotFoundException e )
		{
		    String[] args = new String[1];
		    
		    args[0] = name;
		    
		    throw new FatalException( "Class not found",
					      9757,
					      args );
		}
                // this catch bit is for handling exceptions thrown in the static initializer
		catch( ExceptionInInitializerError e )
		{

                    // The error wraps the exception raised by the class's static initializer; its
                    // stack trace is printed into memory so the whole trace travels as the third
                    // argument.
                    Throwable cause = e.getException();
                    ByteArrayOutputStream stack_bs = new ByteArrayOutputStream();
                    PrintWriter pw = new PrintWriter( stack_bs );
                    cause.printStackTrace( pw );
                    pw.flush();

                    String[] args = new String[3];

                    args[0] = name;
                    args[1] = cause.toString();
                    args[2] = stack_bs.toString();

                    throw new FatalException( "user exception while initializing statics in user class",
                                              9765,
                                              args );
		}
                // any other failure while linking the class
                catch( LinkageError le )
                {
                    String[] args = new String[2];

                    args[0] = name;
                    args[1] = le.getMessage();

                    throw new FatalException( le.getMessage(),
                                              9764,
                                              args );
                }

		// Building the descriptor can itself throw when no public method was indexed, which again
		// leaves the cache unchanged.
		info = new ClassInfo( name, handle );

		_class_cache.put( name, info );
	    }

	    return( info );
	}
    }

    private ClassInfo( String name, Class handle )
    {
	_name = name;

	_handle = handle;

	_p_methods = new TreeMap();

	// Methods are grouped by name only: the first method seen for a name is stored, and each later
	// one with that name just marks the stored entry, so overloads, inherited ones included, make
	// the name ambiguous.
	Iterator iter = Arrays.asList( _handle.getMethods() ).iterator();

	while( iter.hasNext() )
	{
	    Method m = (Method)iter.next();

	    if( !Modifier.isPublic( m.getModifiers() ) )
		continue;

	    String method_name = m.getName();

	    MethodInfo info = (MethodInfo)_p_methods.get( method_name );

	    if( info != null )
		info.foundSameName();
	    else
		_p_methods.put( method_name, new MethodInfo( m ) );
	}

	if( _p_methods.size() == 0 )
	{
	    String[] args = new String[1];

	    args[0] = _name;

	    throw new FatalException( "No public methods in class",
				      9762,
				      args );
	}
    }

    public MethodInfo getPublicMethod( String name )
    {
	MethodInfo mi = (MethodInfo)_p_methods.get( name );

	if( mi == null )
	{
	    String[] args = new String[2];

	    args[0] = name;
	    args[1] = _name;

	    throw new FatalException( "Method not in class ",
				      9758,
				      args );
	}

	// A name shared by two or more public methods is refused rather than resolved, since only the
	// first one found was kept.
	if( !mi.hasUniqueName() )
	{
	    String[] args = new String[2];

	    args[0] = name;
	    args[1] = _name;

	    throw new FatalException( "Two methods with same name",
				      9763,
				      args );
	}

	return( mi );
    }

    /**
     * Picks a public constructor whose parameter count matches and whose every type accepts
     * each argument. Returns null when none matches.
     */
    private Constructor getCallableCons (Object args_array[] )
    {
	Constructor[] cons = _handle.getConstructors();

	int callable = 0;
	Constructor callable_cons = null;

	// The scan keeps one candidate: the first fitting constructor, which a later fitting one
	// replaces when its parameter types are at least as specific.
	for( int c_cnt = 0; c_cnt < cons.length; c_cnt++ )
	{
	    Class params[] = cons[ c_cnt ].getParameterTypes();

	    if( params.length == args_array.length )
	    {
		boolean fits = true;


		int cnt;

		for( cnt = 0; cnt < params.length; cnt++ )
		{
			// A null argument fits any parameter that is not primitive.
			if( args_array[ cnt ] == null ? params[ cnt ].isPrimitive()
			    : !params[ cnt ].isAssignableFrom( args_array[ cnt ].getClass() ) )
			    fits = false;
		}

		if( fits )
		{
		    if( callable == 0 )
		    {
			callable_cons = cons[ c_cnt ];
			callable = 1;
		    }
		    else
		    {
			// prefer the constructor with the more specific parameter types
			Class ccons_params[] = callable_cons.getParameterTypes();

			// A later candidate replaces the current one only when each current parameter type is
			// a supertype of the candidate's type at that position.
			for( int cnt2 = 0; cnt2 < ccons_params.length; cnt2++ )
			{
			    if( !ccons_params[ cnt2 ].isAssignableFrom( params[ cnt2 ] ) )
				fits = false;
			}

			if( fits )
			    callable_cons = cons[ c_cnt ];
		    }
		}
	    }
	}

	return( callable_cons );
    }

    /**
     * Convenience form for a single constructor argument; a null obj is passed on as a one-element
     * array holding null.
     */
    public Object alloc( Object obj ) throws Throwable
    {
	Object args[] = new Object[ 1 ];

	args[ 0 ] = obj;

	return( alloc( args ) );
    }

    public Object alloc( Object args_array[] ) throws Throwable
    {
	Constructor callable_cons = getCallableCons( args_array );
	Object[] args;

	// When no constructor fits, the public no-argument constructor is used and the given arguments
	// are dropped.
	if( callable_cons != null )
	    args = args_array;
	else
	{
	    try
	    {
		callable_cons = _handle.getConstructor(  );
		args = new Object[ 0 ];
	    }
	    catch( NoSuchMethodException e )
	    {
		String[] error_args = new String[1];

		error_args[0] = _name;

		throw new FatalException(  "No Suitable constructor in class ",
					   9771,
					   error_args );
	    }
	}

	try
	{
	    return( callable_cons.newInstance( args ) );
	}
	catch( InvocationTargetException e )
	{
	    Throwable cause = e.getTargetException();

	    // Script execution errors raised inside the constructor are rethrown unchanged so they
	    // keep their own meaning; any other exception is wrapped along with its stack trace.
	    if( cause instanceof ScriptExecutionException )
		throw cause;

	    ByteArrayOutputStream stack_bs = new ByteArrayOutputStream();
	    PrintWriter pw = new PrintWriter( stack_bs );
	    cause.printStackTrace( pw );
	    pw.flush();

	    String[] error_args = new String[3];

	    error_args[0] = _name;
	    error_args[1] = cause.toString();
	    error_args[2] = stack_bs.toString();

	    throw new FatalException( "user exception while constructing class ",
				      9767,
				      error_args );
	}
	catch( Exception e )
	{
	    // Reflection failures such as an abstract class, denied access or mismatched arguments
	    // land here, with only the exception text attached.
	    String[] error_args = new String[2];

	    error_args[0] = _name;
	    error_args[1] = e.toString();

	    throw new FatalException( "exception while constructing class ",
				      9768,
				      error_args );
	}
    }

    public String getName()
    {
	return( _name );
    }

    /**
     * Keyed by class name and shared by all lookups; entries are only ever added, so each class is
     * loaded and scanned at most once.
     */
    static private Map _class_cache = new TreeMap();

    private String _name;
    private Class _handle;
    /**
     * Maps a method name to the MethodInfo of the first public method found with that name.
     */
    private Map _p_methods;
}
