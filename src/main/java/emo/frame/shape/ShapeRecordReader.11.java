package emo.frame.shape;

import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import emo.commonobj.IntList;
import java.io.IOException;
import java.util.ArrayList;

public class ShapeRecordReader {

	private RandomAccessStream reader2;
	private DocDataHelper context;
	private IntList commonObject;
	private ShapeObject currentShape;

	private boolean autoFit;

	/**
	 * Create a type list from the shape format.
	 *
	 * @param reader
	 *            Input stream.
	 * @param rowList
	 *            Receives the index of the last type entry at each 0x4000 mark.
	 * @param common
	 *            Receives one value for every entry added to the type list.
	 * @return
	 *            Type list, or null when the data starts with 0x4001.
	 * @throws IOException
	 */
	public ArrayList<Byte> buildTypeList(RandomAccessStream reader,
			IntList rowList, IntList common) throws IOException {

		Byte plain = (byte) 0;
		autoFit = false;
		ArrayList<Byte> types = new ArrayList<>();
		int len = reader.readUnsignedShort();
		reader.skipBytes(4);
		Byte close = (byte) 2;
		Byte open = (byte) 1;

		boolean firstFBegin = len > 0 && (0xFFFF & reader.readShort()) == 0x4001;
		if (len > 0) {
			reader.seek(reader.getPosition() - 2);
		}

		boolean head = false;
		boolean ctrlBlock = false;

		if (len > 2) {
			int c3 = 0xFFFF & reader.readShort();
			int c4 = 0xFFFF & reader.readShort();
			if (c3 == 0xac00 && c4 == 0x4000) {
				len--;
				head = true;
				reader.seek(reader.getPosition() - 2);
			} else
				reader.seek(reader.getPosition() - 4);
		}

		boolean tReport = false;

		while (len > 0) {
			int c = 0xFFFF & reader.readShort();
			len--;

			// skip everything up to the next 0x4000 mark
			if (ctrlBlock) {
				if (c != 0x4000)
					continue;
				ctrlBlock = false;
			}
			if (c == 0xac00 && head)
				continue;

			byte item = 3;
			switch (c) {
			case 0x0001: {
				reader.seek(reader.getPosition() - 4);
				if ((0xFFFF & reader.readShort()) == 0x4000) {
					types.add(plain);
					common.add(0);
				}
				reader.skipBytes(2);
				types.add(Byte.valueOf((0xFFFF & reader.readShort()) == 0x2001 ? (byte) 1 : (byte) 0));
				common.add(0);
				reader.seek(reader.getPosition() - 2);
				break;
			}
			case 0x2001: {
				reader.seek(reader.getPosition() - 4);
				int prev = 0xFFFF & reader.readShort();
				if (prev == 0x4000) {
					types.add(open);
					common.add(0);
				} else if (prev == 0xaa00) {
					reader.seek(reader.getPosition() - 4);
					if ((0xFFFF & reader.readShort()) == 0x4000) {
						types.add(open);
						common.add(0);
					}
					reader.skipBytes(2);
				}
				reader.skipBytes(2);
				int next = 0xFFFF & reader.readShort();
				if (next != 0x2001 && next != 0x8000 && next != 0x6001) {
					if (next == 0x0001) {
						types.add(close);
						common.add(0);
					}
				} else {
					if (next == 0x8000 || next == 0x6001)
						item = 2;
					types.add(Byte.valueOf(item));
					common.add(0);
				}
				reader.seek(reader.getPosition() - 2);
				break;
			}
			case 0x4000: {
				int size = types.size();
				if (size != 0) {
					size--;
					rowList.add(size);
				}
				break;
			}
			case 0x6001:
				autoFit = true;
				break;
			case 0x8000:
				break;
			case 0xa300:
			case 0xac00:
			case 0xad00:
			case 0xae00:
			case 0xaf00:
			case 0xb000:
			case 0xb100:
			case 0xb200:
			case 0xb300: {
				int length = FormulaValue.getLength(c);
				int mark = reader.getPosition();
				reader.seek(reader.getPosition() - 4);
				if (reader.readShort() == 0x4000 && rowList.size() > 0) {
					reader.seek(reader.getPosition() - 4);
					if (reader.readShort() == 0x6001) {
						reader.seek(reader.getPosition() - 4);
					}
				} else {
					reader.seek(reader.getPosition() - 2);
				}
				// bit 2: the preceding code opens a block, bit 1: this one does
				byte flags;
				if ((reader.readShort() & 0xf000) == 0x2000) {
					flags = (byte) 2;
				} else {
					flags = 0;
				}
				reader.seek(mark);
				short code = reader.readShort();
				int kind = code & 0xf000;
				if (kind == 0x2000) {
					flags |= 1;
				}
				types.add(Byte.valueOf(flags));
				common.add(length);
				int num = code & 0xfff;
				if (num > 1) {
					int i;
					if (kind == 0) {
						int next = reader.readUnsignedShort();
						if (next == 0xac00 || next == 0xb000) {
							num--;
						}
						reader.seek(reader.getPosition() - 2);
						item = flags;
						i = 0;
					} else if (kind == 0x2000) {
						// remove open
						types.remove(types.size() - 1);
						common.remove(common.size() - 1);
						if (types.size() == 0) {
							types.add(open);
							common.add(length);
							i = 1;
						} else {
							i = 0;
						}
					} else {
						item = flags;
						i = 0;
					}
					for (; i < num; i++) {
						types.add(Byte.valueOf(item));
						common.add(length);
					}
				} else if (code == 0x6001) {
					autoFit = true;
				} else if (code == 0x4000) {
					int size = types.size();
					if (size != 0) {
						size--;
						rowList.add(size);
					}
				} else if (code == 0x2001) {
					if (reader.readShort() == 0x4000) {
						types.add(close);
					}
					reader.seek(reader.getPosition() - 2);
				}
				len--;
				tReport = true;
				continue;
			}
			default:
				if (tReport)
					break;
				if ((c & 0xf000) == 0x2000) {
					types.add(open);
					common.add(0);
					int num = (c & 0x0fff) - 1;
					for (int i = 0; i < num; i++) {
						types.add(Byte.valueOf((byte) 3));
						common.add(0);
					}
					types.add(close);
					common.add(0);
					break;
				}
				if (c != 0xa504 && c != 0xa304) {
					if (c == 0xaa00)
						break;
					if (c == 0xab00) {
						ctrlBlock = true;
						continue;
					}
					if (c == 0xa901)
						break;
					// any other value is a count of plain entries
					for (int i = 0; i < c; i++) {
						types.add(plain);
						common.add(0);
					}
					break;
				}
				for (int i = 0; i < 4; i++) {
					types.add(Byte.valueOf((byte) -1));
					common.add(0);
				}
				break;
			}
		} // end while

		if (types.size() == 1) {
			if (types.get(0).byteValue() == 1) {
				types.add(close);
				common.add(common.get(0));
			} else {
				types.add(plain);
				common.add(0);
			}
		}

		return firstFBegin ? null : types;
	}
}
