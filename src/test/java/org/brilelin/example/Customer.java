/*
 * Example proxy bean: ObjectAccessor.createProxy builds instances through the static
 * brilelinCreate factory, and property Name maps to getName and setName.
 */
package org.brilelin.example;

/**
 * The application's customer proxy: a bean with a name.
 */
public class Customer {
  private String name;

  /**
   * @return a new customer
   */
  public static Customer brilelinCreate() {
    return new Customer();
  }

  /**
   * @return customer name
   */
  public String getName() {
    return name;
  }

  /**
   * @param name customer name
   */
  public void setName(String name) {
    this.name = name;
  }
}
