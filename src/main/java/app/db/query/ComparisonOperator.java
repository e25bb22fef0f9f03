/*
 * The three comparison choices, equality, LIKE and NOT, that Criteria.operator holds.
 */
package app.db.query;

public enum ComparisonOperator {
    EQUALS,
    LIKE,
    NOT
}
