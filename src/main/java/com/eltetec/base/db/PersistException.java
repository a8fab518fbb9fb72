/*
 * Checked exception for persistence failures, with the four standard constructors that forward
 * message and cause to Exception.
 */
package com.eltetec.base.db;

public class PersistException extends Exception {
    public PersistException() {
        super();
    }

    public PersistException(String message) {
        super(message);
    }

    public PersistException(String message, Throwable cause) {
        super(message, cause);
    }

    public PersistException(Throwable cause) {
        super(cause);
    }
}
