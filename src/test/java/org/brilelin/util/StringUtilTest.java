/*
 * JUnit examples that pin down StringUtil's static helpers: format specs without the leading '%',
 * one-pass replace, 1-based wordwrap against 0-based getLine, and the template rules of addPrefix.
 */
package org.brilelin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class StringUtilTest {

  @Test
  public void formatsNumbersAndObjects() {
    assertEquals("00007", StringUtil.format(7, "05d"));
    // The width counts the minus sign: "-" plus ten digits makes eleven characters.
    assertEquals("-0000000042", StringUtil.format(-42L, "011d"));
    assertEquals("3.14", StringUtil.format(3.14159, ".2f"));
    assertEquals("  ab", StringUtil.format("ab", "4s"));
  }

  @Test
  public void isNum() {
    assertTrue(StringUtil.isNum("0123"));
    assertTrue(StringUtil.isNum(""));
    assertFalse(StringUtil.isNum("12a"));
  }

  @Test
  public void trimRight() {
    assertEquals("  ab c", StringUtil.trimRight("  ab c \t\n"));
    assertNull(StringUtil.trimRight(null));
  }

  /**
   * The timeout turns an endless replace loop into a test failure rather than a hung build.
   */
  @Test(timeout = 5000)
  public void replace() {
    assertEquals("a-b-c", StringUtil.replace("a, b, c", ", ", "-"));
    // the inserted text is not searched again
    assertEquals("it''s", StringUtil.replace("it's", "'", "''"));
    // Replace makes one pass: the match at index 1 becomes "b", giving "ab". Rescanning would have
    // gone on to "b".
    assertEquals("ab", StringUtil.replace("aab", "ab", "b"));
    assertEquals("abc", StringUtil.replace("abc", "", "-"));
  }

  @Test
  public void wordwrap() {
    String text = "ab cd ef";
    // Line numbers start at 1. "ab cd" is 5 characters, over the limit of 4, so each word gets its
    // own line; a line past the end is empty.
    assertEquals("ab", StringUtil.wordwrap(text, 4, 1));
    assertEquals("cd", StringUtil.wordwrap(text, 4, 2));
    assertEquals("ef", StringUtil.wordwrap(text, 4, 3));
    assertEquals("", StringUtil.wordwrap(text, 4, 4));
    // a line exactly len long fits
    assertEquals("ab cd", StringUtil.wordwrap(text, 5, 1));
    assertEquals("ef", StringUtil.wordwrap(text, 5, 2));
    // A newline ends the line even when the width would allow more.
    assertEquals("one", StringUtil.wordwrap("one\ntwo", 20, 1));
  }

  @Test
  public void digitsOnly() {
    assertEquals("1234", StringUtil.digitsOnly("(12) 3-4"));
  }

  @Test
  public void nospace() {
    assertEquals("abc", StringUtil.nospace(" a\tb\nc "));
  }

  @Test
  public void getLine() {
    String text = "one\ntwo\nthree";
    // getLine counts from 0, and an index past the last line yields "".
    assertEquals("one", StringUtil.getLine(text, 0));
    assertEquals("two", StringUtil.getLine(text, 1));
    assertEquals("three", StringUtil.getLine(text, 2));
    assertEquals("", StringUtil.getLine(text, 3));
  }

  @Test
  public void addPrefixFillsDatePlaceholder() {
    String year = new SimpleDateFormat("yyyy").format(new Date());
    // Braces hold a SimpleDateFormat pattern filled from today's date, so the expected year is
    // computed here.
    assertEquals(year + "-12", StringUtil.addPrefix("{yyyy}-|", "12"));
    // an unclosed brace is kept as text
    assertEquals("AB{yy12", StringUtil.addPrefix("AB{yy", "12"));
  }

  @Test
  public void addPrefixRightFilled() {
    // '$' fills from the right: the value overwrites the tail of "AB000", and a longer value keeps
    // only its last five characters.
    assertEquals("AB012", StringUtil.addPrefix("AB000$", "12"));
    assertEquals("23456", StringUtil.addPrefix("AB000$", "123456"));
  }

  @Test
  public void addPrefixParts() {
    // A value already starting with the first part "AB" gets the remaining part inserted after it,
    // not the whole prefix again.
    assertEquals("ABCD12", StringUtil.addPrefix("AB|CD", "AB12"));
    assertEquals("AB12", StringUtil.addPrefix("AB", "AB12"));
  }

  @Test
  public void increment() {
    // The trailing digit run is incremented at its own width, 099 to 100; without trailing digits
    // the string is unchanged.
    assertEquals("abc100", StringUtil.increment("abc099"));
    assertEquals("x002", StringUtil.increment("x001"));
    assertEquals("abc", StringUtil.increment("abc"));
  }

  @Test
  public void objectEquals() {
    assertTrue(StringUtil.objectEquals(null, null));
    assertFalse(StringUtil.objectEquals(null, "a"));
    assertTrue(StringUtil.objectEquals("a", "a"));
  }

  @Test
  public void left() {
    assertEquals("ab", StringUtil.left("abcdef", 2));
  }

  @Test
  public void right() {
    assertEquals("ef", StringUtil.right("abcdef", 2));
    assertEquals("abc", StringUtil.right("abc", 5));
  }

  @Test
  public void isEmpty() {
    assertTrue(StringUtil.isEmpty(null));
    assertTrue(StringUtil.isEmpty(""));
    assertFalse(StringUtil.isEmpty(" "));
  }

  @Test
  public void toCapitalizedCase() {
    // Only the first letter is raised; every other letter is lowered, including the first letters
    // of later words.
    assertEquals("Hello world", StringUtil.toCapitalizedCase("hELLO wORLD"));
  }
}
