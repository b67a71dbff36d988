package welredex.ml.script;

/**
 * a wrapper for user thread management.  The user may
 * invoke these methods directly.
 *
 */
public class ThreadManager {

    /**
     * initThread
     * sets the context ClassLoader of the calling thread to the
     * system class loader.
     */
    public static void initThread() {
        // update the context ClassLoader of the caller
        // to the system class loader
        Thread.currentThread().setContextClassLoader
            ( ClassLoader.getSystemClassLoader() );
    }


    /**
     * killThreads
     * stops every thread other than the caller in the caller's thread
     * group and its subgroups.  Returns the names of the stopped
     * non-daemon threads, or null if no other thread was found.
     */
    public static String killThreads() {

        // find all of the threads in this group *other* than
        // ourself
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        // The array is sized at twice the estimate because activeCount may grow before enumerate
        // runs, and enumerate silently drops threads that do not fit.
        int grp_max = 2 * group.activeCount();
        
        Thread[] threads = new Thread[grp_max];

        // recursively get a list of all threads in this group
        // and its subgroups
        int num_found = group.enumerate( threads, true );

        // A single result is only the caller itself, so nothing is stopped and null is returned.
        if (  num_found > 1 ) {

            StringBuffer names = new StringBuffer();
            for( int i = 0; i < num_found; i++ ) {
                if ( threads[i] != Thread.currentThread() ) {
                    // Daemon threads are stopped too, but their names are not reported.
                    if ( threads[i].isDaemon() ) {
                        // we can kill daemon threads quietly
                    }
                    else {
                        // however, the user might like to know
                        // that we stopped *this* thread
                        names.append( threads[i].getName() );
                        names.append( ", ");
                    }
                    // stop it.
                    threads[i].stop();
                }
            }
            // only daemon threads were stopped
            if ( names.length() == 0 ) {
                // An empty string, distinct from null, means other threads existed but all were
                // daemons.
                return "";
            }
            // Removes the trailing ", " separator.
            return names.substring( 0, names.length() - 2 );
        } 
        else {
            return null;
        }
    }
    
}
