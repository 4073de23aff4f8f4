/*
 * Reads one chart-series block from a binary chart stream and turns it into chart-model attributes
 * and series source ranges. read() first takes four dimension values. It then dispatches
 * sub-records until the block-end record 4148 and fills per-series fields. Afterwards it settles a
 * free series number, builds the series' cell ranges through applyRanges when mode is 0, and
 * writes the collected formats through commitFormats. seriesGroup, the IntLists, bitFlags,
 * maxSeriesIndex and pointCounter are not cleared by reset(), so repeated reset() and read() calls
 * accumulate them for the protected getters.
 */
package emo.fc.chart;

import emo.fc.biff.CellValueCodec;
import app.convert.RandomAccessStream;
import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonobj.IntList;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.SeriesSource;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.commonkit.BitFlags;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;

import java.io.IOException;
import java.util.Vector;

public class ChartSeriesReader {
    /**
     * Series-level style arrays copied in readSeriesInfo: fill values from 4103, line-definition
     * values from 4105 (trendStyles) and line values from 4106 or 4198 (errorBarStyles).
     * commitFormats consumes them, and each is null when its record did not occur.
     */
    private int[] dataPointStyles;
    private int[] errorBarStyles;
    private int[] trendStyles;

    /**
     * Set by reference tokens 60 and 61 in parseRecord and cleared at the start of every readRange
     * call; when set, readRange adds 262144 to the range flag.
     */
    private boolean hasError;
    /**
     * Count of 4103 and 4189 sub-records in the last series-level 4102 record, where 4189 may
     * count twice. commitFormats writes attribute 16397 only when it is nonzero: 1 for exactly 3,
     * otherwise 0.
     */
    private int markerFlag;
    /**
     * Bits 0 to 3 mark dimensions whose 4177 record type was 1, bit 4 marks a range whose flag
     * falls in 0xFF0000, and bit 5 marks a stop token 57. reset() leaves it alone, and
     * getSeriesFlags shifts out bit 0.
     */
    private int bitFlags;

    /**
     * Groups of four ints per series-level flags record in mode 0: series number, link bit, link
     * code (2 or 0) and packed index. read() pads any missing entries with -1.
     */
    private IntList tailFlags;
    /**
     * Triples of rowIndex, seriesNumber and refRow, appended by commitFormats in mode 0;
     * readAxisRecord looks up a series by the first element of each triple.
     */
    private IntList labelList;
    /**
     * Maps series numbers to their SeriesSource; its keys are used in read() to pick a free or
     * non-clashing series number.
     */
    private IntObjectMap seriesGroup;
    /**
     * Receives four dimension values from readDimensions and, in mode 0, the range mask and series
     * number from applyRanges; in other modes read() removes the four values again.
     */
    private IntList indexList;
    /**
     * Four ints per mode-0 series: the series number, then one code each for fill, line and
     * line-definition styles. The code is -2 when the style's key value is nonzero, -1 when the
     * style is present with a zero value or absent after a series-level record, and -3 otherwise.
     */
    private IntList extraList;

    /**
     * Four slots indexed by the dimension byte of record 4177, allocated fresh by readDimensions.
     * When columnIndex is 2, each slot holds two bytes of a little-endian index; otherwise it
     * holds reference-token bytes, and recordTypes keeps the type byte.
     */
    private byte[][] rawRecords;
    private int[] recordTypes;

    /**
     * Taken from record 4170 minus one; it is -1 after reset, which makes readAxisRecord find no
     * series.
     */
    private int seriesIndex;
    private int refRow;
    private int rowIndex;
    private int seriesNumber;
    private int sheetIndex;
    private int columnIndex;
    /**
     * 0 by default, 1 after record 4171 and 2 after record 4187; it selects what read() and
     * commitFormats do.
     */
    private int mode;
    /**
     * The initial value 11 sets bits 0, 1 and 3. readFlags toggles bit 0, and readAxisRecord sets
     * bits 2, 4 and 5 and sets or toggles bit 3. In mode 1 the value is stored under -172.
     */
    private int styleFlags;
    private RandomAccessStream reader;
    private DoorsSheet chartDocument;
    private int chartId;
    private SheetLoader context;
    /**
     * Highest series number seen so far; it bounds the loop in getSources and supplies the next
     * number when read() meets a duplicate.
     */
    private int maxSeriesIndex;
    private FillWriter propertyHandler;
    private SpreadsheetBook workbook;
    /**
     * Receives seriesId at the end of a mode-0 read; both stay -1 until a series-level record
     * carrying 4107 packs seriesNumber << 16 | markerFlag, and reset() does not clear either.
     */
    private int orderId;
    private int seriesId;
    /**
     * Ordinal written under -171 for each axis record that matches a series; it is never reset, so
     * it counts across all series.
     */
    private int pointCounter;
    /**
     * Key for mode-1 attributes: (matched series << 16) + seriesNumber, raised until unused. -1
     * means no series matched, which makes readFlags skip its block and commitFormats return
     * early.
     */
    private int currentIndex;
    private boolean hasXValues;
    private String seriesName;

    /**
     * ref packs sheetIndex in its high 16 bits and columnIndex in its low 16 bits. For example,
     * 65538 gives sheetIndex 1 and columnIndex 2.
     */
    public ChartSeriesReader(RandomAccessStream reader, DoorsSheet chart, int chartIndex, int ref, SheetLoader sheetLoader) {
        this.styleFlags = 11;
        this.reader = reader;
        this.chartDocument = chart;
        this.chartId = chartIndex;
        this.context = sheetLoader;
        this.sheetIndex = ref >> 16;
        this.columnIndex = 65535 & ref;
        this.seriesNumber = -1;
        this.propertyHandler = sheetLoader.getFormatHelper();
        this.workbook = chart.getParent().getWorkbook();
        this.orderId = -1;
        this.seriesId = -1;
    }

    /**
     * Returns the extern-info array for an index; readRange treats a positive element 0 as another
     * workbook and element 1 as a sheet index.
     */
    private int[] loadExternData(int externIndex) {
        int[] externData = workbook.getExternDataManagerFC().getExternInfo(externIndex);
        return externData == null ? null : externData;
    }

    /**
     * Parses the tokens of one slot into refs, resolves the sheet from the first token's extern
     * index, and builds a MultiRange whose flag reports external or unresolved references. It
     * returns null when the stop bit is set or no reference token was found; on an exception it
     * prints the trace and returns whatever range had been built.
     */
    private MultiRange readRange(int rangeIndex, String bookName) {
        MultiRange range = null;
        int flag = 0;
        this.hasError = false;
        try {
            // Slot 0 holds only the first token's extern index. Slots 1 to 4 receive one entry per
            // token, read as start rows, end rows, start columns and end columns.
            IntList[] refs = new IntList[5];
            int position = 0;
            int length = this.rawRecords[rangeIndex] == null ? 0 : this.rawRecords[rangeIndex].length;
            // The loop ends at the end of the bytes, or when parseRecord returns -1 for a
            // truncated token or -2 for the stop token.
            while (position >= 0 && position < length) {
                position = this.parseRecord(refs, rangeIndex, position);
            }
            if (BitFlags.isBitSet(this.bitFlags, 5)) {
                range = null;
            } else {
                String sheetName;
                int sheetId;
                // a reference error token stops parsing; read the record again from the start
                if (position == -2 && this.rawRecords[rangeIndex] != null) {
                    int recLen = this.rawRecords[rangeIndex].length;
                    position = 0;
                    while (position >= 0 && position < recLen) {
                        position = this.parseRecord(refs, rangeIndex, position);
                    }
                }
                if (refs[0] != null) {
                    sheetName = null;
                    if (refs[0] != null) {
                        int[] externData = this.loadExternData(refs[0].get(0));
                        if (externData == null) {
                            // No extern entry: sheet id 1 with flag 131072.
                            sheetId = 1;
                            flag = 131072;
                        } else {
                            // Positive element 0 means another workbook: the flag is 65536 when
                            // the sheet index is non-negative and 393216 otherwise, and the range
                            // is built from the reference text.
                            if (externData[0] > 0) {
                                if (externData[0] >= 0 && externData[1] >= 0) {
                                    flag = 65536;
                                } else {
                                    flag = 393216;
                                }
                                range = this.buildRange(refs[0].get(0), externData[1]);
                                sheetId = 1;
                            } else {
                                // Otherwise the sheet is in this workbook and sheetId is 1-based,
                                // so index 0 gives 1. An index outside the sheet vector leaves
                                // sheetName null and sets flag 131072.
                                Vector<Worksheet> sheets = this.workbook.getSheetVector();
                                if (externData[1] >= 0 && externData[1] < sheets.size() && sheets.elementAt(externData[1]) != null) {
                                    sheetName = this.workbook.getSheetFromIndex(externData[1]).getName();
                                } else {
                                    flag = 131072;
                                }
                                sheetId = externData[1] + 1;
                            }
                        }
                    } else {
                        flag = 262144;
                        sheetId = 1;
                    }
                    if (range == null) {
                        range = new MultiRange();
                        range.setSheetID(sheetId);
                        range.setBookName(bookName);
                        range.sheetName = sheetName;
                    }
                    if (this.hasError) {
                        flag |= 262144;
                    }
                    // Mask 0xFF0000 contains every nonzero flag assigned above, so any external,
                    // unresolved or erroneous reference sets bitFlags bit 4 (16).
                    if ((flag & 16711680) != 0) {
                        this.bitFlags |= 16;
                    }
                    range.setFlag(flag);
                    if (refs[1] != null) {
                        range.setStartRows(refs[1].toArray());
                    }
                    if (refs[2] != null) {
                        range.setEndRows(refs[2].toArray());
                    }
                    if (refs[3] != null) {
                        range.setStartColumns(refs[3].toArray());
                    }
                    if (refs[4] != null) {
                        range.setEndColumns(refs[4].toArray());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return range;
    }

    /**
     * Reads one token at offset count and returns the offset of the next one, -1 for a truncated
     * reference, or -2 for token 57. Tokens 58 and 60 take 7 bytes and 59 and 61 take 11, each
     * field being a little-endian two-byte value; token 16 takes one byte and any other token
     * three. For example, a token 59 at offset 0 of an 11-byte array returns 11, which ends the
     * caller's loop.
     */
    private int parseRecord(IntList[] repeatedFlags, int perType, int count) {
        byte[] byteRecord = this.rawRecords[perType];
        if (byteRecord[count] >= 58 && byteRecord[count] <= 61) {
            int needed = (byteRecord[count] != 58 && byteRecord[count] != 60) ? 11 : 7;
            // For example, a token 59 at offset 2 of a 12-byte array needs bytes up to 13, so the
            // token is rejected with -1.
            if (count + needed > byteRecord.length) {
                return -1;
            }

            if (byteRecord[count] == 60 || byteRecord[count] == 61) {
                this.hasError |= true;
            }

            int workbookType;
            int sheetIndex;
            int rowIndex;
            int row;
            int col;
            if (byteRecord[count] != 58 && byteRecord[count] != 60) {
                // Area form: the values at offsets 3, 5, 7 and 9 go to slots 1 to 4, which
                // readRange uses as start row, end row, start column and end column.
                workbookType = (byteRecord[count + 1] & 255) + ((byteRecord[count + 2] & 255) << 8);
                sheetIndex = (byteRecord[count + 3] & 255) + ((byteRecord[count + 4] & 255) << 8);
                rowIndex = (byteRecord[count + 5] & 255) + ((byteRecord[count + 6] & 255) << 8);
                row = (byteRecord[count + 7] & 255) + ((byteRecord[count + 8] & 255) << 8);
                col = (byteRecord[count + 9] & 255) + ((byteRecord[count + 10] & 255) << 8);
                count += 11;
            } else {
                // single cell reference: end equals start
                workbookType = (byteRecord[count + 1] & 255) + ((byteRecord[count + 2] & 255) << 8);
                sheetIndex = (byteRecord[count + 3] & 255) + ((byteRecord[count + 4] & 255) << 8);
                row = (byteRecord[count + 5] & 255) + ((byteRecord[count + 6] & 255) << 8);
                count += 7;
                rowIndex = sheetIndex;
                col = row;
            }

            // Only the first token's extern index is kept, so every area of one reference is
            // resolved against that token's sheet.
            if (repeatedFlags[0] == null) {
                repeatedFlags[0] = new IntList();
                repeatedFlags[0].add(workbookType);
            }

            if (repeatedFlags[1] == null) {
                repeatedFlags[1] = new IntList();
            }

            repeatedFlags[1].add(sheetIndex);
            if (repeatedFlags[2] == null) {
                repeatedFlags[2] = new IntList();
            }

            repeatedFlags[2].add(rowIndex);
            if (repeatedFlags[3] == null) {
                repeatedFlags[3] = new IntList();
            }

            repeatedFlags[3].add(row);
            if (repeatedFlags[4] == null) {
                repeatedFlags[4] = new IntList();
            }

            repeatedFlags[4].add(col);
        } else if (byteRecord[count] == 57) {
            // bitFlags is never cleared here, so bit 5 stays set for later readRange calls as
            // well.
            this.bitFlags |= 32;
            count = -2;
        } else if (byteRecord[count] == 16) {
            ++count;
        } else {
            count += 3;
        }

        return count;
    }

    /**
     * Path for columnIndex 2: each of the four slots must have been filled by readSeriesDimension
     * with a two-byte index. When sheetIndex is 1, the indices are treated as rows spanning
     * columns 1 to lastCol, with the name cell in column 0. Otherwise they are treated as columns
     * spanning rows 1 to lastRow, with the name cell in row 0.
     */
    private void applyToMainSheet() {
        String bookName = this.workbook.getBookName();
        Worksheet sheet = (Worksheet) this.chartDocument.getMainSheet();
        int sheetId = sheet.getID();
        int lastRow = sheet.getMaxRow() - 1;
        int lastCol = sheet.getMaxColumn() - 1;
        SeriesSource seriesSource = new SeriesSource(this.seriesNumber);
        // Little-endian decode: the bytes {3, 0} give 3, and {1, 1} give 257.
        int firstRow = (this.rawRecords[0][0] & 255) + ((this.rawRecords[0][1] & 255) << 8);
        int firsCol = (this.rawRecords[1][0] & 255) + ((this.rawRecords[1][1] & 255) << 8);
        int secondRow = (this.rawRecords[2][0] & 255) + ((this.rawRecords[2][1] & 255) << 8);
        int secondCol = (this.rawRecords[3][0] & 255) + ((this.rawRecords[3][1] & 255) << 8);
        MultiRange extraRange = null;
        MultiRange category;
        MultiRange series;
        MultiRange threeDimension;
        if (this.sheetIndex == 1) {
            category = new MultiRange(bookName, sheetId, firsCol, 1, firsCol, lastCol, false);
            series = new MultiRange(bookName, sheetId, firstRow, 0, firstRow, 0, false);
            threeDimension = new MultiRange(bookName, sheetId, secondRow, 1, secondRow, lastCol, false);
            // Slot 3 is optional: zero or an index past the sheet's last row produces no extra
            // range.
            if (secondCol != 0 && secondCol <= lastRow) {
                extraRange = new MultiRange(bookName, sheetId, secondCol, 1, secondCol, lastCol, false);
            }

            if (this.seriesName != null && this.seriesName.length() > 0) {
                SeriesRangeBuilder.setCellString(this.chartDocument, seriesSource, this.seriesName);
            }
        } else {
            category = new MultiRange(bookName, sheetId, 1, firsCol, lastRow, firsCol, false);
            series = new MultiRange(bookName, sheetId, 0, firstRow, 0, firstRow, false);
            threeDimension = new MultiRange(bookName, sheetId, 1, secondRow, lastRow, secondRow, false);
            if (secondCol != 0 && secondCol <= lastCol) {
                extraRange = new MultiRange(bookName, sheetId, 1, secondCol, lastRow, secondCol, false);
            }

            if (this.seriesName != null && this.seriesName.length() > 0) {
                SeriesRangeBuilder.setCellString(this.chartDocument, seriesSource, this.seriesName);
            }
        }

        // Slots are passed in the order 0, 2, 1, 3, the same order applyRanges uses.
        SeriesRangeBuilder.setSeriesRanges(this.chartDocument, this.chartId, seriesSource, series, threeDimension, category, extraRange);
        if (this.seriesGroup == null) {
            this.seriesGroup = new IntObjectMap(15);
        }

        this.seriesGroup.put(this.seriesNumber, seriesSource);
    }

    /**
     * hasSeriesFormat is true once read() has seen a series-level 4102 record. In mode 0 this
     * records the series' label triple, style codes and attributes; in mode 1 it records the axis
     * item in the loader's cellIndexList. Mode 2 writes nothing.
     */
    private void commitFormats(boolean hasSeriesFormat) {
        if (this.mode == 0) {
            if (this.labelList == null) {
                this.labelList = new IntList(3);
            }

            // The value is the index of the triple about to be appended; for example, two earlier
            // series leave size 6, which stores 2.
            ChartAttrUtil.setIntAttrNoLog(this.chartDocument, this.chartId, 655360, this.seriesNumber, 16244, this.labelList.size() / 3);
            ChartAttrUtil.setIntAttrNoLog(this.chartDocument, this.chartId, 655360, this.seriesNumber, 16242, this.refRow);
            this.labelList.add(this.rowIndex);
            this.labelList.add(this.seriesNumber);
            this.labelList.add(this.refRow);
            if (this.extraList == null) {
                this.extraList = new IntList();
            }

            this.extraList.add(this.seriesNumber);
            if (this.hasXValues) {
                ChartAttrUtil.setIntAttrWithDefaults(this.chartDocument, this.chartId, 655360, this.seriesNumber, -182, 1);
            }

            if (this.dataPointStyles != null) {
                this.propertyHandler.applyFillSpec(655360, this.seriesNumber, 72, this.dataPointStyles);
                // The code depends on the first fill value; for error bars it depends on element
                // 2, while element 0 is stored under -212.
                if (this.dataPointStyles[0] != 0) {
                    this.extraList.add(-2);
                } else {
                    this.extraList.add(-1);
                }
            } else if (!hasSeriesFormat) {
                this.extraList.add(-3);
            } else {
                this.extraList.add(-1);
            }

            if (this.errorBarStyles != null) {
                ChartAttrUtil.setIntAttrStored(this.chartDocument, this.chartId, 655360, this.seriesNumber, 66, -212, this.errorBarStyles[0]);
                this.propertyHandler.applyLine(655360, this.seriesNumber, 66, this.errorBarStyles);
                if (this.errorBarStyles[2] != 0) {
                    this.extraList.add(-2);
                } else {
                    this.extraList.add(-1);
                }
            } else if (!hasSeriesFormat) {
                this.extraList.add(-3);
            } else {
                this.extraList.add(-1);
            }

            if (this.trendStyles != null) {
                this.applyStyleSpec(655360, this.seriesNumber, 30, this.trendStyles);
                if (this.trendStyles[0] != 0) {
                    this.extraList.add(-2);
                } else {
                    this.extraList.add(-1);
                }
            } else if (!hasSeriesFormat) {
                this.extraList.add(-3);
            } else {
                this.extraList.add(-1);
            }

            if (this.markerFlag != 0) {
                ChartAttrUtil.setIntAttrNoLog(this.chartDocument, this.chartId, 655360, this.seriesNumber, 16397, this.markerFlag == 3 ? 1 : 0);
            }
        } else if (this.mode == 1) {
            if (this.currentIndex == -1) {
                return;
            }

            // cellIndexList holds pairs of refRow and currentIndex, and 16235 gets the index of
            // the pair about to be added; for example, 4 ints give 2.
            ChartAttrUtil.setIntAttrNoLog(this.chartDocument, this.chartId, 851968, this.currentIndex, 16235, this.context.cellIndexList.size() / 2);
            // hasXValues adds bit 6 (64): the initial 11 becomes 75.
            ChartAttrUtil.setIntAttrWithDefaults(this.chartDocument, this.chartId, 851968, this.currentIndex, -172, this.hasXValues ? this.styleFlags | 1 << 6 : this.styleFlags);
            this.context.cellIndexList.add(this.refRow);
            this.context.cellIndexList.add(this.currentIndex);
            this.propertyHandler.applyFillSpec(851968, this.currentIndex, 76, this.dataPointStyles);
        }

    }

    /**
     * When columnIndex is not 2, each slot with record type 2 is read as a token range, and a mask
     * gets bit 1 for slot 0, 4 for slot 1, 2 for slot 2 and 8 for slot 3. A range with flag
     * exactly 1 clears its just-set bit through XOR, and a null range is cleared below. For
     * example, slots 0 and 2 typed 2, with slot 2 null, leave mask 1.
     */
    private void applyRanges(int orientation) {
        if (this.columnIndex == 2) {
            this.applyToMainSheet();
        } else {
            int sheetId = 0;
            String bookName = this.workbook.getBookName();
            MultiRange category = null;
            MultiRange range1 = null;
            MultiRange range2 = null;
            MultiRange range3 = null;
            if (this.recordTypes[0] == 2) {
                sheetId |= 1;
                category = this.readRange(0, bookName);
            }

            if (this.recordTypes[1] == 2) {
                sheetId |= 4;
                range1 = this.readRange(1, bookName);
                if (range1 != null && range1.getFlag() == 1) {
                    sheetId ^= 4;
                }
            }

            if (this.recordTypes[2] == 2) {
                sheetId |= 2;
                range2 = this.readRange(2, bookName);
                if (range2 != null && range2.getFlag() == 1) {
                    sheetId ^= 2;
                }
            }

            if (this.recordTypes[3] == 2) {
                sheetId |= 8;
                range3 = this.readRange(3, bookName);
                if (range3 != null && range3.getFlag() == 1) {
                    sheetId ^= 8;
                }
            }

            SeriesSource seriesSource = new SeriesSource(this.seriesNumber);
            if (this.seriesName != null && this.seriesName.length() > 0) {
                SeriesRangeBuilder.setCellString(this.chartDocument, seriesSource, this.seriesName);
            }

            SeriesRangeBuilder.setSeriesRanges(this.chartDocument, this.chartId, seriesSource, category, range2, range1, range3);
            if (category == null) {
                sheetId &= 0xfe;
            }

            if (range2 == null) {
                sheetId &= 0xfd;
            }

            if (range1 == null) {
                sheetId &= 0xfb;
            }

            if (range3 == null) {
                sheetId &= 0xf7;
            }

            if (this.seriesGroup == null) {
                this.seriesGroup = new IntObjectMap(15);
            }

            this.seriesGroup.put(this.seriesNumber, seriesSource);
            // Together with the four dimension values from readDimensions, this completes six ints
            // per series.
            this.indexList.add(sheetId);
            this.indexList.add(this.seriesNumber);
        }
    }

    /**
     * Reads record 4177. A dimension byte outside both arrays makes the whole record skipped.
     * Otherwise the slot receives two index bytes when columnIndex is 2, or a type byte and the
     * token bytes otherwise.
     */
    private void readSeriesDimension() throws IOException {
        int recordLength = this.reader.readUShort();
        int mark = this.reader.getPosition();
        int dimension = this.reader.readUByte();
        if (dimension < 0 || dimension >= this.rawRecords.length || dimension >= this.recordTypes.length) {
            this.reader.seek(mark + recordLength);
            return;
        }
        if (this.columnIndex == 2) {
            this.reader.seekRelative(5);
            this.rawRecords[dimension] = new byte[]{(byte) this.reader.readUByte(), (byte) this.reader.readUByte()};
        } else {
            this.recordTypes[dimension] = this.reader.readUByte();
            // For example, dimension 2 with type 1 sets bit 2 (value 4).
            this.bitFlags |= (this.recordTypes[dimension] == 1 ? 1 : 0) << dimension;
            this.reader.seekRelative(4);
            final int dataLength = this.reader.readUShort();
            // A data length of 0 leaves the slot null, which readRange treats as empty and so
            // returns null.
            if (dataLength > 0) {
                this.rawRecords[dimension] = new byte[dataLength];
                byte[] buffer = this.rawRecords[dimension];
                this.reader.readBytes(buffer, 0, dataLength);
            }
        }

        // Seeking to the recorded end keeps the stream aligned whatever number of bytes the branch
        // consumed.
        this.reader.seek(mark + recordLength);
    }

    /**
     * The header holds a point id (-1 for a series-level record), a row number and a series
     * number; sub-records follow until 4148. A point record writes its formats at once under key
     * (series << 16) + point. A series-level record stores its values in fields for commitFormats
     * and returns true.
     */
    private boolean readSeriesInfo() throws IOException {
        int recordLength = this.reader.readUShort();
        int mark = this.reader.getPosition();
        short seriesIdInfo = this.reader.readShort();
        short rowNumber = this.reader.readShort();
        short seriesNumber = this.reader.readShort();
        int maxSeries = this.maxSeriesIndex;
        this.maxSeriesIndex = seriesNumber > maxSeries ? seriesNumber : maxSeries;
        this.reader.seek(mark + recordLength);
        short markerFlag = -1;
        int dataPointFlag = 0;
        int markType = 0;
        int[] dataPointStyles = null;
        int[] errorBarStyles = null;
        int[] trendStyles = null;

        int recordType;
        do {
            // Unknown sub-records are skipped by their length word, which is read as a signed
            // short.
            recordType = this.reader.readUShort();
            switch (recordType) {
            case 4103:
                ++dataPointFlag;
                this.propertyHandler.readFillProps();
                dataPointStyles = this.propertyHandler.attrValues;
                break;
            case 4105:
                this.propertyHandler.readLineDefinition(seriesNumber);
                trendStyles = this.propertyHandler.fillAttrs;
                break;
            case 4106:
                this.propertyHandler.readLineProps(false);
                errorBarStyles = this.propertyHandler.lineAttrs;
                break;
            case 4107: {
                int blockLength = this.reader.readUShort();
                markerFlag = this.reader.readShort();
                // The length includes the two bytes of markerFlag, so only the remainder is
                // skipped.
                this.reader.seekRelative(blockLength - 2);
                break;
            }
            case 4189:
                ++dataPointFlag;
                if (this.propertyHandler.readFlags(this.reader)) {
                    ++dataPointFlag;
                }

                markType = this.propertyHandler.hasFlag ? 1 : 0;
                break;
            case 4191: {
                this.reader.seekRelative(2);
                short shapeType = this.reader.readShort();
                // Shape 1 writes 655360, shapes 257 and 513 write 720896, and shapes 256 and 512
                // write 786432, all to attribute 16209; other values write nothing.
                if (shapeType == 1) {
                    ChartAttrUtil.setOthersInt(this.chartDocument, this.chartId, 196608, 16209, 655360);
                } else if (shapeType != 257 && shapeType != 513) {
                    if (shapeType == 256 || shapeType == 512) {
                        ChartAttrUtil.setOthersInt(this.chartDocument, this.chartId, 196608, 16209, 786432);
                    }
                } else {
                    ChartAttrUtil.setOthersInt(this.chartDocument, this.chartId, 196608, 16209, 720896);
                }
                break;
            }
            case 4198:
                this.propertyHandler.readEmbeddedFile();
                errorBarStyles = this.propertyHandler.lineAttrs;
                break;
            default:
                this.reader.seekRelative(this.reader.readShort());
            }
        } while (recordType != 4148);

        boolean isEmpty = true;
        if (seriesIdInfo != -1) {
            // format of a single data point
            isEmpty = false;
            // For example, series 3 and point 5 give 3 * 65536 + 5 = 196613.
            int pointKey = (seriesNumber << 16) + seriesIdInfo;
            ChartAttrUtil.setIntAttrWithDefaults(this.chartDocument, this.chartId, 327680, pointKey, -178, markType);
            this.propertyHandler.applyFillSpec(327680, pointKey, 74, dataPointStyles);
            if (errorBarStyles != null) {
                ChartAttrUtil.setIntAttrStored(this.chartDocument, this.chartId, 327680, pointKey, 68, -212, errorBarStyles[0]);
                this.propertyHandler.applyLine(327680, pointKey, 68, errorBarStyles);
            }

            if (null != trendStyles) {
                this.applyStyleSpec(327680, pointKey, 30, trendStyles);
            }

            if (markerFlag >= 0) {
                ChartAttrUtil.setIntAttrNoLog(this.chartDocument, this.chartId, 327680, pointKey, 16426, markerFlag);
            }
        } else {
            if (markerFlag > -1) {
                this.seriesId = markerFlag;
                this.seriesId = seriesNumber << 16 | markerFlag;
            }

            this.rowIndex = rowNumber;
            this.seriesNumber = seriesNumber;
            this.hasXValues = markType != 0;
            int length;
            // The arrays are copied so the stored values stay as read even if the handler's fields
            // change on later reads.
            if (dataPointStyles != null) {
                length = dataPointStyles.length;
                this.dataPointStyles = new int[length];
                System.arraycopy(dataPointStyles, 0, this.dataPointStyles, 0, length);
            }

            if (errorBarStyles != null) {
                length = errorBarStyles.length;
                this.errorBarStyles = new int[length];
                System.arraycopy(errorBarStyles, 0, this.errorBarStyles, 0, length);
            }

            if (trendStyles != null) {
                length = trendStyles.length;
                this.trendStyles = new int[length];
                System.arraycopy(trendStyles, 0, this.trendStyles, 0, length);
            }

            this.markerFlag = dataPointFlag;
        }

        return isEmpty;
    }

    /**
     * When mode is 1 and no axis series matched, the whole block is skipped. Otherwise the
     * header's bit 0 and an optional nested 4147 block, scanned for 4133, set link attributes.
     * These go on the point key or the axis-label key, or into tailFlags for a series-level record
     * in mode 0.
     */
    private void readFlags() throws IOException {
        if (this.mode == 1 && this.currentIndex == -1) {
            this.propertyHandler.skipBlock(true);
        } else {
            int recordLength = this.reader.readUShort();
            int mark = this.reader.getPosition();
            short nextSeriesIdInfo = this.reader.readShort();
            int flags = this.reader.readUShort();
            this.reader.seek(mark + recordLength);
            boolean hasPivotLink = (flags & 1) == 1;
            int packedSeriesInfo;
            if (hasPivotLink) {
                if (this.mode == 1) {
                    // Toggling bit 0, which the initial 11 sets, clears it: 11 becomes 10.
                    this.styleFlags ^= 1;
                } else if (this.mode == 0 && nextSeriesIdInfo != -1) {
                    ChartAttrUtil.setIntAttrWithDefaults(this.chartDocument, this.chartId, 327680, nextSeriesIdInfo, -459, 0);
                }
            }

            if (nextSeriesIdInfo == -1) {
                // In mode 0 this adds the first two ints of the series' group of four; read() pads
                // the rest.
                if (this.tailFlags == null) {
                    this.tailFlags = new IntList();
                }

                if (this.mode == 0) {
                    this.tailFlags.add(this.seriesNumber);
                    this.tailFlags.add(hasPivotLink ? 1 : 0);
                }
            }

            // Peeks the next record id to see whether a nested 4147 block follows.
            if (this.reader.readShort() != 4147) {
                // no nested block follows: step back over the id just read
                this.reader.seek(this.reader.getPosition() - 2);
            } else {
                this.reader.seekRelative(this.reader.readUShort());

                int recordType;
                do {
                    recordType = this.reader.readUShort();
                    if (recordType == 4133) {
                        this.context.pivotReader.parseRecords(10);
                        boolean hasLink = this.context.pivotReader.useAutoColor(-1);
                        packedSeriesInfo = this.context.pivotReader.getAttrIndex();
                        if (this.mode != 0) {
                            if (this.mode == 1) {
                                int pointKey = this.currentIndex;
                                // The label key raises the high half by one and keeps the low 8
                                // bits. For example, currentIndex 131075 (2 << 16 + 3) gives
                                // 196608 + 3 = 196611.
                                int labelKey = (pointKey >> 16) + 1 << 16;
                                labelKey += pointKey & 255;
                                ChartAttrUtil.setIntAttrWithDefaults(this.chartDocument, this.chartId, 524288, labelKey, 10, packedSeriesInfo);
                                if (!hasLink) {
                                    ChartAttrUtil.setIntAttrWithDefaults(this.chartDocument, this.chartId, 524288, labelKey, -183, 0);
                                }
                            }
                        } else if (nextSeriesIdInfo == -1) {
                            // These complete the group of four that readFlags began in tailFlags.
                            this.tailFlags.add(hasLink ? 2 : 0);
                            this.tailFlags.add(packedSeriesInfo);
                        } else {
                            ChartAttrUtil.setIntAttrWithDefaults(this.chartDocument, this.chartId, 524288, nextSeriesIdInfo, -183, hasLink ? 2 : 0);
                            ChartAttrUtil.setIntAttrWithDefaults(this.chartDocument, this.chartId, 524288, nextSeriesIdInfo, 10, packedSeriesInfo);
                        }
                    } else {
                        this.reader.seekRelative(this.reader.readUShort());
                    }
                } while (recordType != 4148);

            }
        }
    }

    /**
     * Reads record 4171, maps its kind byte to an axis type, and, when seriesIndex names a known
     * series, writes axis attributes under a fresh currentIndex. Kind 0 gives type 2 unless the
     * second byte is 1, in which case it gives 0. Kinds 1, 2 and 4 give 4, 1 and 5, kind 3 keeps
     * 3, and any other kind gives 0.
     */
    private void readAxisRecord() throws IOException {
        int recordLength = this.reader.readUShort();
        int mark = this.reader.getPosition();
        byte seriesKind = this.reader.readByte();
        byte crossValue = this.reader.readByte();
        int axisType = 3;
        byte periodValue;
        if (seriesKind == 0 && crossValue != 1) {
            axisType = 2;
            periodValue = 2;
        } else if (seriesKind != 0 || crossValue != 1) {
            if (seriesKind == 1) {
                axisType = 4;
                crossValue = 2;
                periodValue = 2;
            } else if (seriesKind == 2) {
                crossValue = 2;
                periodValue = 2;
                axisType = 1;
            } else if (seriesKind == 3) {
                crossValue = 2;
                periodValue = 2;
            } else if (seriesKind == 4) {
                // For kind 4 the second byte becomes the period, which is written under -168 when
                // axisType is 5; only type 2 writes crossValue, and only as read.
                periodValue = crossValue;
                crossValue = 2;
                axisType = 5;
            } else {
                axisType = 0;
                crossValue = 2;
                periodValue = 2;
            }
        } else {
            axisType = 0;
            crossValue = 2;
            periodValue = 2;
        }

        double seriesX = this.reader.readDouble();
        if (this.reader.readByte() == 1) {
            this.styleFlags |= 16;
        }

        if (this.reader.readByte() == 1) {
            this.styleFlags |= 32;
        }

        double minValue = this.reader.readDouble();
        double maxValue = this.reader.readDouble();
        this.reader.seek(mark + recordLength);
        // labelList triples are searched by their first element; a match takes that triple's
        // series number.
        if (this.seriesIndex >= 0 && this.labelList != null) {
            int size = this.labelList.size();

            for (int second = 0; second < size; second += 3) {
                if (this.labelList.get(second) == this.seriesIndex) {
                    this.currentIndex = this.labelList.get(second + 1);
                    break;
                }
            }

            // For example, matched series 2 with seriesNumber 0 gives 2 << 16 = 131072.
            this.currentIndex = (this.currentIndex << 16) + this.seriesNumber;
            int[] labels = ChartDataUtils.getTrendLinesByGroup(this.chartDocument, this.chartId);
            IntList labelsList = new IntList();
            int last = labels == null ? -1 : labels.length - 1;

            // Existing keys are collected in reverse order; only membership matters, so each taken
            // key moves currentIndex up by one until a free key is found.
            for (int third = last; third >= 0; --third) {
                labelsList.add(labels[third]);
            }

            // move to the first key that is not taken yet
            while (labelsList.indexOf(this.currentIndex) != -1) {
                ++this.currentIndex;
            }

            if (!new Double(seriesX).isNaN()) {
                this.styleFlags |= 4;
                ChartAttrUtil.setDoubleAttr(this.chartDocument, this.chartId, 851968, this.currentIndex, 142, seriesX);
            }

            if (this.seriesName != null) {
                ChartAttrUtil.setStringAttrSimple(this.chartDocument, this.chartId, 851968, this.currentIndex, 128, this.seriesName);
                // Bit 3 is set by the initial 11, so the toggle clears it when a name exists;
                // reset() restores it.
                this.styleFlags ^= 8;
            } else {
                this.styleFlags |= 8;
            }

            ChartAttrUtil.setIntAttrWithDefaults(this.chartDocument, this.chartId, 851968, this.currentIndex, -170, axisType);
            ChartAttrUtil.setIntAttrWithDefaults(this.chartDocument, this.chartId, 851968, this.currentIndex, -171, this.pointCounter);
            ++this.pointCounter;
            if (axisType == 2) {
                ChartAttrUtil.setIntAttrWithDefaults(this.chartDocument, this.chartId, 851968, this.currentIndex, -167, crossValue);
            } else if (axisType == 5) {
                ChartAttrUtil.setIntAttrWithDefaults(this.chartDocument, this.chartId, 851968, this.currentIndex, -168, periodValue);
            }

            if (!new Double(minValue).isNaN()) {
                ChartAttrUtil.setDoubleAttr(this.chartDocument, this.chartId, 851968, this.currentIndex, 141, minValue);
            }

            if (!new Double(maxValue).isNaN()) {
                ChartAttrUtil.setDoubleAttr(this.chartDocument, this.chartId, 851968, this.currentIndex, 143, maxValue);
            }
        } else {
            this.currentIndex = -1;
        }
    }

    /**
     * Fresh slot arrays for every block keep one series' tokens out of the next. The four values
     * come from record offsets 0, 4, 6 and 10.
     */
    private void readDimensions() throws IOException {
        this.rawRecords = new byte[4][];
        this.recordTypes = new int[4];
        int recordLength = this.reader.readUShort();
        int mark = this.reader.getPosition();
        int startRow = this.reader.readUShort();
        this.reader.seekRelative(2);
        int startCol = this.reader.readUShort();
        int endRow = this.reader.readUShort();
        this.reader.seekRelative(2);
        int endCol = this.reader.readUShort();
        this.reader.seek(mark + recordLength);
        if (this.indexList == null) {
            this.indexList = new IntList();
        }

        this.indexList.add(startRow);
        this.indexList.add(startCol);
        this.indexList.add(endRow);
        this.indexList.add(endCol);
    }

    private void readSeriesName() throws IOException {
        int recordLength = this.reader.readUShort();
        int mark = this.reader.getPosition();
        this.reader.seekRelative(2);
        // Java evaluates arguments left to right, so the first byte read is the first argument.
        this.seriesName = this.reader.readString(this.reader.readUByte(), this.reader.readUByte());
        this.reader.seek(mark + recordLength);
    }

    /**
     * Null reference text yields a range with no book or sheet set, and a negative sheetId leaves
     * the sheet id unset.
     */
    private MultiRange buildRange(int externIndex, int sheetId) {
        MultiRange range = new MultiRange();
        String[] referenceText = this.workbook.getExternDataManagerFC().getRefText(externIndex);
        if (referenceText == null) {
            return range;
        } else {
            range.setBookName(referenceText[0] + referenceText[1]);
            range.sheetName = referenceText[2];
            if (sheetId >= 0) {
                range.setSheetID(sheetId);
            }

            return range;
        }
    }

    /**
     * Writes spec[0] under -163. Only when spec[0] is 2 are spec[1] to spec[6] combined into a
     * shared index, so such a spec needs at least seven values.
     */
    private void applyStyleSpec(int objectType, int key, int attrId, int[] spec) {
        ChartAttrUtil.setIntAttrStored(this.chartDocument, this.chartId, objectType, key, attrId, -163, spec[0]);
        if (spec[0] == 2) {
            int fillIndex = ChartDataUtils.buildSharedAttrIndex(this.chartDocument, 2, spec[1], spec[2], spec[3], spec[4], spec[5], spec[6]);
            ChartAttrUtil.setIntAttrWithDefaults(this.chartDocument, this.chartId, objectType, key, attrId, fillIndex);
        }

    }

    protected void release() {
        this.seriesName = null;
        this.seriesGroup = null;
        this.labelList = null;
        this.indexList = null;
        this.rawRecords = null;
        this.recordTypes = null;
        this.dataPointStyles = null;
        this.errorBarStyles = null;
        this.trendStyles = null;
        this.context = null;
    }

    protected IntList getFormatList() {
        return this.extraList;
    }

    protected IntList getPointList() {
        return this.tailFlags;
    }

    /** Six ints per series: the SERIES record's sdtX, cValx, cValy and cValBSize, the range flags, the series number. */
    protected IntList getRangeList() {
        return this.indexList;
    }

    protected IntList getSeriesMap() {
        return this.labelList;
    }

    protected int getDefaultSeries() {
        return this.orderId;
    }

    /**
     * Walks series numbers from 0 to maxSeriesIndex, so the sources come out in ascending number
     * order; seriesGroup must have been created by an earlier mode-0 read.
     */
    protected SeriesSource[] getSources() {
        SeriesSource[] sources = new SeriesSource[this.seriesGroup.size()];
        int count = 0;
        for (int i = 0; i <= this.maxSeriesIndex; ++i) {
            SeriesSource source = (SeriesSource) this.seriesGroup.get(i);
            if (source != null) {
                sources[count] = source;
                count++;
            }
        }

        return sources;
    }

    /**
     * Shifting drops bit 0: the type-1 flags of slots 1 to 3 land in bits 0 to 2, the range-flag
     * bit becomes 8 and the stop bit becomes 16.
     */
    protected int getSeriesFlags() {
        return this.bitFlags >> 1;
    }

    /**
     * Clears the per-series fields before the next read(). The lists, seriesGroup, maxSeriesIndex,
     * pointCounter, bitFlags and seriesId are left untouched, so they accumulate across calls.
     */
    protected void reset() {
        this.seriesName = null;
        this.rawRecords = null;
        this.recordTypes = null;
        this.mode = 0;
        this.seriesIndex = -1;
        this.refRow = 0;
        this.rowIndex = 0;
        this.seriesNumber = -1;
        this.currentIndex = 0;
        this.styleFlags = 11;
        this.hasXValues = false;
        this.dataPointStyles = null;
        this.errorBarStyles = null;
        this.trendStyles = null;
    }

    protected void read() throws IOException {
        this.readDimensions();
        boolean isEmpty = false;

        // sub-records are read until the block end (4148)
        int recordType;
        do {
            recordType = this.reader.readUShort();
            int recordLength;
            int mark;
            switch (recordType) {
            case 4102:
                // OR keeps isEmpty true once any series-level 4102 record has been seen in the
                // block.
                isEmpty |= this.readSeriesInfo();
                break;
            case 4109:
                this.readSeriesName();
                break;
            case 4163:
                this.readFlags();
                if (this.tailFlags != null) {
                    // For example, a mode-0 flags record without a 4133 record adds two ints, so
                    // two -1 values fill the group of four.
                    while (this.tailFlags.size() % 4 != 0) {
                        this.tailFlags.add(-1);
                    }
                }
                break;
            case 4165:
                recordLength = this.reader.readUShort();
                mark = this.reader.getPosition();
                this.refRow = this.reader.readUShort();
                // The value 65535 is treated as no row and stored as 0.
                if (this.refRow == 65535) {
                    this.refRow = 0;
                }

                this.reader.seek(mark + recordLength);
                break;
            case 4170:
                recordLength = this.reader.readUShort();
                mark = this.reader.getPosition();
                // The stored value is 1-based; 0 gives -1, which readAxisRecord treats as no
                // series.
                this.seriesIndex = this.reader.readUShort() - 1;
                this.reader.seek(mark + recordLength);
                break;
            case 4171:
                this.mode = 1;
                this.readAxisRecord();
                break;
            case 4177:
                this.readSeriesDimension();
                break;
            // Falls through to default on purpose: mode becomes 2 and the record body is skipped.
            case 4187:
                this.mode = 2;
            default:
                this.reader.seekRelative(this.reader.readUShort());
            }
        } while (recordType != 4148);

        // Only mode 0 publishes seriesId as the default series, even when it still holds an
        // earlier value.
        if (this.mode == 0) {
            this.orderId = this.seriesId;
        }

        int[] keys = this.seriesGroup == null ? null : this.seriesGroup.keys();
        int i;
        if (this.seriesNumber < 0) {
            // pick the first free series slot
            int count;
            if (keys != null) {
                // For example, keys {0, 2} stop at 1. Keys {0, 1, 2} find no gap, so the loop ends
                // with i = 3 and that becomes the number.
                for (i = 0; i < keys.length; ++i) {
                    if (this.seriesGroup.get(i) == null) {
                        this.seriesNumber = i;
                        break;
                    }
                }

                if (this.seriesNumber < 0) {
                    this.seriesNumber = i;
                }

                count = this.seriesGroup.size();
            } else {
                count = 0;
                this.seriesNumber = 0;
            }

            // A series without its own number takes the current group size as its row index.
            this.rowIndex = count;
        } else if (keys != null) {
            boolean found = false;

            for (i = 0; i < keys.length; ++i) {
                if (keys[i] == this.seriesNumber) {
                    found = true;
                    break;
                }
            }

            // A clash moves past every number seen: if series 2 exists and maxSeriesIndex is 4,
            // the new number is 5.
            if (found) {
                this.seriesNumber = this.maxSeriesIndex + 1;
            }
        }

        this.maxSeriesIndex = this.maxSeriesIndex > this.seriesNumber ? this.maxSeriesIndex : this.seriesNumber;
        int last;
        if (this.mode == 0) {
            // The stream position is saved and restored around applyRanges, so the caller resumes
            // right after the block end.
            last = this.reader.getPosition();
            this.applyRanges(this.sheetIndex);
            this.reader.seek(last);
        } else {
            // drop the four dimension values added by readDimensions
            last = this.indexList.size() - 1;
            this.indexList.remove(last--);
            this.indexList.remove(last--);
            this.indexList.remove(last--);
            this.indexList.remove(last--);
        }

        // Runs after the series number is settled, so the formats are keyed by the final number.
        this.commitFormats(isEmpty);
    }
}
