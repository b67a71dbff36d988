/*
 * Connects a native server to Java script code. The constructor stores the native handles it is
 * given and builds the listener lists and the property cache, so every other method depends on it
 * having run. The load methods read class names from system properties and allocate each class
 * with this context as an argument. Listener lists are guarded by locking on the list itself.
 * makeConnection and the property readers wrap native calls, where a zero handle means failure.
 */
package welredex.ml.script;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/**
 * a foundation part of the Server_Info handle in a script.
 */
public class MLServerContext implements ServerContext {

    /**
     * loadNotifiers
     * reads the list of requested notifiers and fires up the notification
     * infrastructure
     *
     */
    public String[] loadNotifiers() throws Throwable {
        // An unset property makes the method return null before any notifier is created.
        String classes_str = System.getProperty( "welreDex.MobiLink.Notifier" );
        if ( classes_str == null ) {
            return null;
        }

        // A value made only of commas, such as ",,", parses to null and also ends the method.
        String[] class_names = parseToStrings( classes_str, ',' );
        if ( class_names == null ) {
            return null;
        }

        ClassInfo notifier_subsys_class = ClassInfo.getInfoFor( "welredex.ml.notifier.Manager" );
        // The array is reused on every pass. Slot 0 is always this context, and slot 1 is
        // overwritten before each alloc.
        Object[] params = new Object[2];
        for (int i = 0; i < class_names.length; i++) {
            params[0] = this;
            // The literal name "null_notifier_str" reaches the Manager as an empty string. Every
            // other name is passed through unchanged.
            if(  class_names[i].equals( "null_notifier_str" ) ) {
                params[1] = "";
            } else {
                params[1] = class_names[i];
            }
            notifier_subsys_class.alloc( params );
        }
        return class_names;
    }

    /**
     * loadStartClasses
     * takes the user provided list of classes and loads them into this VM.  Each
     * class is started up (alloc()ed).
     *
     */
    public String[] loadStartClasses()  throws Throwable {
        String classes_str = System.getProperty( "MLStartClasses" );
	String notifier_enable = System.getProperty( "welredex.message.server.notifier.enable" );
	// With enable set to "yes" and MLStartClasses set to "a.B", the list becomes
	// "welredex.message.server.Launcher,a.B". With "yes" and no property it is the Launcher alone.
	// Any other enable value leaves the property as it is.
	if ( "yes".equals( notifier_enable ) && ( null != classes_str ) ) {
	    classes_str = "welredex.message.server.Launcher," + classes_str;
	}
	else if ( "yes".equals( notifier_enable ) ) {
	    classes_str = "welredex.message.server.Launcher";
	}
        if ( classes_str == null ) {
            return null;
        }

        String[] class_names = parseToStrings( classes_str, ',' );
        if ( class_names == null ) {
            return null;
        }

        ClassInfo[] classes = new ClassInfo[ class_names.length ];
        // Replaces any array left by an earlier call, so getStartClassInstances reflects only the
        // latest load.
        _started_objs = new Object[class_names.length];

        // Every name is resolved before any instance is allocated, so a getInfoFor call that
        // throws does so before any start class is created.
        for (int i = 0; i < class_names.length; i++) {
            classes[i] = ClassInfo.getInfoFor( class_names[i] );
        }
            
        Object[] params = new Object[1];
        params[0] = this;
        for (int i = 0; i < classes.length; i++) {
            // Instances are stored at the same index as their class names in the returned array.
            _started_objs[i] = classes[i].alloc( params );
        }
        return class_names;
    }

    /**
     * addShutdownListener
     * add a listener (called during server shutdown).
     *
     */
    public void addShutdownListener(ShutdownListener listener) {
        synchronized ( _shutdown_listeners ) {
            // contains compares with equals, so registering an equal listener twice keeps a single
            // entry.
            if ( !_shutdown_listeners.contains( listener ) ) {
                _shutdown_listeners.add( listener );
            }
        }
    }
    
    public void removeShutdownListener(ShutdownListener listener) {
        synchronized ( _shutdown_listeners ) {
            _shutdown_listeners.remove( listener );
        }
    }

    public void addErrorListener(LogListener listener) {
        synchronized ( _error_listeners ) {
            if ( !_error_listeners.contains( listener ) ) {
                _error_listeners.add( listener );
            }
        }
    }

    public void removeErrorListener(LogListener listener) {
        synchronized ( _error_listeners ) {
            _error_listeners.remove( listener );
        }
    }

    public void addWarningListener(LogListener listener) {
        synchronized ( _warning_listeners ) {
            if ( !_warning_listeners.contains( listener ) ) {
                _warning_listeners.add( listener );
            }
        }
    }

    public void removeWarningListener(LogListener listener) {
        synchronized ( _warning_listeners ) {
            _warning_listeners.remove( listener );
        }
    }

    /**
     * prepareForShutdown
     * informs each registered shutdown listener; stops at the first
     * listener that fails.
     *
     */
    public void prepareForShutdown() {
        // call each listener
        synchronized ( _shutdown_listeners ) {
            // Listeners are called while the lock is held. The lock is reentrant and iteration
            // runs over a copy, so a listener may add or remove listeners from inside its callback
            // without disturbing this loop.
            ArrayList listeners = new ArrayList( _shutdown_listeners );
            Iterator it = listeners.iterator();
            while ( it.hasNext() ) {
                try {
                    ShutdownListener listener = (ShutdownListener) it.next();
                    listener.shutdownPerformed( this );
                }
                catch ( Exception e ) {
                    e.printStackTrace();
                    // After the first listener that throws an Exception, the remaining listeners
                    // are skipped. An Error is not caught and propagates to the caller.
                    break;
                }
            }
        }
    }

    public void notifyErrorListeners( String subsys, String msg ) {
        synchronized ( _error_listeners ) {
            ArrayList listeners = new ArrayList( _error_listeners );
            Iterator it = listeners.iterator();
            // create the log msg object on demand
            LogMessage log_msg = null;
            while ( it.hasNext() ) {
                try {
                    // The message is built once, only if at least one listener exists, and the
                    // same object is shared by all listeners.
                    if ( null == log_msg ) {
                        log_msg = new LogMessage( LogMessage.ERROR,
                                                  subsys,
                                                  msg );
                    }
                    LogListener listener = (LogListener) it.next();
                    listener.messageLogged( this, log_msg );
                }
                catch ( Exception e ) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    public void notifyWarningListeners( String subsys, String msg ) {
        synchronized ( _warning_listeners ) {
            ArrayList listeners = new ArrayList( _warning_listeners );
            Iterator it = listeners.iterator();
            // create the log msg object on demand
            LogMessage log_msg = null;
            while ( it.hasNext() ) {
                try {
                    if ( null == log_msg ) {
                        log_msg = new LogMessage( LogMessage.WARNING, subsys, msg );
                    }
                    LogListener listener = (LogListener) it.next();
                    listener.messageLogged( this, log_msg );
                }
                catch ( Exception e ) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }
    
    public Connection makeConnection() {
        long newconn = allocNewConn( _db_conn_factory);
        // allocNewConn signals failure with 0.
        if ( newconn == 0 ) {
            throw new FatalException( "Unable to allocate new server connection", 10024, new String[0] );
        }
        Connection conn = null;
        long jconn = getConnHandle( newconn );

        // For example, jconn 255, free function 4096 and newconn 16 give
        // "jdbc:joinodbc:0xff:0x1000:0x10". Long.toHexString prints negative values as 16
        // two's-complement digits.
        String url = new StringBuffer( "jdbc:joinodbc:0x" ).append( Long.toHexString( jconn ) ).append( ":0x" ).append( Long.toHexString( _free_conn_func ) ).append( ":0x" ).append( Long.toHexString( newconn) ).toString();

        try {
            conn = DriverManager.getConnection( url );
        } catch ( Exception ex ) {
            // initCause returns Throwable, so the cast restores the FatalException type while
            // keeping the driver's exception as the cause.
            throw (FatalException) new FatalException( "Unable to attach new JDBC Connection!", 9772, new String[0] ).initCause( ex );
        }
        return( conn );
    }

    public void shutdown() {
        native_shutdown( _server_data );
    }


    public Object[] getStartClassInstances() {
        // Before loadStartClasses has stored an array, callers get an empty array instead of null.
        if ( _started_objs == null ) {
            return new Object[0];
        }
        // The stored array itself is returned, so changes made by a caller are seen by later
        // callers.
        return _started_objs;
    }

    public Properties getProperties( String key, String value ) {
        Properties   props = load_props( key, value );
        if ( props != null ) {
            return( props );
        }
        // When load_props returns null, every call returns this same shared Properties instance.
        return( _empty_properties );
    }

    public Properties getPropertiesByVersion( String version ) {
        Properties props = null;
        // A null version skips the cache and the native lookup and yields the empty properties.
        if ( version != null ) {
            synchronized( _props_by_version ) {
                props = (Properties) _props_by_version.get( version );
                if ( props == null ) {
                    props = load_props( "ScriptVersion", version );
                    // Only successful loads are cached. A version whose cursor fails to open is
                    // looked up again on every call.
                    if ( props != null ) {
                        _props_by_version.put( version, props );
                    }
                }
            }
        }
        if ( props == null ) {
            props = _empty_properties;
        }
        return( props ) ;
    }
    

    private Properties load_props( String key, String value ) {
        Properties   props = new Properties( );
        // A zero cursor means the open failed, and the method returns null. A nonzero cursor is
        // read pair by pair until fetch returns false and is then closed. If a name repeats, the
        // later value wins.
        long cursor = native_open_prop_cursor( _prop_access, key, value );
        if ( cursor != 0 ) {
            for (;;) {
                if ( !native_fetch_next_prop( cursor ) ) {
                    break;
                }
                props.setProperty( native_get_cur_name( cursor ), native_get_cur_value( cursor ) );
            }
            native_close_prop_cursor( cursor );
        }
        else {
            props = null;
        }
        return( props );
    }

    public Iterator getPropertySetNames( String key ) {
        LinkedList list = new LinkedList();

        long cursor = native_open_set_cursor( _prop_access, key );
        // A failed open returns null here, not an empty iterator, so callers must check for it.
        if ( cursor == 0 ) {
            return null;
        }
        else {
            for (;;) {
                String value = native_fetch_next_set( cursor );
                // A null from the native fetch marks the end of the set.
                if ( value == null ) {
                    break;
                }
                list.add( value );
            }
            native_close_set_cursor( cursor );
        }
        return( list.iterator() );
    }

    /**
     * Splits on c, dropping empty pieces and keeping spaces. For "a,,b,", the passes add "a", skip
     * the empty piece between the commas, add "b", then stop at length 5. The result is {"a","b"},
     * and a string with no non-empty piece gives null.
     */
    private static String[] parseToStrings( String str, char c ) {
        String[] to_ret = null;
        int prev_pos = 0;
        int cur_pos = -1;
        LinkedList strings = new LinkedList(); // string objects
        for (;;) {
            cur_pos = str.indexOf( c, prev_pos );
            // A missing separator is treated as one at the end of the string, so the last piece is
            // added and the loop then stops.
            if ( cur_pos == -1 ) {
                cur_pos = str.length();
            }
            if ( cur_pos > prev_pos ) {
                strings.add( str.substring( prev_pos, cur_pos ) );
            }
            if ( cur_pos == str.length() ) {
                break;
            }
            prev_pos = cur_pos + 1;
        }
        // convert this list of strings into our array
        if ( strings.size() > 0 ) {
            to_ret = new String[ strings.size() ];
            System.arraycopy( strings.toArray(), 0, to_ret, 0, to_ret.length );
        }
        return( to_ret );
    }
        

    // constructor
    public MLServerContext( long conn_factory, long prop_access, long server_data  ) {
        _db_conn_factory = conn_factory;
        _prop_access = prop_access;
        _server_data = server_data;
        // The free function is looked up once from the factory and then embedded in every
        // connection URL.
        _free_conn_func = getConnFreeFunc( _db_conn_factory );
      
        // All three listener lists must exist before any add, remove or notify call, because those
        // methods synchronize on them.
        _shutdown_listeners = new LinkedList();
        _error_listeners = new LinkedList();
        _warning_listeners = new LinkedList();

        _empty_properties = new Properties();

        _props_by_version = new HashMap( );
    }

    // data members
    long            _db_conn_factory; // handle to the native connection factory
    long            _prop_access;     // native interface to properties
    long            _server_data;     // native handle to our server

    long            _free_conn_func;  // the address of the free connection function

    List            _shutdown_listeners; // list of registered shutdown listener objects
    List            _error_listeners;    // list of error listener objects
    List            _warning_listeners;  // list of warning listener objects

    Object[] _started_objs; // the start class objects started up by
                            // this context object
    
    Properties _empty_properties;
    /**
     * Cache of version string to its loaded Properties, accessed only while locked on this map.
     */
    HashMap _props_by_version;
    
    
    
    // natives...

    private native void native_shutdown( long sd );
    /**
     * Returns 0 when no connection can be allocated, which makeConnection reports as error 10024.
     */
    private native long allocNewConn( long conn_factory );
    private native long getConnHandle( long conn_handle );
    private native long getConnFreeFunc( long conn_factory );

    /**
     * Returns 0 when no cursor can be opened. A nonzero cursor must be closed once fetching ends.
     */
    private native long   native_open_prop_cursor( long props, String class_name, String instance_name );
    private native boolean native_close_prop_cursor( long cursor );
    private native boolean native_fetch_next_prop( long cursor );
    private native String  native_get_cur_name( long cursor );
    private native String  native_get_cur_value( long cursor );
    /**
     * Set cursors follow the same rule: 0 means failure, and fetch_next_set returns null when no
     * names remain.
     */
    private native long    native_open_set_cursor( long props, String class_name );
    private native boolean native_close_set_cursor( long cursor );
    private native String  native_fetch_next_set( long cursor );

}
