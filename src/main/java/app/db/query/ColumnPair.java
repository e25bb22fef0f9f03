/*
 * Public holder that pairs a source column name with a target column name.
 */
package app.db.query;

public class ColumnPair {

    public String sourceColumn;

    public String targetColumn;

}
