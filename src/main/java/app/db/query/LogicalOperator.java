/*
 * The two connectors, AND and OR, that Criteria.connector holds.
 */
package app.db.query;

public enum LogicalOperator {
    AND,
    OR
}
