package emo.wp.funcs.wpshape;
import app.editor.ShapeData;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.ClipboardListener;
import doc.model.api.Document2;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.function.SolidObjectUndoKit;
import emo.commonkit.Units;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.SelectionOps;
import emo.wp.control.TextObject;
import app.solid.SolidLinkUtils;
import java.util.Comparator;

public class WPShapeMediator extends GraphicsMediator implements ClipboardListener, Comparator {

	/**
	 * 当Word水平垂直对齐方式改变时，需要计算图形的坐标
	 */
	public void changeObjectsDirection(int fromVAlignOrHAlign, int toVAlignOrHAlign, long start, long end) {
		// The swaps 0↔4 and 1↔3 need no repositioning. For them no undo kit is built and no event
		// is fired.
		if ((fromVAlignOrHAlign != 0 || toVAlignOrHAlign != 4) && (fromVAlignOrHAlign != 4 || toVAlignOrHAlign != 0)
				&& (fromVAlignOrHAlign != 1 || toVAlignOrHAlign != 3)
				&& (fromVAlignOrHAlign != 3 || toVAlignOrHAlign != 1)) {
			// Without a view there is no document to search, so nothing changes.
			SimpleTextView view = getWord();
			if (view == null) {
				return;
			}
			Document2 doc = view.getDocument();
			ShapeObject[] solid = SolidLinkUtils.findSolidsInRange(doc, start, end);
			// A null result returns with nothing recorded. An empty array still builds the kit and
			// fires the event, connector refresh and undo edit.
			if (solid == null) {
				return;
			}
			// The kit is built before the loop changes any shape and is handed to the document
			// only after the event and the connector refresh.
			SolidObjectUndoKit ukit = new SolidObjectUndoKit(this, solid, 10);
			STAttrStyleManager m = doc.getAttributeStyleManager();
			// Margins and paper size come from the section at start only, and they are used for
			// every shape in the range.
			AttributeSet2 attr = SelectionOps.getSectionElement(getWord(), start).getAttributes();
			short[] section = m.getSectionMargin(attr);
			short[] attr1 = m.getSectionPaper(attr);
			float aboveMargin = m.getAboveMargin(section);
			// Margins and paper size are scaled by Units.scale, so every derived offset below is
			// in shape coordinates.
			float rate = Units.scale;
			float topSimpText = aboveMargin * rate;
			float bottomSimpText = m.getBelowMargin(section) * rate;
			float leftSimpText = m.getLeftMargin(section) * rate;
			float rightSimpText = m.getRightMargin(section) * rate;
			float widthPaper = m.getPaperWidth(attr1) * rate;
			float heightPaper = m.getPaperHeight(attr1) * rate;

			// move each shape's alignment and position over to the new text direction
			for(int i = 0; i < solid.length; ++i) {
				// All four values are read before any setter runs. The branches below therefore
				// test and swap the original alignment, and a later if never sees what an earlier
				// one wrote.
				byte horAlignType = solid[i].getHorAlignType();
				byte horAlignTo = solid[i].getHorAlignTo();
				byte verAlignType = solid[i].getVerAlignType();
				byte verAlignTo = solid[i].getVerAlignTo();
				// The coordinates are read with the same true flag that setXY is given, so read
				// and write use one coordinate mode.
				float x = solid[i].getX(true);
				float y = solid[i].getY(true);
				float h = solid[i].getHeight();
				float w = solid[i].getWidth();
				// Changes from 0 or 4 to 1 or 3 exchange the two axes. Each shape's horizontal
				// settings come from its vertical ones, and the reverse.
				if (fromVAlignOrHAlign == 0 && toVAlignOrHAlign == 1 || fromVAlignOrHAlign == 0 && toVAlignOrHAlign == 3
						|| fromVAlignOrHAlign == 4 && toVAlignOrHAlign == 1
						|| fromVAlignOrHAlign == 4 && toVAlignOrHAlign == 3) {
					// The four branches split on which alignment types are -1. An axis whose type
					// is -1 keeps a numeric offset that is recomputed here. An axis that gets a
					// type has its coordinate written as 0. A shape with any alignTo of -1 matches
					// no branch and only gets the steps after the chain.
					if (horAlignTo != -1 && horAlignType == -1 && verAlignTo != -1 && verAlignType == -1) {
						solid[i].setHorAlignTo(verAlignTo);
						solid[i].setVerAlignTo(horAlignTo);
						if (horAlignTo >= 0 && horAlignTo <= 3 && verAlignTo == 0) {
							// The old y is mirrored across the text width and becomes the new x,
							// and the old x becomes the new y. Example: widthPaper 600, left and
							// right margins 90, y 50, w 100 gives x = 600 - 90 - 90 - 50 - 100 =
							// 270.
							solid[i].setXY(widthPaper - leftSimpText - rightSimpText - y - w, x, true);
						} else if (horAlignTo >= 0 && horAlignTo <= 3 && verAlignTo == 1) {
							solid[i].setXY(widthPaper - y - w, x, true);
						} else {
							// Any other alignTo, including verAlignTo 2 or 3, measures the new x
							// as -(y + w).
							solid[i].setXY(-(y + w), x, true);
						}
					} else if (horAlignTo != -1 && horAlignType == -1 && verAlignTo != -1 && verAlignType != -1) {
						if (verAlignType == 0) {
							solid[i].setHorAlignType((byte)2);
							solid[i].setHorAlignTo(verAlignTo);
						} else {
							if (verAlignType == 1) {
								solid[i].setHorAlignType((byte)1);
							} else if (verAlignType == 2) {
								solid[i].setHorAlignType((byte)0);
							} else if (verAlignType == 3) {
								solid[i].setHorAlignType((byte)4);
							} else if (verAlignType == 4) {
								solid[i].setHorAlignType((byte)3);
							}
							if (verAlignTo == 3) {
								solid[i].setHorAlignTo((byte)2);
							} else {
								solid[i].setHorAlignTo(verAlignTo);
							}
						}
						solid[i].setVerAlignType((byte)-1);
						solid[i].setVerAlignTo(horAlignTo);
						solid[i].setXY(0.0F, x, true);
					} else if (horAlignTo != -1 && horAlignType != -1 && verAlignTo != -1 && verAlignType == -1) {
						solid[i].setHorAlignType((byte)-1);
						solid[i].setHorAlignTo(verAlignTo);
						if (verAlignTo == 0) {
							solid[i].setXY(widthPaper - leftSimpText - rightSimpText - y - w, 0.0F, true);
						} else if (verAlignTo == 1) {
							solid[i].setXY(widthPaper - y - w, 0.0F, true);
						} else if (verAlignTo == 2 || verAlignTo == 3) {
							solid[i].setXY(-(y + w), 0.0F, true);
						}
						if (horAlignType == 0) {
							if (horAlignTo == 0) {
								// Both values are 0 here, so crossing the arguments has no effect.
								solid[i].setVerAlignTo(horAlignType);
								solid[i].setVerAlignType(horAlignTo);
							} else if (horAlignTo == 1) {
								solid[i].setVerAlignType((byte)0);
								solid[i].setVerAlignTo(horAlignTo);
							} else if (horAlignTo == 2 || horAlignTo == 3) {
								solid[i].setVerAlignType((byte)0);
								solid[i].setVerAlignTo((byte)3);
							}
						} else {
							solid[i].setVerAlignType(horAlignType);
							solid[i].setVerAlignTo(horAlignTo);
						}
					} else if (horAlignTo != -1 && horAlignType != -1 && verAlignTo != -1 && verAlignType != -1) {
						if (verAlignType == 0) {
							solid[i].setHorAlignType((byte)2);
							solid[i].setHorAlignTo(verAlignTo);
						}
						if (verAlignType == 1) {
							if (verAlignTo == 3) {
								solid[i].setHorAlignType(verAlignType);
								solid[i].setHorAlignTo((byte)2);
							} else {
								solid[i].setHorAlignType(verAlignType);
								solid[i].setHorAlignTo(verAlignTo);
							}
						}
						if (verAlignType == 2) {
							if (verAlignTo == 3) {
								solid[i].setHorAlignType((byte)0);
								solid[i].setHorAlignTo((byte)2);
							} else {
								solid[i].setHorAlignType((byte)0);
								solid[i].setHorAlignTo(verAlignTo);
							}
						} else {
							if (verAlignType == 3) {
								solid[i].setHorAlignType((byte)4);
							} else if (verAlignType == 4) {
								solid[i].setHorAlignType((byte)3);
							}
							if (verAlignTo == 3) {
								solid[i].setHorAlignTo((byte)2);
							} else {
								solid[i].setHorAlignTo(verAlignTo);
							}
						}
						solid[i].setVerAlignType(horAlignType);
						solid[i].setVerAlignTo(horAlignTo);
					}
				} else if (fromVAlignOrHAlign == 0 && toVAlignOrHAlign == 2 || fromVAlignOrHAlign == 4 && toVAlignOrHAlign == 2) {
					if (horAlignTo != -1 && horAlignType == -1 && verAlignTo != -1 && verAlignType == -1) {
						solid[i].setHorAlignTo(verAlignTo);
						solid[i].setVerAlignTo(horAlignTo);
						if (horAlignTo != 0 && horAlignTo != 2) {
							if (horAlignTo == 1) {
								solid[i].setXY(y, heightPaper - x - h, true);
							} else if (horAlignTo == 3) {
								solid[i].setXY(y, -x - h, true);
							}
						} else {
							// Example: heightPaper 800, top and bottom margins 70, x 40, h 60
							// gives y = 800 - 70 - 70 - 40 - 60 = 560.
							solid[i].setXY(y, heightPaper - topSimpText - bottomSimpText - x - h, true);
						}
					} else if (horAlignTo != -1 && horAlignType == -1 && verAlignTo != -1 && verAlignType != -1) {
						if (verAlignType == 0) {
							solid[i].setHorAlignType((byte)0);
							solid[i].setHorAlignTo(verAlignTo);
						} else if (verAlignType == 1) {
							solid[i].setHorAlignType((byte)1);
							if (verAlignTo == 3) {
								solid[i].setHorAlignTo((byte)2);
							} else {
								solid[i].setHorAlignTo(verAlignTo);
							}
						} else if (verAlignType == 2) {
							solid[i].setHorAlignTo(verAlignTo);
							solid[i].setHorAlignType((byte)2);
						} else {
							solid[i].setHorAlignType(verAlignType);
							solid[i].setHorAlignTo(verAlignTo);
						}
						solid[i].setVerAlignType((byte)-1);
						solid[i].setVerAlignTo(horAlignTo);
						if (horAlignTo != 0 && horAlignTo != 2) {
							if (horAlignTo == 1) {
								solid[i].setXY(0.0F, heightPaper - x - h, true);
							} else if (horAlignTo == 3) {
								solid[i].setXY(0.0F, -x - h, true);
							}
						} else {
							solid[i].setXY(0.0F, heightPaper - topSimpText - bottomSimpText - x - h, true);
						}
					} else if (horAlignTo != -1 && horAlignType != -1 && verAlignTo != -1 && verAlignType == -1) {
						solid[i].setHorAlignType((byte)-1);
						solid[i].setHorAlignTo(verAlignTo);
						solid[i].setXY(y, 0.0F, true);
						if (horAlignType == 0) {
							solid[i].setVerAlignType((byte)2);
						} else if (horAlignType == 1) {
							solid[i].setVerAlignType(horAlignType);
						} else if (horAlignType == 2) {
							solid[i].setVerAlignType((byte)0);
						} else if (horAlignType == 3) {
							solid[i].setVerAlignType((byte)4);
						} else if (horAlignType == 4) {
							solid[i].setVerAlignType((byte)3);
						}
						solid[i].setVerAlignTo(horAlignTo);
					} else if (horAlignTo != -1 && horAlignType != -1 && verAlignTo != -1 && verAlignType != -1) {
						solid[i].setHorAlignType(verAlignType);
						solid[i].setHorAlignTo(verAlignTo);
						if (horAlignType == 0) {
							solid[i].setVerAlignType((byte)2);
						} else if (horAlignType == 1) {
							solid[i].setVerAlignType(horAlignType);
						} else if (horAlignType == 2) {
							solid[i].setVerAlignType((byte)0);
						} else if (horAlignType == 3) {
							solid[i].setVerAlignType((byte)4);
						} else if (horAlignType == 4) {
							solid[i].setVerAlignType((byte)3);
						}
						solid[i].setVerAlignTo(horAlignTo);
					}
				} else if (fromVAlignOrHAlign == 1 && toVAlignOrHAlign == 0 || fromVAlignOrHAlign == 1 && toVAlignOrHAlign == 4
						|| fromVAlignOrHAlign == 3 && toVAlignOrHAlign == 0
						|| fromVAlignOrHAlign == 3 && toVAlignOrHAlign == 4) {
					if (horAlignTo != -1 && horAlignType == -1 && verAlignTo != -1 && verAlignType == -1) {
						solid[i].setHorAlignTo(verAlignTo);
						solid[i].setVerAlignTo(horAlignTo);
						if (horAlignTo == 0 && verAlignTo >= 0 && horAlignTo <= 3) {
							solid[i].setXY(y, heightPaper - topSimpText - bottomSimpText - x - w, true);
						} else if (horAlignTo == 1 && verAlignTo >= 0 && horAlignTo <= 3) {
							solid[i].setXY(y, heightPaper - x - w, true);
						} else {
							solid[i].setXY(y, -x - w, true);
						}
					} else if (horAlignTo != -1 && horAlignType == -1 && verAlignTo != -1 && verAlignType != -1) {
						solid[i].setHorAlignType(verAlignType);
						solid[i].setHorAlignTo(verAlignTo);
						solid[i].setVerAlignType((byte)-1);
						solid[i].setVerAlignTo(horAlignTo);
						if (horAlignTo == 0) {
							solid[i].setXY(0.0F, heightPaper - topSimpText - bottomSimpText - x - h, true);
						} else if (horAlignTo == 1) {
							solid[i].setXY(0.0F, heightPaper - x - h, true);
						} else if (horAlignTo == 2 || horAlignTo == 3) {
							solid[i].setXY(0.0F, -x - w, true);
						}
					} else if (horAlignTo != -1 && horAlignType != -1 && verAlignTo != -1 && verAlignType == -1) {
						solid[i].setHorAlignType((byte)-1);
						solid[i].setHorAlignTo(verAlignTo);
						solid[i].setXY(y, 0.0F, true);
						if (horAlignType == 0) {
							if (horAlignTo == 0 || horAlignTo == 1) {
								solid[i].setVerAlignType((byte)2);
							} else if (horAlignTo == 2) {
								solid[i].setVerAlignType((byte)2);
							} else if (horAlignTo == 3) {
								solid[i].setVerAlignType((byte)0);
							}
						} else if (horAlignType == 1) {
							solid[i].setVerAlignType(horAlignType);
						} else if (horAlignType == 2) {
							solid[i].setVerAlignType((byte)0);
						} else if (horAlignType == 3) {
							solid[i].setVerAlignType((byte)4);
						} else if (horAlignType == 4) {
							solid[i].setVerAlignType((byte)3);
						}
						solid[i].setVerAlignTo(horAlignTo);
					} else if (horAlignTo != -1 && horAlignType != -1 && verAlignTo != -1 && verAlignType != -1) {
						// These are three independent ifs, not an else chain. A shape whose types
						// fall outside 0..4 or whose verAlignTo is 2 matches none and keeps its
						// old alignment.
						if (horAlignType == 0 && horAlignTo >= 0 && horAlignTo <= 3 && verAlignType >= 0 && verAlignType <= 4
								&& (verAlignTo == 0 || verAlignTo == 1 || verAlignTo == 3)) {
							if (verAlignType == 1 && verAlignTo == 3) {
								solid[i].setHorAlignType((byte)0);
								solid[i].setHorAlignTo((byte)2);
							} else {
								solid[i].setHorAlignType(verAlignType);
								solid[i].setHorAlignTo(verAlignTo);
							}
							if (horAlignTo == 0) {
								solid[i].setVerAlignType((byte)2);
								solid[i].setVerAlignTo(horAlignType);
							} else if (horAlignTo == 1) {
								solid[i].setVerAlignType((byte)2);
								solid[i].setVerAlignTo(horAlignTo);
							} else if (horAlignTo == 2) {
								solid[i].setVerAlignType((byte)2);
								solid[i].setVerAlignTo((byte)3);
							} else if (horAlignTo == 3) {
								solid[i].setVerAlignType((byte)0);
								solid[i].setVerAlignTo(horAlignTo);
							}
						}
						if (horAlignType == 1 && horAlignTo >= 0 && horAlignTo <= 3 && verAlignType >= 0 && verAlignType <= 4
								&& (verAlignTo == 0 || verAlignTo == 1 || verAlignTo == 3)) {
							solid[i].setHorAlignType(verAlignType);
							solid[i].setHorAlignTo(verAlignTo);
							if (horAlignTo == 2) {
								solid[i].setVerAlignType(horAlignType);
								solid[i].setVerAlignTo((byte)3);
							} else {
								solid[i].setVerAlignType(horAlignType);
								solid[i].setVerAlignTo(horAlignTo);
							}
						}
						if (horAlignType == 2 && horAlignTo >= 0 && horAlignTo <= 3 && verAlignType >= 0 && verAlignType <= 4
								&& (verAlignTo == 0 || verAlignTo == 1 || verAlignTo == 3)) {
							solid[i].setHorAlignType(verAlignType);
							solid[i].setHorAlignTo(verAlignTo);
							if (horAlignTo == 2) {
								solid[i].setVerAlignType((byte)0);
								solid[i].setVerAlignTo((byte)3);
							} else {
								solid[i].setVerAlignType((byte)0);
								solid[i].setVerAlignTo(horAlignTo);
							}
						}
					}
				} else if ((fromVAlignOrHAlign != 2 || toVAlignOrHAlign != 0)
						&& (fromVAlignOrHAlign != 2 || toVAlignOrHAlign != 4)) {
					if (fromVAlignOrHAlign == 2 && toVAlignOrHAlign == 1 || fromVAlignOrHAlign == 2 && toVAlignOrHAlign == 3
							|| fromVAlignOrHAlign == 1 && toVAlignOrHAlign == 2
							|| fromVAlignOrHAlign == 3 && toVAlignOrHAlign == 2) {
						if (horAlignTo != -1 && horAlignType == -1 && verAlignTo != -1 && verAlignType == -1) {
							// All three candidate y offsets are computed up front, and verAlignTo
							// picks one below. Example: heightPaper 800, y 100, h 50 gives paperY
							// 650 and pageY -150.
							float marginY = heightPaper - topSimpText - bottomSimpText - y - h;
							float paperY = heightPaper - y - h;
							float pageY = -y - h;
							float newX;
							if (horAlignTo == 0) {
								newX = widthPaper - leftSimpText - rightSimpText - x - w;
								if (verAlignTo != 0 && verAlignTo != 2) {
									if (verAlignTo == 1) {
										solid[i].setXY(newX, paperY, true);
									} else if (verAlignTo == 3) {
										solid[i].setXY(newX, pageY, true);
									}
								} else {
									solid[i].setXY(newX, marginY, true);
								}
							} else if (horAlignTo == 1) {
								newX = widthPaper - x - w;
								if (verAlignTo != 0 && verAlignTo != 2) {
									if (verAlignTo == 1) {
										solid[i].setXY(newX, paperY, true);
									} else if (verAlignTo == 3) {
										solid[i].setXY(newX, pageY, true);
									}
								} else {
									solid[i].setXY(newX, marginY, true);
								}
							} else if (horAlignTo == 2 || horAlignTo == 3) {
								newX = -x - w;
								if (verAlignTo != 0 && verAlignTo != 2) {
									if (verAlignTo == 1) {
										solid[i].setXY(newX, paperY, true);
									} else if (verAlignTo == 3) {
										solid[i].setXY(newX, pageY, true);
									}
								} else {
									solid[i].setXY(newX, marginY, true);
								}
							}
						} else if (horAlignTo != -1 && horAlignType == -1 && verAlignTo != -1 && verAlignType != -1) {
							if (horAlignTo == 0) {
								solid[i].setXY(widthPaper - leftSimpText - rightSimpText - x - w, 0.0F, true);
							} else if (horAlignTo == 1) {
								solid[i].setXY(widthPaper - x - w, 0.0F, true);
							} else if (horAlignTo == 2 || horAlignTo == 3) {
								solid[i].setXY(-x - w, 0.0F, true);
							}
							// Between code 2 and codes 1 and 3, types are mirrored: 0↔2 and 3↔4,
							// while 1 and every alignTo stay unchanged.
							if (verAlignType == 0) {
								solid[i].setVerAlignType((byte)2);
							} else if (verAlignType == 2) {
								solid[i].setVerAlignType((byte)0);
							} else if (verAlignType == 3) {
								solid[i].setVerAlignType((byte)4);
							} else if (verAlignType == 4) {
								solid[i].setVerAlignType((byte)3);
							}
						} else if (horAlignTo != -1 && horAlignType != -1 && verAlignTo != -1 && verAlignType == -1) {
							if (horAlignType == 0) {
								solid[i].setHorAlignType((byte)2);
							} else if (horAlignType == 2) {
								solid[i].setHorAlignType((byte)0);
							} else if (horAlignType == 3) {
								solid[i].setHorAlignType((byte)4);
							} else if (horAlignType == 4) {
								solid[i].setHorAlignType((byte)3);
							}
							float marginY = heightPaper - topSimpText - bottomSimpText - y - h;
							float paperY = heightPaper - y - h;
							float pageY = -y - h;
							if (verAlignTo != 0 && verAlignTo != 2) {
								if (verAlignTo == 1) {
									solid[i].setXY(0.0F, paperY, true);
								} else if (verAlignTo == 3) {
									solid[i].setXY(0.0F, pageY, true);
								}
							} else {
								solid[i].setXY(0.0F, marginY, true);
							}
						} else if (horAlignTo != -1 && horAlignType != -1 && verAlignTo != -1 && verAlignType != -1) {
							if (horAlignType == 0) {
								solid[i].setHorAlignType((byte)2);
							} else if (horAlignType == 2) {
								solid[i].setHorAlignType((byte)0);
							} else if (horAlignType == 3) {
								solid[i].setHorAlignType((byte)4);
							} else if (horAlignType == 4) {
								solid[i].setHorAlignType((byte)3);
							}
							if (verAlignType == 0) {
								solid[i].setVerAlignType((byte)2);
							} else if (verAlignType == 2) {
								solid[i].setVerAlignType((byte)0);
							} else if (verAlignType == 3) {
								solid[i].setVerAlignType((byte)4);
							} else if (verAlignType == 4) {
								solid[i].setVerAlignType((byte)3);
							}
						}
					}
				} else if (horAlignTo != -1 && horAlignType == -1 && verAlignTo != -1 && verAlignType == -1) {
					solid[i].setHorAlignTo(verAlignTo);
					solid[i].setVerAlignTo(horAlignTo);
					if (verAlignTo != 0 && verAlignTo != 2) {
						if (verAlignTo == 1) {
							solid[i].setXY(widthPaper - y - h, x, true);
						} else if (verAlignTo == 3) {
							solid[i].setXY(-y, x, true);
						}
					} else {
						solid[i].setXY(widthPaper - leftSimpText - rightSimpText - y - h, x, true);
					}
				} else if (horAlignTo != -1 && horAlignType == -1 && verAlignTo != -1 && verAlignType != -1) {
					if (verAlignType == 0) {
						solid[i].setHorAlignType((byte)2);
						solid[i].setHorAlignTo(verAlignTo);
					} else if (verAlignType == 1) {
						solid[i].setHorAlignType((byte)1);
						if (verAlignTo == 3) {
							solid[i].setHorAlignTo((byte)3);
						} else {
							solid[i].setHorAlignTo(verAlignTo);
						}
					} else if (verAlignType == 2) {
						solid[i].setHorAlignTo(verAlignTo);
						solid[i].setHorAlignType((byte)0);
					} else if (verAlignType == 3) {
						solid[i].setHorAlignType((byte)4);
						solid[i].setHorAlignTo(verAlignTo);
					} else if (verAlignType == 4) {
						solid[i].setHorAlignType((byte)3);
						solid[i].setHorAlignTo(verAlignTo);
					}
					solid[i].setVerAlignType((byte)-1);
					solid[i].setVerAlignTo(horAlignTo);
					solid[i].setXY(0.0F, x, true);
				} else if (horAlignTo != -1 && horAlignType != -1 && verAlignTo != -1 && verAlignType == -1) {
					solid[i].setHorAlignType((byte)-1);
					solid[i].setHorAlignTo(verAlignTo);
					if (verAlignTo != 0 && verAlignTo != 2) {
						if (verAlignTo == 1) {
							solid[i].setXY(widthPaper - y - h, 0.0F, true);
						} else if (verAlignTo == 3) {
							solid[i].setXY(-y, 0.0F, true);
						}
					} else {
						solid[i].setXY(widthPaper - leftSimpText - rightSimpText - y - h, 0.0F, true);
					}

					if (horAlignType == 0) {
						solid[i].setVerAlignType((byte)0);
					} else if (horAlignType == 1) {
						solid[i].setVerAlignType(horAlignType);
					} else if (horAlignType == 2) {
						solid[i].setVerAlignType((byte)2);
					} else {
						solid[i].setVerAlignType(horAlignType);
					}
					solid[i].setVerAlignTo(horAlignTo);
				} else if (horAlignTo != -1 && horAlignType != -1 && verAlignTo != -1 && verAlignType != -1) {
					if (verAlignType == 0) {
						solid[i].setHorAlignType((byte)2);
						solid[i].setHorAlignTo(verAlignTo);
					} else if (verAlignType == 1) {
						solid[i].setHorAlignType((byte)1);
						if (verAlignTo == 3) {
							solid[i].setHorAlignTo((byte)3);
						} else {
							solid[i].setHorAlignTo(verAlignTo);
						}
					} else if (verAlignType == 2) {
						solid[i].setHorAlignTo(verAlignTo);
						solid[i].setHorAlignType((byte)0);
					} else if (verAlignType == 3) {
						solid[i].setHorAlignType((byte)4);
						solid[i].setHorAlignTo(verAlignTo);
					} else if (verAlignType == 4) {
						solid[i].setHorAlignType((byte)3);
						solid[i].setHorAlignTo(verAlignTo);
					}

					if (horAlignType == 0) {
						solid[i].setVerAlignType((byte)0);
					} else if (horAlignType == 1) {
						solid[i].setVerAlignType(horAlignType);
					} else if (horAlignType == 2) {
						solid[i].setVerAlignType((byte)2);
					} else {
						solid[i].setVerAlignType(horAlignType);
					}
					solid[i].setVerAlignTo(horAlignTo);
				}
				// Every shape in the range gets coordinate state 1, including one that no branch
				// changed.
				solid[i].setCoordinateState((byte)1);
				ShapeData obj = solid[i].getDataByPointer();
				// A text box is refitted to its new width and height after it is moved.
				if(obj instanceof TextObject){
					TextObject to = (TextObject) obj;
					to.fitTextBoxByWH(solid[i], getView(), true);
				}
			}

			this.fireStateChangeEvent(ShapeChangeEvent.getEvent(this.getView(), solid));
			// This runs once, after every shape has moved, so a connector between two shapes in
			// the range sees both new positions.
			ShapeFunctions.refreshConnectors(solid);
			doc.fireUndoableEditUpdate(ukit);
		}
	}
}
