/*
 * Defines the EMCProperties table, with fourteen columns added after the common ones. Four are
 * integers given 0, two are booleans given false, and eight are strings given null. Map keys are
 * the exact column-name strings, which mix upper-case and camel case. So getField("WS_TIME_OUT")
 * returns wsTimeOut, while getField("wsTimeOut") returns null.
 */
package app.data.table;

import app.column.Column;
import app.column.ColumnType;
import app.column.EntityManager;

import java.util.List;

public class PropertiesTable extends AbstractTable {
	
  // Fields:
	public Column pushRegKey;
	public Column wsTimeOut;
	public Column refreshTimer1;
	public Column refreshTimer2;
	public Column geofencingRadius;
	public Column appUserName;
	public Column appPassword;
	public Column userName;
	public Column employeeNumber;
	public Column name;
	public Column surname;
	public Column loggedIn;
	public Column sessionId;
	public Column ranBefore;
	
	public PropertiesTable() {
		super("EMCProperties");
	}

	/**
	 * Every column must be created here, because addFields reads these fields right after; a
	 * column created but not added would not appear in the table's map.
	 */
	@Override
	public void defineFields() {
		// Specific fields:
		wsTimeOut = new Column(ColumnType.INTEGER,"WS_TIME_OUT", Integer.valueOf(0));
	    refreshTimer1 = new Column(ColumnType.INTEGER,"REFRESH_TIMER_1", Integer.valueOf(0));
	    refreshTimer2 = new Column(ColumnType.INTEGER,"REFRESH_TIMER_2", Integer.valueOf(0));
	    geofencingRadius = new Column(ColumnType.INTEGER,"GEOFENCING_RADIUS", Integer.valueOf(0));
	    appUserName = new Column(ColumnType.STRING,"appUserName", null);
	    appPassword = new Column(ColumnType.STRING,"appPassword", null);
	    userName = new Column(ColumnType.STRING,"userName", null);
	    employeeNumber = new Column(ColumnType.STRING,"employeeNumber", null);
	    name = new Column(ColumnType.STRING,"name", null);
	    surname = new Column(ColumnType.STRING,"surname", null);
	    loggedIn = new Column(ColumnType.BOOLEAN,"loggedIn", Boolean.valueOf(false));
	    sessionId = new Column(ColumnType.STRING,"sessionId", null);
	    ranBefore = new Column(ColumnType.BOOLEAN,"ranBefore", Boolean.valueOf(false));
	    pushRegKey = new Column(ColumnType.STRING,"pushRegKey", null);
	    
	}

	/**
	 * This order sets the position after the common columns. pushRegKey is added last although
	 * declared first, so it comes last in getFields.
	 */
	@Override
	protected void addFields(List<Column> fields) {
		fields.add(wsTimeOut);
	    fields.add(refreshTimer1);
	    fields.add(refreshTimer2);
	    fields.add(geofencingRadius);
	    fields.add(appUserName);
	    fields.add(appPassword);
	    fields.add(userName);
	    fields.add(employeeNumber);
	    fields.add(name);
	    fields.add(surname);
	    fields.add(loggedIn);
	    fields.add(sessionId);
	    fields.add(ranBefore);
	    fields.add(pushRegKey);
	}

	@Override
	public EntityManager createEntityManager() {
		return new EntityManager(this);
	}

}
