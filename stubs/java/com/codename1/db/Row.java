// Stand-in for Codename One's Row (com.codename1.db.Row): the cursor's current row; column indexes from 0.
package com.codename1.db;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This is a class, built only by this package's Cursor, whereas Codename One declares Row as an
 * interface.
 */
public class Row {

    private final ResultSet rows;

    Row(ResultSet rows) {
        this.rows = rows;
    }

    public String getString(int column) throws IOException {
        try {
            return rows.getString(column + 1);
        } catch (SQLException ex) {
            throw new IOException(ex);
        }
    }

    public int getInteger(int column) throws IOException {
        try {
            return rows.getInt(column + 1);
        } catch (SQLException ex) {
            throw new IOException(ex);
        }
    }

    public double getDouble(int column) throws IOException {
        try {
            return rows.getDouble(column + 1);
        } catch (SQLException ex) {
            throw new IOException(ex);
        }
    }

    public long getLong(int column) throws IOException {
        try {
            return rows.getLong(column + 1);
        } catch (SQLException ex) {
            throw new IOException(ex);
        }
    }
}
