/*
 * Runs insert, update and delete for a table record. Each public operation first checks a
 * validation hook and throws DataException when it returns false. Insert and update then call
 * normalize and hand the record to a private step that stamps audit columns, builds a QueryBuilder
 * and executes it on the shared RecordStore. Insert also assigns a record id from the generator
 * table before stamping. Here the validation and normalize hooks accept every record and return it
 * unchanged, and as public methods they can be overridden.
 */
package app.column;

import app.settings.AppSettings;
import app.core.AppBase;
import app.data.table.AbstractTable;
import app.data.table.GeneratorTable;
import app.database.QueryBuilder;
import app.db.exception.DataException;
import app.db.exception.WrappedDataException;
import app.db.query.StatementType;
import app.storage.RecordStore;

import java.util.Date;

public class EntityManager {
	/**
	 * The entity whose runtime class is passed to every QueryBuilder built here, alongside the
	 * instance that supplies the values.
	 */
	private AbstractTable entity;

	public EntityManager(AbstractTable entity) {
		this.entity = entity;
	}

	public AbstractTable insert(AbstractTable instance) throws DataException, WrappedDataException {
		if (!isInsertValid(instance)) {
			throw new DataException("Insert Validation Failed");
		}
		normalize(instance);
		return doInsert(instance);
	}

	public AbstractTable update(AbstractTable instance) throws DataException, WrappedDataException {
		if (!isUpdateValid(instance)) {
			throw new DataException("Update Validation Failed");
		}
		normalize(instance);
		return doUpdate(instance);
	}

	public AbstractTable normalize(AbstractTable instance) throws DataException {
		return instance;
	}

	public AbstractTable delete(AbstractTable instance) throws DataException, WrappedDataException {
		if (!isDeleteValid(instance)) {
			throw new DataException("Delete Validation Failed");
		}
		return doDelete(instance);
	}

	public boolean isInsertValid(AbstractTable instance) {
		return isValid(instance);
	}

	public boolean isUpdateValid(AbstractTable instance) {
		return isUpdatable(instance) && isValid(instance);
	}

	private boolean isUpdatable(AbstractTable instance) {
		return true;
	}

	public boolean isValid(AbstractTable instance) {
		return true;
	}

	public boolean isDeleteValid(AbstractTable instance) {
		return true;
	}

	/**
	 * The record id and created stamps are set on the instance before the INSERT builder is made
	 * from it, and any failure from the store is rethrown as DataException.
	 */
	private AbstractTable doInsert(AbstractTable instance) throws DataException, WrappedDataException {
		assignSequence(instance);
		stampCreated(instance);
		QueryBuilder builder = new QueryBuilder(StatementType.INSERT, this.entity.getClass(), instance);

		RecordStore recordStore = AppBase.getDatabase().getDatabase();
		try {
			recordStore.insert(builder);
		} catch (Exception e) {
			throw new DataException(e);
		}
		return instance;
	}

	/**
	 * Created date and time share one Date instant, and version restarts at 1 on every insert.
	 */
	private void stampCreated(AbstractTable instance) {
		Date now = new Date();
		instance.createdBy.value = AppSettings.getEmployeeNumber();
		instance.createdDate.value = now;
		instance.createdTime.value = now;
		instance.version.value = Integer.valueOf(1);
	}

	private AbstractTable doUpdate(AbstractTable instance) throws DataException, WrappedDataException {
		stampUpdated(instance);

		QueryBuilder builder = new QueryBuilder(StatementType.UPDATE, this.entity.getClass(), instance);
		RecordStore recordStore = AppBase.getDatabase().getDatabase();
		try {
			recordStore.update(builder);
		} catch (Exception e) {
			throw new DataException(e);
		}
		return instance;
	}

	/**
	 * Version is incremented from its current value, so it must already hold an Integer, set by
	 * stampCreated or loaded from the store; a null there throws NullPointerException on unboxing.
	 * For example, version 3 becomes 4.
	 */
	private void stampUpdated(AbstractTable instance) {
		Date now = new Date();
		instance.modifiedBy.value = AppSettings.getEmployeeNumber();
		instance.modifiedDate.value = now;
		instance.modifiedTime.value = now;
		instance.version.value = (Integer) instance.version.value + 1;
	}

	/**
	 * No audit columns are touched before the DELETE builder is made.
	 */
	private AbstractTable doDelete(AbstractTable instance) throws DataException, WrappedDataException {
		QueryBuilder builder = new QueryBuilder(StatementType.DELETE, this.entity.getClass(), instance);
		RecordStore recordStore = AppBase.getDatabase().getDatabase();
		try {
			recordStore.delete(builder);
		} catch (Exception e) {
			throw new DataException(e);
		}
		return instance;
	}

	// Takes the next record id from the generator table, or 1 when no generator row can be read.
	private void assignSequence(AbstractTable instance) throws DataException {
		QueryBuilder queryBuilder = new QueryBuilder(StatementType.SELECT, GeneratorTable.class);
		GeneratorTable generatorTable = null;
		try {
			generatorTable = (GeneratorTable) AppBase.getDatabase().findOne(queryBuilder, GeneratorTable.class);
		} catch (WrappedDataException e) {
		}
		if (generatorTable == null) {
			instance.recordId.value = Integer.valueOf(1);
		} else {
			// The stored counter is incremented and saved before it is copied onto the record; for
			// example, a counter of 41 is saved as 42 and the record gets id 42.
			generatorTable.generatedRecordId.value = (Integer) generatorTable.generatedRecordId.value + 1;
			AppBase.getDatabase().save(generatorTable);

			instance.recordId.value = generatorTable.generatedRecordId.value;
		}
	}
}
