/*
 * Holds one filter term in public fields: connector, column with its table alias, comparison
 * operator and value. The five-argument constructor sets these and leaves groupBy and having null.
 */
package app.db.query;

public class Criteria {

    public LogicalOperator connector;

    public String column;

    public String tableAlias;

    public ComparisonOperator operator;

    public Object value;

    public String groupBy;

    public String having;

    public Criteria()   {

    }

    public Criteria(LogicalOperator connector, String column, String tableAlias, ComparisonOperator operator, Object value)    {
        this.connector = connector;
        this.column = column;
        this.tableAlias = tableAlias;
        this.operator = operator;
        this.value = value;
    }
}
