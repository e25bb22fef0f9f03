/*
 * Wraps one Codename One Database, opened or created by name, and runs the SQL text that a
 * QueryBuilder produces. The write methods run that SQL without reading results and turn
 * IOException into WrappedDataException. Reads run a query and collect the column names once. For
 * each row they create a fresh record of the requested class through its no-argument constructor,
 * and fillFields copies the matching columns into it by name, converting each according to its
 * ColumnType. Cursors are closed in finally blocks.
 */
package app.storage;

import app.column.Column;
import app.column.ColumnType;
import app.data.table.AbstractTable;
import app.database.QueryBuilder;
import app.db.exception.WrappedDataException;

import com.codename1.db.Cursor;
import com.codename1.db.Database;
import com.codename1.db.Row;
import com.codename1.ui.Display;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordStore {
	/**
	 * Stays open until close is called, and every operation here runs against it.
	 */
	private Database store;

	private RecordStore(String storeName) throws IOException {
		this.store = Display.getInstance().openOrCreate(storeName);
	}

	/**
	 * This is the only way to construct an instance; the constructor's IOException is rethrown as
	 * WrappedDataException.
	 */
	public static RecordStore open(String storeName) throws WrappedDataException {
		try {
			return new RecordStore(storeName);
		} catch (IOException e) {
			throw new WrappedDataException(e);
		}
	}

	public void execute(QueryBuilder query) throws WrappedDataException {
		String sql = query.toSql();
		try {
			this.store.execute(sql);
		} catch (IOException e) {
			throw new WrappedDataException(e);
		}
	}

	public void insert(QueryBuilder query) throws WrappedDataException {
		try {
			String sql = query.toSql();
			this.store.execute(sql);
		} catch (IOException e) {
			throw new WrappedDataException(e);
		}
	}

	public void update(QueryBuilder query) throws WrappedDataException {
		try {
			String sql = query.toSql();
			this.store.execute(sql);
		} catch (IOException e) {
			throw new WrappedDataException(e);
		}
	}

	public void delete(QueryBuilder query) throws WrappedDataException {
		try {
			String sql = query.toSql();
			this.store.execute(sql);
		} catch (IOException e) {
			throw new WrappedDataException(e);
		}
	}

	/**
	 * Returns the first row as a new instance of clazz, or null when the query yields no rows;
	 * later rows are ignored. The instance is created before the query runs, so a class without an
	 * accessible no-argument constructor fails even on an empty result. Every exception, including
	 * a failed instantiation, is wrapped in WrappedDataException.
	 */
	public AbstractTable loadOne(QueryBuilder query, Class<? extends AbstractTable> clazz) throws WrappedDataException {
		try {
			AbstractTable instance = clazz.newInstance();
			String sql = query.toSql();
			Cursor cursor = this.store.executeQuery(sql);
			try {
				int columnCount = cursor.getColumnCount();
				// Names are read once up front so that fillFields can map each cursor index to a
				// field by name.
				String[] columnNames = new String[columnCount];
				for (int i = 0; i < columnCount; i++) {
					columnNames[i] = cursor.getColumnName(i);
				}
				if (cursor.next()) {
					Row row = cursor.getRow();
					fillFields(instance, row, columnCount, columnNames);
				} else {
					return null;
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return instance;
		} catch (Exception e) {
			throw new WrappedDataException(e);
		}
	}

	/**
	 * Returns an empty list, not null, when no rows match, and gives each row its own new instance
	 * in cursor order.
	 */
	public List<AbstractTable> loadAll(QueryBuilder query, Class<? extends AbstractTable> clazz) throws WrappedDataException {
		try {
			String sql = query.toSql();
			Cursor cursor = this.store.executeQuery(sql);
			try {
				int columnCount = cursor.getColumnCount();
				String[] columnNames = new String[columnCount];
				for (int i = 0; i < columnCount; i++) {
					columnNames[i] = cursor.getColumnName(i);
				}
				List<AbstractTable> results = new ArrayList<AbstractTable>();
				while (cursor.next()) {
					Row row = cursor.getRow();
					AbstractTable instance = clazz.newInstance();
					fillFields(instance, row, columnCount, columnNames);
					results.add(instance);
				}
				return results;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			throw new WrappedDataException(e);
		}
	}

	// Copies each column of the row into the table field of the same name, converted by its type.
	private void fillFields(AbstractTable table, Row row, int columnCount, String[] columnNames) throws IOException {
		for (int i = 0; i < columnCount; i++) {
			// Result columns for which getField returns null are skipped.
			Column field = table.getField(columnNames[i]);
			if (field != null) {
				ColumnType type = field.getType();
				switch (type) {
				case STRING:
					field.setValue(row.getString(i));
					break;
				case INTEGER:
					field.setValue(Integer.valueOf(row.getInteger(i)));
					break;
				case DOUBLE:
					field.setValue(Double.valueOf(row.getDouble(i)));
					break;
				case BOOLEAN:
					// Booleans are stored as integers: 0 loads as false, and any other value, such
					// as 1 or -1, loads as true.
					int intValue = row.getInteger(i);
					if (intValue == 0) {
						field.setValue(Boolean.valueOf(false));
					} else {
						field.setValue(Boolean.valueOf(true));
					}
					break;
				case DATE:
					// DATE and TIME both read a long and treat it as milliseconds since the epoch,
					// as java.util.Date does; for example, 0 becomes the epoch instant.
					long longValue = row.getLong(i);
					field.setValue(new Date(longValue));
					break;
				case TIME:
					long longValue2 = row.getLong(i);
					field.setValue(new Date(longValue2));
					break;
				}
			}
		}
	}

	public void execute(QueryBuilder query, boolean deletedRecords) throws WrappedDataException {
		try {
			String sql = query.toSql();
			this.store.execute(sql);
		} catch (IOException e) {
			throw new WrappedDataException(e);
		}
	}

	/**
	 * Does nothing when no database is held, and an IOException while closing is dropped, so close
	 * never throws.
	 */
	public void close() {
		if (this.store != null)
			try {
				this.store.close();
			} catch (IOException e) {
			}
	}
}
