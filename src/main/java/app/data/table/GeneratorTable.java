/*
 * Defines the EMCGeneratorTable table, adding one integer column, generatedRecordID, built with
 * the value 1 after the common columns, and an EntityManager bound to this table.
 */
package app.data.table;

import app.column.Column;
import app.column.ColumnType;
import app.column.EntityManager;

import java.util.List;

public class GeneratorTable extends AbstractTable {

	// Specific fields:
	public Column generatedRecordId;

	public GeneratorTable() {
		super("EMCGeneratorTable");
	}

	@Override
	public void defineFields() {
		// Specific fields:
		generatedRecordId = new Column(ColumnType.INTEGER, "generatedRecordID", Integer.valueOf(1));
	}

	@Override
	protected void addFields(List<Column> fields) {
		fields.add(generatedRecordId);
	}
	
	@Override
	public EntityManager createEntityManager() {
		return new EntityManager(this);
	}
}
