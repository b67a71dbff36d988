/*
 * Runs Server.main in a child JVM on its own in-memory database and feeds it the events talk,
 * stop, talk on standard input. The assertions expect the script's standard output to reach the
 * child's output and its standard error to reach the redirected file. They also expect the second
 * talk never to run, because stop shuts the server down.
 */
package welredex.ml.script;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ServerProgramTest
{
    @Test
    public void scriptOutputComesThroughAndShutdownEndsTheRun() throws Exception
    {
	File err = File.createTempFile( "server", ".err" );
	err.deleteOnExit();
	Process server = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java",
					     "-cp", System.getProperty( "java.class.path" ),
					     "-Djava.library.path=" + System.getProperty( "java.library.path" ),
					     "standin.Server", "jdbc:h2:mem:program", "v1" )
	    .redirectError( err ).start();
	OutputStream in = server.getOutputStream();
	in.write( ( "welredex.ml.script.TestScript.talk\n"
		    + "welredex.ml.script.TestScript.stop\n"
		    + "welredex.ml.script.TestScript.talk\n" ).getBytes() );
	// Closing the child's input lets readLine reach its end, so the run ends even if stop did not
	// end it.
	in.close();
	String out = new String( server.getInputStream().readAllBytes() );

	assertTrue( server.waitFor( 60, TimeUnit.SECONDS ) );
	assertTrue( out, out.contains( "out line\nwelredex.ml.script.TestScript.talk done\n"
				       + "welredex.ml.script.TestScript.stop done\n" ) );
	// split with limit -1 keeps trailing empty pieces, so the number of pieces minus one is the
	// number of occurrences.
	assertEquals( out, 1, out.split( "out line", -1 ).length - 1 );
	assertFalse( out.contains( "err line" ) );
	assertEquals( "err line\n", new String( Files.readAllBytes( err.toPath() ) ) );
    }
}
