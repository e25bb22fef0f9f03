/*
 * Checked error that carries either a message or a cause. Because it extends Throwable directly,
 * catch (Exception) blocks do not catch it.
 */
package app.db.exception;

public class DataException extends Throwable {

    public DataException(String msg) {
        super(msg);
    }

    public DataException(Throwable t) {
        super(t);
    }

}
