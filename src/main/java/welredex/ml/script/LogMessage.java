/*
 * Holds one log entry as a type code (ERROR or WARNING), a user and a text, all set by the
 * constructor and read back through getters.
 */
package welredex.ml.script;

public class LogMessage
{
    public final static int ERROR = 0;
    public final static int WARNING = 1;

    int _type;
    String _user;
    String _text;

    public LogMessage( int type, String user, String text )
    {
	_type = type;
	_user = user;
	_text = text;
    }

    public int getType()
    {
	return( _type );
    }

    public String getUser()
    {
	return( _user );
    }

    public String getText()
    {
	return( _text );
    }
}
