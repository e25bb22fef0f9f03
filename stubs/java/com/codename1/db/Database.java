// Stand-in for Codename One's Database (com.codename1.db.Database), on SQLite through JDBC (sqlite-jdbc).
package com.codename1.db;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Database {

    private final Connection connection;

    /** Opens (creating) the SQLite file at that path. */
    public Database(String path) throws IOException {
        try {
            // Opens the file by path through a public constructor, whereas Codename One's Database
            // is abstract and opened by name through its static openOrCreate.
            connection = DriverManager.getConnection("jdbc:sqlite:" + path);
        } catch (SQLException ex) {
            throw new IOException(ex);
        }
    }

    public void execute(String sql) throws IOException {
        try (Statement statement = connection.createStatement()) {
            statement.execute(sql);
        } catch (SQLException ex) {
            throw new IOException(ex);
        }
    }

    public Cursor executeQuery(String sql) throws IOException {
        Statement statement = null;
        try {
            statement = connection.createStatement();
            ResultSet rows = statement.executeQuery(sql);
            return new Cursor(statement, rows);
        } catch (SQLException ex) {
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException ignored) {
                    // already failing
                }
            }
            throw new IOException(ex);
        }
    }

    public void close() throws IOException {
        try {
            connection.close();
        } catch (SQLException ex) {
            throw new IOException(ex);
        }
    }
}
