/*
 * Wraps one named RecordStore for a table-class data layer and builds an uploaded backup of it.
 * The constructor only records the name and open() fetches the store, so createTables, findOne,
 * findAll and execute, which all pass QueryBuilder statements to the store, need open() first;
 * save and delete instead go through each entity's own entity manager. Backup runs as uploadBackup
 * → createLocalBackup (fills a DB_Backup folder under DbUtil.getBackupFolder()) → zipDatabase
 * (packs that folder) → WebServiceRequest upload, all inside the backup lock.
 */
package app.database;

import app.settings.AppSettings;
import app.core.AppBase;
import app.data.table.AbstractTable;
import app.db.exception.DataException;
import app.db.exception.WrappedDataException;
import app.db.query.StatementType;
import app.remote.WebServiceRequest;
import app.storage.RecordStore;
import app.ui.Dialogs;

import com.codename1.i.j;
import com.codename1.i.w;
import com.codename1.r.g_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.a.a.l;

/**
 * This class provides utilities that a data management class must implement to
 * provide access to data and generate SQL statements.
 * 
 * @see QueryBuilder
 */
public abstract class DatabaseHelper {
	/**
	 * Stays null until open() runs; every method that calls into it depends on that order.
	 */
	private RecordStore database;
	private g_2 storage = null;
	private String databaseName;

	/**
	 * Stores the name of the database; it is opened by {@link #open()}.
	 * 
	 * @param databaseName - The name of the database
	 * @throws WrappedDataException
	 */
	public DatabaseHelper(String databaseName) throws WrappedDataException {
		// Nothing is opened here, so getDatabase() returns null until open() is called.
		this.databaseName = databaseName;
	}

	/**
	 * A second call replaces the held store reference with whatever RecordStore.open returns for
	 * the same name.
	 */
	public void open() throws WrappedDataException {
		database = RecordStore.open(databaseName);
	}

	/**
	 * Always returns true after stamping the current Date as the last sync time.
	 */
	public boolean beginSession() {
		AppBase.setLastSync(new Date());
		return true;
	}

	/**
	 * Always returns true after stamping the current Date as the last activity time.
	 */
	public boolean endSession() {
		AppBase.setLastActivity(new Date());
		return true;
	}

	/**
	 * Empty and public, so subclasses can override it; no method in this class calls it or
	 * onClosed.
	 */
	public void onOpened() {

	}

	public void onClosed() {

	}

	public RecordStore getDatabase() {
		return database;
	}

	/**
	 * A null list does nothing. Tables are created in list order, one CREATE_TABLE statement each;
	 * the first failure ends the loop and shows a dialog, tables created before it remain, and
	 * nothing is rethrown, so callers cannot tell it failed. Before open() the store is null,
	 * which lands in the Exception branch as a dialog.
	 */
	public void createTables(List<Class<? extends AbstractTable>> tables) {
		if (tables != null) {
			try {
				Iterator<Class<? extends AbstractTable>> iterator = tables.iterator();
				while (iterator.hasNext()) {
					Class<? extends AbstractTable> table = iterator.next();
					QueryBuilder sqlBuilder = new QueryBuilder(StatementType.CREATE_TABLE, table);
					database.execute(sqlBuilder);
				}
			} catch (WrappedDataException e) {
				Dialogs.showMessage("Create Tables", "Failed to create database tables: " + e.getMessage());
			} catch (Exception e) {
				Dialogs.showMessage("Create Tables", "Failed to create database tables: " + e.getMessage());
			}
		}
	}

	/**
	 * Plain delegation; a WrappedDataException from the store reaches the caller unchanged.
	 */
	public AbstractTable findOne(QueryBuilder queryBuilder, Class<? extends AbstractTable> clazz)
			throws WrappedDataException {
		return database.loadOne(queryBuilder, clazz);
	}

	public List<? extends AbstractTable> findAll(QueryBuilder queryBuilder, Class<? extends AbstractTable> clazz)
			throws WrappedDataException {
		return database.loadAll(queryBuilder, clazz);
	}

	/**
	 * A recordId of null or 0 means a new row and goes to insert; anything else goes to update,
	 * e.g. 0 inserts and 7 updates. The value must be an Integer or null, otherwise the cast
	 * throws ClassCastException. The entity manager's result is returned as is.
	 */
	public AbstractTable save(AbstractTable entity) throws DataException {
		if (entity.recordId.value == null || (Integer) entity.recordId.value == 0) {
			try {
				return entity.createEntityManager().insert(entity);
			} catch (WrappedDataException e) {
				throw new DataException(e);
			}
		} else {
			try {
				return entity.createEntityManager().update(entity);
			} catch (WrappedDataException e) {
				throw new DataException(e);
			}
		}
	}

	/**
	 * Entities whose recordId is null or 0 are skipped without an error.
	 */
	public void delete(AbstractTable entity) throws DataException {
		if (entity.recordId.value != null && (Integer) entity.recordId.value != 0) {
			try {
				entity.createEntityManager().delete(entity);
			} catch (WrappedDataException e) {
				throw new DataException(e);
			}
		}
	}

	/**
	 * Same as execute(sqlBuilder, true).
	 */
	public void execute(QueryBuilder sqlBuilder) throws WrappedDataException {
		execute(sqlBuilder, true);
	}

	public void execute(QueryBuilder sqlBuilder, boolean deletedRecords) throws WrappedDataException {
		database.execute(sqlBuilder, deletedRecords);
	}

	/**
	 * Returns the DB_Backup folder path, ending in the j.a().b() string, only when every stage
	 * succeeds; it returns null if the name is empty, com.codename1.g.b.a rejects it, the store
	 * location is empty, or any of the three IOException blocks fails.
	 */
	private String createLocalBackup() {
		String toLocation = null;
		if (!DbUtil.isEmpty(databaseName) && com.codename1.g.b.a(databaseName)) {
			String recordStoreLocation = com.codename1.g.b.b(databaseName);
			if (!DbUtil.isEmpty(recordStoreLocation)) {
				j fileSystem = j.a();
				// When d reports false for the DB_Backup path, b runs on that same path before the
				// folder is listed.
				if (!fileSystem.d(DbUtil.getBackupFolder() + "DB_Backup")) {
					fileSystem.b(DbUtil.getBackupFolder() + "DB_Backup");
				}
				try {
					// For each old entry, if f is true its inner entries go to c one by one before
					// the entry itself goes to c.
					String[] oldBackups = fileSystem.a(DbUtil.getBackupFolder() + "DB_Backup");
					if (oldBackups != null) {
						for (String path : oldBackups) {
							if (fileSystem.f(
									DbUtil.getBackupFolder() + "DB_Backup" + fileSystem.b() + path)) {
								String[] files = fileSystem
										.a(DbUtil.getBackupFolder() + "DB_Backup" + fileSystem.b() + path);
								if (files != null) {
									for (String file : files) {
										fileSystem.c(DbUtil.getBackupFolder() + "DB_Backup" + fileSystem.b()
												+ path + fileSystem.b() + file);
									}
								}
							}
							fileSystem.c(DbUtil.getBackupFolder() + "DB_Backup" + fileSystem.b() + path);
						}
					}
				} catch (IOException e) {
					// Returning here leaves nothing written for this backup.
					return toLocation;
				}
				String folder = DbUtil.getBackupFolder() + "DB_Backup" + fileSystem.b();
				// The target name is the database name plus a suffix, e.g. "main" gives
				// "main_emc_db_file".
				String targetFile = folder + databaseName + "_emc_db_file";
				InputStream istream;
				OutputStream ostream;
				try {
					istream = fileSystem.h(recordStoreLocation);

					ostream = fileSystem.g(targetFile);
					// copy the original file
					w.a(istream, ostream);
				} catch (IOException e) {
					return toLocation;
				}
				folder += "Capture";
				fileSystem.b(folder);
				try {
					// The listing comes from the Capture folder directly under getBackupFolder(),
					// while each target is built under DB_Backup, e.g. file "a" goes to DB_Backup,
					// then Capture, then "a".
					String[] captures = fileSystem.a(DbUtil.getBackupFolder() + "Capture" + fileSystem.b());
					if (captures != null) {
						for (String file : captures) {
							istream = fileSystem
									.h(DbUtil.getBackupFolder() + "Capture" + fileSystem.b() + file);
							targetFile = DbUtil.getBackupFolder() + "DB_Backup" + fileSystem.b() + "Capture"
									+ fileSystem.b() + file;
							ostream = fileSystem.g(targetFile);
							// copy the original file
							w.a(istream, ostream);
						}
					}
				} catch (IOException e) {
					return toLocation;
				}
				// Reached only after the old-entry pass, the store copy and the Capture pass all
				// completed without IOException.
				toLocation = DbUtil.getBackupFolder() + "DB_Backup" + fileSystem.b();
			}
		}
		return toLocation;
	}

	/**
	 * Writes getBackupFolder() + locale + "_" + user name + ".zip", e.g. locale "fr" and user
	 * "user1" give ".../fr_user1.zip", and returns that path, or null after an IOException.
	 */
	private String zipDatabase(String path) {
		j fileSystem = j.a();
		OutputStream outStream;
		String output = DbUtil.getBackupFolder() + AppBase.getSelectedLocale() + "_"
				+ AppSettings.getAppUserName() + ".zip";
		l zipOut = null;
		try {
			outStream = fileSystem.g(output);
			zipOut = new l(outStream);
			String[] files = fileSystem.a(path);
			for (String file : files) {
				// Entries for which f is true are walked by addFolderToZip; every other entry is
				// written by addFileToZip with a name relative to path.
				if (fileSystem.f(path + file)) {
					addFolderToZip(zipOut, path, file);
				} else {
					addFileToZip(zipOut, path, file);
				}
			}

		} catch (IOException ex) {
			// remove the incomplete archive
			fileSystem.c(output);
			output = null;
		} finally {
			// The finally block ignores errors from flush and close, so they never change the
			// returned path.
			if (zipOut != null) {
				try {
					zipOut.flush();
					zipOut.close();
				} catch (IOException ex) {
				}
			}
		}
		return output;
	}

	/**
	 * The entry is created from name, so name, not the full path, becomes the name stored in the
	 * zip. The file is read in 3 * 1024 = 3072-byte chunks, and try-with-resources closes the
	 * input even when a write throws, before zipOut.c runs.
	 */
	private void addFileToZip(l zipOut, String path, String name) throws IOException {
		net.a.a.j zipParameters = new net.a.a.j(name);
		zipOut.a(zipParameters);

		j fileSystem = j.a();
		try (InputStream iStream = fileSystem.h(path + name)) {
			byte[] readBuffer = new byte[3 * 1024];
			int bytesIn = 0;
			while ((bytesIn = iStream.read(readBuffer)) != -1) {
				zipOut.write(readBuffer, 0, bytesIn);
			}
		}

		zipOut.c();

	}

	/**
	 * Files inside name are passed with path unchanged and name prefixed, so their zip names keep
	 * the folder part. Subfolders recurse with path extended by name, so deeper names are relative
	 * to that extended path.
	 */
	private void addFolderToZip(l zipOut, String path, String name) throws IOException {
		j fileSystem = j.a();
		String[] files = fileSystem.a(path + name + j.a().b());
		for (String file : files) {
			if (fileSystem.f(path + name + j.a().b() + file)) {
				addFolderToZip(zipOut, path + name + j.a().b(), file);
			} else {
				addFileToZip(zipOut, path, name + j.a().b() + file);
			}
		}
	}

	/**
	 * Each stage that fails shows its own message. The remote file is named locale_user_<current
	 * millis>.zip, so repeated uploads get distinct names, while the local zip name stays the
	 * same.
	 */
	public void uploadBackup() {
		// The lock is held across backup, zip and upload, and it is released in finally. An
		// exception shows the failure message.
		DbUtil.acquireBackupLock();
		try {
			String dir = createLocalBackup();
			if (!DbUtil.isEmpty(dir)) {
				String zipFile = zipDatabase(dir);
				if (!DbUtil.isEmpty(zipFile)) {
					if (!WebServiceRequest.createDefault().uploadFile(zipFile, "Base",
							AppBase.getSelectedLocale() + "_" + AppSettings.getAppUserName() + "_"
									+ System.currentTimeMillis() + ".zip")) {
						Dialogs.showMessage("DB Backup", "Failed to upload your backup. Please try again later.");
					} else {
						Dialogs.showMessage("DB Backup", "Your data has been backed up.");
					}
				} else {
					Dialogs.showMessage("DB Backup",
							"Failed to create a zipped file for the backup of your data. Please try again later.");
				}
			} else {
				Dialogs.showMessage("DB Backup", "Failed to create a backup of your data. Please try again later.");
			}
		} catch (Exception e) {
			Dialogs.showMessage("DB Backup", "Failed to create a backup of your data. Please try again later.");
		} finally {
			DbUtil.releaseBackupLock();
		}

	}

	/**
	 * Always true; nothing in this class reads it.
	 */
	public boolean isBackupEnabled() {
		return true;
	}

	public String getDatabaseName() {
		return databaseName;
	}
}
