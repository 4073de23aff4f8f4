package app.sheet.render;

import app.editor.ShapeObject;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Image;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.image.BufferedImage;

import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.FontDefaults;
import emo.ebeans.Theme;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.MainTool;
import emo.ss.view.render.ETableRangeRenderer;

import java.util.ArrayList;
import java.util.Iterator;

public class RangeRenderUtil {

	private static ETableRangeRenderer renderer;
	private static LinkRangeModel currentRange;
	private static java.util.Vector<ShapeObject> listeners;
	private static java.util.ArrayList<ETableRangeRenderer> renderPool
	= new java.util.ArrayList<ETableRangeRenderer>();

	
	public static LinkRangeModel subRange(LinkRangeModel rangeModel,
			int r0, int r1) {
		if (rangeModel == null) {
			return null;
		} else {
			int subRange0 = 0;
			int subRange1 = rangeModel.getEndRow(); 
			subRange0 = rangeModel.getStartRow(); 
			
			if (r0 > subRange1) return null;
			if (r1 < subRange0) return null;
			if (r0 < subRange0) r0 = subRange0;
			if (r1 > subRange1) r1 = subRange1;

			LinkRangeModel newRm = (LinkRangeModel) ((DoorsAttribute)rangeModel).clone();
			if (r0 > r1) return null;
			newRm.setStartRow(r0);
			newRm.setEndRow(r1);
			return newRm;
		}
	}

	public static LinkRangeModel clipToHeight(LinkRangeModel rangeModel, int startRow, int height,
			boolean first) {
		int hei = 0;
		if (rangeModel == null) {
			return null;
		}
		int rangeHeight = RangeRenderUtil.getRangeHeight(rangeModel);
		if (height >= rangeHeight) {
			return rangeModel;
		}
		int subRange0 = rangeModel.getStartRow(); 
		int subRange1 = rangeModel.getEndRow();    
		if (startRow > subRange1 || startRow < subRange0) {
			return rangeModel;
		}
		int endRow = subRange1;   
		int r0;
		int r1 = startRow;
		Worksheet sheet = rangeModel.getSheet();
		float vertScale = rangeModel.getVertScale();

		int i;
		for(i = r1; i <= endRow; i++) {
			float h = sheet.getRowHeight(i);
			hei += (int)(h * vertScale);
			if (hei > height) {
				// keep the first row when it alone is taller than the height
				if (first && i == r1) {
				} else {
					i--;
				}
				break;
			} else if (hei == height) {
				break;
			}
		}
		r1 = i;

		if (startRow > r1) {
			rangeModel = (LinkRangeModel) ((DoorsAttribute)rangeModel).clone();
			rangeModel.setStartRow(startRow);
			rangeModel.setEndRow(r1);
			return null;
		} else {
			int startRow1 = startRow;
			int endRow1 = r1 <= endRow ? r1 : endRow;

			rangeModel = (LinkRangeModel) ((DoorsAttribute)rangeModel).clone();
			rangeModel.setStartRow(startRow1);
			rangeModel.setEndRow(endRow1);
			return rangeModel;
		}
	}

	public synchronized static void releaseRenderers() {
		if (renderer != null) {
			renderer.dispose();
			renderer = null;
		}
		if (renderPool != null && renderPool.size() > 0) {
			Iterator iter = renderPool.iterator();
			while (iter.hasNext()) {
				ETableRangeRenderer tableRenderer = (ETableRangeRenderer) iter
						.next();
				tableRenderer.dispose();
			}
			renderPool.clear();
		}
		renderPool = null;
		currentRange = null;
	}

	private static int getRangeHeight(LinkRangeModel rangeModel) {
		if (rangeModel == null) {
			return -1;
		} else {
			return rangeModel.getHeight();
		}
	}

	public static int getRowPosition(LinkRangeModel rangeModel, int startRow,
			int height) {
		int rangeHeight = RangeRenderUtil.getRangeHeight(rangeModel);
		if (height >= rangeHeight) {
			return height;
		}

		int subRange0 = rangeModel.getStartRow(); 
		int subRange1 = rangeModel.getEndRow();    
		if (startRow > subRange1 || startRow < subRange0) {
			return height;
		}
		int ret = height;
		int hei = 0;
		int endRow = subRange1;   
		Worksheet sheet = rangeModel.getSheet();
		float vertScale = rangeModel.getVertScale();
		for(int i = startRow; i <= endRow; i++) {
			float h = sheet.getRowHeight(i);
			hei += (int)(h * vertScale);
			if (hei >= height) {
				ret = hei;
				break;
			}
		}
		return ret;
	}

	public static Image renderToImage(LinkRangeModel rangeModel) {
		String host = rangeModel.getBookName();
		DoorsWorkbook doc = DoorsRegistry.findBook(host);
		SpreadsheetBook info = doc == null ? null : doc.getSpreadsheetBook();
		if (info == null) {
			return null;
		}

		Worksheet sheet = info.getSheet(rangeModel.getSheetID());
		if(sheet == null) {
			return null;
		}
		
		int w = rangeModel.getWidth();
		int h = rangeModel.getHeight();
		BufferedImage image;
		// image type 1 on non-x86 hosts when the mode is set, type 2 otherwise
		if (Theme.mode != 0 && !System.getProperty("os.arch").equalsIgnoreCase("i386") && !System.getProperty("os.arch").equalsIgnoreCase("amd64")) {
			image = new BufferedImage(w, h, 1);
		} else {
		image = new BufferedImage(w, h, 2);
		}
		Graphics2D graphic = (Graphics2D) image.getGraphics();
		getRenderer().setPaintAlloc(0.0F, 0.0F, w, h, info, sheet);
		getRenderer().setRangeModel(sheet, rangeModel, 0);
		getRenderer().paint(graphic);
		graphic.dispose();
		
		return image;
	}

	public static boolean isPreview2() {
		return getRenderer().isPreview();
	}

	private synchronized static ETableRangeRenderer getRenderer() {
		if (renderPool != null && renderPool.size() > 0) {
			Thread thread = Thread.currentThread();
			Iterator<ETableRangeRenderer> iter = renderPool.iterator();
			while (iter.hasNext()) {
				ETableRangeRenderer tableRenderer = iter.next();
				if (tableRenderer.getcurrentThread() != null
						&& thread == tableRenderer.getcurrentThread()) {
					return tableRenderer;
				}
			}
		}
		renderer = new ETableRangeRenderer(MainTool.getContext());
		renderer.writeLock();
		if (renderPool == null) {
			renderPool = new ArrayList<ETableRangeRenderer>();
		}
		renderPool.add(renderer);
		return renderer;
	}

	private static int getRangeWidth(LinkRangeModel rangeModel) {
		if (rangeModel == null) {
			return 0;
		} else {
			return rangeModel.getWidth();
		}
	}

	public static boolean isRegistered(ShapeObject shapeObject) {
		if (listeners != null)
			for (int i = listeners.size() - 1; i >= 0; i--) {
				if (listeners.get(i) == shapeObject)
					return true;
			}
		return false;
	}

	
	public synchronized static void ensureRenderer() {
		if (renderPool != null && renderPool.size() > 0) {
			Iterator iter = renderPool.iterator();
			while (iter.hasNext()) {
				ETableRangeRenderer tableRenderer = (ETableRangeRenderer) iter
						.next();
				if (tableRenderer.getcurrentThread() == null) {
					tableRenderer.writeLock();
					return;
				}
			}
		}
		ETableRangeRenderer renderer = new ETableRangeRenderer(MainTool.getContext());
		renderer.writeLock();
		if (renderPool == null) {
			renderPool = new java.util.ArrayList<ETableRangeRenderer>();
		}
		renderPool.add(renderer);
	}

  
	public static void paintRange(SpreadsheetBook info, final Graphics g,
			int x, int y, int width, int height, LinkRangeModel rangeModel,
			boolean fitTo, float zoom, float zoom2, int drawMode) {
		DoorsWorkbook doc = DoorsRegistry.findBook(rangeModel.getBookName());
		if(doc != null) { 
			info = doc.getSpreadsheetBook();
		}
		Worksheet sheet = rangeModel.getSheet();
		if (info != null && sheet == null) {
			sheet = info.getSheet();
		}
		if (info == null || sheet == null) {
			return;
		}

		if (rangeModel.getIsComment()) {
			Color c = g.getColor();
			final char[][] str = rangeModel.getCommentContent();
			if(str == null) {
				return;
			}
			float scale = zoom > zoom2 ? zoom2 : zoom;
			g.setColor(Color.BLACK);
			Font theFont = null;
			if (info.getDefAttr() != null)
				theFont = info.getDefAttr().asiafont;
			else
				theFont = FontDefaults.sheetFont;
			FontMetrics theFontM = SheetUtils.getFontMetrics(SheetUtils.getFont(theFont.getName(), theFont.getStyle(), (int)(theFont.getSize()* scale)));

			Font titleFont = new Font(theFont.getName(), theFont.getStyle() | Font.BOLD, (int) (theFont.getSize()*scale));
			FontMetrics titleFontM = SheetUtils.getFontMetrics(titleFont);

			int lh = theFontM.getAscent() + theFontM.getDescent() + theFontM.getLeading();
			int x0 = (int)(rangeModel.getLeftMargin() * scale) + Math.max(titleFontM.stringWidth("备注:"), titleFontM.stringWidth("单元格:"));
			int y0 = (int)(rangeModel.getTopMargin() * scale) + theFontM.getAscent();
			for (int i = 0; i < str.length;i++) {
				String title = "";
				// the first char of each line marks its kind
				if (str[i][0] == '\u0001') {
					title = "单元格:";
				} else if (str[i][0] == '\u0002') {
					title = "备注:";
				}
				if (title.length() != 0) {
					g.setFont(titleFont);
					g.drawString(title, x0 - titleFontM.stringWidth(title), y0);
				}
				g.setFont(new Font(theFont.getName(), theFont.getStyle(), (int) (theFont.getSize() * scale)));
				int pos = 1;
				int j;
				for (j = 1; j < str[i].length; j++) {
					if(str[i][j] == '\n' ) {
						if (j > pos) {
							g.drawChars(str[i], pos, j - pos, x0, y0);
						}
						y0 += lh;
						pos = j + 1;
					}
				}
				if (j > pos) {
					g.drawChars(str[i], pos, j - pos, x0, y0);
				}
				y0 += lh;
			}
			g.setColor(c);
			return;
		}

		Color color = g.getColor();
		currentRange = rangeModel;
		Graphics2D g2d = (Graphics2D) g;

		AffineTransform aft = g2d.getTransform();
		float w_scale = zoom;
		float h_scale = zoom2;
		double dw_scale;
		double dh_scale;
		ETableRangeRenderer renderer = getRenderer() ;
		
		renderer.setIsLinkRange(true);
		if (fitTo) {
			if (UndoHelper.isBusy() && !renderer.isRangeObject()) {
				renderer.setPaintAlloc(x, y, width, height, info, sheet);
				renderer.setGraphicScale(w_scale, h_scale);
			} else {
				int orgWidth = getRangeWidth(currentRange);
				int orgHeight = getRangeHeight(currentRange);
				float paintScaleX = ((float) width) / ((float) orgWidth);
				float paintScaleY = ((float) height) / ((float) orgHeight);
				float w = (currentRange == null ? 0 : (int) currentRange.getWidthForViewScale(paintScaleX));
				float h = (currentRange == null ? 0 : (int) currentRange.getHeightForViewScale(paintScaleY));
				renderer.setPaintAlloc(x, y, w, h, info, sheet);
				renderer.setGraphicScale(
						paintScaleX * w / ((float) width),
						paintScaleY * h / ((float) height));
			}
		} else {
			if(!renderer.isPrint()) {
				dw_scale = aft.getScaleX();
				dh_scale = aft.getScaleY();
				if(dw_scale <= 0.0 || dh_scale <= 0.0) {
					dw_scale = 1.0;
					dh_scale = 1.0;

				}
				g2d.scale(1.0 / dw_scale, 1.0 / dh_scale);

				double xs = x * dw_scale + 0.5;
				double ys = y * dh_scale + 0.5;
				double x1 = xs + width * dw_scale;
				double y1 = ys + height * dh_scale;

				x = (int) Math.floor(xs);
				y = (int) Math.floor(ys);
				width = (int) Math.ceil(x1) - x;
				height = (int) Math.ceil(y1) - y;
			} else {
				dw_scale = 1.0;
				dh_scale = 1.0;
			}

			renderer.setPaintAlloc(x, y, width, height, info, sheet);
			renderer.setGraphicScale(dw_scale, dh_scale);
		}
		renderer.setRangeModel(sheet, rangeModel, drawMode);
		renderer.paint(g2d);
		g2d.setTransform(aft);
		g.setColor(color);
	}

	public static void paintRangeInRect(SpreadsheetBook info, final Graphics g,
			Rectangle rBounds, LinkRangeModel rangeModel, boolean fitTo) {
		paintRangeWithScale(info, g, rBounds, rangeModel, fitTo, 1.0f);
	}

	public static void paintRangeWithScale(SpreadsheetBook info, final Graphics g,
			Rectangle rBounds, LinkRangeModel rangeModel, boolean fitTo, float scale) {
		int drawMode = 0;
		drawMode = rangeModel.isPreviewRange()
				&& rangeModel.getSheet().getReportInfo().isMonochrome() ? SheetUtils.defaultIndex
				: 0;
		paintRangeInRectWithScale(info, g, rBounds, rangeModel, fitTo, scale, scale,
				drawMode);
	}

	public static void paintRangeInRectWithScale(SpreadsheetBook info, final Graphics g,
			Rectangle rBounds, LinkRangeModel rangeModel, boolean fitTo, float zoom, float zoom2,
			int drawMode) {
		paintRange(info, g, rBounds.x, rBounds.y, rBounds.width, rBounds.height,
				rangeModel, fitTo, zoom, zoom2, drawMode);
	}

	public static void setListener(ShapeObject shapeObject) {
		if (shapeObject == null) {
			listeners = null;
		} else {
			if (listeners == null) {
				listeners = new java.util.Vector<ShapeObject>();
			}
			listeners.add(shapeObject);
		}
	}

	public static void setPreviewMode(boolean preview) {
		getRenderer().setPreview(preview);
	}

	public static void setPreviewPictureMode(boolean preview) {
		getRenderer().setPreviewPicture(preview);
	}

	public static void setRangeObjectMode(boolean preview) {
		getRenderer().setRangeObject(preview);
	}

	public synchronized static void unlockRenderers() {
		if (renderPool != null && renderPool.size() > 0) {
			Thread thread = Thread.currentThread();
			Iterator iter = renderPool.iterator();
			while (iter.hasNext()) {
				ETableRangeRenderer tableRenderer = (ETableRangeRenderer) iter
						.next();
				if (tableRenderer.getcurrentThread() != null
						&& thread == tableRenderer.getcurrentThread()) {
					tableRenderer.writeUnlock();
				}
			}
		}
	}
}
