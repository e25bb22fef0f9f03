/*
 * Keeps username and password pairs in StoredPasswordsTable and in an in-memory map filled once by
 * the constructor. Lookups read only the map, so save writes the table without updating this
 * instance's map. Data exceptions are caught and ignored, so callers never see them. A missing
 * database means an empty map and a save that does nothing.
 */
package app.ui.login;

import app.core.AppBase;
import app.data.table.StoredPasswordsTable;
import app.database.DatabaseHelper;
import app.database.QueryBuilder;
import app.db.exception.DataException;
import app.db.exception.WrappedDataException;
import app.db.query.StatementType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SavedLogins {

	private Map<String, String> credentials = new HashMap<String, String>();

	public SavedLogins() {
		if (AppBase.getDatabase() != null) {
			try {
				QueryBuilder query = new QueryBuilder(StatementType.SELECT,
						StoredPasswordsTable.class);
				List results = AppBase.getDatabase()
						.findAll(query, StoredPasswordsTable.class);
				if (results != null && !results.isEmpty()) {
					// Duplicate usernames collapse to one key, and the later row's password wins.
					for (StoredPasswordsTable stored : (List<StoredPasswordsTable>) results) {
						credentials.put((String) stored.userName.value,
								(String) stored.password.value);
					}
				}
			} catch (WrappedDataException e) {
			}
		}
	}

	public List<String> getUsernames() {
		// Each call returns a new list, in the map's unspecified key order, so callers may modify
		// it freely.
		return credentials.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(
				credentials.keySet());
	}

	public String getPassword(String username) {
		// An unknown username gives an empty string rather than null, which callers test with
		// DbUtil.isEmpty.
		return credentials.containsKey(username) ? credentials.get(username)
				: "";
	}

	public void save(String username, String password) {
		DatabaseHelper db = AppBase.getDatabase();

		try {
			if (db != null) {
				QueryBuilder query = new QueryBuilder(StatementType.SELECT,
						StoredPasswordsTable.class);
				List results = AppBase.getDatabase()
						.findAll(query, StoredPasswordsTable.class);

				// Only one stored login is kept: remove all existing rows first
				if (results != null && !results.isEmpty()) {
					for (StoredPasswordsTable stored : (List<StoredPasswordsTable>) results) {
						AppBase.getDatabase().delete(stored);
					}
				}

				// The new row is written after the deletes above, so the table ends with just this
				// pair when every call succeeds.
				StoredPasswordsTable row = new StoredPasswordsTable();
				row.userName.value = username;
				row.password.value = password;
				AppBase.getDatabase().save(row);
			}
		} catch (WrappedDataException | DataException e) {
		}
	}
}
