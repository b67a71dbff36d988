package welredex.ml.script;

import java.sql.SQLException;

/**
 * Reads rows one at a time into a Row.
 */
public interface RowReader
{
    /**
     * Returns false once no row is left to read.
     */
    public boolean readRow( Row row ) throws ScriptExecutionException, SQLException;

    public void close();

    public RowMetaData getRowMetaData() throws SQLException;

    public boolean getNativeRowReader( long row_reader_ptr );
}
