/*
 * Supplies constructors and methods whose outcomes the other tests check. event changes each
 * in-out argument in a fixed way, and raise sets its integer before throwing the given exception.
 * talk writes one line to each output stream, and stop shuts the server down through the context
 * it was made with.
 */
package welredex.ml.script;

import java.sql.Timestamp;

import standin.Server;

/**
 * A user's script class for the tests; sync() sets the stand-in server up once. Alloc meets
 * the constructors in the reverse order, the more specific one of each pair first.
 */
public class TestScript
{
    public Object made_with;
    public boolean specific;

    public TestScript()
    {
    }

    public TestScript( DBConnectionContext ctx )
    {
	made_with = ctx;
	specific = true;
    }

    /**
     * Throws whatever exception it is given, so tests can see how alloc reports a failing
     * constructor.
     */
    public TestScript( Exception e ) throws Exception
    {
	throw e;
    }

    public TestScript( String a, Object b )
    {
	made_with = b;
    }

    public TestScript( String a, String b )
    {
	made_with = b;
	specific = true;
    }

    public TestScript( Object arg )
    {
	made_with = arg;
    }

    public String event( InOutInteger n, InOutString utf, InOutString wchar, InOutByteArray bytes,
			 Timestamp ts )
    {
	n.setValue( n.getValue() + 1 );
	utf.setValue( utf.getValue() + "!" );
	wchar.setValue( wchar.getValue() + "?" );
	bytes.setValue( new byte[] { 1, 2 } );
	if( ts != null )
	    ts.setTime( 0 );
	return( "done" );
    }

    public void raise( Exception e, InOutInteger n ) throws Exception
    {
	n.setValue( 7 );
	throw e;
    }

    public void talk()
    {
	System.out.println( "out line" );
	System.err.println( "err line" );
    }

    /**
     * Works only on an instance made with a DBConnectionContext; otherwise the cast throws.
     */
    public void stop()
    {
	( (DBConnectionContext)made_with ).getServerContext().shutdown();
    }

    private static MLDBConnectionContext _sync;

    /**
     * Being synchronized with a null check, this makes only the first caller start the server, and
     * later callers share its context. DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive for
     * as long as the JVM runs.
     */
    public static synchronized MLDBConnectionContext sync() throws Throwable
    {
	if( _sync == null )
	    _sync = Server.start( "jdbc:h2:mem:test;DB_CLOSE_DELAY=-1", "v1" );
	return( _sync );
    }
}
