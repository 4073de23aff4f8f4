/*
 * Holds one axis tick label: its value, its text and the box it fills. layout measures the text
 * into textWidth and textHeight, setLocation places the box, and draw paints the text scaled into
 * that box, so both must run before draw. With isDraw true, layout also wraps the text into
 * wrappedText, which only the backwards draw path uses. The other paths pass the text to the
 * chart's shared text object.
 */
package app.chart.render;

import com.android.java.awt.Color;

import emo.chart.control.ChartCommage;
import emo.chart.control.VAxis;
import emo.commonkit.ShapeHelper;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.GraphicsContext;
import emo.simpletext.view.CharAttrs;

public class AxisLabel {

	private VAxis axis;

	private int textWidth;

	private int textHeight;

	private int textX;

	private int textY;

	/**
	 * Only layout with isDraw true fills this; any other layout call resets it to null, and the
	 * backwards draw path then paints nothing.
	 */
	private String wrappedText;

	public boolean enabled = true;

	private boolean vertical;

	public String text;

	public double value;

	public AxisLabel() {

	}

	public AxisLabel(double v, String t, VAxis a) {
		value = v;
		text = t;
		axis = a;
	}

	public AxisLabel(VAxis vAxis, double v, int count) {
		// The formatted number gets a trailing newline, so a label whose number formats to nothing
		// has text "\n", and layout and draw skip it.
		this(v, VAxis.formatNumber(v, count).concat("\n"),
				vAxis);
	}

	public void clear() {
		text = null;
		axis = null;
	}

	public void draw(com.android.java.awt.Graphics g, double angle, int direct, int scanline, boolean lineDirection, int rep,
					 int sentence, boolean backwards, EIOCmpstFontMetrics fm, GraphicsContext disp,
					 Color ft, EIOCmpstFont f, CharAttrs attrs, boolean multi,
					 byte hc, boolean right, int device, float ar, float scaleY) {
		if (enabled && (text != null && text.length() >= 1 && !text.equals("\n"))) {
			// The stored box is scaled per axis: ar scales x and width, scaleY scales y and
			// height. For example, textX 100 with ar 1.5 gives left 150.
			int left = (int) ((float) textX * ar);
			int top = (int) ((float) textY * scaleY);
			int localWidth = (int) ((float) textWidth * ar);
			int localHeight = (int) ((float) textHeight * scaleY);
			if (backwards) {
				if (wrappedText == null || wrappedText.length() < 1 || wrappedText.equals("\n")) {
					return;
				}
				// Device 0 draws in the given colour, or in red when the label is vertical; any
				// other device draws in black.
				if (device == 0) {
					if (!vertical) {
						disp.setColor(ft);
					} else {
						disp.setColor(Color.red);
					}
				} else {
					disp.setColor(Color.black);
				}

				int dy = fm.getHeight();
				int yOffset = 0;
				// Rotated text moves the origin to the box. A positive sentence anchors at the
				// bottom edge, raised by the line height times cos(angle): dy 20 at angle π/3
				// gives yOffset 10. A negative sentence anchors at the top-left corner. Lines are
				// then drawn from 0,0 in the rotated frame.
				if (sentence != 0) {
					yOffset = (int) ((double) dy * Math.cos(angle));
					if (sentence > 0) {
						disp.translate(left, top + localHeight - yOffset);
					} else {
						disp.translate(left, top);
					}

					disp.rotate(-angle);
				}

				String[] lines = ShapeHelper.splitString(wrappedText, '\n');
				int len = lines.length;
				int i;
				float x;
				int j;
				float currentAdvance;
				float wd;
				char[] chars;
				if (!multi) {
					if (sentence == 0) {
						// Each line is centred in the box: box width 80 and line width 50 give x =
						// 15. Lines step down by the font height.
						for (i = 0; i < len; ++i) {
							x = (localWidth - fm.stringWidth(lines[i], attrs, false, f.symbol)) / 2.0F;
							emo.simpletext.view.TextLayout.drawBidiText(lines[i].toCharArray(), (float) left + x, (float) (i * dy + top), disp, fm, null, (byte) 0, false, 0, hc, f.symbol | 512, 1.0F);
						}
					} else {
						for (i = 0; i < len; ++i) {
							emo.simpletext.view.TextLayout.drawBidiText(lines[i].toCharArray(), 0.0F, (float) (i * dy), disp, fm, null, (byte) 0, false, 0, hc, f.symbol | 512, 1.0F);
						}
					}
				} else if (sentence == 0) {
					for (i = 0; i < len; ++i) {
						chars = lines[i].toCharArray();
						// Digits are converted only in this copy, which is used for measuring; the
						// array drawn below is a fresh copy of the line.
						FontUtil.convertDigits(chars, 0, chars.length, 0);
						x = 0.0F;

						for (j = 0; j < chars.length; ++j) {
							currentAdvance = 0.0F;
							wd = (float) fm.charWidth(chars[j], attrs, false, f.symbol);
							currentAdvance += wd;
							x += currentAdvance;
						}

						emo.simpletext.view.TextLayout.drawBidiText(lines[i].toCharArray(), (float) (left + localWidth) - ((float) localWidth - x) / 2.0F, (float) (top + i * dy), disp, fm, null, (byte) 0, false, 0, hc, f.symbol | 512, 1.0F);
					}
				} else {
					for (i = 0; i < len; ++i) {
						chars = lines[i].toCharArray();
						FontUtil.convertDigits(chars, 0, chars.length, 0);
						x = 0.0F;

						for (j = 0; j < chars.length; ++j) {
							currentAdvance = 0.0F;
							wd = (float) fm.charWidth(chars[j], attrs, false, f.symbol);
							currentAdvance += wd;
							x += currentAdvance;
						}

						emo.simpletext.view.TextLayout.drawBidiText(lines[i].toCharArray(), 0.0F, (float) (i * dy), disp, fm, null, (byte) 0, false, 0, hc, f.symbol | 512, 1.0F);
					}
				}

				// Undoes the rotation and then the translation, the reverse of the setup order, so
				// later drawing on disp is not offset.
				if (sentence != 0) {
					disp.rotate(angle);
					if (sentence > 0) {
						disp.translate(-left, -top - localHeight + yOffset);
					} else {
						disp.translate(-left, -top);
					}
				}
			} else {
				// Overwrites the chart's shared text holder before painting it in the scaled box.
				axis.chart.getText().setText(text.toCharArray());
				axis.chart.getTextObject().setTextObj(axis.chart.getText(), direct, scanline, angle);
				axis.chart.getTextObject().paint(g, left, top, localWidth, localHeight, (float) angle, -1, 1.0F, 1.0F, false, device, right);
			}
		}

	}

	public int getHeight() {
		return textHeight;
	}

	public int getX() {
		return textX;
	}

	public String getText() {
		return text;
	}

	public int getY() {
		return textY;
	}

	public double getValue() {
		return value;
	}

	public int getWidth() {
		return textWidth;
	}

	public boolean isVertical() {
		return vertical;
	}

	public void layout(int x, int y, double angle, boolean isDraw) {
		if (enabled && (text != null && text.length() >= 1 && !text.equals("\n"))) {
			wrappedText = null;
			if (isDraw) {
				angle = Math.abs(angle);
				double rad = Math.toRadians(angle);
				int tmp = axis.getShareTextAttIndex(true);
				emo.commonkit.font.EIOCmpstFontMetrics fm = AppUtil.getFontMetrics(tmp, axis.chart.isheet);
				emo.simpletext.view.CharAttrs attribute = emo.commonkit.ChartUtils.buildTextAttributes(emo.simpletext.model.AttributeUtil.getTextAttribute(tmp, axis.chart.isheet.getParent().getSharedAttrLib(), ChartCommage.fontAttr));
				emo.commonkit.font.EIOCmpstFont font = (emo.commonkit.font.EIOCmpstFont) fm.getFont();
				int height = fm.getHeight();
				int temp;
				// x and y are the space the text may use. At 90 degrees they swap. At other angles
				// the width becomes (y - height·cos)/sin and the height becomes one line plus 2: y
				// 100, height 20 at 30° gives about 165.
				if (angle == 90) {
					temp = x;
					x = y;
					y = temp;
				} else if (angle != 0.D) {
					x = (int) ((y - (double) height * Math.cos(rad)) / Math.sin(rad));
					y = height + 2;
				}
				float[] dim = emo.simpletext.view.TextLayout.computeSegmentWidths(text.toCharArray(), attribute, fm, x, y, false, 0, font.symbol);
				wrappedText = AppUtil.wrapText(text, dim);
				// Slanted labels keep only the first wrapped line and add an ellipsis if text
				// remains after it; "1000\n" kept whole gets none.
				if (angle > 0.0D) {
					int index = wrappedText.indexOf("\n");
					wrappedText = wrappedText.substring(0, index);
					if (index < text.length() - 1) {
						wrappedText = wrappedText + "\u2026";
					}
				}
				if (angle == 0.D) {
					textWidth = (int) dim[0];
					textHeight = (int) dim[1];
				} else if (angle == 90) {
					textWidth = (int) dim[1];
					textHeight = (int) dim[0];
				} else {
					// Slanted size is the rotated box of the line width and one line height: width
					// 100 and height 20 at 30° give 96 by 67.
					textWidth = ((int) ((dim[0] * Math.cos(rad) + (double) height * Math.sin(rad))));
					textHeight = ((int) ((dim[0] * Math.sin(rad) + (double) height * Math.cos(rad))));
				}
			} else {
				// The angle is converted to radians here, and the size comes from the shared text
				// object's layout.
				axis.chart.getText().setText(text.toCharArray());
				axis.chart.getTextObject().setTextObj(axis.chart.getText(), x, y, Math.toRadians(angle), false);
				float[] wh = axis.chart.getTextObject().doLayout(x, y);
				textWidth = (int) wh[0];
				textHeight = (int) wh[1];
			}
		}

	}

	public void setLocation(int x, int y) {
		textX = x;
		textY = y;
	}

	public void setAxis(VAxis a) {
		axis = a;
	}

	public void setVertical(boolean v) {
		vertical = v;
	}

	public void setText2(String t) {
		setTextEnabled(t, true);
	}

	public void setTextEnabled(String t, boolean enabled) {
		// With enabled false, layout and draw skip the label and the last measured size is kept.
		text = t;
		this.enabled = enabled;
	}

	public void setValue(double v) {
		value = v;
	}

	@Override
	public String toString() {
		return text;
	}

}
