/*
 * Runtime exception that keeps a message and the underlying cause, so callers need not declare
 * checked I/O failures.
 */
package com.eltetec.im.net.impl;

/**
 * Unchecked wrapper for an I/O or codec failure on a session.
 */
public class NetException extends RuntimeException {

  public NetException(String message, Throwable cause) {
    super(message, cause);
  }
}
