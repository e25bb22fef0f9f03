/*
 * Defines the EMCMessages record: an integer message type that starts at 0, plus text key and text
 * columns. The fields are created in defineFields and listed in addFields, and the Java field
 * messageText maps to the column named message.
 */
package app.entity;

import app.column.Column;
import app.column.ColumnType;
import app.column.EntityManager;
import app.data.table.AbstractTable;

import java.util.List;

public class Messages extends AbstractTable {
	public Column messageType;
	public Column messageKey;
	public Column messageText;

	public Messages() {
		super("EMCMessages");
	}

	@Override
	public void defineFields() {
		this.messageType = new Column(ColumnType.INTEGER, "messageType", Integer.valueOf(0));
		this.messageKey = new Column(ColumnType.STRING, "messageKey", null);
		this.messageText = new Column(ColumnType.STRING, "message", null);
	}

	@Override
	protected void addFields(List<Column> fields) {
		fields.add(this.messageType);
		fields.add(this.messageKey);
		fields.add(this.messageText);
	}

	@Override
	public EntityManager createEntityManager() {
		return new EntityManager(this);
	}
}
