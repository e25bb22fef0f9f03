package app.db.query;

/**
 * Defines an entry in the ORDER BY section of a SELECT statement.
 */
public class OrderBy {

    public SortDirection direction = SortDirection.ASC;

    public String column;

    public String alias;

    /**
     * Always overwrites the ASC default, so passing a null dir leaves direction null.
     */
    public OrderBy(String alias, String column, SortDirection dir) {
        this.column = column;
        this.alias = alias;
        this.direction = dir;
    }
}
