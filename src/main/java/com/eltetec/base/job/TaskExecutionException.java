/*
 * Unchecked exception for task execution failures, with the four usual RuntimeException
 * constructors: none, a message, a message with a cause, or a cause.
 */
package com.eltetec.base.job;

public class TaskExecutionException extends RuntimeException {

	public TaskExecutionException() {
	}

	public TaskExecutionException(String detailMessage) {
		super(detailMessage);
	}

	public TaskExecutionException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TaskExecutionException(Throwable throwable) {
		super(throwable);
	}

}
