/*
 * Byte stream that sorts each written byte by a 256-entry escape table. Escaped bytes go one at a
 * time to writeEscaped, while runs of other bytes are gathered in a CharBuffer and passed to
 * writeBuffer in one call. Subclasses supply the write hooks. pipe feeds an InputStream through
 * write in 16 KiB chunks until end of input or until stopped is set.
 */
package emo.fc.rtf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class EscapingOutputStream extends OutputStream {
  protected boolean stopped;
  protected CharBuffer buffer;
  protected boolean[] escapeTable;

  /**
   * plainTable escapes no byte and escapedTable escapes every byte; the constructor starts with
   * plainTable.
   */
  static final boolean[] plainTable = new boolean[256];
  static final boolean[] escapedTable = new boolean[256];

  public EscapingOutputStream() {
    this.buffer = new CharBuffer();
    this.escapeTable = plainTable;
  }

  // Reset to running state
  protected void resume() {
    this.stopped = false;
  }

  private void flushBuffer() {
    buffer.clear();
  }

  public void pipe(InputStream stdin) throws IOException {
    resume();

    byte buf[] = new byte[0x4000];
    for (;;) {
      if (stopped) {
        break;
      }
      int size = stdin.read(buf);
      if (size < 0) {
        break;
      }
      write(buf, 0, size);
    }
  }

  abstract void writeBuffer(CharBuffer buffer) throws IOException;
  protected abstract void writeChar(char ch) throws IOException;

  protected abstract void writeEscaped(int ch) throws IOException;

  @Override
  public void write(int b) throws IOException {
    // A negative value such as -1 becomes 255 before it indexes the table; an unescaped zero is
    // not written at all.
    if (b < 0) {
      b += 256;
    }

    if (escapeTable[b]) {
      writeEscaped(b);

    } else if (b > 0) {
      writeChar((char)b);
    }
  }

  @Override
  public void write(byte[] buf, int off, int len) throws IOException {

    // The buffer is cleared here rather than after the final writeBuffer, so its contents stay
    // readable until the next call.
    flushBuffer();
    buffer.ensureCapacity( Math.min(1025, len) );

    while (len > 0) {
      if (stopped) {
        break;
      }

      short b = buf[off];
      if (b < 0) {
        b += 256;
      }

      if (escapeTable[b]) {
        // The pending run is written before the escaped byte so the output keeps input order.
        if (buffer.size() > 0) {
          writeBuffer(buffer);
          flushBuffer();
        }
        writeEscaped(b);

      } else {
        buffer.appendChar((char)b);
      }

      --len;
      ++off;
    }

    if (buffer.size() > 0) {
      writeBuffer(buffer);
    }
  }

  static {
    int i;
    for (i=0; i<256; i++) {
      plainTable[i] = false;
      escapedTable[i] = true;
    }
  }


}
