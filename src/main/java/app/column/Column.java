/*
 * Holds one named, typed column of a table record and its current value; the value field is
 * public, so callers read and write it either directly or through the accessors.
 */
package app.column;

public class Column {
	private final String name;
	public Object value;
	private final ColumnType type;
	private final String option;
	private final boolean required;

	public Column(ColumnType type, String name, Object value) {
		this(type, name, value, null);
	}

	public Column(ColumnType type, String name, Object value, String option) {
		this(type, name, value, option, true);
	}

	/**
	 * The two shorter constructors delegate here, with option defaulting to null and required to
	 * true.
	 */
	public Column(ColumnType type, String name, Object value, String option, boolean required) {
		this.type = type;
		this.name = name;
		this.value = value;
		this.option = option;
		this.required = required;
	}

	public ColumnType getType() {
		return this.type;
	}

	public String getName() {
		return this.name;
	}

	public Object getValue() {
		return this.value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
