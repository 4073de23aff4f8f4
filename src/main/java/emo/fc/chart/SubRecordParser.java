package emo.fc.chart;

import app.convert.RandomAccessStream;
import emo.chart.model.ChartDataUtils;
import emo.commonkit.BitFlags;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ColorUtil;
import emo.doors.DoorsSheet;

import java.io.IOException;

/**
 * Reads one chart group of a .xls chart (a ChartFormat record, 4116, and its block up to the End
 * record) for SheetLoader, the chart reader of charts held in .doc/.ppt files and of chart
 * sheets read through WorkbookReader. It is the same reading as ChartReader's for the other .xls
 * path (readAxis and the records it reads), written into SheetLoader's own state: the group's
 * chart type goes into the owner's hiddenList as {axis group, drawing order, type}, which
 * SheetLoader.applyCellFormats gives the group's series, and the group's data-label defaults
 * into the owner's flags (AttachedLabel, the default Text and DataLabExtContents), which
 * applyCellFormats turns into the chart's label setting; a line group whose default format has
 * no line sets checkFlags bit 0, as ChartReader's flags (finalizeSeries reads both alike).
 */
class SubRecordParser {

    private RandomAccessStream reader;
    private DoorsSheet target;
    private int contextId;
    /** The axis group (AxisParent index): 0 primary, 1 secondary. */
    private int level;
    private SheetLoader owner;

    /** Chart kind: 0 column, 1 bar, 2 line, 3 pie, 4 scatter, 5 area, 7 radar, 8 bubble, 10 surface. */
    private int state;
    private int levelKind;
    /** Bar/line/area: stacked; and 100% (bold). */
    private boolean italic;
    private boolean bold;
    private boolean hasMarker;
    private boolean hasPlacement;
    private int levelCount;
    private boolean hasSettings;
    private int tilt;
    private int rotation;
    private int scaleX;
    private int scaleY;
    private int fontWidth;
    private int settingFlags;
    /** The group's vary colours (fVaried), which the .xls writer writes from -458. */
    int varied;

    SubRecordParser(RandomAccessStream reader, DoorsSheet target, int contextId, int level, SheetLoader owner) {
        this.reader = reader;
        this.target = target;
        this.contextId = contextId;
        this.level = level;
        this.owner = owner;
    }

    /** Reads from the ChartFormat record's length (its id has been read) to the group's End record. */
    void parse() throws IOException {
        int length = reader.readUShort();
        int mark = reader.getPosition();
        reader.seekRelative(16);
        varied = reader.readUShort() & 1;
        int order = reader.readUShort();
        if (order == 0xFFFF) {
            order = 0;
        }
        reader.seek(mark + length);
        boolean primary = level == 0;
        int row = primary ? 58 : 59;
        int lineType = -1;
        int dropBars = 0;
        boolean hasDataFormat = false;
        int value;
        do {
            value = reader.readUShort();
            if (value == 4102) {
                readDataFormat();
                hasDataFormat = true;
            } else if (value == 4103) {
                int ref = readLineFormat();
                if (lineType == 1 && ref != -1) {
                    ChartAttrUtil.setIntAttrRow(target, contextId, 196608, row, -121, 1);
                    ChartAttrUtil.setIntAttrRow(target, contextId, 196608, row, 77, ref);
                }
            } else if (value == 4117) {
                readLegend();
            } else if (value == 4133) {
                readDefaultText(primary);
            } else if (value == 4154) {
                readChart3d();
            } else if (value == 4119) {
                readBar(row);
            } else if (value == 4120) {
                readKindFlags(2);
            } else if (value == 4121) {
                readPie(row);
            } else if (value == 4122) {
                readKindFlags(5);
            } else if (value == 4123) {
                int len = reader.readUShort();
                int pos = reader.getPosition();
                reader.seekRelative(4);
                // fBubbles, which the writer writes for a bubble chart
                state = (reader.readUShort() & 1) == 1 ? 8 : 4;
                levelKind = state == 4 ? 1 : 0;
                reader.seek(pos + len);
            } else if (value == 4124) {
                int len = reader.readUShort();
                int pos = reader.getPosition();
                lineType = reader.readUShort();
                reader.seek(pos + len);
            } else if (value == 4157) {
                readDropBar(dropBars, row);
                dropBars++;
            } else if (value == 4158) {
                state = 7;
                levelKind = 1;
                readRadarFlag(row);
            } else if (value == 4160) {
                state = 7;
                levelKind = 2;
                readRadarFlag(row);
            } else if (value == 2155) {
                readLabelContents();
            } else {
                if (value == 4159) {
                    state = 10;
                }
                reader.seekRelative(reader.readUShort());
            }
        } while (value != 4148);
        applyKind(hasDataFormat, row);
        owner.hiddenList.add(level);
        owner.hiddenList.add(order);
        owner.hiddenList.add((state << 16) + levelKind);
    }

    /**
     * The group's default data format: a LineFormat with no line (5) leaves the lines off, a
     * MarkerFormat with a marker sets them, PieFormat gives the explosion, AttachedLabel the
     * labels shown.
     */
    private void readDataFormat() throws IOException {
        reader.seekRelative(reader.readUShort());
        if (reader.readUShort() != 4147) {
            reader.seek(reader.getPosition() - 2);
            return;
        }
        reader.seekRelative(reader.readUShort());
        int value;
        do {
            value = reader.readUShort();
            int len = reader.readUShort();
            int pos = reader.getPosition();
            if (value == 4103) {
                reader.seekRelative(4);
                hasPlacement = reader.readUShort() != 5;
            } else if (value == 4105) {
                reader.seekRelative(8);
                hasMarker = reader.readUShort() != 0;
            } else if (value == 4107) {
                levelCount = reader.readUShort();
            } else if (value == 4108) {
                owner.borderFlags = reader.readUShort();
            }
            reader.seek(pos + len);
        } while (value != 4148);
    }

    /** A LineFormat of the group (high-low lines after a CrtLine): the line as an attribute, or -1 when none. */
    private int readLineFormat() throws IOException {
        int length = reader.readUShort();
        int mark = reader.getPosition();
        int rgb = (reader.readUByte() << 16) + (reader.readUByte() << 8) + reader.readUByte();
        reader.seekRelative(1);
        int type = reader.readUShort();
        int weight = (short) reader.readUShort();
        int ref = -1;
        if ((reader.readUShort() & 0x01) != 1) {
            if (type == 5) {
                ref = ChartDataUtils.buildAxisAttr(target, 1, 0, 0, 0);
            } else {
                int lineStyle;
                if (type < 5) {
                    lineStyle = type + 1;
                } else if (type == 6) {
                    lineStyle = 7;
                } else if (type == 7) {
                    lineStyle = 6;
                } else {
                    lineStyle = type;
                }
                ref = ChartDataUtils.buildAxisAttr(target, 2, lineStyle, weight + 2, rgb);
            }
        }
        reader.seek(mark + length);
        return ref;
    }

    /** The group's legend: shown (flag 8 of the owner's flags), its place, then its text (element 3 of the label reader) and frame. */
    private void readLegend() throws IOException {
        owner.viewFlags |= 8;
        int bodyLen = reader.readUShort();
        int pos = reader.getPosition();
        reader.seekRelative(16);
        int type = reader.readUByte();
        reader.seek(bodyLen + pos);
        int place = 4;
        int shown = 1;
        if (type == 0) {
            place = 1;
            shown = 0;
        } else if (type == 1) {
            place = 2;
        } else if (type == 2) {
            place = 3;
            shown = 0;
        } else if (type == 4) {
            place = 5;
        }
        ChartAttrUtil.setOthersInt(target, contextId, 458752, 16220, place);
        ChartAttrUtil.setOthersInt(target, contextId, 458752, 16225, shown);
        int next = reader.readUShort();
        reader.seek(reader.getPosition() - 2);
        if (next != 4147) {
            return;
        }
        FillWriter format = owner.getFormatHelper();
        do {
            next = reader.readUShort();
            if (next == 4133) {
                owner.pivotReader.parseRecords(3);
            } else if (next == 4146) {
                format.readPrefix(false);
                format.applyFillSpec(458752, -1, 27, format.attrValues);
                format.applyLine(458752, -1, 19, format.lineAttrs);
            } else {
                reader.seekRelative(reader.readUShort());
            }
        } while (next != 4148);
    }

    /**
     * The group's default text (after a DefaultText record): its flags are the labels shown by
     * default; the primary group's text gives the chart's default font (element 2 of the label
     * reader), a secondary group's is skipped.
     */
    private void readDefaultText(boolean primary) throws IOException {
        int pos = reader.getPosition();
        reader.seekRelative(2 + 24);
        int flags = reader.readUShort();
        reader.seek(pos);
        if (primary) {
            owner.styleFlags = flags;
            owner.pivotReader.parseRecords(2);
        } else {
            owner.getFormatHelper().skipBlock(true);
        }
    }

    /** DataLabExtContents: the label contents shown (series, category, value, percent, bubble size) and their separator. */
    private void readLabelContents() throws IOException {
        int len = reader.readUShort();
        int pos = reader.getPosition();
        reader.seekRelative(12);
        owner.fontFlags = reader.readUShort() & 0x1F;
        int count = reader.readUShort();
        int highByte = reader.readUByte();
        if (count > 0) {
            owner.defaultName = reader.readString(count, highByte);
        }
        reader.seek(pos + len);
    }

    private void readChart3d() throws IOException {
        hasSettings = true;
        int length = reader.readUShort();
        int mark = reader.getPosition();
        tilt = reader.readUShort();
        rotation = (short) reader.readUShort();
        scaleX = reader.readUShort();
        scaleY = reader.readUShort();
        fontWidth = reader.readUShort();
        reader.seekRelative(2);
        int flag = reader.readUShort();
        if (BitFlags.isBitSet(flag, 2)) {
            settingFlags |= 0x01;
        }
        if (!BitFlags.isBitSet(flag, 0)) {
            settingFlags |= 0x02;
        }
        reader.seek(mark + length);
    }

    private void readBar(int row) throws IOException {
        int length = reader.readUShort();
        int mark = reader.getPosition();
        int overlap = -(short) reader.readUShort();
        int gap = reader.readUShort();
        int flags = reader.readUShort();
        reader.seek(mark + length);
        state = (flags & 0x01) == 1 ? 1 : 0;
        italic = (flags & 0x02) == 2;
        bold = (flags & 0x04) == 4;
        if (gap >= 0 && gap <= 500) {
            ChartAttrUtil.setIntAttrRow(target, contextId, 196608, row, -133, gap);
        }
        if (overlap >= -100 && overlap <= 100) {
            ChartAttrUtil.setIntAttrRow(target, contextId, 196608, row, -132, overlap);
        }
    }

    /** Line (2) and Area (5): stacked and 100% flags. */
    private void readKindFlags(int kind) throws IOException {
        int length = reader.readUShort();
        int mark = reader.getPosition();
        state = kind;
        int flag = reader.readUShort();
        italic = (flag & 0x01) == 1;
        bold = (flag & 0x02) == 2;
        reader.seek(mark + length);
    }

    private void readPie(int row) throws IOException {
        int length = reader.readUShort();
        int mark = reader.getPosition();
        int start = reader.readUShort();
        // a hole (pcDonut, which ChartRecordWriter writes for a doughnut, type 6) makes it a doughnut
        state = reader.readUShort() > 0 ? 6 : 3;
        ChartAttrUtil.setIntAttrRow(target, contextId, 196608, row, -126, start);
        reader.seek(mark + length);
    }

    private void readRadarFlag(int row) throws IOException {
        int len = reader.readUShort();
        int mark = reader.getPosition();
        int value = reader.readUShort() & 0x01;
        ChartAttrUtil.setIntAttrRow(target, contextId, 196608, row, -460, value);
        reader.seek(mark + len);
    }

    /** Up (first) and down bars: gap, line and fill; a bar without fill gets the default dark or light. */
    private void readDropBar(int count, int row) throws IOException {
        ChartAttrUtil.setIntAttrRow(target, contextId, 196608, row, -120, 1);
        int pos = reader.getPosition();
        reader.seekRelative(2);
        int gap = reader.readUShort();
        reader.seek(pos);
        ChartAttrUtil.setIntAttrRow(target, contextId, 196608, row, -119, gap);
        FillWriter format = owner.getFormatHelper();
        format.readPrefix(false);
        format.applyFillSpec(196608, row, count == 0 ? 78 : 81, format.attrValues);
        int fillKey = count == 0 ? 63 : 64;
        if (format.lineAttrs != null) {
            format.applyLine(196608, row, fillKey, format.lineAttrs);
        } else {
            ChartAttrUtil.setIntAttrRow(target, contextId, 196608, row, fillKey, ChartDataUtils.buildSharedAttrOf(target, 2,
                    count == 0 ? ColorUtil.DEFAULT_DARK.getRGB() : ColorUtil.DEFAULT_LIGHT.getRGB()));
        }
    }

    /** The group's sub-kind from its flags, 3-D settings and markers, as ChartReader.applyChartFlags. */
    private void applyKind(boolean isPercent, int row) {
        if (hasSettings) {
            if (BitFlags.isBitSet(settingFlags, 1) && scaleX >= 0 && scaleX <= 200) {
                ChartAttrUtil.setIntAttrRow(target, contextId, 196608, row, -69, scaleX / 2);
            }
            if (BitFlags.isBitSet(settingFlags, 0) && scaleY >= 5 && scaleY <= 500) {
                ChartAttrUtil.setIntAttrRow(target, contextId, 196608, row, -100, scaleY);
            }
            ChartAttrUtil.setIntAttrRow(target, contextId, 196608, row, -103, settingFlags);
        }
        if (state == 0 || state == 1) {
            levelKind = italic ? (bold ? 2 : 1) : 0;
            if (hasSettings) {
                levelKind += 3;
                if (tilt >= 0 && tilt <= 360) {
                    ChartAttrUtil.setIntAttrRow(target, contextId, 196608, row, -380, tilt);
                }
                if (fontWidth >= 20 && fontWidth <= 2000) {
                    ChartAttrUtil.setIntAttrRow(target, contextId, 196608, row, -379, fontWidth);
                }
                if (rotation >= -90 && rotation <= 90) {
                    ChartAttrUtil.setIntAttrRow(target, contextId, 196608, row, -381, rotation);
                }
            }
        } else if (state == 2) {
            if (!isPercent) {
                hasMarker = true;
            } else if (!hasPlacement) {
                // the group's default format draws no line: its line series get none
                owner.checkFlags |= 1;
            }
            levelKind = italic ? (bold ? 2 : 1) : 0;
            if (hasMarker) {
                levelKind += 3;
            }
            if (hasSettings) {
                levelKind = 6;
            }
        } else if (state == 3) {
            levelKind = 0;
            if (hasSettings) {
                levelKind += 1;
                ChartAttrUtil.setIntAttrRow(target, contextId, 196608, row, -128, rotation);
            }
            if (levelCount > 0) {
                levelKind += 3;
            }
            // 3 and 4 trade places
            if (levelKind == 3) {
                levelKind = 4;
            } else if (levelKind == 4) {
                levelKind = 3;
            }
        } else if (state == 4) {
            if (!isPercent) {
                hasMarker = true;
                hasPlacement = true;
            }
            if (hasMarker && hasPlacement) {
                levelKind = 1;
            } else if (!hasMarker && hasPlacement) {
                levelKind = 2;
            } else if (hasMarker) {
                levelKind = 0;
            }
        } else if (state == 5) {
            if (italic) {
                levelKind = bold ? 2 : 1;
            }
            if (hasSettings) {
                levelKind += 3;
            }
        } else if (state == 7) {
            if (isPercent && levelKind == 1 && !hasMarker) {
                levelKind = 0;
            }
        } else if (state == 10) {
            state = 5;
            levelKind = 1;
        }
    }
}
