/*
 * Stand-in for the server's notifier subsystem, which MLServerContext.loadNotifiers loads by name:
 * it only says that it started.
 */
package welredex.ml.notifier;

import welredex.ml.script.ServerContext;

public class Manager
{
    public Manager( ServerContext sc, String name )
    {
        System.out.println( "notifier started: " + name );
    }
}
