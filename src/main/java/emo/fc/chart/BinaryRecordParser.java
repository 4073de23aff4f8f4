/*
 * Reads one section of a binary record stream, where each record is a two-byte id and most records
 * carry a two-byte length and a body, and turns its scale, label, colour, number-format and fill
 * records into attributes of the target sheet. parseSection drives the walk: after the level
 * record it loops until record 4148, sending each axis record to readAxis, which walks its own
 * nested block until another 4148 and hands records to the smaller readers. Fields shared across
 * these calls carry the current row (index), the level, the mode from the axis header, the state
 * from record 4129, and the flags and styleBits built up per axis and written when that axis ends.
 * Line and fill records go through the owner's FillWriter, and some nested blocks are handed to
 * owner.pivotReader.
 */
package emo.fc.chart;

import com.android.java.awt.Color;

import app.convert.RandomAccessStream;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.number.NumberFormatClassifier;
import app.commonobj.style.TextAttribute2;
import emo.doors.DoorsSheet;
import emo.commonkit.BitFlags;
import emo.simpletext.model.AttributeUtil;

import java.io.IOException;

public class BinaryRecordParser {

    private RandomAccessStream reader;
    private DoorsSheet target;
    private int contextId;
    private SheetLoader owner;
    private FillWriter commands;
    /**
     * Attribute row of the axis being read, and every attribute write in the axis readers is keyed
     * by it. parseSection starts it one below the first row and each axis record advances it, so
     * level 0 uses rows 0, 1 and 4 and level 1 uses rows 2 and 3.
     */
    private int index;
    /**
     * Set by record 4129 inside readAxis and never reset by this class, so it carries over from
     * one axis to the next. It stays -1 until the first such record, and while it is -1
     * applyPendingStyle writes nothing.
     */
    private int state;
    /**
     * First short of the axis header. It selects the viewFlags bit and the skip count for record
     * 4133, and together with state it picks the target rows for line and fill records.
     */
    private int mode;
    private int level;
    /**
     * Cleared by applyPendingStyle for certain state-0 fill values. readAxis then skips the
     * viewFlags update and sets the field back to true before the next axis.
     */
    private boolean applicable;
    /**
     * Holds the last value read by readSpacing and is 100 until then.
     */
    private int pendingValue;
    /**
     * Only ever set to true, so once one axis sets it, applyFinalState uses rows 72 and 66 for the
     * rest of this parser's life.
     */
    private boolean hasMarker;
    /**
     * Reset to 48 at the start of each axis. readFontRef toggles bit 16 and applyPendingStyle adds
     * bits 2 and 64, and the result is written as attribute -190 when the axis ends.
     */
    private int flags;
    /**
     * Reset to 33089 at the start of each axis. The low four bits hold a kind code (1 from
     * readCoordinates, 4 or 8 from readBorders, 8 from readLineStyle), bits 4 to 15 are refilled
     * by readColor, and bit 16 comes from readBorders. The result is written as attribute -189.
     */
    private int styleBits;

    /**
     * The fill and line writer is taken from owner.getFormatHelper() once here and shared by every
     * axis this parser reads.
     */
    public BinaryRecordParser(RandomAccessStream reader, DoorsSheet target, int contextId, SheetLoader owner) {
        this.state = -1;
        this.pendingValue = 100;
        this.applicable = true;
        this.reader = reader;
        this.target = target;
        this.contextId = contextId;
        this.owner = owner;
        this.commands = owner.getFormatHelper();
    }

    // Converts a value in the given unit (0 days, 1 months, 2 years) into a day number.
    private int toSerialDate(int value, int unit) {
        if (unit == 0) {
            return value;
        } else {
            int year;
            int month;
            // Unit 1 counts months from January 1900, so value 14 gives year 1901 and month 3.
            // Unit 2 counts whole years and starts at January, and any other unit falls back to
            // January 1900.
            if (unit == 1) {
                year = 1900 + value / 12;
                month = value % 12 + 1;
            } else {
                year = unit == 2 ? 1900 + value : 1900;
                month = 1;
            }

            if (year < 30) {
                year += 2000;
            } else if (year < 100) {
                year += 1900;
            }

            boolean leap = year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
            int[] daysInMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
            // Counts the days up to the end of the previous year under Gregorian leap rules. The
            // year/4, year/100 and year/400 terms already include the current year's leap day,
            // which is why January and February of a leap year lose one day below. For 1900 the
            // sum comes to 1.
            int days = -693959 + year * 365 + year / 4 - year / 100 + year / 400;

            // Adds the lengths of the months before the target month, so month 3 adds 28 + 31.
            for (int m = month - 2; m >= 0; --m) {
                days += daysInMonth[m];
            }

            if (month < 3 && leap) {
                --days;
            }

            // Tracing unit 1 with value 14: the year terms give 366, the months bring it to 425,
            // and the result is 426. Unit 2 with value 0 (January 1900, not a leap year) gives 2.
            return days + 1;
        }
    }

    /**
     * Reads one axis: a header whose first short becomes mode, then a nested block opened by
     * record 4147 and closed by 4148, handing each record to the readers below. Returns true when
     * record 4198 or 4106 arrives under state 3 and mode 0, and parseSection then treats the
     * section as handled.
     */
    private boolean readAxis() throws IOException {
        boolean result = false;
        boolean lineWidthSet = false;
        // The header length lets the seek skip any bytes after mode.
        short length = this.reader.readShort();
        int start = this.reader.getPosition();
        this.mode = this.reader.readShort();
        this.reader.seek(start + length);
        // Per-axis defaults that the nested records adjust; they are written out after the loop.
        this.flags = 48;
        this.styleBits = 33089;
        int record = this.reader.readUShort();
        if (record != 4147) {
            // Not a nested block: step back over the record id just read.
            this.reader.seek(this.reader.getPosition() - 2);
            // Without the nested block nothing is written for this axis, not even the flags and
            // styleBits defaults.
            return false;
        } else {
            // Only the 4147 record's own body is skipped here; the loop below handles the records
            // that follow it.
            length = this.reader.readShort();
            this.reader.seekRelative(length);
            // Set right after record 2129 until a following record resets it.
            boolean continued = false;
            // Holds the colour from the latest 4126 record and is handed to applyColor when a 4134
            // record follows. It is null until then, and a null makes applyColor clear the style's
            // fill.
            Color color = null;

            // The loop ends after record 4148, whose length and body are consumed by the final
            // else branch like any unknown record.
            do {
                record = this.reader.readUShort();
                boolean nextContinued;
                if (record == 2129) {
                    // Skips six bytes instead of reading a length and seeking past the body.
                    this.reader.seekRelative(6);
                    nextContinued = true;
                } else if (record == 4174) {
                    this.readFontRef();
                    nextContinued = false;
                } else if (record == 4126) {
                    color = this.readColor();
                    nextContinued = false;
                } else if (record == 4127) {
                    this.readCoordinates();
                    nextContinued = false;
                } else if (record == 4129) {
                    // The two skipped bytes sit where the length would be. The first short of the
                    // body becomes state, and no seek to the record end follows.
                    this.reader.seekRelative(2);
                    this.state = this.reader.readShort();
                    nextContinued = false;
                } else if (record == 4134) {
                    this.applyColor(color);
                    nextContinued = false;
                } else if (record == 4194) {
                    this.readBorders();
                    // Records 4194 and 2135 pass on the continued flag from the record before
                    // them, so a 2129 followed by a 4194 still counts as continued for a later
                    // 4133 or 4147.
                    nextContinued = continued;
                } else if (record == 2135) {
                    this.readLineWidth();
                    // Remembered so that the width can be zeroed if the axis turns out not to be
                    // applicable.
                    lineWidthSet = true;
                    nextContinued = continued;
                } else if (record == 4198) {
                    // Under state 3 with mode 0, the line properties go to rows 69 and 19 of group
                    // 262144 and the axis reports true; otherwise only row 68 is written.
                    if (this.state == 3 && this.mode == 0) {
                        this.hasMarker = true;
                        this.commands.readEmbeddedFile();
                        this.commands.applyLine(262144, -1, 69, this.commands.lineAttrs);
                        this.commands.applyLine(262144, -1, 19, this.commands.lineAttrs);
                        result = true;
                    } else {
                        this.commands.readEmbeddedFile();
                        this.commands.applyLine(262144, -1, 68, this.commands.lineAttrs);
                    }
                    nextContinued = false;
                } else if (record == 2134) {
                    this.readSpacing();
                    nextContinued = false;
                } else if (record == 4128) {
                    this.readLineStyle();
                    nextContinued = false;
                } else if (record == 4103) {
                    this.applyPendingStyle();
                    nextContinued = false;
                } else if (record == 4133) {
                    int skipCount;
                    // The count passed on grows with level: mode 0 at level 1 gives 8 and mode 1
                    // at level 1 gives 9. Any other mode has no count, and the nested data is
                    // skipped instead, by record count when continued and as a block otherwise.
                    if (this.mode == 0) {
                        skipCount = this.level * 2 + 6;
                    } else if (this.mode == 1) {
                        skipCount = this.level * 2 + 7;
                    } else {
                        skipCount = -1;
                    }

                    if (skipCount == -1) {
                        if (continued) {
                            this.commands.skipRecords(1);
                        } else {
                            this.commands.skipBlock(true);
                        }
                    } else {
                        this.owner.pivotReader.parseRecords(skipCount);
                    }

                    nextContinued = false;
                } else if (record == 4106) {
                    if (this.state == 3 && this.mode == 0) {
                        this.hasMarker = true;
                        this.commands.readLineProps(true);
                        this.commands.applyLine(262144, -1, 19, this.commands.lineAttrs);
                        this.commands.applyLine(262144, -1, 69, this.commands.lineAttrs);
                        result = true;
                    } else {
                        this.commands.readLineProps(true);
                        this.commands.applyLine(262144, -1, 68, this.commands.lineAttrs);
                    }
                    nextContinued = false;
                } else if (record == 4147) {
                    // A further 4147 opened inside this block is skipped, as two records when
                    // continued and as a whole block otherwise.
                    if (continued) {
                        this.commands.skipRecords(2);
                    } else {
                        this.commands.skipBlock(false);
                    }

                    nextContinued = false;
                } else {
                    short recordLength = this.reader.readShort();
                    this.reader.seekRelative(recordLength);
                    nextContinued = false;
                }

                continued = nextContinued;
            } while (record != 4148);

            // Each level and mode sets its own bit in owner.viewFlags; for example level 0 with
            // mode 2 sets 512. At any level other than 0, mode 2 sets nothing.
            if (this.applicable) {
                if (this.level == 0) {
                    if (this.mode == 0) {
                        this.owner.viewFlags |= 16;
                    } else if (this.mode == 1) {
                        this.owner.viewFlags |= 32;
                    } else if (this.mode == 2) {
                        this.owner.viewFlags |= 512;
                    }
                } else if (this.mode == 0) {
                    this.owner.viewFlags |= 64;
                } else if (this.mode == 1) {
                    this.owner.viewFlags |= 128;
                }
            } else if (lineWidthSet) {
                ChartAttrUtil.setIntAttrStored(this.target, this.contextId, 131072, this.index, 29, -138, 0);
            }

            this.applicable = true;
            // Only rows below 5 receive the accumulated flags and styleBits.
            if (this.index < 5) {
                ChartAttrUtil.setIntAttrWithDefaults(this.target, this.contextId, 131072, this.index, -190, this.flags);
                ChartAttrUtil.setIntAttrWithDefaults(this.target, this.contextId, 131072, this.index, -189, this.styleBits);
            }

            return result;
        }
    }

    /**
     * Reads a scale record of nine unsigned shorts: min, max, major value and unit, minor value
     * and unit, base unit, crossing value and options. The options pick the kind code in
     * styleBits. In the last branch, each value whose options bit is clear is stored in group 29,
     * and the matching bit in the stored mask -140 is toggled.
     */
    private void readBorders() throws IOException {
        short length = this.reader.readShort();
        int start = this.reader.getPosition();
        int min = this.reader.readUShort();
        int max = this.reader.readUShort();
        int majorValue = this.reader.readUShort();
        int majorUnit = this.reader.readUShort();
        int minorValue = this.reader.readUShort();
        int minorUnit = this.reader.readUShort();
        int baseUnit = this.reader.readUShort();
        int crossValue = this.reader.readUShort();
        int options = this.reader.readUShort();
        if (!BitFlags.isBitSet(options, 4) && !BitFlags.isBitSet(options, 7)) {
            // Mask 131056 clears the low four bits and everything above bit 16, so the kind code
            // is replaced without losing the colour bits set by readColor.
            this.styleBits = this.styleBits & 131056 | 8;
        } else if (!BitFlags.isBitSet(options, 4) && (options & 47) == 47) {
            if (BitFlags.isBitSet(options, 7)) {
                this.styleBits |= 65536;
            }
        } else {
            this.styleBits = this.styleBits & 131056 | 4;
            if (BitFlags.isBitSet(options, 7)) {
                this.styleBits |= 65536;
            } else {
                this.styleBits &= '\uffff';
            }

            // The existing mask is read first, so the toggles below flip only the bits for values
            // this record supplies.
            int autoBits = ChartAttrUtil.readIntAttrFull(this.target, this.contextId, 131072, this.index, 29, -140);
            if (!BitFlags.isBitSet(options, 0)) {
                // Min, max and the crossing value go through toSerialDate with the base unit; the
                // major and minor values are stored as read, next to their own units.
                ChartAttrUtil.setIntAttrStored(this.target, this.contextId, 131072, this.index, 29, -468, this.toSerialDate(min, baseUnit));
                autoBits ^= 1024;
            }

            if (!BitFlags.isBitSet(options, 1)) {
                ChartAttrUtil.setIntAttrStored(this.target, this.contextId, 131072, this.index, 29, -469, this.toSerialDate(max, baseUnit));
                autoBits ^= 2048;
            }

            if (!BitFlags.isBitSet(options, 2)) {
                ChartAttrUtil.setIntAttrStored(this.target, this.contextId, 131072, this.index, 29, -471, majorUnit);
                ChartAttrUtil.setIntAttrStored(this.target, this.contextId, 131072, this.index, 29, -472, majorValue);
                autoBits ^= 8192;
            }

            if (!BitFlags.isBitSet(options, 3)) {
                ChartAttrUtil.setIntAttrStored(this.target, this.contextId, 131072, this.index, 29, -473, minorUnit);
                ChartAttrUtil.setIntAttrStored(this.target, this.contextId, 131072, this.index, 29, -474, minorValue);
                autoBits ^= 16384;
            }

            if (!BitFlags.isBitSet(options, 5)) {
                ChartAttrUtil.setIntAttrStored(this.target, this.contextId, 131072, this.index, 29, -470, baseUnit);
                autoBits ^= 4096;
            }

            if (!BitFlags.isBitSet(options, 6)) {
                ChartAttrUtil.setIntAttrStored(this.target, this.contextId, 131072, this.index, 29, -475, this.toSerialDate(crossValue, baseUnit));
                autoBits ^= '\u8000';
            }

            ChartAttrUtil.setIntAttrStored(this.target, this.contextId, 131072, this.index, 29, -140, autoBits);
        }

        // Seeking to start plus length leaves the reader at the next record, whichever branch ran.
        this.reader.seek(start + length);
    }

    /**
     * Reads the level record that parseSection expects first; only its first short is used.
     */
    private void readLevel() throws IOException {
        short length = this.reader.readShort();
        int start = this.reader.getPosition();
        this.level = this.reader.readShort();
        this.reader.seek(start + length);
    }

    /**
     * Takes the short after four skipped bytes, keeps it in pendingValue and stores it as
     * attribute -148 of group 26 for the current row.
     */
    private void readSpacing() throws IOException {
        short length = this.reader.readShort();
        int start = this.reader.getPosition();
        this.reader.seekRelative(4);
        this.pendingValue = this.reader.readShort();
        this.reader.seek(start + length);
        ChartAttrUtil.setIntAttrStored(this.target, this.contextId, 131072, this.index, 26, -148, this.pendingValue);
    }

    /**
     * Sets the kind code in styleBits to 8, then reads a crossing value, a label interval, a mark
     * interval and options, and updates the mask -140 of the current row.
     */
    private void readLineStyle() throws IOException {
        short length = this.reader.readShort();
        int start = this.reader.getPosition();
        this.styleBits = this.styleBits & 131056 | 8;
        short crossValue = this.reader.readShort();
        short labelInterval = this.reader.readShort();
        short markInterval = this.reader.readShort();
        short options = this.reader.readShort();
        this.reader.seek(start + length);
        int autoBits = ChartAttrUtil.readIntAttrFull(this.target, this.contextId, 131072, this.index, 29, -140);
        // The crossing value and the mark interval are stored only when they fall in 2..31999;
        // outside that range the previous value stays.
        if (crossValue > 1 && crossValue < 32000) {
            ChartAttrUtil.setIntAttrStored(this.target, this.contextId, 131072, this.index, 29, -137, crossValue);
        }

        short interval;
        // The label interval is always stored, clamped to 1..31999: 0 or a negative value becomes
        // 1, and 32500 becomes 31999.
        if (labelInterval < 1) {
            interval = 1;
        } else {
            interval = labelInterval > 31999 ? 31999 : labelInterval;
        }

        ChartAttrUtil.setIntAttrStored(this.target, this.contextId, 131072, this.index, 29, -139, interval);
        // Bit 32 is toggled when the interval exceeds 1 and forced on otherwise, so an interval of
        // 1 or less always leaves it set.
        autoBits = labelInterval > 1 ? autoBits ^ 32 : autoBits | 32;
        if (markInterval > 1 && markInterval < 32000) {
            ChartAttrUtil.setIntAttrStored(this.target, this.contextId, 131072, this.index, 29, -136, markInterval);
        }

        if ((options & 4) == 4) {
            autoBits |= 128;
        }

        if ((options & 2) == 2) {
            autoBits |= 256;
        }

        // A clear options bit 1 toggles bit 512, while options bits 4 and 2 can only add 128 and
        // 256.
        if ((options & 1) != 1) {
            autoBits ^= 512;
        }

        ChartAttrUtil.setIntAttrStored(this.target, this.contextId, 131072, this.index, 29, -140, autoBits);
    }

    /**
     * Handles record 4134. It reads a style id and stores in attribute -188 whether the pivot
     * reader treats that id as automatic (2) or not (0). It then pushes the colour from the
     * preceding 4126 record into the style and stores the style's shared attribute id as attribute
     * 10.
     */
    private void applyColor(Color color) throws IOException {
        short length = this.reader.readShort();
        int start = this.reader.getPosition();
        short styleId = this.reader.readShort();
        this.reader.seek(start + length);
        int value;
        if (this.owner.pivotReader.useAutoColor(styleId)) {
            value = 2;
        } else {
            value = 0;
        }

        ChartAttrUtil.setIntAttrWithDefaults(this.target, this.contextId, 131072, this.index, -188, value);
        TextAttribute2 style = this.commands.getStyle(styleId);
        if (style != null) {
            if (color != null) {
                style.setFillColor(color);
                style.setFillColorSet(true);
                // The line colour follows the fill only when it is already marked as set.
                if (style.isLineColorSet()) {
                    style.setLineColorValue(color);
                }
            } else {
                style.setFillColor(null);
                style.setFillColorSet(false);
            }

            // The style is registered in the parent's shared attribute library, and the id
            // returned becomes attribute 10 of this row.
            value = AttributeUtil.getAttrID(style, this.target.getParent().getSharedAttrLib());
            ChartAttrUtil.setIntAttrWithDefaults(this.target, this.contextId, 131072, this.index, 10, value);
        }
    }

    /**
     * Runs on record 4146 in parseSection. Both branches read the same prefix and differ only in
     * their target rows: 27 and 19 when no marker was seen at level 0, otherwise 72 and 66.
     */
    private void applyFinalState() throws IOException {
        if (!this.hasMarker && this.level == 0) {
            this.commands.readPrefix(true);
            this.commands.applyFillSpec(262144, -1, 27, this.commands.attrValues);
            this.commands.applyLine(262144, -1, 19, this.commands.lineAttrs);
        } else {
            this.commands.readPrefix(true);
            this.commands.applyFillSpec(262144, -1, 72, this.commands.attrValues);
            this.commands.applyLine(262144, -1, 66, this.commands.lineAttrs);
        }

    }

    /**
     * Looks up a format string by the record's id. When the string classifies as a known number
     * type, stores that type and the string as a shared string attribute for the current row.
     */
    private void readFontRef() throws IOException {
        int length = this.reader.readUShort();
        int start = this.reader.getPosition();
        short formatId = this.reader.readShort();
        this.reader.seek(start + length);
        String key;
        // Ids below 59 use the plain hex key only when fontNameMap has it, and otherwise the key
        // prefixed with INNER_, so id 14 becomes "e" or "INNER_e". Ids of 59 and up always use the
        // plain hex key.
        if (formatId < 59) {
            key = Integer.toHexString(formatId);
            if (this.owner.shapeSheet.fontNameMap.get(key) == null) {
                key = "INNER_" + Integer.toHexString(formatId);
            } else {
                key = Integer.toHexString(formatId);
            }
        } else {
            key = Integer.toHexString(formatId);
        }

        String pattern = this.owner.shapeSheet.lookupFontName(key);
        if (pattern != null) {
            // Because flags starts each axis at 48, the first pattern found clears bit 16 and a
            // second one sets it again.
            this.flags ^= 16;
            int numberType = NumberFormatClassifier.detectNumberType(pattern);
            if (numberType != -1 && pattern != null) {
                ChartAttrUtil.setIntAttrStored(this.target, this.contextId, 131072, this.index, 25, -260, numberType);
                // The current value of attribute 25 is read before the insert and passed to
                // insertSharedStringAttr, then replaced by the index that call returns.
                int ref = ChartAttrUtil.readIntAttrStored(this.target, this.contextId, 131072, this.index, 25);
                int attrIndex = ChartAttrUtil.insertSharedStringAttr(this.target, 268435485, ref, 124, pattern);
                ChartAttrUtil.setIntAttrWithDefaults(this.target, this.contextId, 131072, this.index, 25, attrIndex);
            }
        }

    }

    /**
     * Handles record 4103: reads fill properties, then routes them by state. States 0, 1 and 2
     * write styles 70, 71 and 82 of this row, with states 1 and 2 also adding bits 2 and 64 to
     * flags. State 3 writes rows 27 and 75 of group 262144 under mode 0, or row 74 under mode 1.
     * Any other combination writes nothing.
     */
    private void applyPendingStyle() throws IOException {
        this.commands.readFillProps();
        int[] values = this.commands.attrValues;
        int style = -1;
        if (this.state == 0) {
            // In state 0, values[0] of 1 together with values[4] of 0 writes nothing and marks the
            // axis not applicable, which readAxis checks after its loop.
            if (values[0] == 1 && values[4] == 0) {
                this.applicable = false;
                return;
            }

            style = 70;
        } else if (this.state == 1) {
            this.flags |= 2;
            style = 71;
        } else if (this.state == 2) {
            this.flags |= 64;
            style = 82;
        } else if (this.state == 3 && this.mode == 0) {
            this.commands.applyFillSpec(262144, -1, 27, values);
            this.commands.applyFillSpec(262144, -1, 75, values);
            return;
        }

        if (style != -1) {
            this.commands.applyFillSpec(131072, this.index, style, values);
        } else {
            if (this.state != 3 || this.mode != 1) {
                return;
            }

            this.commands.applyFillSpec(262144, -1, 74, values);
        }

    }

    /**
     * Stores the unsigned byte after four skipped bytes as the width attribute -138 of this row.
     */
    private void readLineWidth() throws IOException {
        int length = this.reader.readUShort();
        int start = this.reader.getPosition();
        this.reader.seekRelative(4);
        int width = this.reader.readUByte();
        ChartAttrUtil.setIntAttrStored(this.target, this.contextId, 131072, this.index, 29, -138, width);
        this.reader.seek(start + length);
    }

    /**
     * Parses record 4126: three one-byte codes, then 21 skipped bytes, options, a palette index
     * and a rotation. Returns the palette colour for applyColor, or null when options bit 1 is
     * set.
     */
    private Color readColor() throws IOException {
        int length = this.reader.readShort();
        int start = this.reader.getPosition();
        int code = this.reader.readUByte();
        // Mask 65551 keeps the kind code and bit 16 and clears bits 4 to 15, which the three codes
        // then refill. Each code from 0 to 3 sets one bit of its four-bit group, and any other
        // code leaves that group empty.
        this.styleBits &= 65551;
        if (code == 0) {
            this.styleBits |= 16;
        } else if (code == 1) {
            this.styleBits |= 64;
        } else if (code == 2) {
            this.styleBits |= 32;
        } else if (code == 3) {
            this.styleBits |= 128;
        }

        code = this.reader.readUByte();
        if (code == 0) {
            this.styleBits |= 256;
        } else if (code == 1) {
            this.styleBits |= 1024;
        } else if (code == 2) {
            this.styleBits |= 512;
        } else if (code == 3) {
            this.styleBits |= 2048;
        }

        code = this.reader.readUByte();
        if (code == 0) {
            this.styleBits |= 4096;
        } else if (code == 1) {
            this.styleBits |= 16384;
        } else if (code == 2) {
            this.styleBits |= 8192;
        } else if (code == 3) {
            this.styleBits |= 32768;
        }

        this.reader.seekRelative(21);
        short options = this.reader.readShort();

        // Folds the palette index into the range 8..63.
        int colorIndex;
        for (colorIndex = this.reader.readShort(); colorIndex > 63; colorIndex -= 56) {
        }

        // Together with the loop above: 70 becomes 14, 64 becomes 8, 3 becomes 11 and -1 becomes
        // 15.
        while (colorIndex < 8) {
            colorIndex += 8;
        }

        Color color = this.owner.shapeSheet.backColors[colorIndex];
        int rotation = this.reader.readUShort();
        int angle = 90;
        // The rotation is read unsigned, so values from 91 up, other than 255, become negative
        // angles: 135 becomes -45.
        if ((rotation < 0 || rotation > 90) && rotation != 255) {
            rotation = 90 - rotation;
        }

        // Orientation 1 with rotation 255 sets attribute -256 and gives no angle, orientation 3
        // gives -90, orientation 2 keeps 90, and any other value takes the rotation.
        short orientation = BitFlags.extract(2, 3, options);
        if (orientation == 1 && rotation == 255) {
            ChartAttrUtil.setIntAttrStored(this.target, this.contextId, 131072, this.index, 26, -256, 1);
            angle = 0;
        } else if (orientation == 3) {
            angle = -90;
        } else if (orientation != 2) {
            angle = rotation;
        }

        // With options bit 32 clear, 0 is stored in -149; with it set the angle is cancelled, and
        // a zero angle is never stored.
        if ((options & 32) != 32) {
            ChartAttrUtil.setIntAttrStored(this.target, this.contextId, 131072, this.index, 26, -149, 0);
        } else {
            angle = 0;
        }

        if (angle != 0) {
            ChartAttrUtil.setIntAttrStored(this.target, this.contextId, 131072, this.index, 26, -255, angle);
        }

        this.reader.seek(start + length);
        return (options & 1) != 1 ? color : null;
    }

    /**
     * Sets the kind code in styleBits to 1, then parses five doubles (min, max, major, minor,
     * crossing) and options. Each value whose options bit is clear is stored as a double attribute
     * on this row.
     */
    private void readCoordinates() throws IOException {
        short length = this.reader.readShort();
        int start = this.reader.getPosition();
        this.styleBits = this.styleBits & 131056 | 1;
        double min = this.reader.readDouble();
        double max = this.reader.readDouble();
        double major = this.reader.readDouble();
        double minor = this.reader.readDouble();
        double cross = this.reader.readDouble();
        short options = this.reader.readShort();
        // Logarithmic scale: stored values are exponents of 10.
        if ((options & 32) == 32) {
            min = Math.pow(10.0D, min);
            max = Math.pow(10.0D, max);
            major = Math.pow(10.0D, major);
            minor = Math.pow(10.0D, minor);
            cross = Math.pow(10.0D, cross);
        }

        this.reader.seek(start + length);
        // 95 has bits 1, 2, 4, 8, 16 and 64 set, and each supplied value clears its bit. With
        // options 3 (min and max not supplied) the mask ends at 95 ^ 4 ^ 8 ^ 16 = 67. Bit 64 stays
        // set in every case, and the result replaces attribute -140 rather than merging with it.
        int autoBits = 95;
        if ((options & 1) != 1) {
            ChartAttrUtil.setDoubleAttr(this.target, this.contextId, 131072, this.index, 135, min);
            autoBits = 94;
        }

        if ((options & 2) != 2) {
            ChartAttrUtil.setDoubleAttr(this.target, this.contextId, 131072, this.index, 136, max);
            autoBits ^= 2;
        }

        if ((options & 4) != 4) {
            ChartAttrUtil.setDoubleAttr(this.target, this.contextId, 131072, this.index, 137, major);
            autoBits ^= 4;
        }

        if ((options & 8) != 8) {
            ChartAttrUtil.setDoubleAttr(this.target, this.contextId, 131072, this.index, 138, minor);
            autoBits ^= 8;
        }

        if ((options & 16) != 16) {
            ChartAttrUtil.setDoubleAttr(this.target, this.contextId, 131072, this.index, 139, cross);
            autoBits ^= 16;
        }

        if ((options & 64) == 64) {
            autoBits |= 128;
        }

        if ((options & 128) == 128) {
            autoBits |= 256;
        }

        ChartAttrUtil.setIntAttrStored(this.target, this.contextId, 131072, this.index, 29, -140, autoBits);
    }

    /**
     * Reads the level record, then handles records until 4148. Each axis record 4125 advances
     * index: at level 0 the rows are 0, 1 and then 4 in place of 2, and at level 1 they are 2 and
     * 3. Any later axis records are skipped as blocks.
     */
    protected void parseSection(boolean cropEnabled) throws IOException {
        this.readLevel();
        // Starts one below the first row because each axis record pre-increments it: -1 at level 0
        // and 1 at level 1.
        this.index = this.level * 2 - 1;
        boolean handled = false;

        int record;
        do {
            record = this.reader.readUShort();
            boolean nextHandled;
            if (record == 4116) {
                SubRecordParser group = new SubRecordParser(this.reader, this.target, this.contextId, this.level, this.owner);
                group.parse();
                // The sub-parser's varied result goes to row 58 at level 0 and to row 59
                // otherwise.
                ChartAttrUtil.setIntAttrRow(this.target, this.contextId, 196608, this.level == 0 ? 58 : 59, -458, group.varied);
                nextHandled = handled;
            } else if (record == 4146) {
                // Record 4146 marks the section handled, as does any axis for which readAxis
                // returns true.
                this.applyFinalState();
                nextHandled = true;
            } else if (record == 4125) {
                if (++this.index > 3) {
                    this.commands.skipBlock(true);
                    nextHandled = handled;
                } else {
                    if (this.index == 2 && this.level == 0) {
                        this.index = 4;
                    }

                    nextHandled = handled | this.readAxis();
                }
            } else if (record == 4133) {
                // Here the count passed on is 4 plus level, unlike the per-axis counts in
                // readAxis.
                this.owner.pivotReader.parseRecords(4 + this.level);
                nextHandled = handled;
            } else if (record == 4175) {
                this.readCropRect(cropEnabled);
                nextHandled = handled;
            } else {
                int recordLength = this.reader.readUShort();
                this.reader.seekRelative(recordLength);
                nextHandled = handled;
            }

            handled = nextHandled;
        } while (record != 4148);

        // At level 0, index is 4 only after exactly three axis records. Unless that happened or
        // the section was handled, attributes -155 on row 27 and -210 on row 19 are set to 1.
        if (this.level == 0 && !handled && this.index != 4) {
            ChartAttrUtil.setIntAttrRow(this.target, this.contextId, 262144, 27, -155, 1);
            ChartAttrUtil.setIntAttrRow(this.target, this.contextId, 262144, 19, -210, 1);
        }

        // At level 0, index 0 means exactly one axis record was seen.
        if (this.level == 0 && this.index == 0) {
            this.owner.viewFlags |= 32;
        }

    }

    /**
     * Reads a position and size only at level 0 with cropping enabled; otherwise the record body
     * is skipped.
     */
    protected void readCropRect(boolean enabled) throws IOException {
        if (this.level == 0 && enabled) {
            int length = this.reader.readUShort();
            int start = this.reader.getPosition();
            this.reader.seekRelative(4);
            // Values are stored in units of 1/4000.
            float x = (float) this.reader.readInt() / 4000.0F;
            float y = (float) this.reader.readInt() / 4000.0F;
            float width = (float) this.reader.readInt() / 4000.0F;
            float height = (float) this.reader.readInt() / 4000.0F;
            // The rectangle is kept only with positive width and height, a right edge of at most 1
            // and a bottom edge of at most 1.01. For example, raw 2000 reads as 0.5, and x 0.5
            // with width 0.6 is dropped.
            if (width > 0.0F && height > 0.0F && x + width <= 1.0F && y + height <= 1.01) {
                ChartAttrUtil.setFloatAttrDefault(this.target, this.contextId, 262144, 16211, x);
                ChartAttrUtil.setFloatAttrDefault(this.target, this.contextId, 262144, 16212, y);
                ChartAttrUtil.setFloatAttrDefault(this.target, this.contextId, 262144, 16213, width);
                ChartAttrUtil.setFloatAttrDefault(this.target, this.contextId, 262144, 16214, height);
            }

            this.reader.seek(start + length);
        } else {
            short length = this.reader.readShort();
            this.reader.seekRelative(length);
        }

    }
}
