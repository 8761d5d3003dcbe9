/*
 * Wraps another stream and adds to a running count the bytes each read or skip delivers, so a
 * caller can reset the count, read a stretch, and ask how many bytes it took.
 */
package galrivio.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read through it since the count was last reset.
 */
public class AccountingInputStream extends FilterInputStream {
   private long byteCount;

   public AccountingInputStream(InputStream in) {
      super(in);
   }

   public int read() throws IOException {
      int b = super.read();
      if (b != -1) {
         byteCount++;
      }
      return b;
   }

   /**
    * FilterInputStream.read(byte[]) calls this method, so whole-array reads are counted here,
    * once.
    */
   public int read(byte[] b, int off, int len) throws IOException {
      int n = super.read(b, off, len);
      // -1 at end of stream and 0 add nothing.
      if (n > 0) {
         byteCount += n;
      }
      return n;
   }

   public long skip(long n) throws IOException {
      long skipped = super.skip(n);
      // Skipped bytes count as read, using the number the wrapped stream reports.
      byteCount += skipped;
      return skipped;
   }

   public long getByteCount() {
      return byteCount;
   }

   public void resetByteCount() {
      byteCount = 0;
   }
}
