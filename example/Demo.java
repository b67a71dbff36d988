/*
 * Keeps the context passed to its constructor and offers calls for the server to invoke. greet
 * reads both in-out values and replaces them: count grows by one and name becomes upper case.
 * products returns an open query result over the context's connection, fail always throws, and
 * startWorker leaves a thread running.
 */
import java.sql.ResultSet;
import java.sql.SQLException;

import welredex.ml.script.DBConnectionContext;
import welredex.ml.script.InOutInteger;
import welredex.ml.script.InOutString;

/**
 * An example script class: the server calls its public methods as events.
 */
public class Demo
{
    private DBConnectionContext _ctx;

    public Demo( DBConnectionContext ctx )
    {
	_ctx = ctx;
    }

    public void greet( InOutInteger count, InOutString name, String greeting )
    {
	System.out.println( greeting + ", " + name.getValue() );
	System.err.println( "greeted " + count.getValue() + " times before" );
	count.setValue( count.getValue() + 1 );
	name.setValue( name.getValue().toUpperCase() );
    }

    public ResultSet products() throws SQLException
    {
	return( _ctx.getConnection().createStatement().executeQuery(
		    "SELECT id, name, price, added FROM product ORDER BY id" ) );
    }

    public void fail( String why )
    {
	throw new IllegalStateException( why );
    }

    public void startWorker()
    {
	// The thread sleeps for an hour and ends quietly if it is interrupted; startWorker returns at
	// once and keeps no reference to it.
	new Thread( "demo-worker" ) {
	    public void run()
	    {
		try
		{
		    Thread.sleep( 3600000 );
		}
		catch( InterruptedException e )
		{
		}
	    }
	}.start();
    }
}
