/*
 * Defines the EMCPermissionRequests record with a single boolean column, recordingRequested, that
 * starts false. ColumnType stores it as INTEGER, and RecordStore reads any nonzero value back as
 * true.
 */
package app.entity;

import app.column.Column;
import app.column.ColumnType;
import app.column.EntityManager;
import app.data.table.AbstractTable;

import java.util.List;

public class PermissionRequests extends AbstractTable {
	public Column recordingRequested;

	public PermissionRequests() {
		super("EMCPermissionRequests");
	}

	@Override
	public void defineFields() {
		this.recordingRequested = new Column(ColumnType.BOOLEAN, "recordingRequested", Boolean.valueOf(false));
	}

	@Override
	protected void addFields(List<Column> fields) {
		fields.add(this.recordingRequested);
	}

	@Override
	public EntityManager createEntityManager() {
		return new EntityManager(this);
	}
}
