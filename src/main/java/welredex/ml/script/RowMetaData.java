package welredex.ml.script;

import java.sql.SQLException;

/**
 * Column count, types and nullability of a Row, columns indexed from 1.
 */
public interface RowMetaData
{
    public int getColumnCount();

    /**
     * Types are java.sql.Types codes, as the tests build them.
     */
    public int getColumnType( int colnum ) throws SQLException;

    public boolean allowsNull( int colnum ) throws SQLException;
}
