/*
 * Describes a database table as a named, ordered set of Column objects. The constructor stores the
 * name, creates fourteen common bookkeeping columns, and lets the subclass create its own in
 * defineFields. It then gathers the common columns followed by those appended in addFields into a
 * name-keyed map that keeps insertion order. getFields and getField read only that map, and each
 * subclass supplies its own EntityManager.
 */
package app.data.table;

import app.column.Column;
import app.column.ColumnType;
import app.column.EntityManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines the basic table structure that is expanded upon and overwritten.
 */
public abstract class AbstractTable {
	
	/**
	 * If two columns share a name, the later one replaces the earlier value but keeps the first
	 * one's position in iteration order.
	 */
	private Map<String, Column> fieldsByName;
	
	public Column uploadedTime;

	// Abstracted fields:
	public Column recordId;
	public Column version;
	public Column createdBy;
	public Column createdDate;
	public Column createdTime;
	public Column modifiedBy;
	public Column modifiedDate;
	public Column modifiedTime;
	public Column downloadedBy;
	public Column downloadedDate;
	public Column downloadedTime;
	public Column uploadedBy;
	public Column uploadedDate;

	private final String tableName;

	/**
	 * initialize runs inside this constructor, before subclass field initializers. A subclass
	 * column field declared with an initializer would be reassigned afterwards, leaving the map
	 * holding the column built in defineFields.
	 */
	public AbstractTable(String tableName) {
		this.tableName = tableName;
		initialize();
	}

	private void initialize() {
		createCommonFields();

		// Must run before addFields, or null columns would be collected and getName() would throw
		// while the map is built.
		defineFields();

		List<Column> fields = new ArrayList<Column>();
		collectFields(fields);
		addFields(fields);

		fieldsByName = new LinkedHashMap<String, Column>();
		for (Column column : fields) {
			fieldsByName.put(column.getName(), column);
		}
	}

	private void createCommonFields() {
		recordId = new Column(ColumnType.INTEGER, "recordID", null);
		version = new Column(ColumnType.INTEGER, "version", null);
		createdBy = new Column(ColumnType.STRING, "createdBy", null);
		createdDate = new Column(ColumnType.DATE, "createdDate", null);
		createdTime = new Column(ColumnType.TIME, "createdTime", null);
		modifiedBy = new Column(ColumnType.STRING, "modifieddBy", null);
		modifiedDate = new Column(ColumnType.DATE, "modifiedDate", null);
		modifiedTime = new Column(ColumnType.TIME, "modifiedTime", null);
		downloadedBy = new Column(ColumnType.STRING, "downloadedBy", null);
		downloadedDate = new Column(ColumnType.DATE, "downloadedDate", null);
		downloadedTime = new Column(ColumnType.TIME, "downloadedTime", null);
		uploadedBy = new Column(ColumnType.STRING, "uploadedBy", null);
		uploadedDate = new Column(ColumnType.DATE, "uploadedDate", null);
		uploadedTime = new Column(ColumnType.TIME, "uploadedTime", null);
	}

	private void collectFields(List<Column> fields) {
		fields.add(recordId);
		fields.add(version);
		fields.add(createdBy);
		fields.add(createdDate);
		fields.add(createdTime);
		fields.add(modifiedBy);
		fields.add(modifiedDate);
		fields.add(modifiedTime);
		fields.add(downloadedBy);
		fields.add(downloadedDate);
		fields.add(downloadedTime);
		fields.add(uploadedBy);
		fields.add(uploadedDate);
		fields.add(uploadedTime);
	}
	
	/**
	 * Returns a fresh copy in map order (common columns first), so callers can modify the list
	 * without changing the table.
	 */
	public List<Column> getFields() {
		return new ArrayList<Column>(fieldsByName.values());
	}

	public Column getField(String fieldName) {
		return fieldsByName.get(fieldName);
	}

	/**
	 * Returns this table's name.
	 * 
	 * @return	the database table name
	 */
	public String getTableName() {
		return tableName;
	}

	public abstract void defineFields();

	/**
	 * Subclasses append their columns here in the order they should follow the common ones.
	 */
	protected abstract void addFields(List<Column> fields);

	public abstract EntityManager createEntityManager();
}
