/*
 * Tests ThreadManager.killThreads. The assertions expect it to end the other threads in the
 * caller's group and its subgroups and to return the names of those that were not daemons. Each
 * killer runs inside the group under test, so the test's own thread lies outside it.
 */
package welredex.ml.script;

import static org.junit.Assert.*;

import org.junit.Test;

public class ThreadManagerTest
{
    static Thread sleeper( ThreadGroup group, String name, boolean daemon )
    {
	Thread t = new Thread( group, () -> {
	    try
	    {
		Thread.sleep( 60000 );
	    }
	    catch( InterruptedException e )
	    {
	    }
	}, name );
	t.setDaemon( daemon );
	t.start();
	return( t );
    }

    /** Calls killThreads from a new thread in the group and checks that the others are stopped. */
    static String killFrom( ThreadGroup group, Thread... others ) throws Exception
    {
	String[] stopped = new String[1];
	// A one-slot array carries the result out of the lambda.
	Thread killer = new Thread( group, () -> stopped[0] = ThreadManager.killThreads() );
	killer.start();
	killer.join();
	for( Thread t : others )
	{
	    t.join( 10000 );
	    assertFalse( t.isAlive() );
	}
	return( stopped[0] );
    }

    @Test
    public void killThreadsStopsTheOthersInItsGroupAndNamesTheNonDaemonOnes() throws Exception
    {
	ThreadGroup group = new ThreadGroup( "scripts" );
	ThreadGroup sub = new ThreadGroup( group, "sub" );
	assertEquals( "worker", killFrom( group, sleeper( sub, "worker", false ), sleeper( group, "helper", true ) ) );
    }

    @Test
    public void killThreadsAloneOrWithDaemonsOnly() throws Exception
    {
	// A thread alone in its group gets null, while a group holding only daemons gets an empty
	// string.
	assertNull( killFrom( new ThreadGroup( "alone" ) ) );
	ThreadGroup group = new ThreadGroup( "daemons" );
	assertEquals( "", killFrom( group, sleeper( group, "helper", true ) ) );
    }
}
