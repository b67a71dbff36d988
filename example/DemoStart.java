/*
 * Registers itself with the given server context for errors, warnings and shutdown, then prints
 * one line for each message it hears and one when the shutdown comes.
 */
import welredex.ml.script.LogListener;
import welredex.ml.script.LogMessage;
import welredex.ml.script.ServerContext;
import welredex.ml.script.ShutdownListener;

/**
 * An example start class: it listens for the server's errors, warnings and shutdown.
 */
public class DemoStart implements LogListener, ShutdownListener
{
    public DemoStart( ServerContext sc )
    {
	sc.addErrorListener( this );
	sc.addWarningListener( this );
	sc.addShutdownListener( this );
    }

    public void messageLogged( ServerContext sc, LogMessage msg )
    {
	// Any type other than ERROR is printed as a warning, and only the first line of a multi-line
	// text is printed.
	String type = ( msg.getType() == LogMessage.ERROR ) ? "error" : "warning";

	System.out.println( "DemoStart heard " + type + " from " + msg.getUser() + ": "
			    + msg.getText().split( "\n" )[0] );
    }

    public void shutdownPerformed( ServerContext sc )
    {
	System.out.println( "DemoStart heard the shutdown" );
    }
}
