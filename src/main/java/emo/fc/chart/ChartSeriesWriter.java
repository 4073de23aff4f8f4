/*
 * Writes one chart's axis, layout and line/fill formatting data to a stream. writeSeries is the
 * entry point and is called with pass 0. It writes a header and the layout, then the axis blocks
 * for axes 0 and 1 (and axis 4 for some chart types), title cells, the block from writeAxisLine,
 * and one chart record per pair that the style writer's buildColorPairs returns. When
 * buildColorPairs reports a secondary group, writeSeries calls itself with pass 1, which repeats
 * the axis part for axes 2 and 3 without the header or the writeAxisLine block. Values come from
 * ChartAttrUtil lookups on doc for seriesIndex, and the FillWriter state builds the line and fill
 * descriptors and palette indexes.
 */
package emo.fc.chart;

import app.chart.render.BorderStyles;
import app.convert.RandomAccessStream;
import com.android.java.awt.Color;
import com.android.java.awt.Paint;
import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.number.DigitsRenderer;
import emo.commonobj.IntList;
import app.commonobj.style.TextAttribute2;
import emo.dialog.texture.TextureGradientPaint;
import emo.doors.DoorsSheet;
import emo.commonkit.BitFlags;
import emo.simpletext.model.AttributeUtil;

import java.io.IOException;
import java.util.Calendar;

public class ChartSeriesWriter
{
    /**
     * Stream that every write in this class goes to; it is also handed to the CellStyleWriter and
     * ChartRecordWriter this class creates.
     */
    private RandomAccessStream out;
    private DoorsSheet doc;
    /**
     * Index passed to every ChartAttrUtil lookup, so all attributes are read for this one chart
     * entry of the sheet.
     */
    private int seriesIndex;
    private ChartBiffWriter context;
    /**
     * Style writer taken from the context once, at construction; it supplies hasFillColor,
     * fillType, defaultIndex, shapeStyle and the builders for line and fill descriptors.
     */
    private FillWriter state;
    /**
     * Current pass, 0 or 1. writeSeries sets it before calling writeLayout, which reads it, so
     * writeLayout must not run before writeSeries has stored it.
     */
    private int pass;
    /**
     * Created on first need by writeMarker or writeSeries and then reused, so both passes and all
     * axes share one CellStyleWriter.
     */
    private CellStyleWriter extraWriter;

    public ChartSeriesWriter(RandomAccessStream out, DoorsSheet doc, int seriesIndex, ChartBiffWriter context)
    {
		this.out = out;
		this.doc = doc;
		this.seriesIndex = seriesIndex;
		this.context = context;
		// state is read from the context here, so a later change to the context's style writer is
		// not seen by this instance.
		this.state = context.getStyleWriter();
    }

    // Converts a day serial into months (type 1) or years (other types) since 1900; type 0 keeps days.
    private int convertSerial(int row, int type)
    {
		// Type 0 returns the serial unchanged and never touches the calendar.
		if (type == 0) return row;
		// DigitsRenderer.CALENDAR is a static field, so each call overwrites its fields before
		// reading them back.
		Calendar calendar = DigitsRenderer.CALENDAR;
		// Calendar field 6 is DAY_OF_YEAR, 14 is MILLISECOND, 1 is YEAR and 2 is MONTH; the serial
		// minus one is loaded as the day of year in 1900, leaving the calendar to roll it into a
		// year and month.
		calendar.set(6, row - 1);
		calendar.set(14, 0);
		calendar.set(1, 1900);
		calendar.set(2, 0);
		// Months are counted from January 1900: if the calendar resolves to year 1902, month 3,
		// the result is 2 * 12 + 3 = 27.
		if (type == 1) return (calendar.get(1) - 1900) * 12 + calendar.get(2);
		return calendar.get(1) - 1900;
    }

    /**
     * Chooses whether writeCell also emits part 3 of writeSeriesFormat. Types 0, 1 and 5 qualify
     * when subType is above 2, type 2 only at subType 6, types 10 to 13 always, and every other
     * type never.
     */
    private boolean hasSpecialBorder(int chartType, int subType)
    {
		switch(chartType) {
		case 0:
		case 1:
	    return subType > 2;
		case 2:
	    return subType == 6;
		case 5:
	    return subType > 2;
		case 10:
		case 11:
		case 12:
		case 13:
	    return true;
	}
		return false;
    }

    /**
     * Writes one axis block between a begin and end marker. It first picks one scale block: a font
     * block (scaleKind 0), a bar format with an optional marker (scaleKind 1), or none (scaleKind
     * -1). When visible is true it adds the label, number format, font format and link colour, and
     * then writes line parts 0 to 2, plus part 3 when special is true and the axis is not 4.
     */
    private void writeCell(int axis, boolean special, boolean visible, boolean valueAxis)
		throws IOException
    {
		writeFrame(axis);
		this.state.writeEndMarker(this.out, true);
		int axisFlags = ChartAttrUtil.readIntAttrStored(this.doc, this.seriesIndex, 131072, axis, -190);
		int formatFlags = ChartAttrUtil.readIntAttrStored(this.doc, this.seriesIndex, 131072, axis, -189);
		int scaleFlags = ChartAttrUtil.readIntAttrFull(this.doc, this.seriesIndex, 131072, axis, 29, -140);
		int scaleKind;
		// Bit 0x8 or 0x4 of formatFlags forces the font block, as does an invisible even-numbered
		// axis that is not a value axis.
		if(((formatFlags & 0x8) == 8) || ((formatFlags & 0x4) == 4) || (!visible && (axis % 2 == 0) && (!valueAxis))) {
	    writeFontBlock(axis, scaleFlags);
	    scaleKind = 0;
		} else if((formatFlags & 0x1) != 1) {
	    scaleKind = -1;
        } else {
	    // Odd axes and value axes get the bar format; even category axes fall through to the font
	    // block.
	    if ((axis % 2 != 0) || (valueAxis))
	    {
	    	writeBarFormat(axis, scaleFlags);
			// The marker is written only when attribute -138 reads above zero; writeMarker reads
			// the same attribute again for its value.
			if (ChartAttrUtil.readIntAttrFull(this.doc, this.seriesIndex, 131072, axis, 29, -138) > 0) {
			    writeMarker(axis);
			}
			scaleKind = 1;
	    }
	    else
	    {
			writeFontBlock(axis, scaleFlags);
			scaleKind = 0;
	    }
		}
		if (visible)
		{
			int labelValue = ChartAttrUtil.readIntAttrFull(this.doc, this.seriesIndex, 131072, axis, 26, -148);
			// This block is skipped when the label value is exactly 100 or when the bar format was
			// chosen.
			if ((labelValue != 100) && (scaleKind != 1))
			{
				this.out.write(new byte[0]);
				byte[] emptyBytes = new byte[0];
				this.out.write(emptyBytes);
				this.out.write(emptyBytes);
				this.out.write(new byte[0]);
				this.out.skipTo(2134);
				this.out.skipTo(12);
				this.out.skipTo(2134);
				this.out.truncate(2);
				this.out.skipTo(labelValue);
				this.out.skipTo(2);
				this.out.skipTo(33561);
				this.out.truncate(2);
			}
			int formatId = ChartAttrUtil.readIntAttrStored(this.doc, this.seriesIndex, 131072, axis, 25);
			// The number format is registered only when bit 4 of axisFlags is clear and a format
			// id exists; the palette-style call returns the index that is then written.
			if ((!BitFlags.isBitSet(axisFlags, 4)) && (formatId != -1))
			{
				formatId = this.state.shapeStyle.addNumberFormat(ChartAttrUtil.readSharedStringAttr(this.doc, 268435485, formatId, 124), ChartAttrUtil.readIntAttrFull(this.doc, this.seriesIndex, 131072, axis, 25, -260));
				this.out.skipTo(4174);
				this.out.skipTo(2);
				this.out.skipTo(formatId);
			}
			int fontIndex = ChartAttrUtil.readIntAttrNoStore(this.doc, this.seriesIndex, 131072, axis, 10, false);
            // Integer.MAX_VALUE from readIntAttrNoStore sends the lookup to the writer's default
            // index; if that is also -1 and a fill colour is active, a colour keyed by axis is
            // used instead (axis 1 uses 5, axis 4 uses 33, all others 6).
            if (fontIndex == 2147483647)
            {
    			fontIndex = this.state.defaultIndex;
    			if ((this.state.hasFillColor) && (fontIndex == -1)) {
    			    int colorKey = axis == 1 ? 5 : axis == 4 ? 33 : 6;
    			    fontIndex = this.state.lookupColor(colorKey);
    			}
            }
			// A final -1 is replaced by defaultIndex, so writeFontFormat and writeLinkFormat
			// receive -1 only when defaultIndex itself is -1.
			if (fontIndex == -1) fontIndex = this.state.defaultIndex;
			writeFontFormat(axis, formatFlags, fontIndex);
			writeLinkFormat(fontIndex, axis);
		}
		for (int part = 0; part < 3; part++) {
	    	writeSeriesFormat(axis, part);
		}
		// Axis 4 never gets part 3, even for special chart types.
		if ((special) && (axis != 4)) writeSeriesFormat(axis, 3);

		this.state.writeEndMarker(this.out, false);
    }

	/**
	 * Writes the chart-wide line and fill block between markers. The chart kind packs the type in
	 * the high 16 bits and the subtype in the low 4 bits. Types 10 to 12, and types 0 and 1 with a
	 * subtype above 2, use attributes 72 and 66. All other charts use attributes 27 and 19 with
	 * fall-back defaults.
	 */
	private void writeAxisLine() throws IOException
    {
		this.out.skipTo(4149);
		this.out.truncate(2);
		this.out.skipTo(4146);
		this.out.skipTo(4);
		this.out.truncate(2);
		this.out.skipTo(3);
		this.state.writeEndMarker(this.out, true);
		int chartKind = ChartAttrUtil.readIntSimple(this.doc, this.seriesIndex, 196608, 16209);
		int type = chartKind >> 16;
		int subType = chartKind & 0xf;
		int colorIndex;
	    int lineId;
		// This is the inverse of the second branch: for example, type 1 with subtype 3 goes to the
		// else branch, and type 1 with subtype 2 stays here.
		if ((!(type == 10 || type == 11 || type == 12)) && ((type != 0) || (subType <= 2)) && ((type != 1) || (subType <= 2)))
		{
			lineId = ChartAttrUtil.readIntAttrStoredFlag(this.doc, this.seriesIndex, 262144, 27);
			int lineKind = ChartAttrUtil.readIntAttrChecked(this.doc, 268435487, lineId, -155);
			// An active fill colour overrides a line whose kind is -1 or 0, and takes its colour
			// and weight from BorderStyles for fillType at index 1.
			if ((this.state.hasFillColor) && ((lineKind == -1) || (lineKind == 0)))
			{
				Color lineColor = BorderStyles.getLineColor(this.state.fillType, 1);
				int weight = BorderStyles.getAreaBorderWeight(this.state.fillType, 1);
				this.out.write(this.state.buildSolidFill(0, lineColor, weight));
			} else if (lineId == -1) {
				this.out.skipTo(4103);
				this.out.skipTo(12);
				this.out.skipBytes(8421504);
				this.out.truncate(6);
				colorIndex = this.state.shapeStyle.toPaletteIndex(8421504);
				this.out.skipTo(colorIndex);
			} else {
				byte[] lineSpec = this.state.buildLineSpec(lineId, 0, -1, 0);
				this.out.write(lineSpec);
			}
			int fillSetting = ChartAttrUtil.readIntSimple(this.doc, this.seriesIndex, 196608, 16199);
			int fillId = ChartAttrUtil.readIntAttrStoredFlag(this.doc, this.seriesIndex, 262144, 19);
			int fillKind = ChartAttrUtil.readIntAttrChecked(this.doc, 268435479, fillId, -210);
			// Fill follows the same order as the line: a theme fill from BorderStyles first, then
			// a fixed default when either the chart-level setting or the fill id is -1, and
			// otherwise the stored fill descriptor.
			if ((this.state.hasFillColor) && ((fillKind == -1) || (fillKind == 0)))
			{
				Object[] paintInfo = new Object[3];
				Paint paint = BorderStyles.getFillPaint(this.state.fillType, 1, null, paintInfo);
				this.state.writeFill(this.out, paint, paintInfo, false);
			} else if ((fillSetting == -1) || (fillId == -1)) {
				this.out.skipTo(4106);
				this.out.skipTo(16);
				this.out.skipBytes(789516);
				this.out.truncate(4);
				this.out.skipBytes(1);
				colorIndex = this.state.shapeStyle.toPaletteIndex(12632256);
				this.out.skipTo(colorIndex);
				colorIndex = this.state.shapeStyle.toPaletteIndex(0);
				this.out.skipTo(colorIndex);
			} else {
				byte[] fillDescriptor = this.state.buildFillDescriptor(fillId, 0, false);
				this.out.write(fillDescriptor);
				// Pattern fills need their shape data after the descriptor; the fill id is read
				// again here with the same arguments as before.
				if (this.state.colorIsPattern)
				{
					fillId = ChartAttrUtil.readIntAttrStoredFlag(this.doc, this.seriesIndex, 262144, 19);
					this.state.writeShapeData(this.out, fillId, false);
				}
			}
		} else {
			lineId = ChartAttrUtil.readIntAttrStoredFlag(this.doc, this.seriesIndex, 262144, 72);
			// In this branch both -1 and Integer.MAX_VALUE mean that nothing is written for the
			// line, and the same holds for the fill below.
			if ((lineId != -1) && (lineId != 2147483647))
			{
				byte[] lineSpec = this.state.buildLineSpec(lineId, 0, -1, 0);
				this.out.write(lineSpec);
			}
			int fillId = ChartAttrUtil.readIntAttrStoredFlag(this.doc, this.seriesIndex, 262144, 66);
			if ((fillId != -1) && (fillId != 2147483647))
			{
				int fillKind = ChartAttrUtil.readIntAttrChecked(this.doc, 268435479, fillId, -210);
				// A fill kind of 0 writes the fixed default block built from 16777215 instead of
				// the stored descriptor.
				if (fillKind != 0)
				{
					byte[] fillDescriptor = this.state.buildFillDescriptor(fillId, 0, false);
					this.out.write(fillDescriptor);
					if (this.state.colorIsPattern)
					{
						this.state.writeShapeData(this.out, fillId, false);
					}
				} else {
					this.out.skipTo(4106);
					this.out.skipTo(16);
					this.out.skipBytes(16777215);
					this.out.truncate(4);
					this.out.skipTo(1);
					this.out.skipTo(1);
					colorIndex = this.state.shapeStyle.toPaletteIndex(16777215);
					this.out.skipTo(colorIndex);
					this.out.skipTo(77);
				}
			}
		}
		this.state.writeEndMarker(this.out, false);
    }

	/**
	 * Writes a fixed sequence around the marker value from attribute -138, then a style cell for
	 * index axis + 5 through the shared extraWriter, with linked set to 0 when attribute -186 is 0
	 * and 1 otherwise.
	 */
	private void writeMarker(int axis) throws IOException {
		int markerValue = ChartAttrUtil.readIntAttrFull(this.doc, this.seriesIndex, 131072, axis, 29, -138);
		this.out.skipBytes(1050711);
		this.out.skipBytes(2135);
		this.out.writeByte(markerValue);
		this.out.truncate(7);
		this.out.skipBytes(213081);
		this.out.skipBytes(788564);
		this.out.skipBytes(2132);
		this.out.skipTo(16);
		this.out.truncate(6);
	    int linked;
		// The CellStyleWriter is built on first use only, so writeMarker and writeSeries reuse the
		// same instance.
		if (this.extraWriter == null) this.extraWriter = new CellStyleWriter(this.out, this.doc, this.seriesIndex, this.context);
		linked = ChartAttrUtil.readIntAttrStored(this.doc, this.seriesIndex, 786432, axis + 5, -186) == 0 ? 0 : 1;
		this.extraWriter.writeCell(3, axis + 5, linked);
		this.out.skipBytes(788565);
		this.out.skipBytes(2133);
		this.out.skipTo(16);
		this.out.truncate(6);
	}

	/**
	 * Writes the frame header for an axis. Axes 0 and 2 write 0, axis 4 writes 2, and axis 1 and
	 * any other value write 1.
	 */
	private void writeFrame(int axis)
		throws IOException
    {
		this.out.skipTo(4125);
		this.out.skipTo(18);
		switch (axis) {
		case 0:
		    int i = 0;
	    	this.out.skipTo(i);
	    	break;
		case 2:
	    	this.out.skipTo(0);
	    	break;
		case 4:
	    	this.out.skipTo(2);
	    	break;
		case 1:
	    	this.out.skipTo(1);
	    	break;
		default:
			this.out.skipTo(1);
		}
		this.out.truncate(16);
    }

	/**
	 * Resolves the link colour for the font. The axis's own -188 setting is used unless it reads
	 * Integer.MAX_VALUE, in which case the chart-level -194 setting is used. Any nonzero value
	 * counts as linked. When resolveColor returns -1, nothing is written, not even the header.
	 */
	private void writeLinkFormat(int fontIndex, int axis) throws IOException {
		int linkSetting = ChartAttrUtil.readIntAttrNoStore(this.doc, this.seriesIndex, 131072, axis, -188, false);
		if (linkSetting == 2147483647) linkSetting = ChartAttrUtil.readIntAttrStoredFlag(this.doc, this.seriesIndex, 196608, -194);
		int linked = linkSetting != 0 ? 1 : 0;
		int colorIndex = this.state.resolveColor(fontIndex, linked);
		if (colorIndex == -1) return;
		this.out.skipTo(4134);
		this.out.skipTo(2);
		this.out.skipTo(colorIndex);
    }

    /**
     * Writes one line part of an axis under a shared header carrying kind. Kind 0 is the axis
     * line, kinds 1 and 2 are lines enabled by bits 0x2 and 0x40 of attribute -190, and kind 3 is
     * a line plus a fill for axes 0 and 1 only.
     */
    private void writeSeriesFormat(int axis, int kind)
		throws IOException
    {
		if (kind == 0)
		{
			int lineId = ChartAttrUtil.readIntAttrStored(this.doc, this.seriesIndex, 131072, axis, 70);
			int lineKind = ChartAttrUtil.readIntAttrChecked(this.doc, 268435487, lineId, -155);
			byte[] lineSpec;
			// The theme colour index follows the same axis mapping as the font fall-back in
			// writeCell: 5 for axis 1, 33 for axis 4 and 6 otherwise.
			if ((this.state.hasFillColor) && ((lineKind == -1) || (lineKind == 0)))
			{
				int styleIndex = axis == 1 ? 5 : axis == 4 ? 33 : 6;
				Color lineColor = BorderStyles.getLineColor(this.state.fillType, styleIndex);
				int weight = BorderStyles.getAreaBorderWeight(this.state.fillType, styleIndex);
				lineSpec = this.state.buildSolidFill(0, lineColor, weight);
			} else {
				lineSpec = this.state.buildLineSpec(lineId, 0, -1, 0);
			}
			int gridFlags = ChartAttrUtil.readIntAttrStoredFlag(this.doc, this.seriesIndex, 196608, -197);
			// The mask is 16 shifted left by axis, doubled for axis 4: axis 0 gives 16, axis 3
			// gives 128 and axis 4 gives 512. These match the grid bits n + 4 and 9 that
			// writeSeries tests for visibility.
			int mask = (int) Math.pow(2.0D, axis) * 16;
			if (axis == 4) mask *= 2;
			// When the grid bit is set, a missing line (id 0 or -1) with no fill colour writes
			// nothing at all. Otherwise bit 0x4 of byte 12 is set, so the descriptor must have at
			// least 13 bytes or an ArrayIndexOutOfBoundsException follows.
			if ((gridFlags & mask) == mask)
			{
				if ((!this.state.hasFillColor) && ((lineId == 0) || (lineId == -1))) return;
				lineSpec[12] = ((byte) (lineSpec[12] | 0x4));
			} else {
				// Without the grid bit, byte 8 of the descriptor is overwritten with 5.
				lineSpec[8] = 5;
			}
			this.out.skipTo(4129);
			this.out.skipTo(2);
			this.out.skipTo(kind);
			this.out.write(lineSpec);
		} else if (kind == 1) {
			int lineId = ChartAttrUtil.readIntAttrStored(this.doc, this.seriesIndex, 131072, axis, -190);
			// Part 1 is written only when bit 0x2 of the axis flags is set. The header is written
			// before the paint is checked, so some descriptor always follows it.
			if ((lineId & 0x2) == 0) return;
			lineId = ChartAttrUtil.readIntAttrStored(this.doc, this.seriesIndex, 131072, axis, 71);
			int lineKind = ChartAttrUtil.readIntAttrChecked(this.doc, 268435487, lineId, -155);
			this.out.skipTo(4129);
			this.out.skipTo(2);
			this.out.skipTo(kind);
			if ((this.state.hasFillColor) && ((lineKind == -1) || (lineKind == 0)))
			{
				Paint paint = BorderStyles.getLineColor(this.state.fillType, 11);
				// A plain Color becomes a solid line of weight 1, a TextureGradientPaint uses only
				// its first colour, and any other paint falls back to the stored line id.
				if ((paint instanceof Color))
				{
					Color color = (Color)paint;
					int style = 0;
					byte[] solidFill = this.state.buildSolidFill(style, color, 1);
					this.out.write(solidFill);
				} else if ((paint instanceof TextureGradientPaint)) {
					TextureGradientPaint gradient = (TextureGradientPaint)paint;
					byte style = 0;
					byte[] gradientFill = this.state.buildSolidFill(style, gradient.getColors()[0], 1);
					this.out.write(gradientFill);
				} else {
					int style = 0;
					byte[] lineSpec = this.state.buildLineSpec(lineId, 0, -1, style);
					this.out.write(lineSpec);
				}
			} else {
				byte[] lineSpec = this.state.buildLineSpec(lineId, 0, -1, 0);
				this.out.write(lineSpec);
			}
		} else if (kind == 2) {
			int lineId = ChartAttrUtil.readIntAttrStored(this.doc, this.seriesIndex, 131072, axis, -190);
			// Part 2 mirrors part 1 but is gated by bit 0x40 and uses line attribute 82 and theme
			// index 31.
			if ((lineId & 0x40) == 0) return;
			lineId = ChartAttrUtil.readIntAttrStored(this.doc, this.seriesIndex, 131072, axis, 82);
			int lineKind = ChartAttrUtil.readIntAttrChecked(this.doc, 268435487, lineId, -155);
			this.out.skipTo(4129);
			this.out.skipTo(2);
			this.out.skipTo(kind);
			if ((this.state.hasFillColor) && ((lineKind == -1) || (lineKind == 0)))
			{
				Paint paint = BorderStyles.getLineColor(this.state.fillType, 31);
				if ((paint instanceof Color))
				{
					Color color = (Color)paint;
					int style = 0;
					byte[] solidFill = this.state.buildSolidFill(style, color, 1);
					this.out.write(solidFill);
				} else if ((paint instanceof TextureGradientPaint)) {
					TextureGradientPaint gradient = (TextureGradientPaint)paint;
					byte style = 0;
					byte[] gradientFill = this.state.buildSolidFill(style, gradient.getColors()[0], 1);
					this.out.write(gradientFill);
				} else {
					int style = 0;
					byte[] lineSpec = this.state.buildLineSpec(lineId, 0, -1, style);
					this.out.write(lineSpec);
				}
			} else {
				byte[] lineSpec = this.state.buildLineSpec(lineId, 0, -1, 0);
				this.out.write(lineSpec);
			}
		} else if (kind == 3) {
			// The header is written for every axis, but only axes 0 and 1 add a line and fill
			// after it, so any other axis passed here gets the header alone.
			this.out.skipTo(4129);
			this.out.skipTo(2);
			this.out.skipTo(kind);
		    int fillId;
			if (axis == 0)
			{
				int lineId = ChartAttrUtil.readIntAttrStoredFlag(this.doc, this.seriesIndex, 262144, 27);
				int lineKind = ChartAttrUtil.readIntAttrChecked(this.doc, 268435487, lineId, -155);
				if ((this.state.hasFillColor) && ((lineKind == -1) || (lineKind == 0)))
				{
					Color lineColor = BorderStyles.getLineColor(this.state.fillType, 38);
					int weight = BorderStyles.getAreaBorderWeight(this.state.fillType, 38);
					this.out.write(this.state.buildSolidFill(0, lineColor, weight));
				} else {
					byte[] lineSpec = this.state.buildLineSpec(lineId, 0, -1, 0);
					this.out.write(lineSpec);
				}
			    fillId = ChartAttrUtil.readIntAttrStoredFlag(this.doc, this.seriesIndex, 262144, 19);
				int fillKind = ChartAttrUtil.readIntAttrChecked(this.doc, 268435479, fillId, -210);
				if ((this.state.hasFillColor) && ((fillKind == -1) || (fillKind == 0)))
				{
					Object[] paintInfo = new Object[3];
					Paint paint = BorderStyles.getFillPaint(this.state.fillType, 38, null, paintInfo);
					this.state.writeFill(this.out, paint, paintInfo, false);
				} else if (ChartAttrUtil.readFloatSimple(this.doc, this.seriesIndex, 196608, 16199) == -1.0F) {
					this.out.skipTo(4106);
					this.out.skipTo(16);
					this.out.skipBytes(789516);
					this.out.truncate(4);
					this.out.skipBytes(1);
					int colorIndex = this.state.shapeStyle.toPaletteIndex(12632256);
					this.out.skipTo(colorIndex);
					colorIndex = this.state.shapeStyle.toPaletteIndex(0);
					this.out.skipTo(colorIndex);
				} else {
					byte[] fillDescriptor = this.state.buildFillDescriptor(fillId, 0, false);
					this.out.write(fillDescriptor);
					if (this.state.colorIsPattern) this.state.writeShapeData(this.out, fillId, false);
				}
			}
			else if (axis == 1)
			{
				int lineId = ChartAttrUtil.readIntAttrStoredFlag(this.doc, this.seriesIndex, 262144, 74);
				int lineKind = ChartAttrUtil.readIntAttrChecked(this.doc, 268435487, lineId, -155);
				if ((this.state.hasFillColor) && ((lineKind == -1) || (lineKind == 0)))
				{
					Color lineColor = BorderStyles.getLineColor(this.state.fillType, 37);
					int weight = BorderStyles.getAreaBorderWeight(this.state.fillType, 37);
					this.out.write(this.state.buildSolidFill(0, lineColor, weight));
				} else {
					byte[] lineSpec = this.state.buildLineSpec(lineId, 0, -1, 0);
					this.out.write(lineSpec);
				}
			    fillId = ChartAttrUtil.readIntAttrStoredFlag(this.doc, this.seriesIndex, 262144, 68);
				int fillKind = ChartAttrUtil.readIntAttrChecked(this.doc, 268435479, fillId, -210);
				if ((this.state.hasFillColor) && ((fillKind == -1) || (fillKind == 0)))
				{
					Object[] paintInfo = new Object[3];
					Paint paint = BorderStyles.getFillPaint(this.state.fillType, 37, null, paintInfo);
					this.state.writeFill(this.out, paint, paintInfo, false);
				} else if ((fillId == -1) || (fillId == 2147483647)) {
					this.out.skipTo(4106);
					this.out.skipTo(16);
					this.out.truncate(4);
					this.out.skipBytes(16777215);
					this.out.skipTo(1);
					this.out.skipTo(1);
					this.out.skipTo(77);
					this.out.skipTo(78);
				} else {
					byte[] fillDescriptor = this.state.buildFillDescriptor(fillId, 0, false);
					this.out.write(fillDescriptor);
					if (this.state.colorIsPattern) this.state.writeShapeData(this.out, fillId, false);
				}
			}
		}
    }

    /**
     * Writes the layout for the current pass. Pass 1 writes a fixed layout with no coordinates.
     * Pass 0 reads four floats and writes them twice as scaled integers, once before the marker
     * and once after the second header.
     */
    private void writeLayout() throws IOException
    {
		this.out.skipTo(4161);
		this.out.skipTo(18);
		this.out.skipTo(this.pass);
		if (this.pass == 1) {
			this.out.truncate(16);
		    	this.state.writeEndMarker(this.out, true);
			this.out.skipTo(4175);
			this.out.skipTo(20);
			this.out.skipTo(2);
			this.out.skipTo(2);
			this.out.truncate(16);
			return;
		}
		float f1 = ChartAttrUtil.readFloatSimple(this.doc, this.seriesIndex, 262144, 16211);
		float f2 = ChartAttrUtil.readFloatSimple(this.doc, this.seriesIndex, 262144, 16212);
		float f3 = ChartAttrUtil.readFloatSimple(this.doc, this.seriesIndex, 262144, 16213);
		float f4 = ChartAttrUtil.readFloatSimple(this.doc, this.seriesIndex, 262144, 16214);
		int[] bounds = new int[4];
		// All four floats must be above -0.999 to be used; if any one is -1 or lower, all four
		// bounds stay 0. Each is multiplied by 4000 and truncated toward zero, so 0.25 becomes
		// 1000 and 0.00049 becomes 1.
		if ((f1 + 1.0F) > 0.001D && (f2 + 1.0F) > 0.001D && (f3 + 1.0F) > 0.001D && (f4 + 1.0F) > 0.001D) {
			bounds[0] = ((int)(f1 * 4000.0F));
			bounds[1] = ((int)(f2 * 4000.0F));
			bounds[2] = ((int)(f3 * 4000.0F));
			bounds[3] = ((int)(f4 * 4000.0F));
		}
		this.out.skipBytes(bounds[0]);
		this.out.skipBytes(bounds[1]);
		this.out.skipBytes(bounds[2]);
		this.out.skipBytes(bounds[3]);
	    	this.state.writeEndMarker(this.out, true);
		this.out.skipTo(4175);
		this.out.skipTo(20);
		this.out.skipTo(2);
		this.out.skipTo(2);
		this.out.skipBytes(bounds[0]);
		this.out.skipBytes(bounds[1]);
		this.out.skipBytes(bounds[2]);
		this.out.skipBytes(bounds[3]);
    }

    /**
     * Writes the scale block. It starts with the cross, label and mark steps, each clamped to at
     * least 1, and range bits. It ends with one of three tails: a fixed non-date tail that returns
     * early, a fully automatic date tail, or explicit values with a flag bit set for each
     * automatic value.
     */
    private void writeFontBlock(int axis, int scaleFlags) throws IOException
	{
		this.out.skipTo(4128);
		this.out.skipTo(8);
		int attrId = ChartAttrUtil.readIntAttrStored(this.doc, this.seriesIndex, 131072, axis, 29);
		int crossAt = (int)ChartAttrUtil.readSharedFloat(this.doc, 268435489, attrId, -137);
		int labelStep = ChartAttrUtil.readIntAttrChecked(this.doc, 268435489, attrId, -139);
		int markStep = ChartAttrUtil.readIntAttrChecked(this.doc, 268435489, attrId, -136);
		if (crossAt < 1) crossAt = 1;
		// Bit 5 of scaleFlags forces the label step to 1 whatever the stored value is.
		if ((labelStep < 1) || (BitFlags.isBitSet(scaleFlags, 5))) labelStep = 1;
		if (markStep < 1) markStep = 1;
		int rangeFlags = 0;
		// Each range bit is ignored when scaleFlags is -1. For example, scaleFlags 0x180 gives
		// rangeFlags 4 | 2 = 6.
		if ((scaleFlags != -1) && ((scaleFlags & 0x80) == 128)) rangeFlags |= 4;
		if ((scaleFlags != -1) && ((scaleFlags & 0x100) == 256)) rangeFlags |= 2;
		if ((scaleFlags != -1) && ((scaleFlags & 0x200) == 512)) rangeFlags |= 1;
		this.out.skipTo(crossAt);
		this.out.skipTo(labelStep);
		this.out.skipTo(markStep);
		this.out.skipTo(rangeFlags);
		this.out.skipBytes(1183842);
		int formatFlags = ChartAttrUtil.readIntAttrStored(this.doc, this.seriesIndex, 131072, axis, -189);
		boolean dateAxis = BitFlags.isBitSet(ChartAttrUtil.readIntAttrStored(this.doc, this.seriesIndex, 131072, axis, -189), 16);
		int flags;
		// A non-date axis with bit 3 of formatFlags set writes a fixed tail and returns without
		// writing flags.
		if ((!dateAxis) && (BitFlags.isBitSet(formatFlags, 3)))
		{
			this.out.truncate(4);
			this.out.skipTo(1);
			this.out.skipTo(0);
			this.out.writeByte(1);
			this.out.truncate(7);
			this.out.skipTo(79);
			return;
		}
		else if ((dateAxis) && (!BitFlags.isBitSet(formatFlags, 2)) && ((scaleFlags & 0xFC00) == 64512))
		{
			this.out.truncate(4);
			this.out.writeByte(1);
			this.out.truncate(3);
			this.out.writeByte(1);
			this.out.truncate(7);
			flags = 239;
		}
		else {
			flags = dateAxis ? 128 : 0;
			// Bit 16 is set when bit 2 of formatFlags is set or when not all of bits 10 to 15 are
			// set.
			if ((BitFlags.isBitSet(formatFlags, 2)) || ((scaleFlags & 0xFC00) != 64512)) flags |= 16;
			int minorValue = 1;
			int minValue;
			// When the scale bit is set, the short-circuit skips the read entirely. Either way, an
			// automatic value writes 0 and sets its flag (1 for min, 2 for max, 32 for base unit,
			// 64 for cross).
			if ((BitFlags.isBitSet(scaleFlags, 10)) || ((minValue = ChartAttrUtil.readIntAttrChecked(this.doc, 268435489, attrId, -468)) == -1)) { flags |= 1; minValue = 0; }
			int maxValue;
			if ((BitFlags.isBitSet(scaleFlags, 11)) || ((maxValue = ChartAttrUtil.readIntAttrChecked(this.doc, 268435489, attrId, -469)) == -1)) { flags |= 2; maxValue = 0; }
			int majorValue;
			int majorUnit;
			if (!BitFlags.isBitSet(scaleFlags, 13)) {
				majorValue = ChartAttrUtil.readIntAttrChecked(this.doc, 268435489, attrId, -472);
				majorUnit = ChartAttrUtil.readIntAttrChecked(this.doc, 268435489, attrId, -471);
				// An automatic major value writes 1 with unit 0 and sets flag 4. The minor value
				// below does the same with flag 8, keeping the default minor value of 1.
				if (majorValue == -1) { flags |= 4; majorValue = 1; majorUnit = 0; }
			}
			else { flags |= 4; majorValue = 1; majorUnit = 0; }
			int minorUnit;
			if (!BitFlags.isBitSet(scaleFlags, 14)) {
				int minorRead = ChartAttrUtil.readIntAttrChecked(this.doc, 268435489, attrId, -474);
				minorUnit = ChartAttrUtil.readIntAttrChecked(this.doc, 268435489, attrId, -473);
				if (minorRead != -1) { minorValue = minorRead; }
				else { flags |= 8; minorUnit = 0; }
			}
			else { flags |= 8; minorUnit = 0; }
			int baseUnit;
			if ((BitFlags.isBitSet(scaleFlags, 12)) || ((baseUnit = ChartAttrUtil.readIntAttrChecked(this.doc, 268435489, attrId, -470)) == -1)) { flags |= 32; baseUnit = 0; }
			int crossValue;
			if ((BitFlags.isBitSet(scaleFlags, 15)) || ((crossValue = ChartAttrUtil.readIntAttrChecked(this.doc, 268435489, attrId, -475)) == -1)) { flags |= 64; crossValue = 0; }
			// Minimum, maximum and cross value go through convertSerial with the base unit; a base
			// unit of 0, including the automatic case, leaves them as day serials.
			this.out.skipTo(convertSerial(minValue, baseUnit));
			this.out.skipTo(convertSerial(maxValue, baseUnit));
			this.out.skipTo(majorValue);
			this.out.skipTo(majorUnit);
			this.out.skipTo(minorValue);
			this.out.skipTo(minorUnit);
			this.out.skipTo(baseUnit);
			this.out.skipTo(convertSerial(crossValue, baseUnit));
		}
		this.out.skipTo(flags);
    }

    /**
     * Writes the font format: three tick and position bytes from formatFlags nibbles, the text
     * colour or a null-colour flag, text flags, a palette index (77 when there is no colour) and
     * the rotation.
     */
    private void writeFontFormat(int axis, int formatFlags, int fontIndex) throws IOException
    {
		this.out.skipTo(4126);
		this.out.skipTo(30);
		int majorTick = formatFlags & 0xF0;
		int minorTick = formatFlags & 0xF00;
		int labelPosition = formatFlags & 0xF000;
		// Each nibble maps the same way. For example, 0x20 in the major nibble writes 2, and an
		// empty nibble writes 3. The minor and label-position nibbles use the same 0, 2, 1, 3
		// order for their values.
		if (majorTick == 16)
			this.out.writeByte(0);
		else if (majorTick == 32)
			this.out.writeByte(2);
		else if (majorTick == 64)
			this.out.writeByte(1);
		else
			this.out.writeByte(3);
		if (minorTick == 256)
			this.out.writeByte(0);
		else if (minorTick == 512)
			this.out.writeByte(2);
		else if (minorTick == 1024)
			this.out.writeByte(1);
		else
			this.out.writeByte(3);
		if (labelPosition == 4096)
			this.out.writeByte(0);
		else if (labelPosition == 8192)
			this.out.writeByte(2);
		else if (labelPosition == 16384)
			this.out.writeByte(1);
		else
			this.out.writeByte(3);
		this.out.writeByte(1);
		Color color = null;
		if (fontIndex != -1) {
	    	// The colour comes from the shared text attribute at fontIndex; an index of -1 or a
	    	// missing attribute leaves the colour null and sets text flag 1.
	    	TextAttribute2 attr = AttributeUtil.getTextAttribute(fontIndex, this.doc.getParent().getSharedAttrLib(), null);
	    	if (attr != null) color = attr.getColor();
		}
		int textFlags;
		if (color != null) {
	    	this.out.writeByte(color.getRed());
	    	this.out.writeByte(color.getGreen());
	    	this.out.writeByte(color.getBlue());
	    	textFlags = 0;
		} else {
	    	this.out.truncate(3);
	    	textFlags = 1;
		}
		this.out.truncate(17);
		int rotation = ChartAttrUtil.readIntAttrFull(this.doc, this.seriesIndex, 131072, axis, 26, -255);
		// Negative rotations are remapped as 90 minus the value, so -45 becomes 135 and -90
		// becomes 180.
		if (rotation < 0) rotation = 90 - rotation;
		if (rotation == 90) {
	    	textFlags |= 8;
		} else if (rotation == -90) {
	    	textFlags |= 16;
		} else if (ChartAttrUtil.readIntAttrFull(this.doc, this.seriesIndex, 131072, axis, 26, -256) == 1) {
	    	rotation = 255;
	    	textFlags |= 4;
		}
		if (ChartAttrUtil.readIntAttrFull(this.doc, this.seriesIndex, 131072, axis, 26, -149) == 1) textFlags |= 32;
		this.out.skipTo(textFlags);
		if (color == null) {
			this.out.skipTo(77);
		} else {
			int colorIndex = this.state.shapeStyle.toPaletteIndex(color.getRGB());
		    	this.out.skipTo(colorIndex);
		}
		this.out.skipTo(rotation);
    }

    /**
     * Writes five scale values as 8-byte doubles. Each value is either stored or automatic. A set
     * bit in scaleFlags (0x1 to 0x10) marks it automatic, sets the matching flag bit and writes 8
     * bytes through truncate instead of the value. The flags start at 256. For example, scaleFlags
     * 0x3 gives 256 | 1 | 2 = 259.
     */
    private void writeBarFormat(int axis, int scaleFlags)
		throws IOException
    {
		this.out.skipTo(4127);
		this.out.skipTo(42);
		int flags;
		if ((scaleFlags & 1) == 1) {
			flags = 257;
			this.out.truncate(8);
		} else {
			flags = 256;
			double value = ChartAttrUtil.readDoubleAttr(this.doc, this.seriesIndex, 131072, axis, 135);
			long bits = Double.doubleToLongBits(value);
			this.out.setPosition(bits);
		}
		if ((scaleFlags & 0x2) == 2) {
			flags |= 2;
			this.out.truncate(8);
		} else {
			double value = ChartAttrUtil.readDoubleAttr(this.doc, this.seriesIndex, 131072, axis, 136);
			long bits = Double.doubleToLongBits(value);
			this.out.setPosition(bits);
		}
		if ((scaleFlags & 0x4) == 4) {
			flags |= 4;
			this.out.truncate(8);
		} else {
			double value = ChartAttrUtil.readDoubleAttr(this.doc, this.seriesIndex, 131072, axis, 137);
			long bits = Double.doubleToLongBits(value);
			this.out.setPosition(bits);
		}
		if ((scaleFlags & 0x8) == 8) {
			flags |= 8;
			this.out.truncate(8);
		} else {
			double value = ChartAttrUtil.readDoubleAttr(this.doc, this.seriesIndex, 131072, axis, 138);
			long bits = Double.doubleToLongBits(value);
			this.out.setPosition(bits);
		}
		if ((scaleFlags & 0x10) == 16) {
			flags |= 16;
			this.out.truncate(8);
		} else {
			double value = ChartAttrUtil.readDoubleAttr(this.doc, this.seriesIndex, 131072, axis, 139);
			long bits = Double.doubleToLongBits(value);
			this.out.setPosition(bits);
		}
		// Bits 0x80 and 0x100 of scaleFlags map to flags 64 and 128 without touching the data.
		if ((scaleFlags & 0x80) == 128) flags |= 64;
		if ((scaleFlags & 0x100) == 256) flags |= 128;
		this.out.skipTo(flags);
    }

    /**
     * Entry point for one pass; callers use pass 0, and pass 1 is reached only by the recursive
     * call at the end. pass selects axes n = 2 * pass and n + 1. values goes to every chart record
     * written in this pass and is null in pass 1.
     */
    protected void writeSeries(int pass, double[] values) throws IOException {
		this.pass = pass;
	    	IntList list = new IntList();
	    	// buildColorPairs fills list with pairs of ints and returns whether a second group
	    	// exists. The header records 2 groups in that case and 1 otherwise.
	    	boolean hasSecondary = this.state.buildColorPairs(list, pass);
		if (pass == 0) {
			this.out.skipTo(4166);
			this.out.skipTo(2);
	    	if (hasSecondary) {
			this.out.skipTo(2);
	    	} else {
			this.out.skipTo(1);
	    	}
		}
		writeLayout();
		boolean special = false;
		// Special borders are checked only in pass 0 and only when attribute 59 reads -1; in pass
		// 1, special stays false.
		if ((pass == 0)
	    	&& (ChartAttrUtil.readIntAttrStoredFlag(this.doc, this.seriesIndex, 196608, 59) == -1)) {
	    		int chartKind = ChartAttrUtil.readIntSimple(this.doc, this.seriesIndex, 196608, 16209);
	    		special = hasSpecialBorder(chartKind >> 16, chartKind & 0xFFFF);
		}
		// Axis blocks are skipped when the list is empty, or when it holds exactly one pair whose
		// type (the high 16 bits of the second entry) is 3 or 6.
		if ((list.size() != 0) && ((list.size() != 2) || ((list.get(1) >> 16 != 3) && (list.get(1) >> 16 != 6)))) {
	    	int gridFlags = ChartAttrUtil.readIntAttrStoredFlag(this.doc, this.seriesIndex, 196608, -197);
	    	int[] axisIndices = ChartDataUtils.getAxisIndices(this.doc, this.seriesIndex);
	    	boolean valueAxis = (list.size() == 2) && ((list.get(1) >> 16 == 4) || (list.get(1) >> 16 == 8));
	    	int n = pass * 2;
	    	// An axis is visible when it appears in the axis indices and its grid bit n + 4 is
	    	// set. For the first axis only, a single pair of type 7 also makes it visible.
	    	writeCell(n, special, (BitFlags.indexOf(axisIndices, n) != -1) & BitFlags.isBitSet(gridFlags, n + 4) | ((list.size() >= 2) && (list.get(1) >> 16 == 7)), valueAxis);
	    	writeCell(n + 1, special, (BitFlags.indexOf(axisIndices, n + 1) != -1) & BitFlags.isBitSet(gridFlags, n + 5), valueAxis);
	    	int chartType = list.get(1) >> 16;
	    	int subType = list.get(1) & 0xF;
	    	// Axis 4 gets its own block for types 0, 2 and 10 to 12 at subtype 6, type 5 above
	    	// subtype 2, and type 13. Its visibility uses grid bit 9.
	    	if (((chartType == 0) || (chartType == 2) || (chartType == 10) || (chartType == 11) || (chartType == 12)) && (subType == 6) || ((chartType == 5) && (subType > 2)) || (chartType == 13)) writeCell(4, special, (BitFlags.indexOf(axisIndices, 4) != -1) & BitFlags.isBitSet(gridFlags, 9), valueAxis);
	    	int[] titleIndices = ChartDataUtils.getTitleIndices(this.doc, this.seriesIndex);
	    	// Titles are written for indices n + 1, n + 2 and n + 9 when they appear in the title
	    	// indices, each through the shared extraWriter.
	    	if (BitFlags.indexOf(titleIndices, n + 1) != -1) {
	    		if (this.extraWriter == null) this.extraWriter = new CellStyleWriter(this.out, this.doc, this.seriesIndex, this.context);
				int linked = ChartAttrUtil.readIntAttrStored(this.doc, this.seriesIndex, 786432, n + 1, -186) == 0 ? 0 : 1;
				this.extraWriter.writeCell(3, n + 1, linked);
			}
			if (BitFlags.indexOf(titleIndices, n + 2) != -1) {
	    		if (this.extraWriter == null) this.extraWriter = new CellStyleWriter(this.out, this.doc, this.seriesIndex, this.context);
				int linked = ChartAttrUtil.readIntAttrStored(this.doc, this.seriesIndex, 786432, n + 2, -186) == 0 ? 0 : 1;
				this.extraWriter.writeCell(3, n + 2, linked);
			}
			if (BitFlags.indexOf(titleIndices, n + 9) != -1) {
	    		if (this.extraWriter == null) this.extraWriter = new CellStyleWriter(this.out, this.doc, this.seriesIndex, this.context);
				int linked = ChartAttrUtil.readIntAttrStored(this.doc, this.seriesIndex, 786432, n + 3, -186) == 0 ? 0 : 1;
				this.extraWriter.writeCell(3, n + 9, linked);
			}
		}
		// The writeAxisLine block belongs to pass 0 only.
		if (pass == 0) writeAxisLine();
		int recordKind = pass == 0 ? 58 : 59;
	    ChartRecordWriter recordWriter = new ChartRecordWriter(this.out, this.doc, this.seriesIndex, this.context);
		if (list.size() > 0) {
	    	int count = list.size();
	    	for (int m = 0; m < count; m += 2) {
				// Each pair's first entry is stored negated and offset by one, so -3 is decoded as
				// 2. The second entry is passed unchanged, with record kind 58 in pass 0 and 59 in
				// pass 1.
				recordWriter.writeChart(-list.get(m) - 1, list.get(m + 1), recordKind, values);
	    	}
		}
	    this.state.writeEndMarker(this.out, false);
		// The recursion is at most one level deep because pass 1 never recurses, and it starts
		// only after pass 0's end marker has been written.
		if ((pass == 0) && (hasSecondary)) writeSeries(1, null);
    }
}
