/*
 * Tests MLServerContext and MLDBConnectionContext over the shared database. It covers start
 * classes and notifiers loaded from system properties, new and kept connections, lookups in
 * ml_property, and shutdown and log listeners. clearProperties removes the system properties after
 * each test, since they are JVM-wide and would leak into the next one.
 */
package welredex.ml.script;

import static org.junit.Assert.*;
import static welredex.ml.script.ScriptEventTest.code;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.Server;
import welredex.message.server.Launcher;

public class ServerContextTest
{
    /**
     * Records each callback in the shared list; the one named throws records itself and then
     * fails, to show that later shutdown listeners are skipped.
     */
    static class Listener implements ShutdownListener, LogListener
    {
	String _name;
	List _heard;

	Listener( String name, List heard )
	{
	    _name = name;
	    _heard = heard;
	}

	public void shutdownPerformed( ServerContext sc )
	{
	    _heard.add( _name );
	    if( _name.equals( "throws" ) )
		throw new IllegalStateException( "listener failed" );
	}

	public void messageLogged( ServerContext sc, LogMessage msg )
	{
	    _heard.add( _name + " " + msg.getType() + " " + msg.getUser() + " " + msg.getText() );
	}
    }

    static final String SCRIPT = "welredex.ml.script.TestScript";

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty context and an
     * empty list.
     */
    MLServerContext sc = new MLServerContext( 1, 2, 3 );
    List heard = new ArrayList();

    @BeforeClass
    public static void setUp() throws Throwable
    {
	TestScript.sync();
    }

    @After
    public void clearProperties()
    {
	System.clearProperty( "MLStartClasses" );
	System.clearProperty( "welredex.message.server.notifier.enable" );
	System.clearProperty( "welreDex.MobiLink.Notifier" );
    }

    @Test
    public void startClassesAreMadeInOrder() throws Throwable
    {
	// Empty entries in the comma list are skipped, and the classes are made in the listed order,
	// with TestScript receiving the server context itself.
	System.setProperty( "MLStartClasses", "," + SCRIPT + ",,welredex.message.server.Launcher," );
	assertEquals( Arrays.asList( SCRIPT, "welredex.message.server.Launcher" ),
		      Arrays.asList( sc.loadStartClasses() ) );
	Object[] made = sc.getStartClassInstances();
	assertSame( sc, ( (TestScript)made[0] ).made_with );
	assertTrue( made[1] instanceof Launcher );

	System.setProperty( "MLStartClasses", SCRIPT );
	// With the notifier switch set, a Launcher is made ahead of the listed start classes, although
	// the list names only TestScript.
	System.setProperty( "welredex.message.server.notifier.enable", "yes" );
	sc.loadStartClasses();
	made = sc.getStartClassInstances();
	assertEquals( 2, made.length );
	assertTrue( made[0] instanceof Launcher );
	assertTrue( made[1] instanceof TestScript );
    }

    @Test
    public void startClassListsThatLoadNothing() throws Throwable
    {
	System.setProperty( "MLStartClasses", ",," );
	// A list of only empty entries yields null from loadStartClasses, yet getStartClassInstances
	// gives an empty array.
	assertNull( sc.loadStartClasses() );
	assertEquals( 0, sc.getStartClassInstances().length );

	System.setProperty( "MLStartClasses", SCRIPT + ",welredex.ml.script.NoSuchStart" );
	// One unknown class fails the whole load, and each of the two instance slots is left null,
	// including the one for TestScript.
	assertEquals( 9757, code( () -> sc.loadStartClasses() ) );
	assertEquals( Arrays.asList( null, null ), Arrays.asList( sc.getStartClassInstances() ) );
    }

    @Test
    public void notifiersGetAManagerEach() throws Throwable
    {
	// Two notifier names with an empty entry between them; the expected output shows the second
	// announced with an empty name.
	System.setProperty( "welreDex.MobiLink.Notifier", "alerts,,null_notifier_str" );
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	PrintStream old = System.out;
	// System.out is swapped for the call and restored in finally, so the start messages can be
	// captured and checked.
	System.setOut( new PrintStream( out, true ) );
	try
	{
	    assertEquals( Arrays.asList( "alerts", "null_notifier_str" ), Arrays.asList( sc.loadNotifiers() ) );
	}
	finally
	{
	    System.setOut( old );
	}
	assertEquals( "notifier started: alerts\nnotifier started: \n", out.toString().replace( "\r", "" ) );
    }

    @Test
    public void connectionsReachTheConsolidatedDatabase() throws Throwable
    {
	Connection a = Server.context.makeConnection();
	Connection b = Server.context.makeConnection();
	// Each makeConnection opens a new connection.
	assertNotSame( a, b );
	a.createStatement().execute( "CREATE TABLE reached( x INT )" );
	MLDBConnectionContext sync = new MLDBConnectionContext( sc, Server.url, "v1" );
	// The synchronization's context hands back one kept connection to the same database, so the
	// table created through a is visible there and empty.
	assertSame( sync.getConnection(), sync.getConnection() );
	assertFalse( sync.getConnection().createStatement().executeQuery( "SELECT * FROM reached" ).next() );
	a.close();
	b.close();
    }

    @Test
    public void connectionsThatCannotBeOpened() throws Throwable
    {
	String url = Server.url;
	// allocNewConn opens Server.url, so a URL no driver accepts makes makeConnection fail; it is
	// restored in finally for the other tests.
	Server.url = "jdbc:none:";
	try
	{
	    assertEquals( 10024, code( () -> sc.makeConnection() ) );
	}
	finally
	{
	    Server.url = url;
	}
	// A context over an unusable URL is built without error and fails only when getConnection is
	// called.
	assertEquals( 9772, code( () -> new MLDBConnectionContext( sc, "jdbc:none:", "v1" ).getConnection() ) );
    }

    @Test
    public void propertiesComeFromThePropertyTable() throws Throwable
    {
	Connection c = Server.context.makeConnection();
	// Columns are class, instance, property name and value; the ScriptVersion row is keyed by the
	// version name v2.
	c.createStatement().execute( "INSERT INTO ml_property VALUES ( 'shop', 'north', 'host', 'n1' ),"
				     + " ( 'shop', 'south', 'host', 's1' ), ( 'ScriptVersion', 'v2', 'limit', '10' )" );
	c.close();

	Properties north = sc.getProperties( "shop", "north" );
	assertEquals( 1, north.size() );
	assertEquals( "n1", north.getProperty( "host" ) );
	List names = new ArrayList();
	for( Iterator it = sc.getPropertySetNames( "shop" ); it.hasNext(); )
	    names.add( it.next() );
	Collections.sort( names );
	assertEquals( Arrays.asList( "north", "south" ), names );
	// The synchronization's properties come from the ScriptVersion class under the context's
	// version name.
	assertEquals( "10", new MLDBConnectionContext( sc, Server.url, "v2" ).getProperties().getProperty( "limit" ) );
	// An instance with no rows gives an empty Properties rather than null.
	assertTrue( sc.getProperties( "shop", "east" ).isEmpty() );
    }

    @Test
    public void shutdownListenersAreCalledInOrderUntilOneThrows()
    {
	Listener a = new Listener( "a", heard );
	Listener b = new Listener( "b", heard );
	sc.addShutdownListener( a );
	sc.addShutdownListener( b );
	// Adding the same listener twice still gets it called only once.
	sc.addShutdownListener( a );
	sc.prepareForShutdown();
	assertEquals( Arrays.asList( "a", "b" ), heard );

	heard.clear();
	sc.removeShutdownListener( a );
	sc.addShutdownListener( new Listener( "throws", heard ) );
	sc.addShutdownListener( new Listener( "c", heard ) );
	sc.prepareForShutdown();
	// After the throwing listener, c is never called, and prepareForShutdown still returns
	// normally.
	assertEquals( Arrays.asList( "b", "throws" ), heard );
    }

    @Test
    public void logListenersHearErrorsAndWarnings()
    {
	sc.addErrorListener( new Listener( "e", heard ) );
	sc.addWarningListener( new Listener( "w", heard ) );
	sc.notifyErrorListeners( "sync", "failed" );
	sc.notifyWarningListeners( "server", "slow" );
	// Each listener hears only its own kind, and the first argument to notify comes back as the
	// message's user.
	assertEquals( Arrays.asList( "e " + LogMessage.ERROR + " sync failed", "w " + LogMessage.WARNING + " server slow" ),
		      heard );
    }
}
