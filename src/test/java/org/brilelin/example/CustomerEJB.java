/*
 * Serializable home bound at app/CustomerEJB. init stores the identifier that getUoid later
 * returns, which is null until init runs. createBean hands back this type already initialised.
 */
package org.brilelin.example;

import java.io.Serializable;

import org.brilelin.persistence.UOID;

/**
 * The application's entity home for customers, bound in naming as a deployment would.
 */
public class CustomerEJB implements Serializable {
  private UOID uoid;

  /**
   * Keeps the identifier of the customer.
   *
   * @param uoid customer identifier
   */
  public void init(UOID uoid) {
    this.uoid = uoid;
  }

  /**
   * @return customer identifier
   */
  public UOID getUoid() {
    return uoid;
  }
}
