/*
 * Buffers reads and writes over a RandomAccessFile for metafile parsing. startPos is the file
 * offset of buf[0], pointer the position within buf and maxPos the count of valid bytes, so the
 * logical position is startPos + pointer. Reads refill the buffer from the current position
 * through flushBufferR. Written bytes stay in buf until flushBufferW stores them, which writes
 * only when the mode begins with "rw". Multi-byte values are little-endian, except in
 * readOrderUShort, which is big-endian.
 */
package emo.commonkit.image.plugin.wmf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MetaFileInputStream {

	public long startPos;
	public File file;
	public RandomAccessFile stream;
	protected byte buf[];
	private int pointer;
	private int maxPos;
	private int bufSize;
	/**
	 * File length on disk, refreshed at open, after each write flush and on setLength; getLength
	 * combines it with unflushed buffer data.
	 */
	public long ranLength;
	private boolean canWrite;
	private long fileLength;
	
	/**
	 * Hold the last string decoded by readString; close releases them.
	 */
	private byte[] tempByte;
	private char[] tempChar;

	public MetaFileInputStream(String path, String mode)
			throws FileNotFoundException, IOException {
		this(new File(path), mode, 4096);
	}

	public MetaFileInputStream(File file, String mode)
			throws FileNotFoundException, IOException {
		this(file, mode, 4096);
	}

	public MetaFileInputStream(String path, String mode, int size)
			throws FileNotFoundException, IOException {
		this(new File(path), mode, size);
	}

	public MetaFileInputStream(File file, String mode, int size)
			throws FileNotFoundException, IOException {
		init(file, mode, size);
	}

	private void flushBufferR() throws IOException {
		// Starting the new buffer at the current logical position keeps unread bytes, so reading
		// resumes exactly where pointer was.
		startPos += pointer;
		stream.seek(startPos);
		maxPos = stream.read(buf, 0, bufSize);
		// At end of file read returns -1; a maxPos of 0 marks the buffer as empty.
		if (maxPos < 0) {
			maxPos = 0;
		}
		pointer = 0;
	}

	private void init(File file, String mode, int bufsize) throws IOException {
		this.file = file;
		this.stream = new RandomAccessFile(file, mode);
		this.buf = new byte[bufsize];
		this.bufSize = bufsize;
		stream.seek(0);
		// flushBufferW writes only for modes that start with "rw".
		canWrite = mode.startsWith("rw");
		ranLength = stream.length();
	}

	public void close() {
		try {
			if (stream != null) {
				// The finally block closes the file even when flushing pending writes throws.
				try {
					if (canWrite) {
						flushBufferW();
					}
				} finally {
					stream.close();
					stream = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		startPos = 0;
		maxPos = 0;
		tempByte = null;
		tempChar = null;

	}

	/**
	 * Unlike close, this also deletes the backing file and drops the buffer.
	 */
	public void dispose() {

		try {
			if (stream != null) {
				stream.close();

			} else {
				tempByte = null;
				tempChar = null;
			}
		} catch (Exception e) {
		}

		buf = null;
		stream = null;
		if (file != null)
			file.delete();
		file = null;
		startPos = 0;
		maxPos = 0;

	}
	
	  public final void fillZero(int len )throws IOException{

		   // Zeros that fit strictly before the buffer end are written directly; otherwise each
		   // byte checks for a full buffer and flushes it first.
		   if(this.pointer+len >= this.bufSize){
			   for(int i=0;i < len;i++) {
				   if(this.pointer >= this.bufSize)
					   flushBufferW();
				   buf[this.pointer++] = (byte) 0;
				    // maxPos tracks the furthest byte written, so flushBufferW stores all of it.
				    if(this.pointer >this.maxPos)
				    	maxPos = this.pointer;
			   }
		   }else{
			 for(int i=0;i < len;i++) {
				 this.buf[this.pointer++] = (byte) 0;
			 }
			 if(this.pointer >this.maxPos)
				 maxPos = this.pointer;
		   }
	   }
	   
	   public void flushBufferW() throws IOException {
		   stream.seek(startPos);
		   if(maxPos>0&&canWrite)
			   stream.write(buf,0,maxPos);
		   maxPos = 0;
		   // The next buffer begins where the write ended, at startPos + maxPos when bytes were
		   // written.
		   startPos = stream.getFilePointer();
		   pointer = 0;
		   ranLength = stream.length();
	   }

	public int getFilePointer() {
		return (int) (startPos + pointer);
	}

	public int getFileStreamLength() throws IOException {
		return fileLength == 0 ? getLength() : (int) fileLength;
	}

	public int getLength() throws IOException {

		// Unflushed bytes can reach past the on-disk length, so the larger of the two is taken as
		// the length.
		long ln = startPos + maxPos;

		if (this.ranLength > ln)
			ln = this.ranLength;
		return (int) ln;
	}

	public void modifyByte(int position, byte s) throws IOException {

		// Three cases: a position past the buffered data is an error, one inside the buffer is
		// patched in place, and one before it goes straight to the file. The direct write moves
		// the file pointer, but both flush methods seek to startPos before use.
		if (position >= this.startPos + this.maxPos)
			throw new IOException();
		else if (position >= startPos)
			this.buf[position - (int) startPos] = s;
		else {
			stream.seek(position);
			stream.write(s);
		}
	}

	public void modifyIntValue(int position, int s) throws IOException {
		// Little-endian as two shorts: 0x12345678 at p stores 78 56 34 12 at p..p+3.
		modifyShortValue(position, s);
		modifyShortValue(position + 2, s >>> 16);
	}

	public void modifyShortValue(int position, int s) throws IOException {
		modifyByte(position, (byte) (s));
		modifyByte(position + 1, (byte) (s >>> 8));
	}

	public final int readArray(byte[] array, int offset, int lenght)
			throws IOException {

		if (pointer >= maxPos)
			flushBufferR();

		// Fast path: the whole request is already buffered.
		if (pointer + lenght <= maxPos) {
			System.arraycopy(buf, pointer, array, offset, lenght);
			pointer += lenght;
			return lenght;
		} else {

			int read = 0;
			// Copies what is left, then refills chunk by chunk; the count returned is less than
			// requested when the file ends first.
			int alen = maxPos - pointer;
			int len = lenght - alen;
			System.arraycopy(buf, pointer, array, offset, alen);
			read += alen;
			pointer += alen;
			offset += alen;
			while (true) {
				// pointer equals maxPos here, so each refill starts right after the bytes just
				// copied.
				flushBufferR();
				if (len <= 0 || maxPos <= 0)
					break;
				else if (len >= maxPos) {
					System.arraycopy(buf, pointer, array, offset, maxPos);
					read += maxPos;
					offset += maxPos;
					len = lenght - read;
					pointer += maxPos;
				} else {
					System.arraycopy(buf, pointer, array, offset, len);
					read += len;
					pointer += len;
					break;
				}
			}
			return read;
		}
	}

	public final byte readByte() throws IOException {
		if (pointer >= maxPos)
			flushBufferR();
		return buf[pointer++];
	}

	public final char readChar() throws IOException {
		return (char) readUShort();
	}

	public final double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	public final int readInt() throws IOException {

		// The refill starts at pointer, so the four bytes then sit at buf[0..3].
		if (pointer + 4 > maxPos)
			flushBufferR();

		int s1 = buf[pointer] & 0xFF;
		int s2 = buf[pointer + 1] & 0xFF;
		int s3 = buf[pointer + 2] & 0xFF;
		int s4 = buf[pointer + 3] & 0xFF;
		pointer += 4;
		// Bytes 01 02 03 04 give 0x04030201.
		return (s1 + (s2 << 8) + (s3 << 16) + (s4 << 24));

	}

	public final long readLong() throws IOException {
		// Java evaluates the left operand first, so the low word is read before the high word.
		return (readInt() & 0xFFFFFFFFL) + ((readInt() & 0xFFFFFFFFL) << 32);
	}

	public short readOrderShort() throws IOException {
		return (short) readOrderUShort();
	}

	public int readOrderUShort() throws IOException {

		if (pointer + 2 > maxPos)
			flushBufferR();
		// Big-endian, unlike readUShort: bytes 01 02 give 0x0102 = 258.
		int highByte = (buf[pointer] & 0xFF) << 8;
		int lowByte = buf[pointer + 1] & 0xFF;
		pointer += 2;
		return highByte + lowByte;
	}

	public final short readShort() throws IOException {
		return (short) readUShort();
	}

	/**
	 * Type 1 reads lenght UTF-16 little-endian chars (2*lenght bytes); any other type reads lenght
	 * bytes as ISO-8859-1. Returns null for a non-positive length.
	 */
	public final String readString(int lenght, int type) throws IOException {
		if (lenght <= 0)
			return null;
		int i = 0;
		if (type == 1) {
			tempChar = new char[lenght];
			if (pointer + lenght * 2 > maxPos) {

				this.flushBufferR();

				// The string is still longer than one buffer after the refill, so each char goes
				// through readChar, which refills as needed.
				if (lenght * 2 > maxPos) {
					for (i = 0; i < lenght; i++) {
						tempChar[i] = readChar();
					}
				} else {

					for (i = 0; i < lenght; i++) {
						tempChar[i] = (char) ((buf[pointer] & 0xFF) + ((buf[pointer + 1] & 0xFF) << 8));
						pointer += 2;
					}
				}
			} else {
				for (i = 0; i < lenght; i++) {

					tempChar[i] = (char) ((buf[pointer] & 0xFF) + ((buf[pointer + 1] & 0xFF) << 8));
					pointer += 2;
				}
			}
			return String.valueOf(tempChar);
		} else {
			tempByte = new byte[lenght];

			for (i = 0; i < lenght; i++) {
				tempByte[i] = readByte();
				// Zero bytes become 44, so the string holds no NUL characters.
				if (tempByte[i] == 0)
					tempByte[i] = 44;
			}

			String value = new String(tempByte, "8859_1");

			return value;
		}

	}

	public int readUByte() throws IOException {
		return readByte() & 0xFF;
	}

	public long readUInt() throws IOException {
		return readInt() & 0xFFFFFFFFL;
	}

	public final int readUShort() throws IOException {
		if (pointer + 2 > maxPos)
			flushBufferR();

		int s1 = buf[pointer] & 0xFF;
		int s2 = buf[pointer + 1] & 0xFF;
		pointer += 2;
		return s1 + (s2 << 8);
	}

	public char[] readchar(char[] array, int lenght, int type)
			throws IOException {

		int i = 0;
		// The char path matches readString; the byte path decodes with the platform default
		// charset and keeps zero bytes.
		if (type == 1) {
			char[] result = new char[lenght];
			if (pointer + lenght * 2 > maxPos) {

				this.flushBufferR();

				if (lenght * 2 > maxPos) {
					for (i = 0; i < lenght; i++) {
						result[i] = readChar();
					}
				} else {

					for (i = 0; i < lenght; i++) {
						result[i] = (char) ((buf[pointer] & 0xFF) + ((buf[pointer + 1] & 0xFF) << 8));
						pointer += 2;
					}
				}
			} else {
				for (i = 0; i < lenght; i++) {

					result[i] = (char) ((buf[pointer] & 0xFF) + ((buf[pointer + 1] & 0xFF) << 8));
					pointer += 2;
				}
			}
			return result;
		} else {
			byte[] rarray = new byte[lenght];
			readArray(rarray, 0, lenght);
			String value = new String(rarray);

			return value.toCharArray();
		}

	}

	public final void setLength(long len) throws IOException {
		// If the new length cuts into the buffered data, maxPos shrinks and pointer is clamped to
		// it.
		if (this.maxPos + startPos > len) {
			maxPos = (int) (len - startPos);
			if (pointer > maxPos)
				pointer = maxPos;
		}
		stream.setLength(len);
		this.ranLength = len;
	}
	
	public void seek(int position)throws IOException{
		// Defaults to the write path, so leaving the buffered window stores pending writes.
		seek(position,false);
	}

	public void setNewName(String newName, String modle) throws IOException {

		// The reset buffer state makes the next read refill from offset 0 of the new file.
		this.file = new File(newName);
		if (stream != null)
			stream.close();
		stream = new RandomAccessFile(this.file, modle);
		stream.seek(0);
		canWrite = modle.startsWith("rw");
		startPos = 0;
		pointer = 0;
		maxPos = 0;
		ranLength = stream.length();
	}

	public final void skip(int len) throws IOException {
		// Zero or negative lengths do nothing, so skip never moves backwards.
		if (len <= 0)
			return;
		long newpos = startPos + pointer + len;
		this.seek((int) newpos);
	}

	public void seek(int position, boolean isOrder)throws IOException
	  {
		 // isOrder chooses the flush: true refills as a read would, false stores buffered writes.
		 // Either way maxPos is reset below, so the next read loads from the new position.
		 if(position < this.startPos){

			 if(isOrder)
				this.flushBufferR();
			 else
				this.flushBufferW();
			
		 }else if(position > this.maxPos + this.startPos){

			 if(isOrder)
					this.flushBufferR();
				 else
					this.flushBufferW();
			 
			// seeking past the end of the file pads the gap with zeros
			if(position > this.ranLength
					&&(position > this.startPos + this.pointer) ){
					// Example: with a 100-byte file and a seek to 120, startPos becomes 100 and
					// pointer is 0 after the flush, so 20 zeros fill offsets 100 to 119.
					this.startPos = this.ranLength;
					this.fillZero(position -(int)(this.startPos+this.pointer)  ); 
					this.flushBufferW();
				}
			this.stream.seek(position);	 
		 }else{
			 
			 
			 // Inside the buffered window the seek only moves pointer and the buffer stays valid.
			 this.pointer = position - (int)this.startPos; 
			 return;
		 }
		 
		 // Leaves an empty buffer at the new position; the next read refills from here.
		 this.startPos = position;
		 this.maxPos = 0;
		 this.pointer = 0;
	  }

}
