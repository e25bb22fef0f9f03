/*
 * Opens one database for the whole class, creates the generator, receipt and message tables and
 * seeds a single generator row. The tests then go through QueryBuilder and the helper's save,
 * findOne, findAll and delete. All tests share that database and its rows, so each one checks only
 * rows it saved itself, found by record ID or by a message type no other test uses.
 */
package app.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.AppBase;
import app.data.table.AbstractTable;
import app.data.table.GeneratorTable;
import app.db.query.ComparisonOperator;
import app.db.query.SortDirection;
import app.db.query.StatementType;
import app.entity.Messages;
import app.entity.Receipt;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The data layer every screen rests on, on SQLite in a temporary app home.
 */
class DatabaseHelperTest {

    static DatabaseHelper db;

    @BeforeAll
    static void openDatabase() throws Throwable {
        // The property is set before the helper is built, so the database lives in a new temporary
        // folder on each run.
        System.setProperty("standin.home", Files.createTempDirectory("health-db").toString());
        db = new DatabaseHelper("DataTest") {
        };
        // The helper is registered with AppBase before it is opened, as the app does in configure.
        AppBase.setDatabase(db);
        db.open();
        db.createTables(Arrays.<Class<? extends AbstractTable>>asList(GeneratorTable.class, Receipt.class, Messages.class));
        // This is the one generator row; insertTakesTheNextIdThenUpdateBumpsTheVersion reads it
        // back and expects its generatedRecordId to match the ID of the receipt saved just before.
        db.save(new GeneratorTable());
    }

    /**
     * Selects by the recordID column; findOne gives null when no row matches, which
     * deleteRemovesTheRow relies on.
     */
    static Receipt load(int recordId) throws Throwable {
        QueryBuilder query = new QueryBuilder(StatementType.SELECT, Receipt.class);
        query.addCondition(Receipt.class, "recordID", ComparisonOperator.EQUALS, recordId);
        return (Receipt) db.findOne(query, Receipt.class);
    }

    /** A table class the builder cannot create: it has no no-argument constructor. */
    public static class Unmade extends GeneratorTable {
        /**
         * Declaring only this constructor removes the implicit no-argument one, so the class
         * cannot be created by reflection.
         */
        public Unmade(String any) {
        }
    }

    @Test
    void aTableClassThatCannotBeCreatedFailsWithItsOwnError() {
        // The SELECT and INSERT constructors must both wrap the failure in a RuntimeException
        // whose cause is the InstantiationException; its toString becomes the failure message.
        RuntimeException select = assertThrows(RuntimeException.class, () -> new QueryBuilder(StatementType.SELECT, Unmade.class));
        assertTrue(select.getCause() instanceof InstantiationException, select.toString());
        RuntimeException insert = assertThrows(RuntimeException.class,
                () -> new QueryBuilder(StatementType.INSERT, Unmade.class, new Unmade("row")));
        assertTrue(insert.getCause() instanceof InstantiationException, insert.toString());
    }

    @Test
    void everyTableAnswersASelect() throws Throwable {
        for (Class<? extends AbstractTable> table : Arrays.<Class<? extends AbstractTable>>asList(
                GeneratorTable.class, Receipt.class, Messages.class)) {
            // findAll must give a list, even if it is empty, for each table class.
            assertNotNull(db.findAll(new QueryBuilder(StatementType.SELECT, table), table));
        }
    }

    @Test
    void insertTakesTheNextIdThenUpdateBumpsTheVersion() throws Throwable {
        Receipt receipt = new Receipt();
        receipt.sku.value = "first";
        db.save(receipt);
        // With no condition this returns the seeded generator row, the only one in its table.
        GeneratorTable generator = (GeneratorTable) db.findOne(
                new QueryBuilder(StatementType.SELECT, GeneratorTable.class), GeneratorTable.class);
        assertEquals(generator.generatedRecordId.value, receipt.recordId.value);
        // An insert starts the version at 1 and sets createdDate.
        assertEquals(1, receipt.version.value);
        assertNotNull(receipt.createdDate.value);

        // A fresh copy is loaded by ID; because it already has a record ID, saving it must update
        // the row rather than add one.
        Receipt stored = load((Integer) receipt.recordId.value);
        stored.sku.value = "second";
        db.save(stored);
        Receipt reloaded = load((Integer) receipt.recordId.value);
        assertEquals("second", reloaded.sku.value);
        assertEquals(2, reloaded.version.value);
        assertNotNull(reloaded.modifiedDate.value);

        Receipt next = new Receipt();
        db.save(next);
        // The next insert takes the following ID, for example 5 after 4, since nothing else is
        // saved in between.
        assertEquals((Integer) receipt.recordId.value + 1, next.recordId.value);
    }

    @Test
    void loadedFieldsComeBackByType() throws Throwable {
        // A fixed instant, so the loaded Date can be compared exactly.
        Date purchase = new Date(1700000000000L);
        Receipt receipt = new Receipt();
        receipt.uploaded.value = true;
        receipt.quantity.value = 2.5;
        // The apostrophe checks that a quote in a text value survives the round trip.
        receipt.sku.value = "it's";
        receipt.purchaseDate.value = purchase;
        db.save(receipt);

        Receipt loaded = load((Integer) receipt.recordId.value);
        // Each field must come back as its own type: Boolean, Double, String and Date.
        assertEquals(Boolean.TRUE, loaded.uploaded.value);
        assertEquals(2.5, loaded.quantity.value);
        assertEquals("it's", loaded.sku.value);
        assertEquals(purchase, loaded.purchaseDate.value);
        assertEquals(receipt.recordId.value, loaded.recordId.value);
    }

    @Test
    void conditionsAndOrderReachTheSelect() throws Throwable {
        // Saved as b, c, a so that descending order cannot be mistaken for insertion order.
        for (String key : new String[] {"b", "c", "a"}) {
            Messages message = new Messages();
            message.messageType.value = 7;
            message.messageKey.value = key;
            db.save(message);
        }
        Messages other = new Messages();
        other.messageType.value = 8;
        // A row of type 8, which the condition must leave out.
        db.save(other);

        QueryBuilder query = new QueryBuilder(StatementType.SELECT, Messages.class);
        query.addCondition(Messages.class, "messageType", ComparisonOperator.EQUALS, 7);
        query.addOrder(Messages.class, "messageKey", SortDirection.DESC);
        List<? extends AbstractTable> found = db.findAll(query, Messages.class);
        // Exactly three, because no other test saves messages of type 7.
        assertEquals(3, found.size());
        // DESC puts c first and a last.
        assertEquals("c", ((Messages) found.get(0)).messageKey.value);
        assertEquals("a", ((Messages) found.get(2)).messageKey.value);
    }

    @Test
    void deleteRemovesTheRow() throws Throwable {
        Receipt receipt = new Receipt();
        db.save(receipt);
        db.delete(receipt);
        assertNull(load((Integer) receipt.recordId.value));
    }
}
