/*
 * The five statement kinds: table creation, insert, update, delete and select.
 */
package app.db.query;

public enum StatementType {
    CREATE_TABLE,
    INSERT,
    UPDATE,
    DELETE,
    SELECT
}
