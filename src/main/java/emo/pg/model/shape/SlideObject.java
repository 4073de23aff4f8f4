/*
 * Renders a presentation slide into a Graphics at a given position and scale, and keeps a
 * reference to that slide in one of three ways. The slide is held directly (type -1), found by
 * slide and sheet IDs (type 0), or found by a column in the owning sheet's cell objects (type 1).
 * The paint entry points (paint, paintForInkEdit, paintSortView, paintWithOutside) first write the
 * shared fields xs, ys, widths, heights, widthScales, heightScales and viewLocation.
 * paintBackground and the object painters then read those fields, so they describe only the latest
 * paint call. A pass paints a white base, the slide fill and watermark, the master shapes and the
 * header/footer placeholders, then the slide's own shapes. The editing hooks do nothing and
 * canEdit reports false.
 */
package emo.pg.model.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import emo.commonkit.number.NumberUtil;
import app.layout.SimpleRootView;

import com.android.java.awt.GraphicsUtil;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.AlphaComposite;
import com.android.java.awt.Composite;
import com.android.java.awt.Font;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.Shape;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.Image;
import com.android.java.awt.Paint;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.TexturePaint;

import emo.chart.model.ApplicationChart;
import emo.commonkit.ShapeHelper;
import emo.commonkit.Units;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.image.ImageLib;
import emo.commonkit.image.ImageRenderer;
import emo.commonobj.Picture;
import emo.commonpg.PGRenderUtils;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.AttributedObject;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.ebeans.Theme;
import emo.graphics.function.ShapeHandleUtil;
import emo.interfaces.pg.Slide2;
import emo.interfaces.pg.SlidePreview;
import emo.main.MainApp;
import emo.pg.model.Presentation;
import emo.pg.model.PgModelUtil;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.HandoutMaster;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.pg.ptext.PUtilities;
import emo.pg.view.PresentationView;
import emo.pg.view.SlideView;
import emo.pg.view.SlideViewport;
import emo.system.link.pastelink.PasteLinkFlags;
import emo.system.link.pastelink.PasteLinkHandler;
import emo.wp.control.TextObject;

import java.util.Vector;

/**
 * 演示文档幻灯片在表格中的对象
 */
public final class SlideObject extends AbstractDoorsObject implements ShapeEditor, AttributedObject, SlidePreview {
	// 幻灯片所属文档表格
	transient private DoorsSheet iSheet;
	// 幻灯片引用
	transient private Slide2 slide;
	// 类型
	private int type = -1;
	/**
	 * Shapes last fetched from the slide by getCurrentObjects (or by slide.getObjects in
	 * paintWithOutside); every paint call overwrites this array, and clone and dispose clear it.
	 */
	protected transient ShapeObject[] currentObjects;
	// 区域
	private transient SlideViewport area;

	// 视口位置
	private transient Point2D viewLocation = new Point2D.Float(0.0F, 0.0F);

	// 显示区域
	private transient int xs, ys, widths, heights;

	// 缩放比例
	private transient float widthScales, heightScales;

	/**
	 * Created lazily by getOldRect; cleared by dispose and by clone for flags other than 3.
	 */
	private transient Rectangle oldRect;

	// 预览矩形
	private transient Rectangle previewRect;

	/**
	 * Written only by paintSortView; in paintBackground, value 1 forces the slide fill branch and
	 * makes design 0 the variant requested from getBackground.
	 */
	private transient int outline;

	transient boolean recalcLoaction = true;

	/**
	 * Leaves slide and iSheet null and type -1, so getSlide returns null through its type -1
	 * branch until setSlide or setTempSlide supplies a slide.
	 */
	public SlideObject() {

	}

	/**
	 * Type -1 means the slide is held only by the field and is never looked up again.
	 */
	public SlideObject(Slide2 slide) {
		this(slide, -1);
	}

	/**
	 * For type 0 the slide and sheet IDs are stored in the attribute array so getSlide can find
	 * the slide again once the field is cleared; this needs slide.getSheet() to be non-null, since
	 * its ID is read.
	 */
	public SlideObject(Slide2 slide, int type) {
		this.slide = slide;
		this.type = type;
		// When the slide has no sheet, iSheet keeps its current value, which is null on a new
		// instance.
		if (slide.getSheet() != null)
			iSheet = slide.getSheet();
		if (type == 0) {
			setSlideID(slide.getID());
			setSheetID(slide.getSheet().getID());
		}
	}

	public void applyFormat(int format) {
	}

	@Override
	public void beginEdit(ViewGroup parent, float x, float y, float w, float h, double scale, float angle) {
	}

	@Override
	public boolean canEdit() {
		return false;
	}

	/**
	 * 清除信息
	 */
	public void clearContent() {
	}

	/**
	 * 复制本对象
	 */
	@Override
	public DoorsAttribute clone(DoorsSheet ownSheet, int offset, DoorsSheet clipSheet, int index, int flags) {
		// Cached view state is copied as-is only for flag 3; for every other flag the copy gets
		// fresh caches so it does not share a viewport, rectangles or shape array with this
		// object.
		SlideObject obj = (SlideObject) super.clone(ownSheet, offset, clipSheet, index, flags);
		if (AbstractDoorsObject.getFlag(flags) != 3) {
			obj.currentObjects = null;
			obj.area = null;
			obj.viewLocation = new Point2D.Float(0.0F, 0.0F);
			obj.previewRect = null;
			obj.oldRect = null;
			// A type 1 copy is re-pointed at the clip sheet and loses its direct slide, so its
			// getSlide resolves the slide from the stored column against clipSheet.
			if (type == 1) {
				obj.iSheet = clipSheet;
				obj.slide = null;
			}
		}
		return obj;
	}

	public void dispatchEvent(MotionEvent evt, View view, float pagex, float pagey, float x, float y,
			double ratio, float rotate, float skewX) {
	}

	@Override
	public void dispose() {
		// Array entries are nulled before the array is dropped. After dispose, viewLocation is
		// null, so the paint methods must not be called on this instance again.
		if (currentObjects != null) {
			for (int i = 0, t = currentObjects.length; i < t; i++)
				currentObjects[i] = null;
			currentObjects = null;
		}
		if (area != null) {
			area.setPresentation(null);
			area = null;
		}
		viewLocation = null;
		previewRect = null;
		oldRect = null;
		slide = null;
		iSheet = null;
	}

	/**
	 * 旋转绘制文字
	 */
	public void drawString(Graphics2D g2, String text, Font font, Rectangle rect) {
		// Draws text rotated by -45 degrees about the rectangle's centre, centred by width and by
		// font height with the baseline at ascent + 1. Example: rect x=0, width 200 and text width
		// 120 give x = 40. The saved transform is restored afterwards, so the rotation does not
		// leak into later drawing.
		AffineTransform oldTx = g2.getTransform();
		g2.setFont(font);
		FontMetrics fm = g2.getFontMetrics(font);
		int asc = fm.getAscent();
		int height = fm.getHeight();
		int ascic = fm.stringWidth(text);
		g2.rotate(-Math.PI / 4, rect.getCenterX(), rect.getCenterY());
		g2.drawString(text, rect.x + (rect.width - ascic) / 2, rect.y + (rect.height - height) / 2 + asc + 1);
		g2.setTransform(oldTx);

	}

	@Override
	public void fireAttrChange(int type) {
	}

	@Override
	public int getAttrType() {
		return -1;
	}

	@Override
	public byte[] getBytes(DoorsSheet ownSheet, int offset) {
		return null;
	}

	@Override
	public int getClickMode() {
		return -1;
	}

	@Override
	public int getContentType() {
		return 11;
	}

	@Override
	public Image getCopyImage() {
		// Copy image is half the screen size. Example: a 960x720 screen gives a 480x360 image. It
		// is painted at scale 1 and design 0, so widths equals w.
		int w = slide.getParent().getSlideScreenWidth() / 2;
		int h = slide.getParent().getSlideScreenHeight() / 2;

		BufferedImage img = new BufferedImage(w, h, 2);
		paint(img.getGraphics(), 0.0F, 0.0F, w, h, 0.0F, -1, 1.0F, 1.0F, true, 0, false);
		return img;
	}

	public int getDoorsObjectSize() {
		return -1;
	}

	@Override
	public int getDoorsObjectType() {
		return 2359296;
	}

	@Override
	public View getEditor() {
		return null;
	}

	@Override
	public Point2D getEditorOffset() {
		return new Point2D.Float(0.0F, 0.0F);
	}

	public Image getImage() {
		// Same as getCopyImage but at full screen size.
		int w = slide.getParent().getSlideScreenWidth();
		int h = slide.getParent().getSlideScreenHeight();

		BufferedImage img = new BufferedImage(w, h, 2);
		paint(img.getGraphics(), 0.0F, 0.0F, w, h, 0.0F, -1, 1.0F, 1.0F, true, 0, false);
		return img;
	}

	@Override
	public int getInternalType() {
		return 2359296;
	}

	/**
	 * 获取原先的矩形大小
	 */
	public Rectangle getOldRect() {
		if (oldRect == null) {
			oldRect = new Rectangle();
		}
		return oldRect;
	}

	/**
	 * 获得预览矩形区域
	 */
	@Override
	public Rectangle getPreviewRect() {
		// The rectangle is rebuilt from the last paint region on every call; because paint shrinks
		// the returned instance in place, resetting it here keeps those insets from building up
		// across calls.
		if (previewRect == null) {
			previewRect = new Rectangle(xs, ys, widths, heights);
		}
		previewRect.setFrame(xs, ys, widths + 0.5, heights + 0.5);
		return previewRect;
	}

	public BufferedImage getScaleImageView(Slide slide) {
		// Uses the shared SlideObject from PgModelUtil rather than this one, and leaves it
		// pointing at the given slide. The scale fits the screen size into a 240x305 box while
		// keeping its aspect ratio. Example: 960x720 gives fx = 0.25 and fy ≈ 0.424, so auto =
		// 0.25 and the image is 240x180.
		SlideObject object = PgModelUtil.getSharedSlideObject();
		object.setSlide(slide);
		float fx = 240 / (float) slide.getParent().getScreenSize().width;
		float fy = 305 / (float) slide.getParent().getScreenSize().height;
		float auto = Math.min(fx, fy);
		BufferedImage bf = new BufferedImage(((int) (slide.getParent().getScreenSize().width * auto)),
				((int) (slide.getParent().getScreenSize().height * auto)), 1);
		// Outline 1 makes paintBackground take the fill branch and ask getBackground for design 0.
		object.paintSortView(bf.getGraphics(), 0, 0, (int) (slide.getParent().getScreenSize().width * auto),
				(int) (slide.getParent().getScreenSize().height * auto), 0.0f, -1, auto, auto, true, 1);
		return bf;
	}

	public int getSheetID() {
		// The sheet ID is kept in the attribute array under its own key; -1 means it was never
		// set.
		int id = AttrUtil.getInt(others, 16276);
		return AttrUtil.isSet(id) ? id : -1;
	}

	@Override
	public Slide2 getSlide() {
		// A cached slide wins; otherwise the slide is looked up by type, and the result is not
		// stored back into the field, so each call repeats the lookup. Types 0 and 1 need iSheet
		// to be set.
		if (slide != null)
			return slide;
		switch (type) {
		case 0: {
			int sid = getSlideID();
			int sheetid = getSheetID();
			// 幻灯片在当前文档表格中则直接使用，否则从其他文档表格中获取
			DoorsSheet sheet = null;
			// A slide in the current sheet is used directly; otherwise the sheet is looked up by
			// ID through the sheet's parent, and a missing sheet gives null.
			if (iSheet.getID() == sheetid) {
				sheet = iSheet;
			} else {
				sheet = iSheet.getParent().getDoorsSheet(sheetid);
				if (sheet == null) {
					return null;
				}
			}
			return (Slide2) sheet.getDoorsUnit(104, sid);
		}
		case 1: {
			// Type 1 reads the column recorded by setSlide or setSlideColumn and fetches the slide
			// from iSheet's cell objects.
			int col = AttrUtil.getInt(others, 16274);
			return (Slide2) iSheet.getCellObject(73, col);
		}
		case -1: {
			return slide;
		}
		}
		// Any type other than -1, 0 or 1 resolves to no slide.
		return null;
	}

	public int getSlideID() {
		int id = AttrUtil.getInt(others, 16275);
		return AttrUtil.isSet(id) ? id : -1;
	}

	@Override
	public Object getSolidObject() {
		return null;
	}

	@Override
	public int getType() {
		return type;
	}

	/**
	 * 获取视图区域
	 */
	public SlideViewport getViewArea() {
		// Created on first use and reused by setViewPortSize; dispose detaches its presentation.
		if (area == null) {
			area = new SlideViewport();
		}
		return area;
	}

	public double getWHScale() {
		return 1;
	}

	@Override
	public boolean hasContent() {
		return true;
	}

	@Override
	public boolean isEditing() {
		return false;
	}

	@Override
	public boolean isLink() {
		// Only a type 0 object counts as a link, since only it refers to a slide by IDs that may
		// live in another sheet.
		return type == 0;
	}

	/**
	 * 获取幻灯片的宽度
	 */
	private int getSlideWidth() {
		//note： 这个数据 有时候为null，那么就直接用默认值了，防止引起异常
		if (slide != null && slide.getParent() != null) {
			// Presentation slide width divided by 1000 and multiplied by Units.unitScale gives the
			// width in screen units; paint divides the target width by this value to get
			// widthScales.
			return (int) ((slide.getParent().getSlideWidth() / 1000) * Units.unitScale);

		}
		// 960 and 720 are the fallbacks when there is no slide or presentation, so the scale
		// division still has a non-zero divisor.
		return 960;
	}

	/**
	 * 获取幻灯片的高度
	 */
	private int getSlideHeight() {
		//note： 这个数据 有时候为null，那么就直接用默认值了，防止引起异常
		if (slide != null && slide.getParent() != null) {
			return (int) ((slide.getParent().getSlideHeight() / 1000) * Units.unitScale);
		}
		return 720;
	}

	/**
	 * 获取幻灯片的屏幕大小，以及幻灯片与其所有对象（按旋转后）合并的外接矩形
	 */
	public static void getSlideObjectBounds(BasicSlide slide, PointF size, RectF bounds) {
		// Either argument may be null to skip that output. Bounds start as the slide rectangle and
		// are unioned with every object's rectangle. A rotated object adds the axis-aligned box of
		// its rotated rectangle: a 100x20 box rotated 90 degrees about its centre adds a 20x100
		// box with the same centre.
		if (size != null) {
			size.x = slide.getScreenWidth();
			size.y = slide.getScreenHeight();
		}
		if (bounds != null) {
			bounds.set(0.0F, 0.0F, slide.getScreenWidth(), slide.getScreenHeight());
			ShapeObject[] objects = slide.getObjects();
			if (objects != null) {
				Matrix matrix = new Matrix();
				RectF objectRect = new RectF();
				for (ShapeObject object : objects) {
					Rectangle2D rectBounds = object.getRectBounds();
					objectRect.set((float) rectBounds.getX(), (float) rectBounds.getY(),
							(float) (rectBounds.getX() + rectBounds.getWidth()),
							(float) (rectBounds.getY() + rectBounds.getHeight()));
					float rotateAngle = object.getRotateAngle();
					if (rotateAngle != 0.0F) {
						matrix.reset();
						matrix.setRotate(rotateAngle, objectRect.centerX(), objectRect.centerY());
						matrix.mapRect(objectRect);
					}
					bounds.union(objectRect);
				}
			}
		}
	}

	/**
	 * Measures the text at size 12 in a fixed font family and scales linearly so the text spans
	 * the rectangle width. Example: width 600 and a measured width of 150 give 600*12/150 = 48.
	 */
	private int getAutoWaterFontSize(Rectangle dr, String text) {
		Log.i("rect", "" + dr.getWidth());
		int sw = FontCache.getMetrics(FontCache.getFontBySize("\u5b8b\u4f53", 0, 12.0F)).stringWidth(text);
		return (int) (dr.getWidth() * 12.0 / sw);
	}

	// 画出背景
	private void paintBackground(Graphics2D g2, double hscale, double vscale, Point2D off, Rectangle dr, int design, boolean round) {
		// The whole preview rectangle is first filled white under a temporary clip; the graphics
		// state is restored so the clip does not limit the drawing that follows.
		Paint color = Color.white;
		Object state = GraphicsUtil.save(g2);
		Rectangle rect = new Rectangle(dr);
		g2.clip(rect);
		g2.setPaint(color);
		g2.fill(rect);
		GraphicsUtil.restore(g2, state);
		if (slide != null && slide.getParent() != null) {
			int printColor = slide.getParent().getDefaultColor();
			// Because && binds tighter than ||, this reads (flag set && !round) || (round &&
			// design == 0) || design == 3. The flag is set when the default colour is 0, outline
			// is 1, printColor is 3 or design is 0.
			if ((slide.getParent().getDefaultColor() == 0 || outline == 1 || printColor == 3 || design == 0)
					&& !round || round && design == 0
					|| design == 3
					) {

				if (round
						&& (design == 0 || printColor == 3)) {
					slide.getBackground(rect, design);
				}
				// The slide fill is drawn when its type is -1 or when round is false. With round
				// true and a fill type other than -1, only the white base stays.
				int type = slide.getBackgroundFillType();
				if (type == -1 || !round) {
					// For fill types other than -1 and 2, the fill is built for the whole scaled
					// slide at the origin and drawn after translating by off. This keeps a pattern
					// anchored to the slide's top-left corner rather than to the clip. The slide
					// is write-locked while the fill is built.
					if (type != 2 && type >= 0) {
						g2.translate(off.getX(), off.getY());
						try {
							slide.writeLock();
							Paint pt = slide.getBackground(new Rectangle(0, 0, (int) (slide.getParent().getSlideScreenWidth() * hscale),
									(int) (slide.getParent().getSlideScreenHeight() * vscale)), printColor == 3 ? 1
											: (outline == 1 ? 0 : design));
							// Design 1 always gets plain white; printColor 3 asks getBackground
							// for variant 1 and outline 1 asks for variant 0.
							g2.setPaint(design != 1 ? pt : color);
							g2.fill(rect);
							g2.translate(-off.getX(), -off.getY());
						} finally {
							slide.writeUnlock();
						}
					} else {
						Paint pt = slide.getBackground(rect, printColor == 3 ? 1
								: (outline == 1 ? 0 : design));
						g2.setPaint(design != 1 ? pt : color);
						g2.fill(rect);
					}
				}
				// An image watermark is scaled by hscale/vscale and tiled over the rectangle at
				// half opacity. Example: a 200x100 image at scale 0.5 tiles as 100x50. A text
				// watermark is drawn rotated and sized to the rectangle width. Both branches cast
				// to GraphicsContext, so the Graphics2D must be one.
				if (PgModelUtil.hasWaterMark) {
					if (PgModelUtil.watermarkIsImage) {
						int iw = PgModelUtil.getWatermarkImage().getWidth();
						int ih = PgModelUtil.getWatermarkImage().getHeight();
						int newiw = (int) (iw * hscale);
						int newih = (int) (ih * vscale);
						TexturePaint paint = new TexturePaint(ImageRenderer.getZoomImage(PgModelUtil.getWatermarkImage(), newiw, newih),
								new Rectangle(0, 0, newiw, newih));
						paint.setAlpha(50);
						g2.setPaint(paint);
						GraphicsContext g = (GraphicsContext) g2;
						Composite cs1 = g.getComposite();
						g.setComposite(AlphaComposite.getInstance(6, 0.5f));
						g2.fill(rect);
						g2.setComposite(cs1);
					} else {
						g2.setColor(PgModelUtil.watermarkColor);
						GraphicsContext g = (GraphicsContext) g2;
						Composite cs = g.getDelegate().getComposite();
						g.getDelegate().setComposite(AlphaComposite.getInstance(6, 0.5f));
						drawString(g2, PgModelUtil.watermarkText, new Font(Theme.fontFamilies[0], 0, getAutoWaterFontSize(rect, PgModelUtil.watermarkText)), rect);
						g.getDelegate().setComposite(cs);
					}
				}
			}
			// Paint is reset to black so master and header/footer drawing does not inherit the
			// fill or watermark colour.
			g2.setPaint(Color.black);

			// 非母板且未忽略时，才画母板
			if (!slide.isIgnore() && !slide.isMaster()) {
				paintMaster(g2, slide, hscale, vscale, off, design, round);

				//幻灯片或者备注的页眉页脚
				if (slide.getModelType() == 4) {
					paintSlideHeaderAndFooter(g2, (Slide) slide, hscale, vscale, off, design, round);
				} else if (slide.getModelType() == 5) {
					NotePage notepage = (NotePage) slide;
					paintNotesHeaderAndFooter(g2, notepage, slide.getParent().getNoteMaster(), hscale, vscale, off, design, round);
				}
			}
			// A handout master gets its own header/footer, and the background picture cache is
			// released at the end of every pass that has a slide.
			if (slide.isHandoutMaster()) {
				HandoutMaster master = (HandoutMaster) slide;
				paintHandoutHeaderFooter(g2, master, hscale, vscale, off);
			}
			Picture.deleteBackPic();
		}
	}

	/**
	 * 绘制评论图标
	 */
	private void paintComments(Graphics g2, float lris, int width, int height) {

		// The comment icon is drawn only on a GraphicsContext, straight onto its Android canvas,
		// inside save/restore. Size is 48*lris and the margin 30*lris, rounded. Example: lris 2
		// and width 1000 give bounds 844,60 to 940,156.
		if ((g2 instanceof GraphicsContext)) {
			GraphicsContext g = (GraphicsContext) g2;
			Canvas canvas = g.getCanvas();
			canvas.save();
			//准备图标
			((PresentationView) MainApp.getInstance().getApplicationPane()).getManager().prepareComments();

			Drawable d = MainApp.getInstance().getCommentDrawable();

			canvas.translate((float) viewLocation.getX(), (float) viewLocation.getY());
			int dries = (int) (48 * lris + 0.5);
			int dist = (int) (30 * lris + 0.5);
			int left = width - dries - dist;
			int top = dist;

			int right = width - dist;
			int bottom = dries + dist;
			d.setBounds(new Rect(left, top, right, bottom));
			Rect dR = new Rect(left, top, right, bottom);
			// The drawable is positioned in slide-local coordinates under the canvas translation,
			// while the published rectangle is shifted by viewLocation into view coordinates.
			dR.offset((int) viewLocation.getX(), (int) viewLocation.getY());
			d.draw(canvas);
			canvas.restore();
			MainApp.getInstance().mPgCommentRect = dR;
		}
	}

	// 讲义页眉页脚的绘制
	private void paintHandoutHeaderFooter(Graphics2D g, HandoutMaster master, double hscale, double vscale, Point2D off) {
		// The texts come from the note master. Slots are 0 footer, 1 date/time, 2 page number and
		// 3 header, matching holders 8, 6, 7 and (in notes) 9.
		Shape clip = g.getClip();
		Slide2 notemaster = master.getParent().requestNoteMaster_2();
		String[] arr = new String[4];
		arr[3] = "";
		arr[1] = notemaster.isShowDateTime() ? notemaster.getDateTimeString() : "";
		arr[2] = notemaster.isShowNumber() ? "" : "";
		arr[0] = notemaster.isShowFooter() ? notemaster.getFooterContent() : "";

		if (notemaster.isShowDateTime() && arr[1].length() > 0) {
			ShapeObject header = master.getHolder(6);
			// A holder is painted only when there is no clip or its scaled and offset show bounds
			// meet the clip, so off-screen placeholders cost nothing.
			if (header != null
					&& ((clip == null) || (clip.intersects(ShapeHelper.transformShape(header.getShowBounds(1), hscale, vscale, off).getBounds())))) {

				SlideView.paintHeaderFooterObject(g, header, arr, hscale, vscale, off);
			}
		}

		if (notemaster.isShowNumber() && arr[2].length() > 0) {
			ShapeObject header = master.getHolder(7);
			if (header != null
					&& ((clip == null) || (clip.intersects(ShapeHelper.transformShape(header.getShowBounds(1), hscale, vscale, off).getBounds())))) {

				SlideView.paintHeaderFooterObject(g, header, arr, hscale, vscale, off);
			}
		}

		if (notemaster.isShowFooter() && arr[0].length() > 0) {
			ShapeObject header = master.getHolder(8);
			if (header != null
					&& ((clip == null) || (clip.intersects(ShapeHelper.transformShape(header.getShowBounds(1), hscale, vscale, off).getBounds())))) {

				SlideView.paintHeaderFooterObject(g, header, arr, hscale, vscale, off);
			}
		}
	}

	/**
	 * 画幻灯片母板图形
	 * 
	 * @param g
	 *            画布
	 * @param slide
	 *            当前幻灯片
	 * @param hscale
	 *            水平缩放
	 * @param vscale
	 *            垂直缩放
	 * @param off
	 *            平移量
	 */
	private void paintMaster(Graphics2D g, Slide2 slide, double hscale, double vscale, Point2D off, int design, boolean round) {
		// 绘制模板的对象
		if (!round) {
			if (!slide.isMaster()) {

				Slide2 master;
				if (slide.getModelType() == 4) {
					master = slide.getMaster();
				} else {
					master = slide.getParent().getNoteMaster();
				}

				if (master != null && !slide.isIgnore()) {
					ShapeObject[] currentObjects = master.getObjects();
					Shape clip = g.getClip();
					if (currentObjects != null) {
						String[] arr = null;
						// Slot 2 is the page number, 0-based index plus the start number. Example:
						// index 2 from 1 gives "3".
						if (slide.isSlide()) {
							arr = new String[4];
							arr[0] = slide.isShowFooter() ? slide.getFooterContent() : "";
							arr[1] = slide.isShowDateTime() ? slide.getDateTimeString() : "";
							arr[2] = "" + (slide.getParent().getSlideIndex(slide) + slide.getParent().getNumberFrom());
							arr[3] = "";

						} else if (slide.isNotepage()) {
							NotePage p = (NotePage) slide;
							BasicSlide notemaster = p.getMaster();

							arr = new String[4];
							arr[0] = notemaster.isShowFooter() ? notemaster.getFooterContent() : "";
							arr[1] = notemaster.isShowDateTime() ? notemaster.getDateTimeString() : "";
							arr[2] = ""
									+ (notemaster.getParent().getSlideIndex(slide) + notemaster.getParent().getNumberFrom());
							arr[3] = notemaster.isShowHeader() ? notemaster.getHeaderContent() : "";

						}
						for (int i = 0; i < currentObjects.length; i++) {
							// 画出对象
							if (currentObjects[i].getHide() == 0 && currentObjects[i].getPrintMode() == 1) {
								PgModelUtil.bindObjectToSlide(currentObjects[i], slide);

								// Placeholders are skipped here because the header/footer methods
								// draw them with their own visibility rules.
								if ((currentObjects[i] != null)
										&& (currentObjects[i].isHolder() == false)
										&& ((clip == null) || (clip.intersects(ShapeHelper.transformShape(currentObjects[i].getShowBounds(1), hscale,
												vscale, off).getBounds())))) {
									if (!round && !PGRenderUtils.handlingEvent) {
										PGRenderUtils.setDrawOverlay(true);
									}
									PgModelUtil.bindObjectToSlide(currentObjects[i], slide);
									// Text shapes go through paintHeaderFooterText so the field
									// texts in arr can replace their content.
									if (currentObjects[i].getDataByPointer() != null&&currentObjects[i].getDataByPointer() instanceof TextObject) {
										SlideView.paintHeaderFooterText(g, currentObjects[i], arr, hscale, vscale, off, design, false);
									} else {
										{
											currentObjects[i].paint(g, hscale, vscale, off, false, true, -1, design, false);
										}
									}
									PgModelUtil.bindObjectToSlide(currentObjects[i], master);
									PGRenderUtils.setDrawOverlay(false);
								}
								PgModelUtil.bindObjectToSlide(currentObjects[i], master);
							}
						}
					}
				}
			}
		} else {
			if (!slide.isMaster()) {

				Slide2 master;
				if (slide.getModelType() == 4) {
					master = ((Slide) slide).getMaster();
				} else {
					master = slide.getParent().getNoteMaster();
				}

				if (master != null && !slide.isIgnore()) {
					ShapeObject[] currentObjects = master.getObjects();
					Shape clip = g.getClip();
					Vector<ShapeObject> mergeObject = new Vector<ShapeObject>(0);
					if (currentObjects != null) {
						String[] arr = null;
						if (slide.isSlide()) {
							arr = new String[4];
							arr[0] = slide.isShowFooter() ? slide.getFooterContent() : "";
							arr[1] = slide.isShowDateTime() ? slide.getDateTimeString() : "";
							arr[2] = "" + (slide.getParent().getSlideIndex(slide) + slide.getParent().getNumberFrom());
							arr[3] = "";
						} else if (slide.isNotepage()) {
							NotePage p = (NotePage) slide;
							BasicSlide notemaster = p.getMaster();

							arr = new String[4];
							arr[0] = notemaster.isShowFooter() ? notemaster.getFooterContent() : "";
							arr[1] = notemaster.isShowDateTime() ? notemaster.getDateTimeString() : "";
							arr[2] = ""
									+ (notemaster.getParent().getSlideIndex(slide) + notemaster.getParent().getNumberFrom());
							arr[3] = notemaster.isShowHeader() ? notemaster.getHeaderContent() : "";

						}
						for (int i = 0; i < currentObjects.length; i++) {
							// 画出对象
							if (currentObjects[i].getHide() == 0 && currentObjects[i].getPrintMode() == 1) {
								// The original parent is saved so the shape is restored to exactly
								// that parent rather than assumed to be the master.
								Slide2 old = currentObjects[i].getParent();
								PgModelUtil.bindObjectToSlide(currentObjects[i], slide);
								if ((currentObjects[i] != null)
										&& (currentObjects[i].isHolder() == false)
										&& ((clip == null) || (clip.intersects(ShapeHelper.transformShape(currentObjects[i].getShowBounds(1), hscale,
												vscale, off).getBounds())))) {
									if (!round && !PGRenderUtils.handlingEvent) {
										PGRenderUtils.setDrawOverlay(true);
									}
									// 处理过量填充的对象，过量填充的对象转换为图片来绘制
									if (ShapeHandleUtil.hasExcessiveFill(currentObjects[i])) {
										mergeObject.add(currentObjects[i]);
										PGRenderUtils.setDrawOverlay(false);
									} else {
										// Before a normal shape is drawn, a pending queue of 2 to
										// 9 is flushed one by one: group shapes are rendered to an
										// image each and others painted directly. A queue of 10 or
										// more becomes one image. A single queued shape stays
										// queued, and the order in which shapes are drawn is kept.
										if (mergeObject.size() < 10 && mergeObject.size() > 1) {
											ShapeObject[] group = null;
											for (int ii = 0; ii < mergeObject.size(); ++ii) {
												ShapeObject tempObj = mergeObject.elementAt(ii);
												// 分组元素只处理一个
												if (tempObj.isGroup()) {
													if (group == null) {
														group = new ShapeObject[] { tempObj };
													} else {
														group[0] = tempObj;
													}
													Image image = ShapeHelper.renderObjects(group, true);
													Rectangle rect = group[0].getShowBounds().getBounds();
													for (int x = 1; x < group.length; x++) {
														Rectangle2D.union(rect, group[x].getShowBounds().getBounds(), rect);
													}
													// Image position is show-bounds origin times scale
													// plus offset. Example: x 100 at scale 0.5 with
													// offset 20 gives 70.
													int drawX = (int) (rect.getX() * hscale + off.getX());
													int drawY = (int) (rect.getY() * vscale + off.getY());
													g.drawImage(image, drawX, drawY, (int) (rect.width * hscale), (int) (rect.height * vscale), null);
												} else {
													((ShapeObject) mergeObject.elementAt(ii)).paint(g, hscale, vscale, off, false, true, -1, design, round);
												}
											}
											mergeObject.clear();
										} else if (mergeObject.size() >= 10) {
											ShapeObject[] group = new ShapeObject[mergeObject.size()];
											mergeObject.toArray(group);
											Image image = ShapeHelper.renderObjects(group, true);
											Rectangle rect = group[0].getShowBounds().getBounds();
											for (int ii = 1; ii < group.length; ++ii) {
												Rectangle2D.union(rect, group[ii].getShowBounds().getBounds(), rect);
											}
											int drawX = (int) (rect.getX() * hscale + off.getX());
											int drawY = (int) (rect.getY() * vscale + off.getY());
											g.drawImage(image, drawX, drawY, (int) (rect.width * hscale), (int) (rect.height * vscale), null);
											mergeObject.clear();
										}
										if (currentObjects[i].getDataByPointer() != null&&currentObjects[i].getDataByPointer() instanceof TextObject) {
											SlideView.paintHeaderFooterText(g, currentObjects[i], arr, hscale, vscale, off, design, round);
										} else {
											{
												currentObjects[i].paint(g, hscale, vscale, off, false, true, -1, design, round);
											}
										}
										PGRenderUtils.setDrawOverlay(false);
									}
								}
								PgModelUtil.bindObjectToSlide(currentObjects[i], old);
							}
						}
						// Anything still queued after the loop is rendered as one image covering
						// the union of the queued shapes' bounds.
						if (mergeObject.size() > 0) {
							ShapeObject[] group = new ShapeObject[mergeObject.size()];
							mergeObject.toArray(group);
							Image image = ShapeHelper.renderObjects(group, true);
							Rectangle rect = group[0].getShowBounds().getBounds();
							for (int x = 1; x < group.length; x++) {
								Rectangle2D.union(rect, group[x].getShowBounds().getBounds(), rect);
							}
							int drawX = (int) (rect.getX() * hscale + off.getX());
							int drawY = (int) (rect.getY() * vscale + off.getY());
							g.drawImage(image, drawX, drawY, (int) (rect.width * hscale), (int) (rect.height * vscale), null);
							mergeObject.clear();
						}
					}
				}
			}
		}
	}

	// 绘制对象

	private void paintObject(Graphics2D g, ShapeObject currentObject, double hscale, double vscale, Point2D off, int design, boolean round) {
		// 画出对象
		if (currentObject != null && slide != null && slide.getParent() != null) {
			// The overlay flag is raised only when round is false and no event is being handled,
			// and is always lowered after the paint. For a text shape, the root captured
			// beforehand gets the presentation's default colour as its paint mode.
			int printColor = slide.getParent().getDefaultColor();
			SimpleRootView tvroot = null;
			if(currentObject.getDataByPointer() instanceof TextObject){
				SimpleRootView root = ((TextObject) currentObject.getDataByPointer()).getSimpleRoot();
				tvroot = root;
			}
			
			if (!round && !PGRenderUtils.handlingEvent) {
				PGRenderUtils.setDrawOverlay(true);
			}
			currentObject.paint(g, hscale, vscale, off, false, true, -1, design, round);
			PGRenderUtils.setDrawOverlay(false);
			if(tvroot != null && currentObject.getDataByPointer() instanceof TextObject){
				tvroot.setPaintMode(printColor);
			}
		}
	}

	// 笔记页眉页脚
	protected void paintNotesHeaderAndFooter(Graphics2D g, NotePage notepage, Slide2 master, double hscale, double vscale, Point2D off, int design, boolean round) {
		// Header and date texts are filled unconditionally; the isShow flags decide only which
		// holders are drawn. The page number uses the index of the slide this note page belongs
		// to.
		Slide2 notemaster = slide.getParent().getNoteMaster();
		Shape clip = g.getClip();
		String[] arr = new String[4];
		arr[3] = notemaster.getHeaderContent();
		arr[1] = notemaster.getDateTimeString();
		arr[0] = notemaster.isShowFooter() ? notemaster.getFooterContent() : "";
		arr[2] = ""
				+ (slide.getParent().getSlideIndex(notepage.getSlide()) + slide.getParent().getNumberFrom());

		// 笔记母板页眉
		if (notemaster.isShowHeader()) {
			// The header holder comes from the presentation's note master, while date, footer and
			// number holders come from the master argument; each is rebound to that argument
			// afterwards.
			ShapeObject header = notemaster.getHolder(9);
			if ((header != null)
					&& ((clip == null) || (clip.intersects(ShapeHelper.transformShape(header.getShowBounds(1), hscale, vscale, off).getBounds())))) {
				PgModelUtil.bindObjectToSlide(header, notepage);
				SlideView.paintHeaderFooterText(g, header, arr, hscale, vscale, off, design, round);
				PgModelUtil.bindObjectToSlide(header, master);
			}
		}
		// 日期时间
		if (notemaster.isShowDateTime()) {
			ShapeObject header = master.getHolder(6);
			if ((header != null)
					&& ((clip == null) || (clip.intersects(ShapeHelper.transformShape(header.getShowBounds(1), hscale, vscale, off).getBounds())))) {
				PgModelUtil.bindObjectToSlide(header, notepage);
				SlideView.paintHeaderFooterText(g, header, arr, hscale, vscale, off, design, round);
				PgModelUtil.bindObjectToSlide(header, master);
			}
		}
		// 页脚
		if (notemaster.isShowFooter()) {
			ShapeObject footer = master.getHolder(8);
			if ((footer != null)
					&& ((clip == null) || (clip.intersects(ShapeHelper.transformShape(footer.getShowBounds(1), hscale, vscale, off).getBounds())))) {
				PgModelUtil.bindObjectToSlide(footer, notepage);
				SlideView.paintHeaderFooterText(g, footer, arr, hscale, vscale, off, design, round);
				PgModelUtil.bindObjectToSlide(footer, master);
			}
		}

		if (notemaster.isShowNumber()) {
			ShapeObject footer = master.getHolder(7);
			if ((footer != null)
					&& ((clip == null) || (clip.intersects(ShapeHelper.transformShape(footer.getShowBounds(1), hscale, vscale, off).getBounds())))) {
				PgModelUtil.bindObjectToSlide(footer, notepage);
				SlideView.paintHeaderFooterText(g, footer, arr, hscale, vscale, off, design, round);
				PgModelUtil.bindObjectToSlide(footer, master);
			}
		}

	}

	// 幻灯片页眉页脚
	private void paintSlideHeaderAndFooter(Graphics2D g, Slide slide, double hscale, double vscale, Point2D off, int design, boolean round) {
		Presentation p = slide.getParent();
		BasicSlide master = slide.getMaster();

		// On a title slide nothing is drawn unless the presentation shows header/footer on title
		// slides.
		if (slide.isTitleSlide() && p.isShowOnTitleSlide() == false) {
			return;
		}
		Shape clip = g.getClip();
		// 取页眉页脚文字
		String[] arr = new String[4];

		arr[3] = "";

		arr[0] = slide.isShowFooter() ? slide.getFooterContent() : "";

		arr[1] = slide.isShowDateTime() ? slide.getDateTimeString() : "";

		// 页码
		int pageNum = p.getSlideIndex(slide);
		// An index of -1 means the slide is not in the presentation, which leaves the number
		// blank. Otherwise start number plus index, e.g. 1 + 4 = "5", optionally formatted by the
		// presentation's page style.
		if (pageNum != -1) {
			arr[2] = String.valueOf(slide.getParent().getNumberFrom() + pageNum);
			if(slide.getParent().getShowPageStyle()){// 按页码样式格式化页码
				int index = pageNum + slide.getParent().getNumberFrom();
				byte pageStyleId = (byte)slide.getParent().getPageStyle();
				
				StringBuffer pageStyle = new StringBuffer();
				NumberUtil.formatNumber(index, pageStyleId, pageStyle);
				arr[2] = pageStyle.toString();
			}
		} else {
			arr[2] = "";
		}
		// 日期时间
		if (slide.isShowDateTime()) {
			ShapeObject header = master.getHolder(6);
			if ((header != null)
					&& ((clip == null) || (clip.intersects(ShapeHelper.transformShape(header.getShowBounds(1), hscale, vscale, off).getBounds())))) {

				PgModelUtil.bindObjectToSlide(header, slide);
				SlideView.paintHeaderFooterText(g, header, arr, hscale, vscale, off, design, round);
				PgModelUtil.bindObjectToSlide(header, master);
			}
		}
		// 页码
		if (slide.isShowNumber()) {
			ShapeObject footer = master.getHolder(7);
			if ((footer != null)
					&& ((clip == null) || (clip.intersects(ShapeHelper.transformShape(footer.getShowBounds(1), hscale, vscale, off).getBounds())))) {

				PgModelUtil.bindObjectToSlide(footer, slide);
				SlideView.paintHeaderFooterText(g, footer, arr, hscale, vscale, off, design, round);
				PgModelUtil.bindObjectToSlide(footer, master);
			}
		}
		// 页脚
		if (slide.isShowFooter()) {
			ShapeObject footer = master.getHolder(8);
			if ((footer != null)
					&& ((clip == null) || (clip.intersects(ShapeHelper.transformShape(footer.getShowBounds(1), hscale, vscale, off).getBounds())))) {
				PgModelUtil.bindObjectToSlide(footer, slide);
				SlideView.paintHeaderFooterText(g, footer, arr, hscale, vscale, off, design, round);
				PgModelUtil.bindObjectToSlide(footer, master);
			}
		}
	}

	@Override
	public void paint(Graphics g2, float fx, float fy, float width, float height, float rotate, int edit, float hscale, float vscale, boolean state, int design, boolean currentComment) {
		// 数据显示用int而不是double
		boolean round = false;
		// Design 100 selects round mode with design 0; designs 4 and up lose 4, so 5 becomes 1.
		if (design == 100) {
			round = true;
			design = 0;
		}
	
		if (design >= 4) {
			design = design - 4;
		} 
		currentObjects = getCurrentObjects();// 先获取模型中的所有对象
		// The region is scaled by hscale/vscale, and the slide scales map slide units onto it.
		// Example: width 480, hscale 1 and slide width 960 give widthScales 0.5. Note pages use
		// the note screen width for both axes.
		xs = (int) (fx * hscale);
		ys = (int) (fy * vscale);
		widths = (int) (width * hscale);
		heights = (int) (height * vscale);
		if (!(slide instanceof NotePage)) {
			widthScales = (float) widths / getSlideWidth();
			heightScales = (float) heights / getSlideHeight();
		} else {
			heightScales = widthScales = widths
					/ (float) slide.getParent().getNoteScreenWidth();
		}
		viewLocation.setLocation(xs, ys);
		Graphics2D g = (Graphics2D) g2;
		g.setRenderingHint(RenderingHints.renderKey, RenderingHints.renderValue);
		Object state1 = GraphicsUtil.save(g);
		g.clipRect(xs, ys, widths, heights);
		Rectangle previewRect = getPreviewRect();
		// Outside round mode the preview rectangle moves 2 right and down and shrinks by 2, so its
		// left and top edges move in while its right and bottom edges stay.
		if (round == false) {
			previewRect.x += 2;
			previewRect.y += 2;
			previewRect.width -= 2;
			previewRect.height -= 2;
		}
		// In round mode the background's round flag is false; otherwise it is the caller's
		// currentComment, which also reaches each object as its round flag.
		paintBackground(g, widthScales, heightScales, viewLocation, previewRect, design,
				round == true ? false : currentComment);
		// Objects are drawn only when hscale is positive.
		if (currentObjects != null && hscale > 0) {
			paintAllObject(g, currentObjects, widthScales, heightScales, viewLocation, design, edit, currentComment, true);
		}
		GraphicsUtil.restore(g, state1);
		// 判断是否取消粘贴幻灯片操作
		if (PasteLinkFlags.getSuspended() && PasteLinkHandler.slideLink != null) {
			if (!(slide == null) && slide.hashCode() == PasteLinkHandler.slideLink.hashCode()) {
				PasteLinkHandler.setCancelled(true);
			}
		}
	
	}

	/**
	 * 墨迹编辑时的绘制
	 */
	public void paintForInkEdit(Graphics g2, float fx, float fy, float width, float height, float rotate, int edit, float hscale, float vscale, boolean state, int design, boolean isPrint) {
		// Comment icon off and draw true, so objects of type 1001 are painted.
		paintForInkEdit(g2, fx, fy, width, height, rotate, edit, hscale, vscale, state, design, isPrint, false, true);
	}

	/**
	 * 墨迹编辑时的绘制，可选绘制评论图标
	 */
	public void paintForInkEdit(Graphics g2, float fx, float fy, float width, float height, float rotate, int edit, float hscale, float vscale, boolean state, int design, boolean isPrint, boolean needPaintComment, boolean draw) {
		// Same as paint except there is no design 100 mode and no inset, and isPrint is the round
		// flag.
		if (design >= 4) {
			design = design - 4;
		} 
		// 数据显示用int而不是double
		currentObjects = getCurrentObjects();// 先获取模型中的所有对象
		xs = (int) (fx * hscale);
		ys = (int) (fy * vscale);
		widths = (int) (width * hscale);
		heights = (int) (height * vscale);
		if (!(slide instanceof NotePage)) {
			widthScales = (float) widths / getSlideWidth();
			heightScales = (float) heights / getSlideHeight();
		} else {
			heightScales = widthScales = widths
					/ (float) slide.getParent().getNoteScreenWidth();
		}
		viewLocation.setLocation(xs, ys);
		Graphics2D g = (Graphics2D) g2;
		g.setRenderingHint(RenderingHints.renderKey, RenderingHints.renderValue);
		Object state1 = GraphicsUtil.save(g);
		g.clipRect(xs, ys, widths, heights);
		paintBackground(g, widthScales, heightScales, viewLocation, getPreviewRect(), design,
				isPrint);
		if (currentObjects != null && hscale > 0) {
			paintAllObjectForInkEdit(g, currentObjects, widthScales, heightScales, viewLocation, design, edit, isPrint, draw);
		}
		GraphicsUtil.restore(g, state1);
		// The icon is drawn after the graphics state is restored, so the slide clip does not limit
		// it; hscale sets its size.
		if (needPaintComment) {
			paintComments(g2, hscale, (int) width, (int) height);
		}
	}

	public void paintSortView(Graphics g2, int fx, int fy, int width, int height, float rotate, int edit, float hscale, float vscale, boolean state, int outline) {
		Slide2 slide = this.slide;
		DoorsSheet theSheet = null;
		// The sheet and its auxiliary sheet are marked protect-must-save for the duration of the
		// paint and unmarked in finally, even if painting throws. This method needs a slide, since
		// its presentation supplies the design.
		if (slide != null) {
			theSheet = slide.getSheet();
			theSheet.setProtectMustSave(true);
			theSheet.getAuxSheet().setProtectMustSave(true);
		}
		try {
			currentObjects = getCurrentObjects();
			xs = fx;
			ys = fy;
			widths = width;
			heights = height;
			// The given scales are used as the slide scales directly instead of being derived from
			// the region size.
			widthScales = hscale;
			heightScales = vscale;
			viewLocation.setLocation(xs, ys);
			this.outline = outline;
			Graphics2D g = (Graphics2D) g2;
			Object state1 = GraphicsUtil.save(g);
			g.clipRect(xs, ys, widths, heights);
			g.setRenderingHint(RenderingHints.renderKey, RenderingHints.renderValue);
			int design = slide.getParent().getDefaultColor();
			Rectangle previewRect = getPreviewRect();
			paintBackground(g, widthScales, heightScales, viewLocation, previewRect, slide.getParent().getDefaultColor(), false);
			if (currentObjects != null && hscale > 0) {
				for (int i = 0; i < currentObjects.length; i++) {
					// Chart handlers are turned off so the preview shows charts without them.
					if (currentObjects[i].getDataByPointer() instanceof ApplicationChart) {
						((ApplicationChart) currentObjects[i].getDataByPointer()).getVChart().setNeedPaintChartHandler(false);
					}
				}
				// State and printNote are false, so objects of type 1001 are left out of this
				// view.
				paintAllObject(g, currentObjects, widthScales, heightScales, viewLocation, design, edit, false, false);
			}
			GraphicsUtil.restore(g, state1);

		} finally {
			if (theSheet != null) {
				theSheet.setProtectMustSave(false);
				theSheet.getAuxSheet().setProtectMustSave(false);
			}
		}
	}

	public void paintWithOutside(Graphics2D g2, float fx, float fy, float width, float height) {
		// One scale, the smaller of the two, is used for both axes, keeping the aspect ratio.
		// Example: a 480x480 region over 960x720 gives 0.5 and 0.667, so 0.5. No clip or state
		// save is done here, and a slide is required.
		xs = Math.round(fx);
		ys = Math.round(fy);
		widths = Math.round(width);
		heights = Math.round(height);
		float showWidth = getSlideWidth();
		float showHeight = getSlideHeight();
		widthScales = widths / showWidth;
		heightScales = heights / showHeight;
		float scale = Math.min(widthScales, heightScales);
		widthScales = heightScales = scale;
		viewLocation.setLocation(xs, ys);
		g2.setRenderingHint(RenderingHints.renderKey, RenderingHints.renderValue);
		paintBackground(g2, widthScales, heightScales, viewLocation, getPreviewRect(), 0, false);
		currentObjects = slide.getObjects();
		if ((currentObjects == null) || (currentObjects.length == 0)) {
			return;
		}
		for (int j = 0; j < currentObjects.length; j++) {
			if (currentObjects[j] != null) {
				if (currentObjects[j].getHide() != 0) {
					continue;
				}
				// Objects of type 1001 get round false and all others round true.
				paintObject(g2, currentObjects[j], widthScales, heightScales, viewLocation, 0, currentObjects[j].getObjectType() != 1001);
			}
		}
	}

	@Override
	public void resetSize(float width, float height) {
	}

	@Override
	public void resetSize(float x, float y, float w, float h, double angle) {
	}

	public void setPrintColor(int design) {
	}

	public void setSheet(DoorsSheet sheet) {
		iSheet = sheet;
	}

	public void setSheetID(int id) {
		others = AttrUtil.setAttr(others, 16276, id, false);
	}

	@Override
	public void setSlide(Slide2 slide) {
		this.slide = slide;
		// For type 1 the slide is stored in the sheet's cell objects and the returned column
		// recorded, so getSlide can find it again; iSheet must be set first.
		if (type == 1) {
			int columnIndex=iSheet.setCellObject(73, slide);
			others=AttrUtil.setAttr(others, 16274, columnIndex, false);
		}
	}
	
    public void setSlideColumn(int column) {
    	others = AttrUtil.setAttr(others, 16274, column, false);
    	// Records the column and loads the slide at that column from iSheet.
    	slide = (Slide2)iSheet.getCellObject(73, column);
    }

	public void setSlideID(int slideID) {
		others = AttrUtil.setAttr(others, 16275, slideID, false);
	}

	@Override
	public void setSolidObject(Object obj) {
	}

	@Override
	public void setTempSlide(Slide2 slide) {
		// Unlike setSlide, this changes only the field and leaves the stored column and IDs alone.
		if (slide != this.slide) {
			this.slide = slide;
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 设置视口区域大小
	 */
	public void setViewPortSize(int width, int height) {
		area = getViewArea();
		// The viewport is resized only when it has no bounds yet or its size differs, so repeated
		// calls with the same size do nothing.
		if (area.getBounds() == null
				|| (area.getBounds().width != width || area.getBounds().height != height)) {
			area.setViewSizeLandscape(width, height, false);
		}
	}

	@Override
	public void stopEdit(ViewGroup p) {
	}
	
	private ShapeObject[] getCurrentObjects(){
		if(slide == null) return null;
		// A handout master supplies its paint objects rather than its plain objects; the result is
		// also stored in the field.
		if(slide.isHandoutMaster()){
			currentObjects = ((HandoutMaster)slide).getPaintObjects();
		}else {
			currentObjects = slide.getObjects();
		}
		return currentObjects;
	}
	
	private void paintAllObject(Graphics2D g, ShapeObject[] currentObjects, double hscale, double vscale, Point2D off, int design, int edit, boolean state, boolean printNote){
		if(currentObjects == null || currentObjects.length == 0) return;
		boolean canPaint = true;
		int memoryLater = 0;

		for (int j = 0; j < currentObjects.length; j++) {
			if (currentObjects[j] != null && currentObjects[j].getHide() == 0 
					&& (printNote || currentObjects[j].getObjectType()!=1001)) {

				// Objects of type 0 share a memory budget. Growth in used image memory is added
				// up, and a drop resets the total to current usage. Past 80% of the threshold,
				// later type 0 objects are skipped while other types still paint. Example:
				// threshold 100 and growth of 30, 30 and 25 give 85, so painting stops.
				if (currentObjects[j].getObjectType() == 0) {
					if (canPaint) {
						int memoreyBefore = ImageLib.getInstance().getUseMemory();
						paintObject(g, currentObjects[j], hscale, vscale, off, design , state);
						int memoreyAfter = ImageLib.getInstance().getUseMemory();
						if (memoreyAfter < memoreyBefore)
							memoryLater = memoreyAfter;
						else
							memoryLater = memoryLater + memoreyAfter - memoreyBefore;

						if (memoryLater > ImageLib.getInstance().getMemroyShold() * 0.8) {
							canPaint = false;
						}
					}
				} else {
					// 清除对象的绘制代理缓存
					if (currentObjects[j].getObjPaintProxy() != null ) {
						currentObjects[j].setObjPaintProxy(null);
					}
					paintObject(g, currentObjects[j], hscale, vscale, off, design , state);

				}
			}
		}
	}

	private void paintAllObjectForInkEdit(Graphics2D g, ShapeObject[] currentObjects, double hscale, double vscale, Point2D off, int design, int edit, boolean state, boolean printNote){
		if(currentObjects == null || currentObjects.length == 0) return;
		// No memory budget applies here; in sign view, objects of type 7 also get a text border
		// after painting.
		for (int j = 0; j < currentObjects.length; j++) {
			if (currentObjects[j] != null && currentObjects[j].getHide() == 0 
					&& (printNote || currentObjects[j].getObjectType()!=1001)) {
				paintObject(g, currentObjects[j], hscale, vscale, off, design , state);
				if(MainApp.getInstance().isSignView() && currentObjects[j].getObjectType() == 7){
					PUtilities.drawTextBorder(currentObjects[j], g, hscale, vscale, off);
				}
			}
		}
	}
}
