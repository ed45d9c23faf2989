/*
 * Immutable holder of a persistent bean's identifier; toString returns the stored string
 * unchanged, null included, because the constructor does no checking.
 */
package org.brilelin.persistence;

import java.io.Serializable;

/**
 * Object identifier of a persistent bean.
 */
public class UOID implements Serializable {
  private final String value;

  /**
   * Creates the identifier.
   *
   * @param value identifier value
   */
  public UOID(String value) {
    this.value = value;
  }

  /**
   * Returns the identifier value.
   *
   * @return identifier value
   */
  public String toString() {
    return value;
  }
}
