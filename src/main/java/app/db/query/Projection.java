/*
 * Plain holder that pairs a TableMapping with a column name and an AggregateFunction. All fields
 * are public and stay null until assigned.
 */
package app.db.query;

public class Projection {

    public TableMapping table;

    public String columnName;

    public AggregateFunction aggregate;

}
