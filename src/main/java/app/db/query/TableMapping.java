/*
 * Pairs an entity class with an alias and creates one instance of it through its no-argument
 * constructor at construction. Any failure there is rethrown as WrappedDataException, which is a
 * checked Throwable.
 */
package app.db.query;

import app.data.table.AbstractTable;
import app.db.exception.WrappedDataException;

public class TableMapping {

    public Class<? extends AbstractTable> entityClass;

    public String alias;

    public AbstractTable entity;

    public TableMapping(Class<? extends AbstractTable> entityClass, String alias) throws WrappedDataException {
        this.entityClass = entityClass;
        this.alias = alias;
        try {
            entity = entityClass.newInstance();
        } catch (Exception ex) {
            throw new WrappedDataException(ex);
        }
    }
}
