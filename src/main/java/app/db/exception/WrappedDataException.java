/*
 * Checked wrapper around a cause. TableMapping throws it when it cannot instantiate an entity
 * class.
 */
package app.db.exception;

public class WrappedDataException extends Throwable {

    public WrappedDataException(Throwable t) {
        super(t);
    }

}
