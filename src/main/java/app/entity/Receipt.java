/*
 * Defines the LocalReceipt record with thirteen columns: the user, purchase, expiry and
 * cancellation dates, order data, SKU, store code, internal, transaction and object ids, quantity,
 * an uploaded flag and a last sync date. defineFields builds each Column with its type and
 * starting value, and addFields lists all of them. The names given here are what RecordStore
 * matches result columns against when it fills a loaded receipt. The entity manager is the plain
 * EntityManager, so every receipt passes validation.
 */
package app.entity;

import app.column.Column;
import app.column.ColumnType;
import app.column.EntityManager;
import app.data.table.AbstractTable;

import java.util.List;

public class Receipt extends AbstractTable {
	public Column userName;
	public Column cancellationDate;
	public Column expiryDate;
	public Column internalId;
	public Column orderData;
	public Column purchaseDate;
	public Column quantity;
	public Column sku;
	public Column storeCode;
	public Column transactionId;
	public Column objectId;
	public Column uploaded;
	public Column lastSyncDate;

	public Receipt() {
		super("LocalReceipt");
	}

	@Override
	public void defineFields() {
		this.userName = new Column(ColumnType.STRING, "userName", null);
		// Date columns start null and are stored as INTEGER; RecordStore turns the stored long
		// back into a Date.
		this.cancellationDate = new Column(ColumnType.DATE, "cancellationDate", null);
		this.expiryDate = new Column(ColumnType.DATE, "expiryDate", null);
		this.internalId = new Column(ColumnType.STRING, "internalId", null);
		this.orderData = new Column(ColumnType.STRING, "orderData", null);
		this.purchaseDate = new Column(ColumnType.DATE, "purchaseDate", null);
		// Quantity is typed DOUBLE, so a loaded row replaces the Integer 0 starting value with a
		// Double.
		this.quantity = new Column(ColumnType.DOUBLE, "quantity", Integer.valueOf(0));
		this.sku = new Column(ColumnType.STRING, "sku", null);
		this.storeCode = new Column(ColumnType.STRING, "storeCode", null);
		this.transactionId = new Column(ColumnType.STRING, "transactionId", null);
		this.objectId = new Column(ColumnType.STRING, "objectId", null);
		this.uploaded = new Column(ColumnType.BOOLEAN, "uploaded", Boolean.valueOf(false));
		this.lastSyncDate = new Column(ColumnType.DATE, "lastSyncDate", null);
	}

	@Override
	protected void addFields(List<Column> fields) {
		fields.add(this.userName);
		fields.add(this.cancellationDate);
		fields.add(this.expiryDate);
		fields.add(this.internalId);
		fields.add(this.orderData);
		fields.add(this.purchaseDate);
		fields.add(this.quantity);
		fields.add(this.sku);
		fields.add(this.storeCode);
		fields.add(this.transactionId);
		fields.add(this.objectId);
		fields.add(this.uploaded);
		fields.add(this.lastSyncDate);
	}

	@Override
	public EntityManager createEntityManager() {
		return new EntityManager(this);
	}
}
