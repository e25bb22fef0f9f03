// Stand-in for Codename One's Cursor (com.codename1.db.Cursor), over a JDBC ResultSet; column indexes from 0.
package com.codename1.db;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This is a class, built only by this package's Database, whereas Codename One declares Cursor as
 * an interface.
 */
public class Cursor {

    private final Statement statement;
    private final ResultSet rows;

    Cursor(Statement statement, ResultSet rows) {
        this.statement = statement;
        this.rows = rows;
    }

    public int getColumnCount() throws IOException {
        try {
            return rows.getMetaData().getColumnCount();
        } catch (SQLException ex) {
            throw new IOException(ex);
        }
    }

    public String getColumnName(int column) throws IOException {
        try {
            return rows.getMetaData().getColumnName(column + 1);
        } catch (SQLException ex) {
            throw new IOException(ex);
        }
    }

    public boolean next() throws IOException {
        try {
            return rows.next();
        } catch (SQLException ex) {
            throw new IOException(ex);
        }
    }

    public Row getRow() throws IOException {
        return new Row(rows);
    }

    public void close() throws IOException {
        try {
            rows.close();
            statement.close();
        } catch (SQLException ex) {
            throw new IOException(ex);
        }
    }
}
