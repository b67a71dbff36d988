/*
 * Describes a row's columns with two parallel arrays, one for each column's JDBC type and one for
 * its nullability flag; the arrays are indexed from 0 but callers address columns from 1. The
 * arrays are either taken directly from the caller or filled from a ResultSetMetaData.
 */
package welredex.ml.script;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class MLRowMetaData implements RowMetaData {

    int[] _type_array;
    int[] _nullable_array;

    public MLRowMetaData( int[] types, int[] nullable ) {
        _type_array = types;
        _nullable_array = nullable;
    }

    public MLRowMetaData( ResultSetMetaData rsmd ) throws SQLException {
        if ( rsmd != null ) {
            int col_count = rsmd.getColumnCount();
            _type_array = new int[col_count];
            _nullable_array = new int[col_count];

            for ( int colnum = 0; colnum < col_count; colnum++ ) {
                _type_array[colnum] = rsmd.getColumnType(colnum + 1);
                // isNullable returns columnNoNulls (0), columnNullable (1) or
                // columnNullableUnknown (2), so a column whose nullability is unknown is later
                // treated as allowing null.
                _nullable_array[colnum] = rsmd.isNullable(colnum + 1);
            }
        } 
        else throw new SQLException("The ResultSetMetaData needed to build the MLRowMetaData was null!");
    }

    public int getColumnCount() {
        return _type_array.length;
    }

    /**
     * Always throws, so a caller that calls this on a bad index never reaches its array access.
     */
    public void columnIndexBad(int index, int maxIndex) throws SQLException{
        throw new SQLException("The column index set is out of bounds. Max=" + maxIndex + " Index=" + index);
    }

    public int getColumnType( int colnum ) throws SQLException {
        // Example: with 3 columns, colnum 3 reads element 2, while 0 or 4 throws.
        if ( colnum < 1 || _type_array.length < colnum )
            columnIndexBad( colnum, _type_array.length );
            
        return _type_array[ colnum - 1 ];
    }

    public boolean allowsNull( int colnum ) throws SQLException {
        if ( colnum < 1 || _nullable_array.length < colnum )
            columnIndexBad( colnum, _nullable_array.length );

        return _nullable_array[ colnum - 1 ] != 0;
    }
    
}
