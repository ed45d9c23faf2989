/*
 * Checked exception that the accessor helpers throw when a lookup, class load or reflective call
 * fails, carrying an optional message and cause.
 */
package org.brilelin.util.accessor;

/**
 * Exception thrown when an object access operation fails.
 */
public class ObjectAccessorException extends Exception {
  public ObjectAccessorException() {
    super();
  }

  public ObjectAccessorException(String message) {
    super(message);
  }

  /**
   * With only a cause, the message is the cause's toString, or null if the cause is null.
   */
  public ObjectAccessorException(Throwable t) {
    super(t);
  }

  public ObjectAccessorException(String message, Throwable t) {
    super(message, t);
  }
}
