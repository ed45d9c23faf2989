/*
 * Keeps one format string, '%' included, and applies it to a single value through String.format on
 * each sprintf call.
 */
package org.brilelin.util;

/**
 * C-style (printf) format of a single value, handed on to java.lang.String.format.
 */
public class PrintfFormat {
  private final String format;

  /**
   * Creates the format.
   *
   * @param format format string including the leading '%', such as "%05d"
   */
  public PrintfFormat(String format) {
    this.format = format;
  }

  /**
   * Formats the value.
   *
   * @param value value to format
   * @return formatted value as a string
   */
  public String sprintf(Object value) {
    // For "%05d" and 7 this gives "00007"; a conversion that does not fit the value's type throws
    // IllegalFormatException.
    return String.format(format, value);
  }
}
