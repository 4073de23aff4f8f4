/*
 * Reads big-endian values from an encoded formula byte array and measures encoded tokens, so a
 * reader can step from one token to the next. typeByteSize gives the fixed size for a type code,
 * and several types are larger when mode is not 0. tokenByteSize adds the variable part: a
 * length-prefixed text for 109 and 110, or a nested array for 16, 121 and 122, which measureArray
 * sizes by measuring each element in turn.
 */
package app.calc.function;

import emo.doors.DoorsWorkbook;

final class ByteCodec {
   static double readDouble(byte[] data, int offset) {
      long bits = readLong(data, offset);
      return Double.longBitsToDouble(bits);
   }

   /**
    * Casting to short makes codes from 32768 upward negative.
    */
   static short readTypeCode(byte[] data, int offset) {
      return (short)readShort(data, offset);
   }

   /**
    * Unsigned 16-bit big-endian value: the char cast drops the sign extension of the high byte.
    * Example: the bytes 0xFF, 0x01 give 65281.
    */
   static int readShort(byte[] data, int offset) {
      return ((char)(data[offset] << 8) | data[offset + 1] & 255);
   }

   static long readLong(byte[] data, int offset) {
      // The low word is masked to 32 bits so that its sign does not spill into the high word.
      long hi = (long)(data[offset] << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255) << 32;
      long lo = (data[offset + 4] << 24 | (data[offset + 5] & 255) << 16 | (data[offset + 6] & 255) << 8 | data[offset + 7] & 255) & 0xffffffffL;
      return hi | lo;
   }

   static int readUnsignedByte(byte[] data, int offset) {
      return data[offset] & 255;
   }

   static String readString(DoorsWorkbook wb, byte[] data, int offset) {
      int len = readShort(data, offset);
      return FormulaEvaluator.readString(wb, data, offset + 2, len);
   }

   /**
    * Types from 200 upward take 3 bytes when they are function tokens and 2 otherwise.
    */
   static int typeByteSize(short type, int mode) {
      int size = 1;
      if (type < 200) {
         switch (type) {
            case 0:
            case 1:
            case 2:
               size = 10;
               break;
            case 3:
               size = mode == 0 ? 6 : 8;
               break;
            case 4:
               size = mode == 0 ? 9 : 13;
               break;
            default:
               switch (type) {
                  case 107:
                  case 109:
                  case 219:
                  case 220:
                     size = 4;
                     break;
                  case 110:
                  case 121:
                  case 122:
                     size = 5;
                     break;
                  case 15:
                     size = 8;
                     break;
                  case 16:
                     size = 5;
                     break;
                  case 17:
                  case 21:
                     size = mode == 0 ? 10 : 12;
                     break;
                  case 18:
                  case 22:
                     size = mode == 0 ? 13 : 17;
                     break;
                  case 19:
                     size = mode == 0 ? 6 : 8;
                     break;
                  case 20:
                     size = mode == 0 ? 9 : 13;
                     break;
                  default:
                     size = 2;
               }
         }
      } else if (CriteriaMatcher.isFunctionToken(type)) {
         size = 3;
      } else {
         size = 2;
      }

      return size;
   }

   static int tokenByteSize(byte[] data, int offset, int mode) {
      short type = readTypeCode(data, offset);
      int size = typeByteSize(type, mode);
      switch (type) {
         case 16:
            size += measureArray(data, offset + 2, mode);
            break;
         case 109:
         case 110:
            size += readShort(data, offset + 2);
            break;
         case 121:
         case 122:
            size += measureArray(data, offset + 2, mode);
      }

      return size;
   }

   /**
    * The header holds the column count minus one in two bytes and the row count minus one in one
    * byte. The method returns the bytes of all elements after that 3-byte header. Example: stored
    * values 1 and 0 mean two elements.
    */
   private static int measureArray(byte[] data, int offset, int mode) {
      int ncols = readShort(data, offset) + 1;
      int nrows = readUnsignedByte(data, offset + 2) + 1;
      int totalBytes = 3;
      int count = nrows * ncols;
      int cursor = offset + totalBytes;

      for(int i = 0; i < count; ++i) {
         cursor += tokenByteSize(data, cursor, mode);
      }

      return cursor - (offset + totalBytes);
   }
}
