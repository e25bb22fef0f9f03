/*
 * Ascending or descending sort order; OrderBy starts with ASC.
 */
package app.db.query;

public enum SortDirection {
    ASC,
    DESC
}
