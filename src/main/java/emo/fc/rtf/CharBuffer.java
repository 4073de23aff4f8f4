/*
 * Growable char array used like a string builder: appends enlarge the backing array when needed,
 * and size() counts the chars in use. clear() and setLength() only move that count and never free
 * storage. The chars in use are always chars[0..len), and getBuffer() hands out the backing array
 * itself, slack included.
 */
package emo.fc.rtf;

public final class CharBuffer {

  private char[] chars;
  private int len;

  public CharBuffer() {
    this(9);
  }

  public CharBuffer(int capacity) {
    chars = new char[capacity];
  }

  public CharBuffer(String setText) {
    // Sizes the array 16 chars beyond the text, so the first few appends need no growth.
    this(setText.length() + 16);
    appendString(setText);
  }

  /**
   * Grows to the larger of n and (old capacity + 1) * 2, copying only the chars in use; for
   * example, capacity 9 and n = 10 gives 20. If the doubling overflows to a negative number,
   * capacity jumps to Integer.MAX_VALUE.
   */
  private void grow(int n) {
    char[] oldChars = chars;
    int size = oldChars.length;
    int newSize = (size+1)*2;
    if (newSize < 0) {
      n = Integer.MAX_VALUE;
    } else {
      n = (n <= newSize) ? newSize : n;
    }
    char[] newChars = new char[n];
    System.arraycopy(oldChars, 0, newChars, 0, len);
    chars = newChars;
  }

  public CharBuffer appendChar(char a) {
    int newcount = len + 1;
    if (newcount > chars.length) {
      // Asks for 30 spare slots on top, so with capacity 9 and len 9 grow receives 40 and picks it
      // over 20.
      newcount += 30;
      grow(newcount);
    }
    chars[len++] = a;
    return this;
  }

  public CharBuffer appendString(String a) {
    // A null argument is appended as the four characters "null".
    if (a == null) {
      a = String.valueOf((Object)a);
    }
    int alen = a.length();
    int newcount = len + alen;
    if (newcount > chars.length) {
      grow(newcount);
    }
    a.getChars(0, alen, chars, len);
    len = newcount;
    return this;
  }

  public CharBuffer appendChars(char[] str, int offset, int count) {
    int newcount = len + count;
    if (newcount > chars.length) {
      grow(newcount);
    }
    System.arraycopy(str, offset, chars, len, count);
    len = newcount;
    return this;
  }

  public char charAt(int n) {
    if ((n < 0) || (n >= len)) {
      // Throws IndexOutOfBoundsException
      throw new StringIndexOutOfBoundsException(n);
    }
    return chars[n];
  }

  /**
   * Removes [start, end) by shifting the tail left, with end clamped to len; len 10 and delete(2,
   * 5) move chars 5 to 9 down to 2 to 6 and leave len 7.
   */
  public CharBuffer delete(int start, int end) {
    if (start < 0) {
      throw new StringIndexOutOfBoundsException(start);
    }
    if (end > len) {
      end = len;
    }
    if (start > end) {
      throw new StringIndexOutOfBoundsException();
    }
    int count = end - start;
    if (count > 0) {
      char[] myval = chars;
      System.arraycopy(myval, start + count, myval, start, len - end);
      len -= count;
    }
    return this;
  }

  /**
   * Drops the array, so any later call that reads chars throws NullPointerException.
   */
  public void release() {
    chars = null;
  }

  /**
   * Unlike grow, allocates exactly n and never shrinks.
   */
  public void ensureCapacity(int n) {
    char[] myval = chars;
    if (n > myval.length) {
      char[] newChars = new char[n];
      System.arraycopy(myval, 0, newChars, 0, len);
      chars = newChars;
    }
  }

  public void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin) {
    if (srcBegin < 0) {
      // Throws IndexOutOfBoundsException
      throw new StringIndexOutOfBoundsException(srcBegin);
    }
    if ((srcEnd < 0) || (srcEnd > len)) {
      // Throws IndexOutOfBoundsException
      throw new StringIndexOutOfBoundsException(srcEnd);
    }
    if (srcBegin > srcEnd) {
      // Throws IndexOutOfBoundsException
      throw new StringIndexOutOfBoundsException("srcBegin > srcEnd");
    }
    System.arraycopy(chars, srcBegin, dst, dstBegin, srcEnd - srcBegin);
  }

  public final int size() {
    return len;
  }

  public final void clear() {
    len = 0;
  }

  public void setCharAt(int n, char a) {
    if ((n < 0) || (n >= len)) {
      // Throws IndexOutOfBoundsException
      throw new StringIndexOutOfBoundsException(n);
    }
    chars[n] = a;
  }

  public void setLength(int newLength) {
    // Growing pads the new positions with zero chars; shrinking only lowers len and leaves the old
    // chars in place.
    if (newLength > chars.length) {
      grow(newLength);
    }
    if (len < newLength) {
      do {
        chars[len] = 0;
        ++len;
      } while (len < newLength);
    } else {
      len = newLength;
    }
  }

  public char[] toCharArray() {
    int size = len;
    if (size == 0) {
      return new char[0];
    }
    char[] copy = new char[size];
    System.arraycopy(chars, 0, copy, 0, size);
    return copy;
  }

  /**
   * Returns the live array rather than a copy; only indices below size() hold content.
   */
  public char[] getBuffer() {
    return chars;
  }

  @Override
  public String toString() {
    return len == 0 ? "" : new String(chars, 0, len);
  }

}
