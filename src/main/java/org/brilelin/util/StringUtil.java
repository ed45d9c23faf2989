package org.brilelin.util;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Utility class for string manipulation. All methods are static and the class cannot be instantiated.
 */
public final class StringUtil {
  // methods

  /**
   * Generic format method. A number format string matching is used from other programming languages (like c) for
   * compatibility.
   *
   * @param value  value to format
   * @param format format to apply (following java.lang.String.format logic)
   *
   * @return formatted number as a string
   */
  public static String format(Object value, String format) {
    // The '%' is added here, so callers pass the format without it, such as "05d".
    PrintfFormat pf = new PrintfFormat('%' + format);
    return pf.sprintf(value);
  }

  /**
   * {@link org.brilelin.util.StringUtil#format(java.lang.Object, String) Formats} an integer value. A number format
   * string matching is used from other programming languages (like c) for compatibility.
   *
   * @param value  value to format
   * @param format format to apply (following java.lang.String.format logic)
   *
   * @return formatted number as a string
   *
   * @see org.brilelin.util.StringUtil#format(java.lang.Object, String)
   */
  public static String format(int value, String format) {
    return format(new Integer(value), format);
  }

  /**
   * {@link org.brilelin.util.StringUtil#format(int, String) Formats} a long value. A number format string matching is
   * used from other programming languages (like c) for compatibility.
   *
   * @param value  value to format
   * @param format format to apply (following java.lang.String.format logic)
   *
   * @return formatted number as a string
   *
   * @see org.brilelin.util.StringUtil#format(java.lang.Object, String)
   */
  public static String format(long value, String format) {
    return format(new Long(value), format);
  }

  /**
   * {@link org.brilelin.util.StringUtil#format(int, String) Formats} a double value. A number format string matching is
   * used from other programming languages (like c) for compatibility.
   *
   * @param value  value to format
   * @param format format to apply (following java.lang.String.format logic)
   *
   * @return formatted number as a string
   *
   * @see org.brilelin.util.StringUtil#format(java.lang.Object, String)
   */
  public static String format(double value, String format) {
    return format(new Double(value), format);
  }

  /**
   * Checks if the string contains only digits (&quot;0&quot;..&quot;9&quot;). Returns <code>true</code> even for empty
   * strings.
   *
   * @param s string to check
   *
   * @return <code>true</code> if the string is a purely numerical string
   */
  public static boolean isNum(String s) {
    // A null string throws NullPointerException; Character.isDigit also accepts non-ASCII Unicode
    // digits.
    int slen = s.length();
    for (int i = 0; i < slen; i++) {
      if (!Character.isDigit(s.charAt(i)))
        return false;
    }
    return true;
  }

  /**
   * Trims whitespaces from the right side of the string. Consequently, all white space characters at the front of the
   * string will be kept untouched.
   *
   * @param s string to trim
   *
   * @return resulting string
   */
  public static String trimRight(String s) {
    if (s == null) {
      return null;
    }
    int last = s.length();
    // Every char up to ' ' (controls included) counts as trailing space; Unicode spaces above it,
    // such as no-break space, are kept. All-blank input gives "".
    while (last > 0 && s.charAt(last - 1) <= ' ') {
      last--;
    }
    return s.substring(0, last);
  }

  /**
   * Replaces every occurance of a substring in the base string by another string.
   *
   * @param base base string to process
   * @param what what to replace
   * @param with replacement
   *
   * @return resulting string
   */
  public static String replace(String base, String what, String with) {
    StringBuilder sb = new StringBuilder(base);
    int pos = 0;
    // Each search goes on after the text just inserted, so a replacement is not searched again:
    // "aab" with "ab" replaced by "b" gives "ab". An empty what replaces nothing.
    while (what.length() > 0 && (pos = sb.indexOf(what, pos)) > -1) {
      sb.replace(pos, pos + what.length(), with);
      pos += with.length();
    }
    return sb.toString();
  }

  /**
   * Performs a word wrap on the text string. The wrapping is performed at word boundaries only, conscidering a word
   * all text not containing any character defined as whitespace by java.lang.Character.isWhitespace method. If only one
   * word exists beyond the width definition, the word is not broken and placed on a line alone.
   *
   * @param base base text
   * @param len  line width (does not include line break character(s))
   * @param line line to output (1 = first line)
   *
   * @return line number ln
   */
  public static String wordwrap(String base, int len, int line) {
    char[] data = base.toCharArray();
    int start = 0;
    int currLine = 1;
    int currLength = 0;
    int lastWhite = -1;
    // With len 4, "ab cd ef" gives "ab" for line 1, "cd" for line 2 and "ef" for line 3. A break
    // fires once the count passes len, at the last whitespace seen, and that whitespace is left
    // out of the output.
    for (int i = 0; i < data.length; i++) {
      char ch = data[i];
      if (ch == '\n') {
        // explicit new line
        lastWhite = i;
        // Set to len so the increment below pushes the count past len and forces a break at this
        // newline whatever the width.
        currLength = len;
      } else if (Character.isWhitespace(ch)) {
        // white space
        lastWhite = i;
      }
      currLength++;
      // No break happens until a whitespace has been seen on the current line, so a word longer
      // than len is never split and ends up on a line of its own.
      if (currLength > len && lastWhite >= 0) {
        // try to return the line if it was inside a limit
        if (currLine >= line) {
          return new String(data, start, lastWhite - start);
        }
        // if space at lastWhith, return another portion of text
        currLine++;
        start = lastWhite + 1;
        lastWhite = -1;
        // Characters already scanned after the break point count toward the new line.
        currLength = i + 1 - start;
      }
    }
    // The text after the last break is the final line, returned even if it exceeds len. A line
    // number past the end gives "", and any number below 1 gives the first line.
    if (currLine >= line) {
      return new String(data, start, data.length - start);
    }
    return "";
  }

  /**
   * Returns only digits from the string.
   *
   * @param str source string
   *
   * @return string with digits only (empty string at worst, never <code>null</code>)
   */
  public static String digitsOnly(String str) {
    if (str == null) {
      return "";
    }
    char[] chars = str.toCharArray();
    StringBuilder sb = new StringBuilder();
    for (char ch : chars) {
      // Character.isDigit keeps non-ASCII Unicode digits as well.
      if (Character.isDigit(ch)) {
        sb.append(ch);
      }
    }
    return sb.toString();
  }

  /**
   * Removes all whitespace from the string (as defined by java.lang.Character.isWhitespace method).
   *
   * @param str source string
   *
   * @return string with all whitespace removed (empty string at worst, never <code>null</code>)
   */
  public static String nospace(String str) {
    if (str == null) {
      return "";
    }
    char[] chars = str.toCharArray();
    StringBuilder sb = new StringBuilder();
    for (char ch : chars) {
      if (!Character.isWhitespace(ch)) {
        sb.append(ch);
      }
    }
    return sb.toString();
  }

  /**
   * Returns the line at the given position of the string (0 = first line). All line break characters will be
   * discarded.
   *
   * @param str source string
   * @param pos line position (0 - for the first one)
   *
   * @return line number ln or empty string
   */
  public static String getLine(String str, int pos) {
    StringSplitter sp = new StringSplitter(str, '\n');
    // A negative pos is treated as 0; a pos past the last line gives "".
    while (pos > 0 && sp.hasNext()) {
      sp.next();
      pos--;
    }
    if (pos <= 0 && sp.hasNext()) {
      return sp.next();
    }
    return "";
  }

  /**
   * Adds a prefix to the source string. Prefix is used to fit some automated value to the field of required length.
   *
   * @param format format specification (contains placeholders for automated values)
   * @param str    string to add the prefix
   *
   * @return concatenated string
   */
  public static String addPrefix(String format, String str) {
    // An empty format leaves str unchanged; a null format throws NullPointerException.
    if (format.equals("")) return str;

    StringBuilder sb = new StringBuilder();

    // get all current date-time placeholders
    int start = format.indexOf('{');
    while (start >= 0) {
      int end = format.indexOf('}', start + 1);
      if (end >= 0) {
        // data between "{...}"
        DateFormat df = new SimpleDateFormat(format.substring(start + 1, end));
        Calendar cal = new GregorianCalendar();
        // Monday as first day and at least 4 days in the first week give ISO-8601 week numbering
        // for week-based patterns such as "w".
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setMinimalDaysInFirstWeek(4);
        df.setCalendar(cal);
        sb.append(format.substring(0, start));
        // we have a possible date string now
        String s = df.format(new Date(System.currentTimeMillis()));
        // A formatted date longer than the placeholder's inner text keeps only its last
        // characters, so the placeholder width caps the output: a 7-character result for "{MMMM}"
        // (width 4) keeps its last 4.
        if (s.length() > end - start - 1) {
          // insert end portion only
          s = s.substring(s.length() - end + start + 1);
        }
        sb.append(s);
      } else {
        // an unclosed brace and the rest of the format are kept as text
        sb.append(format);
        end = format.length() - 1;
      }
      format = format.substring(end + 1);
      start = format.indexOf('{');
    }
    sb.append(format);

    // check how to apply prefix (\r.$ or \r)
    if (sb.charAt(sb.length() - 1) == '$') {
      // last digits only needs to be inserted
      while ((start = sb.indexOf("|")) >= 0) {
        // now we have some junk to remove
        sb.deleteCharAt(start);
      }
      // The '$' itself is not counted, so the result is exactly this long. Format "AB000$" with
      // str "12" gives "AB0" + "12" = "AB012"; str "123456" gives "23456", dropping the prefix
      // entirely.
      int length = sb.length() - 1;
      if (str.length() >= length) {
        // original string too big - return tail
        return str.substring(str.length() - length);
      }
      // fill in the blank yard ahead
      sb.setLength(length - str.length());
      sb.append(str);
    } else {
      // default behaviour - just append all preceding data
      format = sb.toString();
      sb.setLength(0);
      // Each '|'-separated part is emitted, and it is cut from str when str already begins with
      // it, so a prefix already present is not doubled. Format "AB|CD" with str "AB12" gives
      // "ABCD12"; format "AB" with str "AB12" gives "AB12".
      do {
        start = format.indexOf('|');
        if (start >= 0) {
          String s = format.substring(0, start);
          sb.append(s);
          if (str.startsWith(s)) {
            // start equals the part's length here, so exactly the matched part is cut from str.
            str = str.substring(start);
          }
          format = format.substring(start + 1);
        } else {
          if (!str.startsWith(format)) {
            sb.append(format);
          }
          sb.append(str);
        }
      } while (start >= 0);
    }

    return sb.toString();
  }

  /**
   * Increments the last numeric portion of the string. For example &quot;123&quot; will become &quot;124&quot; and
   * &quot;001&quot; will become &quot;002&quot;.
   *
   * @param base base string
   *
   * @return incremented string
   */
  public static String increment(String base) {
    if (base == null || base.length() == 0) {
      return base;
    }
    // extract last value
    int numberStart = base.length();
    while (numberStart > 0 && Character.isDigit(base.charAt(numberStart - 1))) {
      numberStart--;
    }
    if (numberStart == base.length()) {
      // no numeric suffix
      return base;
    }
    // A suffix beyond the long range makes parseLong throw NumberFormatException.
    long value = Long.parseLong(base.substring(numberStart), 10);
    // The width stays the suffix's digit count, keeping leading zeros: "abc099" becomes "abc100"
    // and "x001" becomes "x002".
    value++;
    // recompose new string
    return base.substring(0, numberStart) + format(value, "0" + (base.length() - numberStart) + "d");
  }

  /**
   * Compares two objects for equality (supports <code>null</code> check)
   *
   * @param obj1 first object
   * @param obj2 second object
   *
   * @return <code>true</code> if equal
   */
  public static boolean objectEquals(Object obj1, Object obj2) {
    // Two nulls are equal, a null against a non-null is not, and otherwise the first object's
    // equals decides.
    return (obj1 == null && obj2 == null) || (obj1 != null && obj1.equals(obj2));
  }

  /**
   * Returns <code>length</code> symbols from the left side of the string.
   *
   * @param base   base string
   * @param length substring length
   *
   * @return substring of length <code>length</code>
   */
  public static String left(final String base, int length) {
    // A negative length is treated as 0 and gives ""; a null base throws NullPointerException.
    if (length < 0) {
      length = 0;
    }
    if (base.length() <= length) {
      return base;
    }
    return base.substring(0, length);
  }

  /**
   * Returns <code>length</code> symbols from the right side of the string.
   *
   * @param base   base string
   * @param length substring length
   *
   * @return substring of length <code>length</code>
   */
  public static String right(final String base, int length) {
    // A negative length gives ""; right("abcdef", 2) gives "ef".
    if (length < 0) {
      length = 0;
    }
    int tot = base.length();
    if (tot <= length) {
      return base;
    }
    return base.substring(tot - length);
  }

  /**
   * Checks if the {@link java.lang.String} is empty (<code>null</code> or length 0). Note that the method does not
   * do all the &quot;trim&quot; magic so a string containing only white space characters will be marked as non-empty.
   *
   * @param str string to check
   *
   * @return <code>true</code> if empty.
   */
  public static boolean isEmpty(final String str) {
    return null == str || str.length() == 0;
  }

  /**
   * Returns a copy of the string where the first letter is converted to uppercase (untouched if already upper) and
   * subsequent letters are lowercase (untouched if already lower).
   *
   * @param inStr string to convert to upper case
   *
   * @return a copy of the string where the first letter is converted to uppercase
   */
  public static String toCapitalizedCase(String inStr) {
    if (null == inStr) return inStr;
    if (inStr.length() == 0) return inStr;
    char[] chars = inStr.toCharArray();
    // Only the first character of the whole string is raised and every later one is lowered, so
    // "hELLO wORLD" becomes "Hello world".
    if (!Character.isUpperCase(chars[0]))
      chars[0] = Character.toUpperCase(chars[0]);
    for (int i = 1; i < inStr.length(); i++) {
      if (!Character.isLowerCase(chars[i]))
        chars[i] = Character.toLowerCase(chars[i]);
    }
    return String.valueOf(chars);
  }

  /**
   * This class is not intended to be instantiated.
   */
  private StringUtil() {
  }

}
