/*
 * Tests ClassInfo and MethodInfo on TestScript. Invoking an event writes each in-out argument's
 * final value under the handle at the same position. Failed lookups, allocations and calls raise
 * FatalException with a distinct code, while a ScriptExecutionException from user code passes
 * through as the same object. A call that throws writes nothing back.
 */
package welredex.ml.script;

import static org.junit.Assert.*;

import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.Server;

public class ScriptEventTest
{
    /**
     * An interface with no members, for the lookup that expects code 9762.
     */
    public interface Empty
    {
    }

    /**
     * Its static initializer always throws, so getInfoFor fails while initializing the class.
     */
    public static class BadInit
    {
	static
	{
	    // The if( true ) lets this compile, since Java rejects a static initializer that can never
	    // complete normally.
	    if( true )
		throw new IllegalStateException( "init" );
	}
    }

    interface Call
    {
	Object run() throws Throwable;
    }

    /**
     * Runs call, requires it to throw a FatalException and returns that exception's code; any
     * other outcome fails the test.
     */
    static int code( Call call )
    {
	Throwable e = thrown( call );
	assertTrue( e.toString(), e instanceof FatalException );
	return( ( (FatalException)e ).getCode() );
    }

    static Throwable thrown( Call call )
    {
	try
	{
	    call.run();
	}
	catch( Throwable e )
	{
	    return( e );
	}
	// Reached only when call returned normally.
	throw new AssertionError( "nothing thrown" );
    }

    static MLDBConnectionContext sync;
    static ClassInfo info;
    static TestScript script;

    @BeforeClass
    public static void setUp() throws Throwable
    {
	sync = TestScript.sync();
	info = ClassInfo.getInfoFor( "welredex.ml.script.TestScript" );
	// Given the context, alloc picks the DBConnectionContext constructor, as
	// allocChoosesTheConstructor checks through specific and made_with.
	script = (TestScript)info.alloc( sync );
    }

    @Test
    public void eventWritesInOutValuesUnderTheirHandles() throws Throwable
    {
	long h = Server.handles( 5 );
	Object[] args = { new MLInOutInteger( 1 ), new MLInOutStringUTF( "u" ), new MLInOutStringWChar( "w" ),
			  new MLInOutByteArray( new byte[0] ), Timestamp.valueOf( "2026-01-01 10:00:00" ) };

	// After event, the integer has gone from 1 to 2, "u" has become "u!", "w" has become "w?" in
	// char[] form, and the bytes have become 1, 2.
	assertEquals( "done", info.getPublicMethod( "event" ).invoke( script, args, new long[] { h, h + 1, h + 2, h + 3, h + 4 } ) );
	assertEquals( 2, Server.values.get( h ) );
	assertEquals( "u!", Server.values.get( h + 1 ) );
	assertArrayEquals( "w?".toCharArray(), (char[])Server.values.get( h + 2 ) );
	assertArrayEquals( new byte[] { 1, 2 }, (byte[])Server.values.get( h + 3 ) );
	// The Timestamp argument had a handle, so its in-place change by setTime( 0 ) is written back
	// as well.
	assertEquals( new Timestamp( 0 ), Server.values.get( h + 4 ) );
    }

    @Test
    public void classAndMethodLookupErrors() throws Throwable
    {
	assertEquals( 9757, code( () -> ClassInfo.getInfoFor( "welredex.ml.script.NoSuchScript" ) ) );
	assertEquals( 9762, code( () -> ClassInfo.getInfoFor( Empty.class.getName() ) ) );
	assertEquals( 9765, code( () -> ClassInfo.getInfoFor( "welredex.ml.script.ScriptEventTest$BadInit" ) ) );
	assertEquals( 9758, code( () -> info.getPublicMethod( "nosuch" ) ) );
	// wait is a public method inherited from Object, yet the lookup refuses it with a code of its
	// own.
	assertEquals( 9763, code( () -> info.getPublicMethod( "wait" ) ) );
	// A void method reports a null return type.
	assertNull( info.getPublicMethod( "talk" ).getRetType() );
    }

    @Test
    public void allocChoosesTheConstructor() throws Throwable
    {
	assertTrue( script.specific );
	assertSame( sync, script.made_with );
	// Two Strings take the (String, String) constructor ahead of (String, Object). Two Integers
	// fit no two-argument constructor, and the object comes out as the no-argument one makes it.
	assertTrue( ( (TestScript)info.alloc( new Object[] { "a", "b" } ) ).specific );
	TestScript plain = (TestScript)info.alloc( new Object[] { 1, 2 } );
	assertNull( plain.made_with );
	assertFalse( plain.specific );

	// An unchecked exception from a constructor becomes a FatalException, while a
	// ScriptExecutionException is rethrown as is.
	assertEquals( 9767, code( () -> info.alloc( new IllegalStateException() ) ) );
	ScriptExecutionException stop = new ScriptExecutionException( "stop" );
	assertSame( stop, thrown( () -> info.alloc( stop ) ) );
	// Integer has neither a constructor taking the context nor a no-argument one.
	assertEquals( 9771, code( () -> ClassInfo.getInfoFor( "java.lang.Integer" ).alloc( sync ) ) );
    }

    @Test
    public void failedCallsWriteNothingBack() throws Throwable
    {
	MethodInfo raise = info.getPublicMethod( "raise" );
	MLInOutInteger n = new MLInOutInteger( 0 );
	long h = Server.handles( 2 );
	// A zero first handle gives the first argument no slot, and the in-out integer sits under h.
	long[] handles = { 0, h };

	// The test expects distinct codes for too few arguments, for a String where an Exception is
	// required, and for an unchecked exception thrown by the method.
	assertEquals( 9760, code( () -> raise.invoke( script, new Object[] { null }, handles ) ) );
	assertEquals( 9769, code( () -> raise.invoke( script, new Object[] { "x", n }, handles ) ) );
	assertEquals( 9766, code( () -> raise.invoke( script, new Object[] { new IllegalStateException(), n }, handles ) ) );
	ScriptExecutionException stop = new ScriptExecutionException( "stop" );
	assertSame( stop, thrown( () -> raise.invoke( script, new Object[] { stop, n }, handles ) ) );
	// raise set n to 7 before throwing, yet h stays absent, so the failed calls wrote nothing
	// back.
	assertFalse( Server.values.containsKey( h ) );
    }

    @Test
    public void writeBackSkipsZeroHandlesNullsAndExtraArguments() throws Throwable
    {
	// A zero handle, a null argument, and an argument beyond the handle array are each left
	// unwritten, while the remaining arguments are still written.
	long h = Server.handles( 6 );
	Object[] args = { new MLInOutInteger( 1 ), new MLInOutStringUTF( "u" ), new MLInOutStringWChar( "w" ),
			  new MLInOutByteArray( null ), null, new MLInOutInteger( 5 ) };

	assertEquals( "done", info.getPublicMethod( "event" ).invoke( script, args, new long[] { 0, h + 1, h + 2, h + 3, h + 4 } ) );
	assertFalse( Server.values.containsKey( 0L ) );
	assertEquals( "u!", Server.values.get( h + 1 ) );
	assertFalse( Server.values.containsKey( h + 4 ) );
    }
}
