package emo.ss.view.render;

import android.view.View;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.GraphicsState;
import com.android.java.awt.image.ImageObserver;
import com.android.java.awt.ImageSource2;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.i18n.BidiUtils;
import emo.commonobj.DCellAttr;
import emo.commonpg.PGRenderUtils;
import emo.interfaces.ss.TableRenderer;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.view.CharAttrs;
import emo.ss.plugins.editor.font.SSCmpstFontMetrics;
import app.sheet.keys.CellLocator;
import java.io.Serializable;

public class ETableCellRenderer extends View implements TableRenderer, Serializable, ImageObserver {

	private int rectWidth, column, row; 
	private DCellAttr cf;
	private float left, right, height, width, zoom, asianFH;
	
	private char[] strChar;
	private int cellShowLen;

	private SSCmpstFontMetrics metric;
	private EIOCmpstFont cellFont;
	private Color foreColor;
	private CharAttrs fontAttr;
	private Worksheet sheet;
	
	private String imageName;
	private ImageSource2 image;

	private int colorMode;

	private void drawImage(SpreadsheetBook book, GraphicsContext image_g_, byte indentIndicator, byte charDir) {

		ImageSource2 img;
		if ((img = this.image) == null) {
			return;
		}
		if (colorMode > 0) {
			img = this.image = PGRenderUtils.drawShadow(img, null);
		}
		int image_width, image_height;
		image_width = img.getWidth(this);
		image_height = img.getHeight(this);
		// The state is saved so that the clip and the rotation applied below are undone together
		// by the restore at the end.
		Object saveGraphic = GraphicsState.save(image_g_);
		if (indentIndicator == 5) {
			// Integer.MAX_VALUE marks an attribute that is not set and is read as zero.
			int xPos = this.sheet.getExtAttrIndex(row, column, 16254);
			if (xPos == Integer.MAX_VALUE) {
				xPos = 0;
			}
			int yPos = this.sheet.getExtAttrIndex(row, column, 16255);
			if (yPos == Integer.MAX_VALUE) {
				yPos = 0;
			}
			// An offset past the cell's width or height draws nothing.
			if (xPos > rectWidth) {
				return;
			}
			if (yPos > height) {
				return;
			}
			int rotate = this.sheet.getExtAttrIndex(row, column, 16256);
			if (rotate == Integer.MAX_VALUE) {
				rotate = 0;
			}
			// quarter-turn index to radians
			float angle;
			// Worked values: rotate 1 gives 3π/2, 2 gives π, and any other nonzero value gives
			// π/2. The graphics are turned by -angle.
			switch (rotate) {
			case 0:
				angle = 0;
				break;
			case 1:
				angle = 4.712389F;
				break;
			case 2:
				angle = 3.1415927F;
				break;
			default:
				angle = 1.5707964F;
				break;
			}
			float outerLimit = (float) width - 1;
			float limit = (float)height - 1;
			image_g_.clipRect(xPos, yPos, (int) (outerLimit + 0.5), (int) (limit + 0.5));
			int dxPos, dyPos;
			// Bit 2 of this attribute picks the mode: when set, the image is stretched from the
			// offset to the cell's far edges; otherwise it is scaled by percentage factors.
			int order = (sheet.getExtAttrIndex(row, column, 16251) >> 2) & 1;
			if (order == 1) {
				dxPos = xPos;
				dyPos = yPos;
				image_g_.rotate(-angle, dxPos, dyPos);
				float dwidth = rectWidth - 1  - xPos;
				float dheight = (float) height - 1 - yPos;
				// After a quarter or half turn about (xPos, yPos), the origin is moved back by the
				// drawn size so the turned image still covers the offset-to-corner area. For a
				// half turn, xPos becomes xPos - dwidth. For quarter turns, dwidth and dheight
				// swap.
				if (rotate == 3) {
					dwidth = height - 1 - yPos;
					dheight = rectWidth - 1 - xPos;					
					xPos = (int) (xPos - dwidth);
				} else if (rotate == 2) {
					xPos -= rectWidth - 1 - xPos;
					yPos = (int) (yPos - dheight);
				} else if (rotate == 1) {
					dwidth = height - 1 - yPos;
					dheight = rectWidth - 1 - xPos;
					yPos -= rectWidth - 1 - xPos;
				}
				// On sheets whose ID is at least 100000, the first row and first column are drawn
				// one pixel further in.
				if (this.sheet.getID() >= 100000) {
					if (row == 0) {
						++yPos;
					}
					if (column == 0) {
						++xPos;
					}
				}
				image_g_.drawImage(img, xPos, yPos, (int) (dwidth + 0.50), (int) (dheight + 0.50), this);
			} else {

				// The factors are percentages, so 150 means 1.5. When bit 1 is set, a third
				// percentage multiplies both. With 50, 200 and zoom 1, the scale is 1.0.
				float xFactor = this.sheet.getExtAttrIndex(row, column, 16257) / 100f;
				float yFactor = this.sheet.getExtAttrIndex(row, column, 16258) / 100f;
				float xScale, yScale;
				if ((this.sheet.getExtAttrIndex(row, column, 16251) & 2) != 0) {
					float factor = this.sheet.getExtAttrIndex(row, column, 16259) / 100f;
					xScale = xFactor * factor * this.zoom;
					yScale = yFactor * factor * this.zoom;
				} else {
					xScale = xFactor * this.zoom;
					yScale = yFactor * this.zoom;
				}
				// A scale below one percent draws nothing.
				if (xScale < 0.01 || yScale < 0.01) {
					return;
				}
				int imgWidth, imgHeight;
				imgWidth = (int) (image_width * xScale);
				imgHeight = (int) (image_height * yScale);
                int vType = this.sheet.getExtAttrIndex(row, column, 16252);
                int hType = this.sheet.getExtAttrIndex(row, column, 16253);
				
				// Alignment applies only when the image is narrower than the cell. Type 1 centres
				// it and type 2 puts it at the far edge, less the offset. With rectWidth 100,
				// imgWidth 40, xPos 0 and type 1, xPos becomes 29.
				if (imgWidth < rectWidth) {
					if (vType == 1) {
						xPos = (((rectWidth - imgWidth) / 2)) - 1 - xPos;
					} else if (vType == 2) {
						xPos = ((rectWidth - imgWidth)) - 1 - xPos;
					}
				}
				if (imgHeight < height) {
					if (hType == 1) {
						yPos = (int) ((((float) height - imgHeight) / 2) - 1  - yPos + 0.50);
					} else if (hType == 2) {
						yPos = (int) (((float) height - imgHeight - 1)  - yPos + 0.50);
					}
				}
				
				// The rotation pivots on the image's centre.
				dxPos = imgWidth / 2 + xPos;
				dyPos = imgHeight / 2 + yPos;
				image_g_.rotate(-angle, dxPos, dyPos);
				// A quarter turn about the centre swaps the image's extents, so the origin moves
				// by half the width-height difference. For a 60x20 image that is 20 px; its
				// direction depends on the rotation and the alignment.
				if (rotate != 0) {
					if (rotate == 3) {
						if (vType == 0) {
							yPos -= (imgWidth - imgHeight) >> 1;
							if (hType == 0) {
								xPos -= (imgWidth - imgHeight) >> 1;
							} else if (hType > 1) {
								xPos += (imgWidth - imgHeight) >> 1;
							}
						} else if (vType != 1) {
							yPos += (imgWidth - imgHeight) >> 1;
							if (hType == 0) {
								xPos -= (imgWidth - imgHeight) >> 1;
							} else if (hType > 1) {
								xPos += (imgWidth - imgHeight) >> 1;
							}
						} else {
							if (hType == 0) {
								xPos -= (imgWidth - imgHeight) >> 1;
							} else if (hType == 2) {
								xPos += (imgWidth - imgHeight) >> 1;
							}
						}
					} else if (rotate == 1) {
						if (vType == 0) {
							yPos += (imgWidth - imgHeight) >> 1;
							if (hType == 0) {
								xPos += (imgWidth - imgHeight) >> 1;
							} else if (hType > 1) {
								xPos -= (imgWidth - imgHeight) >> 1;
							}
						} else if (vType != 1) {
							yPos -= (imgWidth - imgHeight) >> 1;
							if (hType == 0) {
								xPos += (imgWidth - imgHeight) >> 1;
							} else if (hType > 1) {
								xPos -= (imgWidth - imgHeight) >> 1;
							}
						} else if (hType != 0) {
							if (hType == 2) {
								xPos -= (imgWidth - imgHeight) >> 1;
							}
						} else {
							xPos += (imgWidth - imgHeight) >> 1;
						}
					}
				}
				image_g_.drawImage(img, xPos, yPos, imgWidth, imgHeight, this);
			}
			// Turns back by the same angle about the same pivot that either branch used.
			image_g_.rotate(angle, dxPos, dyPos);
		} else {

			// In this branch the image sits inline at font height, followed by the imageName text.
			initCellFont(book, this.cf);

			float fontSize = zoom * asianFH;
			// The width keeps the aspect ratio. For example, a 40x20 image at fontSize 12 becomes
			// 24 wide.
			float imgSize = (image_width * fontSize) / image_height;
			// image size at zoom 1, used for the layout in unzoomed units
			float imgBaseSize = (image_width * asianFH) / image_height;

			int off = imageName.length();
			this.cellShowLen = off;
			// The buffer is reused and grows only when it is too short.
			if (this.strChar == null || this.strChar.length < off) {
				this.strChar = new char[off];
			}
			imageName.getChars(0, off, this.strChar, 0);
			// Right-to-left text is mirrored and put into visual order before it is measured, so
			// the width matches what is drawn.
			if (BidiUtils.requiresBidi(this.strChar, 0, this.cellShowLen)) {
				FontUtil.mirrorChars(this.strChar, 0, this.cellShowLen, 0);
				BidiUtils.changeLogicalToVisualText(this.strChar, 0, 0, 0, this.cellShowLen);
			}

			float strWidth = getCharsWidth(this.strChar, 0, this.cellShowLen, false);
			float x = getImageAlignX(imgBaseSize, strWidth, getHorAlign(indentIndicator, cf, charDir));
			// For general alignment in right-to-left cells, x is mirrored within the cell width,
			// in unzoomed units.
			if ((cf == null || cf.horAlign == 0) && charDir == 1) {
				x = (int) (width / zoom - imgBaseSize - x - right);
			}
			float y = getImageAlignY(asianFH, getVerAlign(indentIndicator, cf));
			image_g_.drawImage(this.image, (int) (x * zoom),
					(int) (y * zoom), (int) imgSize, (int) fontSize, this);
			image_g_.setColor(this.foreColor);
				image_g_.setFont(cellFont, fontAttr);
			float charX = x;
			// The text keeps a 4-unit gap from the image. In right-to-left cells it goes to the
			// image's left.
			if ((cf == null || cf.horAlign == 0) && charDir == 1) {
				charX = x - 4f;
			} else {
				charX += (imgBaseSize + 4);
			}
			CellLocator.drawChars(image_g_.getCanvas(), this.strChar, this.cellShowLen, charX,
					y,image_g_, this.metric, null, (byte) 0, isAsianFont(this.metric), 0, charDir, this.cellFont.symbol, this.zoom);
			// Clearing imageName means the label is drawn only once for each value that is set.
			imageName = null;
		}
		GraphicsState.restore(image_g_, saveGraphic);
	}
	
	private void drawNoAttr(GraphicsContext g2d, byte port, int hAlign, float tempCellWidth, byte charDir) {
		float x;

		// At most 1024 characters are drawn.
		if (this.cellShowLen > 1024) {
			this.cellShowLen = 1024;
		}
		// Port 2 centres the text when hAlign is 2 and otherwise right-aligns it inside the right
		// inset. Ports 3 and 4 centre it. Any other port uses the left inset.
		if (port == 2) {
			SSCmpstFontMetrics metrics = this.metric;
			if (hAlign == 2) {
				x = (tempCellWidth - metrics.charsWidth(this.strChar, 0, this.cellShowLen));
				x /= 2f;
			} else {
				x = (tempCellWidth - metrics.charsWidth(this.strChar, 0, this.cellShowLen) - right);
			}
			
		} else if (port == 3 || port == 4) {
			float txtWidh = getCharsWidth(this.strChar, 0, this.cellShowLen, false);
			x = (tempCellWidth - txtWidh) / 2f;
		} else {
			x = left;
			
		}
        
        // Right-to-left text mirrors x across the cell width.
        x = (charDir == 1 ? (tempCellWidth - x) : x);
        
		g2d.setColor(this.foreColor);

		// The text is centred vertically, at (height - asianFH) / 2.
		CellLocator.drawChars(g2d.getCanvas(), this.strChar, this.cellShowLen, x, (height - asianFH) / 2.0f, g2d,
				this.metric, null, (byte) 0, isAsianFont(this.metric), 0, charDir, this.cellFont.symbol, this.zoom);

	}
    
	/**
	 * Types below 2 draw nothing. Hight is the line thickness, and for vertical lines the width
	 * and height are swapped. Patterns that repeat are clipped to four thicknesses around the
	 * line.
	 */
	public static void drawUnderLine(Graphics g, int lineType, int x, int y, int tempCellWidth, int Hight, boolean horizontal) {
        int i, j;
        int tempy;
        Object saveStat;
        if (lineType < 2) {
            return;
        } else if (lineType == 2) {
            if (horizontal) {
            	ETableCellRenderer.fillRect(g, x, y, tempCellWidth, Hight);
            } else {
            	ETableCellRenderer.fillRect(g, x, y, Hight, tempCellWidth);
            }
        } else if (lineType == 3) {
            if (horizontal) {
            	ETableCellRenderer.fillRect(g, x, y, tempCellWidth, Hight);
                // The second line lies two thicknesses above, or to the right for vertical lines.
                y -= (Hight << 1);
                ETableCellRenderer.fillRect(g, x, y, tempCellWidth, Hight);
            } else {
            	ETableCellRenderer.fillRect(g, x, y, Hight, tempCellWidth);
                x += (Hight << 1);
                ETableCellRenderer.fillRect(g, x, y, Hight, tempCellWidth);
            }
        } else if (lineType == 4) {
            if (horizontal) {
            	ETableCellRenderer.fillRect(g, x, y, tempCellWidth, Hight + Hight);
            } else {
            	ETableCellRenderer.fillRect(g, x, y, Hight + Hight, tempCellWidth);
            }
        } else if (lineType == 5 || lineType == 6) {
            // the even types are the thick variants
            if (lineType == 6) {
                Hight += Hight;
            }
            j = Hight << 1;
            saveStat = GraphicsState.save(g);
            if (horizontal) {
                g.clipRect(x, y - j, tempCellWidth, Hight << 2);
            } else {
                g.clipRect(x - j, y, Hight << 2, tempCellWidth);
            }
            // Dots are 2 px long every 4 px. Rounding up draws the partial last period, which the
            // clip trims; a width of 10 gives 3 dots.
            i = (int) Math.ceil(tempCellWidth / 4.0);            
            while (i > 0) {
                if (horizontal) {
                    ETableCellRenderer.fillRect(g, x, y, 2, Hight);
                    x += 4;
                } else {
                	ETableCellRenderer.fillRect(g, x, y, Hight, 2);
                    y += 4;
                }
                i--;
            }
            GraphicsState.restore(g, saveStat);
        } else if (lineType == 7 || lineType == 8) {
            if (lineType == 8) {
                Hight += Hight;
            }
            j = Hight << 1;
            saveStat = GraphicsState.save(g);
            if (horizontal) {
                g.clipRect(x, y - j, tempCellWidth, Hight << 2);
            } else {
                g.clipRect(x - j, y, Hight << 2, tempCellWidth);
            }
            // Dashes are 7 px long every 12 px.
            i = (int) Math.ceil(((double) tempCellWidth / 12.0));            
            while (i > 0) {
                if (horizontal) {
                	ETableCellRenderer.fillRect(g, x, y, 7, Hight);
                    x += 12;
                } else {
                	ETableCellRenderer.fillRect(g, x, y, Hight, 7);
                    y += 12;
                }
                i--;
            }
            if (!horizontal) {
            	i = (tempCellWidth / 12) * 12;
            	ETableCellRenderer.fillRect(g, x, y, Hight, tempCellWidth - i);
            } else {
            	i = (tempCellWidth / 12) * 12;
            	ETableCellRenderer.fillRect(g, x, y, tempCellWidth - i, Hight);
            }
            GraphicsState.restore(g, saveStat);
        } else if (lineType == 9 || lineType == 10) {
            if (lineType == 10) {
                Hight += Hight;
            }
            j = Hight << 1;
			saveStat = GraphicsState.save(g);
			if (horizontal) {
				g.clipRect(x, y - j, tempCellWidth, Hight << 2);
			} else {
				g.clipRect(x - j, y, Hight << 2, tempCellWidth);
			}
			// Dashes are 14 px long every 24 px.
			for (i = (int) Math.ceil(tempCellWidth / 24.0); i > 0; i--) {
				if (horizontal) {
					ETableCellRenderer.fillRect(g, x, y, 14, Hight);
					x += 24;
				} else {
					ETableCellRenderer.fillRect(g, x, y, Hight, 14);
					y += 24;
				}
			}
			
			if (!horizontal) {
            	i = (tempCellWidth / 24) * 24;
            	ETableCellRenderer.fillRect(g, x, y, Hight, tempCellWidth - i);
            } else {
            	i = (tempCellWidth / 24) * 24;
            	ETableCellRenderer.fillRect(g, x, y, tempCellWidth - i, Hight);
            }
			GraphicsState.restore(g, saveStat);
        } else if (lineType == 11 || lineType == 12) {
            if (lineType == 12) {
                Hight += Hight;
            }
            j = Hight << 1;
            saveStat = GraphicsState.save(g);
            if (horizontal) {
                g.clipRect(x, y - j, tempCellWidth, Hight << 2);
            } else {
                g.clipRect(x - j, y, Hight << 2, tempCellWidth);
            }
            // Dashes of 10 px start 4 px after each 2 px dot, with a 16 px period. The dot loop
            // runs one extra time so that a dot also closes the line.
            tempy = (horizontal) ? x : y;
            tempy += 4;
            double temp = tempCellWidth / 16.0;
            i = (int) Math.ceil(temp);
            while (i >= 0) {
                if (horizontal) {
                    ETableCellRenderer.fillRect(g, x, y, 2, Hight);
                    x += 16;
                } else {
                	ETableCellRenderer.fillRect(g, x, y, Hight, 2);
                    y += 16;
                }                
                i--;
            }
            i = (int) Math.ceil(temp);
            while (i > 0) {
                if (horizontal) {
                	ETableCellRenderer.fillRect(g, tempy, y, 10, Hight);
                } else {
                	ETableCellRenderer.fillRect(g, x, tempy, Hight, 10);
                }
                tempy += 16;
                i--;
            }
            GraphicsState.restore(g, saveStat);
        } else if (lineType == 13 || lineType == 14) {
            if (lineType == 14) {
                Hight += Hight;
            }
            saveStat = GraphicsState.save(g);
            if (horizontal) {
                // In an 18 px period there are dots at 0 and 4 and an 8 px dash at 8.
                tempy = x + 8;
                g.clipRect(x, y - (Hight << 1), tempCellWidth, Hight << 2);
            } else {
                tempy = y + 8;
                g.clipRect(x - (Hight << 1), y, Hight << 2, tempCellWidth);
            }
            double tmp = tempCellWidth / 18.0f;
            i = (int) Math.ceil(tmp);
            while (i >= 0) {
                if (horizontal) {
                	ETableCellRenderer.fillRect(g, x, y, 2, Hight);
                    x += 18;
                    ETableCellRenderer.fillRect(g, x - 14, y, 2, Hight);
                } else {
                	ETableCellRenderer.fillRect(g, x, y, Hight, 2);
                    y += 18;
                    ETableCellRenderer.fillRect(g, x, y - 14, Hight, 2);
                }
                i--;
            }
            i = (int) Math.ceil(tmp);
            while (i > 0) {
                if (horizontal) {
                	ETableCellRenderer.fillRect(g, tempy, y, 8, Hight);
                } else {
                	ETableCellRenderer.fillRect(g, x, tempy, Hight, 8);
                }
                tempy += 18;
                i--;
            }
            GraphicsState.restore(g, saveStat);
		} else if (lineType == 15 || lineType == 16) {
			// The wave has a period of 8 px and an amplitude of 1.2 thicknesses. Type 16 adds a
			// copy shifted by 1 px.
			int midHight = (int) Math.ceil(Hight * 1.2);
			
			saveStat = GraphicsState.save(g);
			if (horizontal) {
				g.clipRect(x, y - midHight, tempCellWidth, midHight * 3);
			} else {
				g.clipRect(x - midHight, y, midHight * 3, tempCellWidth);
			}
			
			for (int temp = 0; temp < tempCellWidth; temp += 8 ) {
				if (horizontal) {
					g.drawLine(x + temp, y, x + temp + 3, y + midHight);
					g.drawLine(x + temp + 4, y + midHight, x + temp + 7, y);

					if (lineType == 16) {
						g.drawLine(x + temp + 1, y, x + temp + 4, y + midHight);
						g.drawLine(x + temp + 5, y + midHight, x + temp + 8, y);
					}
				} else {
					g.drawLine(x, y + temp, x + midHight, y + temp + 3);
					g.drawLine(x + midHight, y + temp + 4, x, y + temp + 7);

					if (lineType == 16) {
						g.drawLine(x, y + temp + 1, x + midHight, y + temp + 4);
						g.drawLine(x + midHight, y + temp + 5, x, y + temp + 8);
					}
				}
			}
			GraphicsState.restore(g, saveStat);
		} else if (lineType == 17) {
			// Two mirrored waves lie on either side of the line, with an amplitude of at least 2
			// px.
			int midCharHeight =  (int) Math.ceil(Hight * 0.6);
			saveStat = GraphicsState.save(g);
			if (horizontal) {
				g.clipRect(x, y - midCharHeight, tempCellWidth, midCharHeight * 3);
			} else {
				g.clipRect(x - midCharHeight * 4, y, midCharHeight * 8, tempCellWidth);
			}
			int midLen = midCharHeight < 2 ? 2 : midCharHeight;
			i = 0;
			while (i < tempCellWidth) {
				if (horizontal) {
					g.drawLine(x + i, y, x + i + 3, y + midLen);
					g.drawLine(x + i + 4, y + midLen, x + i + 7, y);
					g.drawLine(x + i, y - midLen, x + i + 3, y);
					g.drawLine(x + i + 4, y, x + i + 7, y - midLen);
				} else {
					g.drawLine(x, y + i, x - midLen, y + i + 3);
					g.drawLine(x - midLen, y + i + 4, x, y + i + 7);
					g.drawLine(x + midLen, y + i, x, y + i + 3);
					g.drawLine(x, y + i + 4, x + midLen, y + i + 7);
				}
				i += 8;
			}
			GraphicsState.restore(g, saveStat);
		}
    }

	/**
	 * Fills the first len characters and sets the shown length. A len of 0 leaves nothing to draw.
	 */
	private void fillChars(char chr,int len) {
		if(len > this.strChar.length){
			this.strChar = new char[len]; 
		}
		for (int i = 0; i < len; i++) {
			this.strChar[i] = chr;
		}
		this.cellShowLen = len;
	}
	
}
