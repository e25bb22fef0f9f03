/*
 * Lists the value kinds a column can hold, each paired with the SQL storage type it maps to.
 */
package app.column;

public enum ColumnType {
	BOOLEAN(0, "INTEGER"),

	INTEGER(1, "INTEGER"),

	DOUBLE(2, "REAL"),

	STRING(3, "TEXT"),

	DATE(4, "INTEGER"),

	TIME(5, "INTEGER");

	private final String sqlType;
	private final int code;

	private ColumnType(int code, String sqlType) {
		this.code = code;
		this.sqlType = sqlType;
	}

	public String getSqlType() {
		return this.sqlType;
	}
}
