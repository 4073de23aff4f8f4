package emo.fc.f.writer;

import app.editor.ShapeObject;
import app.convert.DocBuilder;
import app.convert.RandomAccessStream;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.fc.table.BookmarkSupport;
import emo.fc.CellState;
import emo.frame.shape.FcShapeLayout;
import emo.wp.model.WPDocument;
import emo.wp.pastelink.PasteLinkHandler;
import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

public class BookmarkSync implements DocBuilder {

	protected ParagraphReader linker;

	private RandomAccessStream stream;
	private RandomAccessStream dataStream;
	protected Fib config;
	protected CellState layoutB2;
	protected CellStates cellStates;
	protected DoorsSheet textUndoManager;

	private RunReader currentRun;
	private RunReader lastObject;
	private FieldParser currentLine;

	protected boolean[] cellDirty;

	/** Cell object index for each record read */
	protected int[] cellStartIndex;

	protected LinkedList<ShapeObject> pendingLinks;

	private int cursorI = 0;

	// Bookmark data
	public boolean hasBookmarks;
	public Hashtable<String, Integer> nameIndex;
	public int bookmarkCount;
	public boolean[] bookmarkFlags;
	public String[] bookmarkNames;
	public int[] bookmarkLevels;

	public boolean[] bookmarkDone;
	public boolean[] bookmarkActive;
	public long[] bookmarkStarts;
	public long[] bookmarkEnds;

	public Vector<String> cellTexts;
	public Vector<Long> longs;
	public Vector<HyperLink> hyperLinks;
	protected Vector<Long> blockRefs;
	private HandlerLists[] cellLayouts = null;
	private boolean[] handlerTypesSet = new boolean[6];
	private Hashtable<Integer, Vector<FieldParser>> parsersByRow;

	public IntList bufferC;
	public IntList bufferD;

	public Hashtable<Integer, Long> cellStartPositions;
	public Hashtable<Integer, Long> cellEndPositions;
	protected Hashtable<Integer, Integer> indexMap;

	protected int rowCount;
	protected int itemCount;
	
	private int lineCount = 0;

	protected int blockDepth;
	protected boolean flagC;
	protected long[] blockStarts;
	protected boolean[] blockStartValid;
	protected long[] blockEnds;
	protected boolean[] blockEndValid;
	protected IntList blockIndex;
	
	private int auxRowCount = 251;
	private int auxRowLimit = 251;
	protected int defaultStyleA = 251;
	private int defaultStyleB = 251;

	private long cursorFlags = 5764607523034234880L;

	protected int lastTop;
	int cellSeen;
	public int cellCounter;

	protected boolean hasFlagA;
	protected boolean hasColumnNames;
	protected boolean hasCellMeta;
	protected boolean optionEnabled;
	private byte[] rawData;
	private short recordKind;
	private Vector<int[]> rangeEntries;
	private long basePosition;
	public WPDocument document;
	public Vector<Long> bookmarkPositions;

	private int blockPos2;

	/**
	 * Updates row and cell limit flags based on document size.
	 */
	private void updateRowLimits() {
		// Each column adds 4294967296 on top of the fixed base, so three columns add 12884901888.
		// This assumes colCount is not negative.
		int colCount = textUndoManager.getColumnCount(23);
		cursorFlags = 5764607523034234880L + (colCount * 4294967296L);

		// The style defaults start at 251 and are only ever raised to the sheet's max row, never
		// lowered.
		if (textUndoManager.getMaxRow() > 251) {
			defaultStyleA = defaultStyleB = textUndoManager.getMaxRow();
		}
	}

	/**
	 * Applies pasted link range information from the read cell text.
	 */
	private void applyPastedLinks() {
		try {
			// Link data is held in parallel vectors. Without all four of them nothing is applied.
			if (cellTexts == null || longs == null || bookmarkPositions == null || bufferC == null) {
				return;
			}
			int cellTextCount = cellTexts.size();
			int longsCount = longs.size();
			int positionCount = bookmarkPositions.size();
			int bufCCount = bufferC.size();

			// Entries are paired by index, so a size mismatch among the four vectors skips every
			// link rather than pairing the wrong ones.
			if (cellTextCount == longsCount && longsCount == positionCount && positionCount == bufCCount) {
				int handlerIdx = 1;
				PasteLinkHandler handler = (PasteLinkHandler) document.getHandler(handlerIdx);

				boolean endValid = false;
				long linkStart = -1L;
				long linkEnd = -1L;

				for (int i = 0; i < cellTextCount; i++) {
					String cellText = cellTexts.elementAt(i);

					// Names are matched ignoring case, and the first bookmark that is both active
					// and flagged wins.
					if (hasBookmarks) {
						for (int j = 0; j < bookmarkCount; j++) {
							if (bookmarkActive[j] && bookmarkFlags[j]
									&& bookmarkNames[j].equalsIgnoreCase(cellText)) {
								linkStart = bookmarkStarts[j];
								linkEnd = bookmarkEnds[j];
								endValid = true;
								break;
							}
						}
					}

					if (endValid) {
						long target = longs.elementAt(i).longValue();
						long bmPos = bookmarkPositions.elementAt(i).longValue();
						int anchor = bufferC.get(i);
						int editorPos = bufferD.get(i);

						// A range is added only if both link positions are non-negative, bmPos
						// lies after target, and the bookmark end is not before its start.
						if (bmPos > target && target > -1L && linkEnd >= linkStart && linkStart > -1L) {
							int idx = -1;
							// This lookup is case-sensitive, unlike the match above. If the name
							// is absent, the index passed on is -1.
							if (nameIndex != null && nameIndex.get(cellText) != null) {
								idx = nameIndex.get(cellText).intValue();
							}
							handler.addLinkRange(idx, linkStart, linkEnd, editorPos, anchor, target, bmPos);
						}
						// The flag is reset so a later cell with no matching bookmark cannot reuse
						// this bookmark's range.
						endValid = false;
					}
				}
			}
		} catch (Exception e) {
			// Any failure is logged, and link ranges already added stay in place.
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * Decrements the stored positions that lie after each removed position,
	 * within the position range of the given level.
	 * @param insertedPositions Removed positions
	 * @param level Level of the entity
	 */
	private void shiftIndices(Vector<Long> insertedPositions, int level) {
		// Each level uses one half-open range [levelStart, levelEnd). Only range-checked positions
		// inside it are shifted.
		long levelStart = 5764607523034234880L;
		long levelEnd = 4611686018427387904L;

		try {
			if (level == 0) {
				levelStart = 0L;
				levelEnd = 1152921504606846976L;
			} else if (level == 1) {
				levelStart = 3458764513820540928L;
			} else if (level == 2) {
				// For level 2, the first removed position decides which of the two adjacent ranges
				// applies to all of them.
				if (insertedPositions.size() > 0 && ((Long) insertedPositions.elementAt(0)).longValue() >= 2305843009213693952L) {
					levelStart = 2305843009213693952L;
					levelEnd = 3458764513820540928L;
				} else {
					levelStart = 1152921504606846976L;
					levelEnd = 2305843009213693952L;
				}
			} else if (level == 4) {
				levelStart = 4611686018427387904L;
				levelEnd = 5764607523034234880L;
			} else if (level == 3) {
				levelEnd = 6917529027641081856L;
			} else if (level == 5) {
				levelEnd = 6917529027641081856L;
			} else if (level == 6) {
				levelEnd = 6917529027641081856L;
			} else {
				return;
			}

			// Each stored position drops by one for every removed position below it. All
			// comparisons use the removed positions as given, without adjusting them.
			int size = insertedPositions.size();

			// The structures in this block are shifted without the level range check.
			if (level == 0) {
				if (hasColumnNames) {
					for (int idx = 0; idx < size; idx++) {
						long pos = insertedPositions.elementAt(idx).longValue();
						for (int ci = 0; ci < blockDepth; ci++) {
							if (cellStates.columnPositions[ci] > pos) {
								cellStates.columnPositions[ci] = cellStates.columnPositions[ci] - 1L;
							}
						}
					}
				}

				if (hasCellMeta) {
					for (int idx = 0; idx < size; idx++) {
						long pos = insertedPositions.elementAt(idx).longValue();
						for (int ci = 0; ci < rowCount; ci++) {
							if (cellStates.metaPositions[ci] > pos) {
								cellStates.metaPositions[ci] = cellStates.metaPositions[ci] - 1L;
							}
						}
					}
				}

				if (flagC) {
					for (int idx = 0; idx < size; idx++) {
						long pos = insertedPositions.elementAt(idx).longValue();
						int count = blockStarts.length;
						for (int ci = 0; ci < count; ci++) {
							long val = blockStarts[ci];
							if (blockStartValid[ci] && val > pos) {
								blockStarts[ci] = val - 1L;
							}
							val = blockEnds[ci];
							if (blockEndValid[ci] && val > pos) {
								blockEnds[ci] = val - 1L;
							}
						}

						if (blockRefs != null) {
							count = blockRefs.size();
							for (int ci = 0; ci < count; ci++) {
								long val = ((Long) blockRefs.elementAt(ci)).longValue();
								// A reference whose blockIndex entry is 0 is replaced in place, so
								// indices stay aligned with blockIndex. Its blockIndex entry is
								// then rewritten so that later removed positions skip it.
								if (blockIndex.elementAt(ci) == 0 && val > pos) {
									blockRefs.insertElementAt(val - 1L, ci);
									blockRefs.remove(ci + 1);
									blockIndex.insert(1, ci);
									blockIndex.removeAt(ci + 1);
								}
							}
						}
					}
				}

				if (cellStates.hasStartMarks) {
					for (int idx = 0; idx < size; idx++) {
						long pos = insertedPositions.elementAt(idx).longValue();
						int count = cellStates.startMarks.length;
						for (int ci = 0; ci < count; ci++) {
							long val = cellStates.startMarks[ci];
							// A start mark adjusts its stored position at most once, because
							// clearing its pending flag stops any further shift.
							if (cellStates.startMarkPending[ci] && val > pos && cellStartPositions != null) {
								Long ref = (Long) cellStartPositions.get(cellStates.startMarkIds[ci]);
								if (ref != null) {
									ref = Long.valueOf(ref.longValue() - 1L);
									cellStartPositions.put(cellStates.startMarkIds[ci], ref);
									cellStates.startMarkPending[ci] = false;
								}
							}
						}
					}
				}
			}

			if (level == 2 && cellStates.hasEndMarks) {
				for (int idx = 0; idx < size; idx++) {
					long pos = insertedPositions.elementAt(idx).longValue();
					int count = cellStates.endMarks.length;
					for (int ci = 0; ci < count; ci++) {
						long val = cellStates.endMarks[ci];
						if (cellStates.endMarkPending[ci] && val > pos && cellEndPositions != null) {
							Long ref = (Long) cellEndPositions.get(cellStates.endMarkIds[ci]);
							if (ref != null) {
								ref = Long.valueOf(ref.longValue() - 1L);
								cellEndPositions.put(cellStates.endMarkIds[ci], ref);
								cellStates.endMarkPending[ci] = false;
							}
						}
					}
				}
			}

			// bookmarkPositions is read by the same index as longs, so it must be at least as
			// long.
			if (longs != null) {
				for (int idx = 0; idx < size; idx++) {
					long pos = insertedPositions.elementAt(idx).longValue();
					int count = longs.size();
					for (int ci = 0; ci < count; ci++) {
						long val = longs.elementAt(ci).longValue();
						long val2 = bookmarkPositions.elementAt(ci).longValue();
						if (val > pos && val >= levelStart && val < levelEnd) {
							longs.set(ci, Long.valueOf(val - 1L));
						}
						if (val2 > pos && val2 >= levelStart && val2 < levelEnd) {
							bookmarkPositions.set(ci, Long.valueOf(val2 - 1L));
						}
					}
				}
			}

			if (hasBookmarks) {
				for (int idx = 0; idx < size; idx++) {
					long pos = insertedPositions.elementAt(idx).longValue();
					for (int ci = 0; ci < bookmarkCount; ci++) {
						if (bookmarkLevels[ci] == level) {
							if (bookmarkActive[ci] && bookmarkStarts[ci] > pos && bookmarkStarts[ci] >= levelStart && bookmarkStarts[ci] < levelEnd) {
								bookmarkStarts[ci]--;
							}
							if (bookmarkFlags[ci] && bookmarkEnds[ci] > pos && bookmarkEnds[ci] >= levelStart && bookmarkEnds[ci] < levelEnd) {
								bookmarkEnds[ci]--;
							}
						}
					}
				}
			}

			if (hasFlagA) {
				for (int idx = 0; idx < size; idx++) {
					long pos = insertedPositions.elementAt(idx).longValue();
					for (int ci = 0; ci < cellStates.rangeCount; ci++) {
						if (cellStates.rangeStartValid[ci] && cellStates.rangeStarts[ci] > pos && cellStates.rangeStarts[ci] >= levelStart && cellStates.rangeStarts[ci] < levelEnd) {
							cellStates.rangeStarts[ci]--;
						}
						if (cellStates.rangeEndValid[ci] && cellStates.rangeEnds[ci] > pos && cellStates.rangeEnds[ci] >= levelStart && cellStates.rangeEnds[ci] < levelEnd) {
							cellStates.rangeEnds[ci]--;
						}
					}
				}
			}

			if (layoutB2.count > 0) {
				for (int idx = 0; idx < size; idx++) {
					long pos = insertedPositions.elementAt(idx).longValue();
					for (int ci = 0; ci < layoutB2.count; ci++) {
						long val = ((Long) layoutB2.positions.elementAt(ci)).longValue();
						if (val > pos && val >= levelStart && val < levelEnd) {
							layoutB2.positions.set(ci, Long.valueOf(val - 1L));
						}
					}
				}
			}
		} catch (Exception e) {
			// An exception stops the remaining shifts, and the shifts already made are kept.
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * Reads cell objects and their levels from the data stream.
	 * @param sttbfStartPositions ids of the cell objects read before, by index
	 * @throws IOException
	 */
	private void readCellObjects(IntList sttbfStartPositions) throws IOException {
		if (config.cellObjectsLength <= 0) {
			return;
		}
		// Each record in the first pass takes exactly 16 bytes: id, 4 skipped, a value, a level
		// count byte, and 3 padding bytes.
		dataStream.skip(config.cellObjectsOffset);

		int objCount = dataStream.readInt();
		// each cell object record takes at least 16 bytes of the table
		if (objCount < 0 || objCount > config.cellObjectsLength / 16) {
			throw new IOException("Invalid cell object count: " + objCount);
		}
		cellStartIndex = new int[objCount];
		linker.cellObjectCount = objCount;

		int[] countArr = new int[objCount];
		int[] jArr = new int[objCount];
		IntList oraArr = new IntList();

		for (int i = 0; i < objCount; i++) {
			jArr[i] = dataStream.readInt();
			// This first maps to the style index with the same id. Objects actually stored are
			// remapped below to their new slot.
			cellStartIndex[i] = sttbfStartPositions.indexOf(jArr[i]);
			dataStream.seekRelative(4);
			int val = dataStream.readInt();
			if (val != 0) {
				oraArr.add(val);
			}
			int count = dataStream.readByte();
			countArr[i] = count;
			dataStream.seekRelative(3);
		}

		// New objects are stored after the styles, so style slots keep their indices.
		int destIdx = sttbfStartPositions.size();

		try {
			for (int i = 0; i < objCount; i++) {
				dataStream.seekRelative(4);
				int count = countArr[i];
				// Records with no levels or more than nine levels are not stored, and destIdx does
				// not advance for them.
				if (count < 1 || count > 9) {
					continue;
				}

				BulletCellObject bCobj = null;
				int sourceIdx = cellStartIndex[i];
				int j;
				ListLevel lineObj;
				if (sourceIdx != -1) {
					bCobj = (BulletCellObject) textUndoManager.getCellObjectForFC(52, sourceIdx);
					if (bCobj != null) {
						// A clone is stored so that changes here leave the style's own entry as it
						// was.
						bCobj = (BulletCellObject) bCobj.clone();
						bCobj.setSourceIndex(sourceIdx);
					} else {
						// If no style is stored at that index, the object is built as a new one
						// with default levels.
						sourceIdx = -1;
					}
				}
				if (bCobj == null) {
					bCobj = new BulletCellObject();
					bCobj.setId(jArr[i]);
					if (count == 1) {
						bCobj.setSingleLevel(true);
						bCobj.setKind((byte) 4);
					}
				}
				textUndoManager.setCellObjectForFC(52, destIdx, bCobj);
				cellStartIndex[i] = destIdx;

				for (j = 0; j < count; j++) {
					int levelValue = dataStream.readInt();
					int levelFlags = dataStream.readInt();
					lineObj = null;
					// low four bits: level index; 0x10: value present; 0x20: level stored in the stream
					byte levelIndex = (byte)(levelFlags & 15);
					boolean hasCat = (levelFlags & 16) != 0;
					boolean hasReq = (levelFlags & 32) != 0;
					if (hasReq) {
						lineObj = readCell(count, true, levelIndex);
					} else if (sourceIdx != -1) {
						lineObj = (ListLevel) textUndoManager.getCellObjectForFC(levelIndex + 53, sourceIdx);
						if (lineObj != null) {
							lineObj = (ListLevel) lineObj.clone();
						}
					} else {
						lineObj = BookmarkSupport.createDefaultLevel();
					}
					// A stream start value overrides a copied level only. Any style-based object
					// carrying a value is marked modified.
					if (hasCat) {
						if (!hasReq && lineObj != null) {
							lineObj.setStartValue(levelValue);
						}
						if (sourceIdx != -1 && !bCobj.isModified()) {
							bCobj.setModified(true);
						}
					}
					// Level slots begin at 53, so level index 0 goes to 53 and index 15 to 68.
					textUndoManager.setCellObjectForFC(levelIndex + 53, destIdx, lineObj);
				}
				destIdx++;
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
		// Sized by the slots in use, which is the style count plus the objects stored, even when
		// reading stopped on an exception.
		cellDirty = new boolean[destIdx];
	}

	/**
	 * Adds the current line parser to the list of the given level in the given row.
	 * @param row Row index
	 * @param level List level
	 */
	private void registerHandler(int row, int level) {
		// Rows outside the layout array are ignored, and the current parser is not stored.
		if (cellLayouts == null || row < 0 || row >= cellLayouts.length) {
			return;
		}
		if (cellLayouts[row] == null) {
			cellLayouts[row] = new HandlerLists();
		}

		Vector<FieldParser> lines = null;
		if (level == 0) {
			if (cellLayouts[row].defaultLines == null) {
				cellLayouts[row].defaultLines = new Vector<FieldParser>();
			}
			lines = cellLayouts[row].defaultLines;
			lines.addElement(currentLine);
		} else if (level == 1) {
			if (cellLayouts[row].firstLevelLines == null) {
				cellLayouts[row].firstLevelLines = new Vector<FieldParser>();
			}
			lines = cellLayouts[row].firstLevelLines;
			lines.addElement(currentLine);
		} else if (level == 2) {
			if (cellLayouts[row].secondLevelLines == null) {
				cellLayouts[row].secondLevelLines = new Vector<FieldParser>();
			}
			lines = cellLayouts[row].secondLevelLines;
			lines.addElement(currentLine);
		} else if (level == 3) {
			if (cellLayouts[row].thirdLevelLines == null) {
				cellLayouts[row].thirdLevelLines = new Vector<FieldParser>();
			}
			lines = cellLayouts[row].thirdLevelLines;
			lines.addElement(currentLine);
		} else if (level == 4) {
			if (cellLayouts[row].fourthLevelLines == null) {
				cellLayouts[row].fourthLevelLines = new Vector<FieldParser>();
			}
			lines = cellLayouts[row].fourthLevelLines;
			lines.addElement(currentLine);
		} else if (level == 5) {
			if (cellLayouts[row].fifthLevelLines == null) {
				cellLayouts[row].fifthLevelLines = new Vector<FieldParser>();
			}
			lines = cellLayouts[row].fifthLevelLines;
			lines.addElement(currentLine);
		}
		// For row 0, level 0 marks slot 5, and levels 1 to 5 mark slots 0 to 4.
		if (row == 0) {
			if (level == 0) {
				handlerTypesSet[5] = true;
			} else {
				handlerTypesSet[level - 1] = true;
			}
		}
	}

	/**
	 * Reads the cell styles and their levels from the data stream.
	 * @return ids of the cell objects read, by index
	 * @throws IOException
	 */
	private IntList readCellStyles() throws IOException {
		if (config.cellStylesLength <= 0) {
			return new IntList(0);
		}
		dataStream.skip(config.cellStylesOffset);
		// A count of 0 gives an empty list. A negative count aborts the read.
		short count = dataStream.readShort();
		if (count < 0) {
			throw new IOException("Invalid cell style count: " + count);
		}

		short[][] resArr = new short[count][9];
		boolean singleLevel = false;

		// The ids list is ordered by style index, and readCellObjects looks up a source style by
		// its position in it.
		IntList ids = new IntList(count);

		int[] cellCountArr = new int[count];
		for (int i = 0; i < count; i++) {
			BulletCellObject bCobj = new BulletCellObject();
			int id = dataStream.readInt();
			ids.add(id);
			bCobj.setId(id);
			int templateId = dataStream.readInt();
			bCobj.setTemplateId(templateId);
			for (int j = 0; j < 9; j++) {
				resArr[i][j] = dataStream.readShort();
			}

			byte flags = dataStream.readByte();

			// Bit 0 means a single level, which forces kind 4. Bit 1 is the option flag, and the
			// remaining bits give the kind.
			singleLevel = (flags & 1) == 1 ? true : false;
			bCobj.setSingleLevel(singleLevel);
			cellCountArr[i] = singleLevel ? 1 : 9;
			boolean option = (flags & 2) == 2 ? true : false;
			bCobj.setOption(option);
			byte kind = (byte) (flags >> 2);
			if (singleLevel) {
				kind = 4;
			}
			bCobj.setKind(kind);
			dataStream.seekRelative(1);
			textUndoManager.setCellObjectForFC(52, i, bCobj);
		}
		for (int i = 0; i < count; i++) {
			int cellCount = cellCountArr[i];
			int j = 0;
			try {
				while (j < cellCount) {
					byte levelIndex = (byte) j;
					ListLevel lineObj = readCell(cellCount, false, levelIndex);
					// A stored style index of 4095 keeps the level's own style index.
					if (resArr[i][j] != 4095) {
						lineObj.setStyleIndex(resArr[i][j]);
					}
					textUndoManager.setCellObjectForFC(j + 53, i, lineObj);
					j++;
				}
			} catch (Exception e) {
				FcShapeLayout.logException(e);
				for (int k = 0; k < cellCount; k++) {
					ListLevel lineObj = new ListLevel();
					textUndoManager.setCellObjectForFC(k + 53, i, lineObj);
				}
			}
		}
		return ids;
	}

}
