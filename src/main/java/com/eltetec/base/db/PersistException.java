package com.eltetec.base.db;

/**
 * Checked exception for persistence failures. The string argument becomes the exception message.
 */
public class PersistException extends Exception {
    public PersistException() {
        super();
    }

    public PersistException(String method) {
        super(method);
    }

    public PersistException(String method, Throwable cause) {
        super(method, cause);
    }

    public PersistException(Throwable cause) {
        super(cause);
    }
}
