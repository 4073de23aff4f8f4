/*
 * Supports a dictionary feature backed by the ContentManager registered as document handler 19.
 * The search and paint entry points run only when the registry setting is on and the zoom is at
 * least 0.45. The search step records the keyword ranges found in the visible text. The paint step
 * draws a small zigzag underline under each recorded range, clipped to the view, for horizontal
 * and two vertical text directions. The menu helper returns the keys of the range that contains a
 * collapsed caret.
 */
package emo.wp.funcs.contentmanager;
import emo.simpletext.control.SimpleTextView;

import com.android.java.awt.Color;

import doc.model.api.Document2;

import layout.view.LayoutView;
import layout.view.TextLayoutView;
import layout.view.FloatRectangle;

import emo.commonkit.font.GraphicsContext;
import emo.doors.DoorsRegistry;
import emo.simpletext.control.TextControl;
import app.layout.PageView2;
import app.layout.PageViewFactory;
import app.layout.BorderUtil;

import java.util.Vector;

public class CMUtility {

	public static void getDictionaryKeyWords(LayoutView rootView, float zoom) {
		Document2 doc = rootView.getDocument();
		// Written as !(zoom >= 0.45f), this also returns when zoom is NaN.
		if (!isDictionaryOn() || !(zoom >= 0.45f)) {
			return;
		}
		ContentManager manager = (ContentManager) doc.getHandler(19);
		boolean exists = false;
		if (manager != null && manager.dictionary != null) {
			exists = true;
		}
		if (!exists) {
			return;
		}
		
		LayoutView plr = rootView.getPreView();
		
		// A preview view's start wins when one exists, and the length is taken from that start:
		// start 100 and end 350 search 100 with length 250.
		long startPosition = rootView.getStartOffset(doc);
		if (plr != null) {
			startPosition = plr.getStartOffset(doc);
		}
		
		long endPosition = rootView.getEndOffset(doc);
		manager.searchKeyWords(startPosition, endPosition - startPosition);
		
	}

	// 显示所有已经搜索到的单词
	public static void paintDictionaryLine(GraphicsContext dg, LayoutView rootView, float mleft, float mtop,
			float zoom) {
		Document2 doc = rootView.getDocument();
		if (!isDictionaryOn() || !(zoom >= 0.45f)) {
			return;
		}
		ContentManager manager = (ContentManager) doc.getHandler(19);
		boolean exists;
		exists = manager != null && manager.dictionary != null;
		if (!exists) {
			return;
		}
		
		LayoutView offsetView = rootView.getParent();
		// Walks up to the page (PageView2). Only views nested in one are painted.
		while(offsetView!=null && !(offsetView instanceof PageView2)){
			offsetView = offsetView.getParent();
		}
		if(offsetView != null){
			paintDictionaryLine(dg, rootView, mleft, mtop, zoom, manager);
		}
	}

	private static void paintDictionaryLine(GraphicsContext dg, LayoutView rootView,
			float mleft, float mtop, float zoom, ContentManager manager) {
		Document2 doc = rootView.getDocument();
		// Each entry is a long[] of {start, end}, and only the first getSize() entries are read.
		Vector offsetsv = manager.getOffsets();
		int size = manager.getSize();
		if (size == 0) {
			return;
		}
		Color oldColor = dg.getColor();
		dg.setColor(Color.q);
		try {
			for (int i = 0; i < size; i++) {
				long startOff = rootView.getStartOffset(doc);
				long endOff = rootView.getEndOffset(doc);
				long[] cur = (long[]) offsetsv.get(i);
				long curStartOffset = cur[0];
				// 单词起点超出视图范围时停止绘制
				if (curStartOffset >= endOff) {
					// The break skips every later entry as well, so only entries before the first
					// one starting at or past endOff are drawn.
					break;
				}
				long curEndOffset = cur[1];
				// A range ending exactly at the view start is skipped too, since it has no visible
				// character.
				if (curEndOffset <= startOff) {
					continue;
				}
				long off0 = 0, off1 = 0;
				// This clips the range to the view, giving off0 = max(start, startOff) and off1 =
				// min(end, endOff): with view 100–200, range 90–120 becomes 100–120 and 180–230
				// becomes 180–200.
				if (curStartOffset >= startOff) {
					off0 = curStartOffset;
					if (curEndOffset > endOff) {
						off1 = endOff;
					} else {
						off1 = curEndOffset;
					}
				} else {
					off0 = startOff;
					if (curEndOffset > endOff) {
						off1 = endOff;
					} else {
						off1 = curEndOffset;
					}
				}
				// The child at off0 supplies the line's position and height, and its font metrics
				// require it to be a TextLayoutView.
				LayoutView tv = rootView
						.getChildView(off0);

				FloatRectangle pt0 = rootView.modelToView(off0, false,
						PageViewFactory.getInstance());
				FloatRectangle pt1 = rootView.modelToView(off1, true,
						PageViewFactory.getInstance());
				short direction = rootView.getDirection();
				// Root type 10 is handled like 8. Type 18 positions the line from mleft and mtop,
				// and every other type uses BorderUtil.getLocation.
				int SymbolType = rootView.getRoot().getType();
				if (SymbolType == 10) {
					SymbolType = 8;
				}
				// 起笔点，笔尖距矩形宽长
				float x, y;
				int x0, y0;
				int plus_x = 0, plus_y = 0;
				int max = 0;
				// For directions 0 and 1 the line runs left to right just above the descent of the
				// line holding off0.
				if (direction == 0 || direction == 1) {
					if (SymbolType == 18) {
						y = mtop + rootView.getY()
								+ tv.getY()
								+ tv.getHeight()
								- ((TextLayoutView) tv).getFontMetrics().getDescent() - 1.0f;
						x = mleft + pt0.x - rootView.getX();
					} else {
						y = BorderUtil.getLocation(tv,
								SymbolType, 1)
								+ tv.getY()
								+ tv.getHeight()
								- ((TextLayoutView) tv).getFontMetrics().getDescent() - 1.0f;
						x = BorderUtil.getLocation(tv,
								SymbolType, 0) + pt0.x - rootView.getX();
					}
					// The pixel end is the start plus the range width, scaled and rounded: x 10,
					// width 20 and zoom 1.5 give max = (int)(45 + 0.5) = 45 and x0 = (int)(15.5) =
					// 15.
					max = (int) ((x + Math.abs(pt0.x - pt1.x)) * zoom + 0.5);
					y0 = (int) (y * zoom);
					x0 = (int) (x * zoom + 0.5);
					// Each 4-pixel step draws a V of depth 2, and steps that reach max are cut
					// short so nothing is drawn past it. With x0 15 and max 45, steps 15 to 39
					// draw full V's, then at 43, xrun + 2 equals max and a single 2-pixel diagonal
					// ends the wave.
					for (int xrun = x0; xrun < max; xrun += 4) {
						plus_x = xrun + 1;
						if (plus_x >= max) {
							if (plus_x == max) {
								plus_x = 1;
							} else {
								plus_x = 0;
							}
						} else {
							plus_y = y0 + 2;
							if (xrun + 2 < max) {
								if (xrun + 3 >= max) {
									dg.drawLine(xrun, y0, xrun + 2, plus_y);
									if (xrun + 3 == max) {
										plus_x = 1;
									} else {
										plus_x = 0;
									}
									dg.drawLine(xrun, y0, xrun + plus_x, y0 + plus_x);
									continue;
								} else {
									if (xrun + 4 > max) {
										dg.drawLine(xrun, y0, xrun + 2, y0 + 2);
										dg.drawLine(xrun, y0, xrun + 1, y0 + 1);
										continue;
									} else {
										dg.drawLine(xrun, y0, xrun + 2, plus_y);
										dg.drawLine(xrun + 2, plus_y, xrun + 4, y0);
										continue;
									}
								}
							} else {
								if (xrun + 2 == max) {
									plus_x = 2;
								} else {
									plus_x = 1;
								}
							}
						}
						dg.drawLine(xrun, y0, xrun + plus_x, y0 + plus_x);
					}
				} else if (direction == 2) {
					if (SymbolType == 18) {
						x = mleft
								+ rootView.getX() + tv.getX() + tv
								.getWidth() - ((TextLayoutView) tv).getFontMetrics().getAscent() - 2.0f;
						y = mtop + rootView.getY() + pt0.y - rootView
								.getY();
					} else {
						x = BorderUtil.getLocation(tv,
								SymbolType, 0) + tv.getX() + tv.getWidth()
								- ((TextLayoutView) tv).getFontMetrics().getAscent() - 2.0f;
						y = BorderUtil.getLocation(tv,
								SymbolType, 1) + pt0.y - rootView.getY();
					}
					// This applies the same scaled-and-rounded end as the horizontal case, here
					// along y.
					max = (int) ((y + Math.abs(pt0.y - pt1.y)) * zoom + 0.5);
					x0 = (int) (x * zoom);
					y0 = (int) (y * zoom + 0.5);
					for (int xrun = y0; xrun < max; xrun += 4) {
						plus_x = xrun + 1;
						if (plus_x >= max) {
							if (plus_x == max) {
								plus_x = 1;
							} else {
								plus_x = 0;
							}
						} else {
							plus_y = xrun + 2;
							if (plus_y < max) {
								if (xrun + 3 >= max) {
									dg.drawLine(x0, xrun, x0 - 2, plus_y);
									if (xrun + 3 == max) {
										plus_x = 1;
									} else {
										plus_x = 0;
									}
									dg.drawLine(x0, xrun, x0 - plus_x, xrun + plus_x);
									continue;
								} else {
									if (xrun + 4 > max) {
										dg.drawLine(x0, xrun, x0 - 2, plus_y);
										dg.drawLine(x0, xrun, x0 - 1, xrun + 1);
										continue;
									} else {
										dg.drawLine(x0, xrun, x0 - 2, plus_y);
										dg.drawLine(x0 - 2, plus_y, x0, xrun + 4);
										continue;
									}
								}
							} else {
								if (plus_y == max) {
									plus_x = 2;
								} else {
									plus_x = 1;
								}
							}
						}
						dg.drawLine(x0, xrun, x0 - plus_x, xrun + plus_x);
					}
				} else if (direction == 3) {
					if (SymbolType == 18) {
						x = mleft
								+ rootView.getX() + tv.getX() + tv
								.getWidth() - ((TextLayoutView) tv).getFontMetrics().getDescent();
						y = mtop + pt0.y - rootView
								.getY();
					} else {
						x = BorderUtil.getLocation(tv,
								SymbolType, 0) + tv.getX() + tv.getWidth()
								- ((TextLayoutView) tv).getFontMetrics().getDescent();
						y = BorderUtil.getLocation(tv,
								SymbolType, 1) + pt0.y - rootView.getY();

					}
					max = (int) ((y - (pt0.y - pt1.y)) * zoom + 0.5);
					y0 = (int) (y * zoom + 0.5);
					x0 = (int) (x * zoom);
					for (int xrun = max; xrun < (y0); xrun += 4) {
						plus_x = xrun + 1;
						if (plus_x >= y0) {
							if (plus_x == y0) {
								plus_x = 1;
							} else {
								plus_x = 0;
							}
						} else {
							plus_y = xrun + 2;
							if (plus_y < y0) {
								if (xrun + 3 >= y0) {
									dg.drawLine(x0, xrun, x0 + 2, plus_y);
									if (xrun + 3 == y0) {
										plus_x = 1;
									} else {
										plus_x = 0;
									}
									dg.drawLine(x0, xrun, x0 + plus_x, xrun + plus_x);
									continue;
								} else {
									if (xrun + 4 > y0) {
										dg.drawLine(x0, xrun, x0 + 2, plus_y);
										dg.drawLine(x0, xrun, x0 + 1, xrun + 1);
										continue;
									} else {
										dg.drawLine(x0, xrun, x0 + 2, plus_y);
										dg.drawLine(x0 + 2, plus_y, x0, xrun + 4);
										continue;
									}
								}
							} else {
								if (plus_y == y0) {
									plus_x = 2;
								} else {
									plus_x = 1;
								}
							}
						}
						dg.drawLine(x0, xrun, x0 - plus_x, xrun + plus_x);
					}
				}
				// The rectangles from modelToView are disposed once per drawn range, and skipped
				// ranges never create them.
				pt0.dispose();
				pt1.dispose();
			}
		} catch (Exception e) {
		} finally {
			// Any exception stops the rest of the painting without being reported, and the
			// previous color is restored either way.
			dg.setColor(oldColor);
		}

	}

	/**
	 * This returns null for a null control, a selection, a missing handler or no offsets.
	 * Otherwise it finds the first range whose start ≤ caret ≤ end, inclusive at both ends, and
	 * returns its keys.
	 */
	public static String[] getDictKeyForMenu(SimpleTextView control) {
		if (control == null) {
			return null;
		}
		long dot = control.getCaret().getDotOffset();
		long mark = control.getCaret().getAnchorOffset();
		Document2 doc = control.getDocument();
		if (dot != mark || !doc.existHandler(19)) {
			return null;
		}
		ContentManager manager = (ContentManager) doc
				.getHandler(19);
		if (manager == null) {
			return null;
		}
		Vector offsetsv = manager.getOffsets();
		if(offsetsv == null){
			return null;
		}
		int size = manager.getSize();
		
		long curStartOffset = 0, curEndOffset = 0;
		for (int i = 0; i < size; i++) {
			long[] cur = (long[]) offsetsv.get(i);
			curStartOffset = cur[0];
			curEndOffset = cur[1];
			if (dot < curStartOffset || dot > curEndOffset) {
				continue;
			}
			return manager.getKeys(i);
		}
		return null;
	}

	public static boolean isDictionaryOn ()
	{
		// A missing setting counts as off.
		Object m = DoorsRegistry.getSetting(0, 31, 9);
		if (m == null)
		{
			return false;
		}
		return (Boolean)m;
	}
}
