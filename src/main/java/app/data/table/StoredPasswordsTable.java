/*
 * Defines the EMCStoredPasswords table, adding two string columns, userName and password, after
 * the common columns, and creating an EntityManager bound to this table.
 */
package app.data.table;

import app.column.Column;
import app.column.ColumnType;
import app.column.EntityManager;

import java.util.List;

public class StoredPasswordsTable extends AbstractTable {

	// Fields:
	public Column userName;
	public Column password;
	
	public StoredPasswordsTable() {
		super("EMCStoredPasswords");
	}

	@Override
	public void defineFields() {
		// Specific fields:
		userName = new Column(ColumnType.STRING,"userName", null);
		password = new Column(ColumnType.STRING,"password", null);
	}

	@Override
	protected void addFields(List<Column> fields) {
		fields.add(userName);
		fields.add(password);
	}

	
	@Override
	public EntityManager createEntityManager() {
		return new EntityManager(this);
	}
}
