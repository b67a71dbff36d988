/*
 * Stand-in for the server's message server, which MLServerContext.loadStartClasses loads by name:
 * it only says that it started.
 */
package welredex.message.server;

import welredex.ml.script.ServerContext;

public class Launcher
{
    public Launcher( ServerContext sc )
    {
        System.out.println( "message server started" );
    }
}
