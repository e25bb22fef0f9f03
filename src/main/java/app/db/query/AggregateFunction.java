/*
 * The four aggregate choices: sum, minimum, maximum and count.
 */
package app.db.query;

public enum AggregateFunction {
    SUM,
    MIN,
    MAX,
    COUNT
}
