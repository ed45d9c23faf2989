package org.brilelin.example;

import java.io.Serializable;

/**
 * The application's selector home for customers, bound in naming as a deployment would.
 */
public class CustomerSelectorEJB implements Serializable {
}
