/*
 * Opens a TrueType font file read-only and, at construction, parses the table directory found at a
 * given offset. It records every table tag, plus the offset and length of cmap, gasp, head, kern,
 * name and OS/2. getTable then builds head and OS/2 tables lazily from those offsets and caches
 * them, while other tags give null. Multi-byte values are read high byte first, and close releases
 * the file and the maps.
 */
package emo.commonkit.font;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 字体文件读取类
 */

public class TtfFileReader extends RandomAccessFile {

	/**
	 * Holds parsed tables by tag; filled only by getTable.
	 */
	private HashMap<String, TtfTable> tables = new HashMap<String, TtfTable>();
	
	private ArrayList<String> tableTags = new ArrayList<String>();
	
	private HashMap<String, Integer> tableOffsets = new HashMap<String, Integer>();
	private HashMap<String, Integer> tableLengths = new HashMap<String, Integer>();
	
	/**
	 * 字体文件读取类构造函数
	 * @param filename - 文件名
	 * @param pos - 文件位置
	 * @throws 抛出文件不存在异常
	 */

	public TtfFileReader(String filename,int pos) throws IOException {
		this(filename, "r",pos);
	}
	/**
	 * 字体文件读取类构造函数 
	 * @param filename - 文件名
	 * @param model - 读写模式 r 只读
	 * @param pos - 文件位置
	 * @throws 抛出文件不存在异常
	 */
	public TtfFileReader(String filename, String model,int pos) throws IOException {
		super(filename, model);
		// Skipping the fields around the table count leaves the file at the first directory entry,
		// which both entry readers depend on.
		seek(pos);
		skipBytes(TtfTable.SFNT_PREFIX_SIZE);
		tableCount = readUnsignedShort();
		skipBytes(TtfTable.HEADER_FIELD_SIZE * 3);
		// Offset 0 reads the whole directory with one read call; any other offset reads it entry
		// by entry from the stream.
		if (pos == 0) {
			readTableEntriesBulk();
		} else {
			readTableEntriesStream();
		}
	}

	private int tableCount;

	private void readTableEntriesStream() throws IOException {
		for (int i = 0; i < tableCount; i++) {
			String tag = new String(readBytes(TtfTable.TAG_SIZE));
			tableTags.add(tag);
			// Skips TAG_SIZE bytes between the tag and the offset field; unwanted entries then
			// skip their 8 bytes of offset and length.
			skipBytes(TtfTable.TAG_SIZE);
			if (isWantedTable(tag)) {
				tableOffsets.put(tag, (int) readUnsignedInt());
				tableLengths.put(tag, (int) readUnsignedInt());
			} else {
				skipBytes(8);
			}
		}
	}
	
	private void readTableEntriesBulk() throws IOException {
		// 每个表目录项16字节：标签、校验和、偏移、长度
		byte[] data = new byte[tableCount * 16];
		read(data);
		int pos = 0;
		for (int i = 0; i < tableCount; i++) {
			String tag = new String(data, pos, 4);
			tableTags.add(tag);
			// Entry i starts at 16*i, with the tag in bytes 0-3, bytes 4-7 skipped here, the
			// offset in bytes 8-11 and the length in bytes 12-15. For example, the third entry's
			// offset begins at byte 40.
			pos += 8;
			if (isWantedTable(tag)) {
				tableOffsets.put(tag, TtfTable.bytesToInt(
						data[pos++], data[pos++], data[pos++], data[pos++]));
				tableLengths.put(tag, TtfTable.bytesToInt(
						data[pos++], data[pos++], data[pos++], data[pos++]));
			} else {
				pos += 8;
			}
		}
	}
	
	private boolean isWantedTable(String tag) {
		return (tag.equals("cmap")
				|| tag.equals("gasp")
				|| tag.equals("head")
				|| tag.equals("kern")
				|| tag.equals("name")
				|| tag.equals("OS/2"));
	}
	
	/**
	 * 获取指定标签的表
	 * @param tag
	 * @return TtfTable
	 * @throws 抛出IO异常
	 */
	public TtfTable getTable(String tag) throws IOException {
		if (tables.containsKey(tag)) {
			return tables.get(tag);
		}
		// A tag absent from the directory gives null and is not cached.
		if (!tableTags.contains(tag)) {
			return null;
		}
		TtfTable table = null;
		if (tag.equals("head")) {
			table = new TtfHeadTable(this, tableOffsets.get(tag),
					tableLengths.get(tag));
		} else if (tag.equals("OS/2")) {
			table = new TtfOs2Table(this, tableOffsets.get(tag),
					tableLengths.get(tag));
		} else {
			return null; 
		}
		if (table != null) {
			tables.put(tag, table);
		}
		return table;

	}

	/**
	 * 关闭文件 
	 * @throws 抛出IO异常
	 */
	@Override
	public void close() throws IOException {
		super.close();
		if (tables != null) {
			tables.clear();
			tables = null;
		}
		if (tableOffsets != null) {
			tableOffsets.clear();
			tableOffsets = null;
		}
		if (tableLengths != null) {
			tableLengths.clear();
			tableLengths = null;
		}
	}
	
	/**
	 * 读取一个字节
	 * @return int 读取的字节，文件结束时为-1
	 * @throws 抛出IO异常
	 */
	public int readByteValue() throws IOException {
		return read();
	}
	/**
	 * 读取指定个数的字节
	 * @param 字节个数
	 * @return 返回字节
	 * @throws 抛出IO异常
	 */
	public byte[] readBytes(int count) throws IOException {
		byte[] bytes = new byte[count];
		read(bytes);
		return bytes;
	}
	/**
	 * 读取四字节整数
	 * @return long
	 * @throws 抛出IO异常
	 */
	public long readUnsignedInt() throws IOException {
		// Combines four bytes high byte first; for example, bytes 00 00 01 0C give 268.
		return readByteValue() << 24 | readByteValue() << 16
				| readByteValue() << 8 | readByteValue();
	}
}
