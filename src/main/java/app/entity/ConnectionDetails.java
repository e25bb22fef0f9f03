/*
 * Defines the EMCConnectionDetails record, which has six text columns: protocol, host, port, name,
 * path and company id, with the port also kept as text. defineFields creates the Column objects
 * and addFields appends them in declaration order to the list it receives. addFields adds the
 * field references as they stand when it is called, so it depends on defineFields having run
 * first. Persistence goes through a plain EntityManager.
 */
package app.entity;

import app.column.Column;
import app.column.ColumnType;
import app.column.EntityManager;
import app.data.table.AbstractTable;

import java.util.List;

public class ConnectionDetails extends AbstractTable {
	public Column wsProtocol;
	public Column wsHost;
	public Column wsPort;
	public Column wsName;
	public Column wsPath;
	public Column companyId;

	public ConnectionDetails() {
		super("EMCConnectionDetails");
	}

	@Override
	public void defineFields() {
		this.wsProtocol = new Column(ColumnType.STRING, "WS_PROTOCALL", null);
		this.wsHost = new Column(ColumnType.STRING, "WS_HOST", null);
		this.wsPort = new Column(ColumnType.STRING, "WS_PORT", null);
		this.wsName = new Column(ColumnType.STRING, "WS_NAME", null);
		this.wsPath = new Column(ColumnType.STRING, "WS_PATH", null);
		this.companyId = new Column(ColumnType.STRING, "COMPANY_ID", null);
	}

	@Override
	protected void addFields(List<Column> fields) {
		fields.add(this.wsProtocol);
		fields.add(this.wsHost);
		fields.add(this.wsPort);
		fields.add(this.wsName);
		fields.add(this.wsPath);
		fields.add(this.companyId);
	}

	@Override
	public EntityManager createEntityManager() {
		return new EntityManager(this);
	}
}
