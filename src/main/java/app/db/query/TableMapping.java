package app.db.query;

import app.data.table.AbstractTable;
import app.db.exception.WrappedDataException;

public class TableMapping {

    public Class<? extends AbstractTable> entityClass;

    public String tableName;

    public AbstractTable entity;

    public TableMapping(Class<? extends AbstractTable> entityClass, String tableName) throws WrappedDataException {
        this.entityClass = entityClass;
        this.tableName = tableName;
        try {
            // Needs an accessible no-argument constructor. Any failure is rethrown wrapped, so
            // construction either yields an entity or throws.
            entity = entityClass.newInstance();
        } catch (Exception ex) {
            throw new WrappedDataException(ex);
        }
    }
}
