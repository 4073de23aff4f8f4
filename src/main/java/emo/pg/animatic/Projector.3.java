package emo.pg.animatic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AppCompatActivity;

import app.editor.ShapeObject;
import layout.view.LayoutView;
import app.layout.SimpleRootView;

import com.android.java.awt.Color;
import com.android.java.awt.GraphicsUtil;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.image.RasterImage;
import com.syrotro.office.base.R;

import emo.commonkit.FillPaintKit;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.isf.SlideInkView;
import emo.commonkit.media.sound.SoundPlayer;
import emo.commonpg.PGRenderUtils;
import emo.doors.SharedAttrLib;
import emo.graphics.objects.SolidObject;
import emo.main.MainApp;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.ptext.TextAnimUtilities;
import emo.simpletext.control.TextUnitUtil;
import emo.wp.control.TextObject;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

//绘制动画的类
public class Projector implements PlaybackHost, AnimaticTransformer {
	/**
	 * Static, so every projector shares the two rectangles allocated by the most recent playMode 0
	 * setup.
	 */
	private static Rectangle[] sharedRects;
	/**
	 * Set in initPlayback together with the thread-local below; the last projector initialised
	 * replaces the previous one.
	 */
	private static Projector currentProjector;
	private static final ThreadLocal<Projector> threadProjector = new ThreadLocal<>();
	private int offsetX;
	private int offsetY;
	public String title;
	private Rectangle clipBounds;
	private boolean isPlaying;
	private boolean fullScreen;
	private boolean editMode;
	public int slideCount;
	private float contentWidth;
	private boolean landscape;
	private float contentHeight;
	private int bgColor;
	private Shape border;
	private transient boolean playing;
	private Color backgroundColor;
	private BasicSlide currentSlide;
	private boolean hasAnimations;
	private Color foregroundColor;
	private ShapeObject[] shapes;
	private Point2D viewTransform;
	private int[] frameTimes;
	private ShapeObject[] backupShapes;
	/**
	 * Per-shape flag rows indexed by shape index; slot 15 equal to -1 makes prepareAnimations
	 * build a plain 20-int data row.
	 */
	private int[][] shapeAttributes;
	public PlaybackListener listener;
	/**
	 * Per-shape state rows, null until prepareAnimations first meets the shape. Slots 0-9 are the
	 * whole-shape block, 10-19 the block for object type 1, and paragraph p owns slots 20+p*10 to
	 * 29+p*10.
	 */
	private int[][] shapeData;
	private boolean hasPendingSteps;
	private int playMode;
	public float mPivotX;
	private Presentation presentation;
	public double angle;
	private boolean inLoop;
	public double lastTime;
	public boolean cleared;
	private boolean animationPaused;
	private float[] floatBuffer;
	private SlideShowView animController;
	private boolean stopped;
	private boolean finished;
	private PlayView renderer2;
	private SlideInkView bitmapHolder;
	public double scaleX;
	private Hashtable<Integer, Integer> delayCache;
	private RemarksLayout animView;
	public boolean active;
	private int remarksWidth;
	public boolean allowClick;
	private int clipIndex;
	private int remarksHeight;
	public boolean isReversed;
	private boolean boundsReady;
	public boolean enabled;
	private Hashtable<Integer, int[]> pointMap;
	private PlayController effectManager;
	private int currentFrame;
	private int frameIndex2;
	private RasterImage bitmapBuffer;
	private int cellCount;
	private RasterImage currentImage;
	public float scale;
	public Shape slideBackground;
	private Vector<Integer> animatedIndices;
	private Hashtable<Integer, Integer> delayMap;
	public Shape backupClip;
	private Hashtable<Integer, Integer> animatedIndexMap;
	private float[][] alphaMap;
	private Vector<AnimationInfo> animations;
	private Hashtable<Integer, Rectangle> objectBounds;
	private boolean dragging;
	private Hashtable<Integer, Rectangle> paragraphBounds;
	private AnimationPlan animationModel;
	/**
	 * Four doubles per shape: computeParagraphBounds reads slot 1 as a rotation angle and slots 2
	 * and 3 as its anchor.
	 */
	private double[] timeStamps;
	private int[] slideIndices;
	protected SoundPlayer mediaPlayer;
	public int zIndex;
	public int resumeFrame = -1;
	private double scaleX2 = 1.0;
	private double scaleY2 = 1.0;
	public int selectedIndex = -1;
	private AppCompatActivity activity;

	public interface PlaybackListener {
		void onStateChanged(boolean p0);

		void onRemarksScroll();

		void onRefresh();

		void onSlideChanged(int p0);

		void onProgress(int p0, boolean p1);

		void onFrame(Bitmap p0, boolean p1);

		void onUpdate();

		void onEnd(boolean p0);

		void onStart(boolean p0);
	}

	/**
	 * Draws frame animIndex. animations[1] holds the count, and the animation indexes start at
	 * animations[2].
	 */
	private GraphicsContext renderFrame(GraphicsContext graphics2d, int[] animations, int animIndex, int shapeIndex, int paragraphIndex, int animType) {
		if (animations != null) {
			editMode = false;
            this.playing = true;
			int animationCount = animations[1];
			this.angle=0.0D;
			this.lastTime=0.0D;
			resetState();
			this.slideCount=this.currentFrame;
			if(graphics2d.getClip()==null)
				GraphicsUtil.clipBounds(graphics2d, this.clipBounds);
			boolean animationEnded = true;
			// Each animation draws a mid-animation frame, draws its final state from its
			// second-last frame on, or clears playing when it has not started yet.
			for (int i = 0; i < animationCount; i++) {
				AnimationInfo info = this.animations.get(animations[i + 2]);
				int startFrame=info.getStartFrame();
				int maxframe = info.getMaxFrame();
				if (animIndex >= startFrame && animIndex < maxframe-1) {
					editMode = true;
                    this.playing = false;
					graphics2d=info.getGraphics(graphics2d, animIndex, this);
                    
				} else if (animIndex >= maxframe-1) {
					editMode = true;
					graphics2d=info.getLastGraphics(graphics2d,this);
				} else {
					this.playing = false;
				}
				// Overwritten on every pass, so only the last animation in the list feeds the
				// ended check below.
				animationEnded = info.isAnimationEnd();
			}
			// Runs when at least one animation exists and either playing stayed true or the last
			// animation ended. delayMap makes each shape, shape part or paragraph settle only
			// once.
			if (animationCount > 0 && (this.playing || animationEnded)) {
				int[] attr = shapeData[shapeIndex];
				if (attr != null) {
					if (animType == 0) {
						if (this.delayMap.get(shapeIndex) == null) {
							// For the whole shape, slots 4, 14 and each paragraph's slot 24 take
							// the value of the slot after them when the slot before them is below
							// 2.
							if (attr[3] < 2) {
								attr[4] = attr[5];
							}
							if (attr[13] < 2) {
								attr[14] = attr[15];
							}
							int length = attr.length;
							// A 50-int row holds 3 paragraph blocks; a 20-int row holds none.
							int count = length > 20 ? (length / 10 - 2) : 0;
							for (int i = 0; i < count; i++) {
								int index = i * 10;
								if (attr[23 + index] < 2) {
									attr[24 + index] = attr[25 + index];
								}
							}
							this.delayMap.put(shapeIndex, Integer.valueOf(shapeIndex));
						}
					} else if (animType ==1) {
						// The type in bits 24 and up keeps these keys apart from the bare
						// shape-index keys used for type 0.
						int key = (animType << 24) + shapeIndex;
						if (this.delayMap.get(key) == null) {
							if (attr[13] < 2) {
								attr[14] = attr[15];
							}
							this.delayMap.put(key, shapeIndex);
						}
					} else if (animType == 2) {
						// The paragraph index sits in bits 16-23, e.g. type 2, shape 5, paragraph
						// 3 gives 0x02030005. Keys stay distinct only while shapeIndex is below
						// 65536 and paragraphIndex below 256.
						int key = (animType << 24) + shapeIndex + (paragraphIndex << 16);
						if (this.delayMap.get(key) == null) {
							int index = paragraphIndex * 10;
							if (attr[23 + index] < 2) {
								attr[24 + index] = attr[25 + index];
							}
							this.delayMap.put(key, shapeIndex);
						}
					}
				}
			}
		}
		// Runs even when animations is null, so the transform is always applied.
		applyTransform(graphics2d);
		return graphics2d;
	}

	/**
	 * Registers this projector as the static current one and as the calling thread's projector
	 * before any view is built.
	 */
	private void initPlayback(Presentation presentation, int playMode, int width, int height) {
		AnimationPathHelper.loadAnimationData();
		this.presentation = presentation;
		this.playMode = playMode;
		this.inLoop = presentation.isShowLoop();
		this.hasPendingSteps = true;
		currentProjector = this;
		Projector.threadProjector.set(this);
		this.isPlaying = false;

		this.renderer2 = new PlayView(playMode, this);
		this.renderer2.setId(R.id.yozo_pg_play_slidebubble_id);
		// The remarks panel size comes from separate pad and phone dimensions.
		if (!isPhone()) {
			this.remarksWidth = (int) this.activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_pad_remarks_w);
			this.remarksHeight = (int) this.activity.getResources()
					.getDimension(R.dimen.yozo_ui_pg_play_pad_remarks_h);
		} else {
			this.remarksWidth = (int) this.activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_remarks_w);
			this.remarksHeight = (int) this.activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_remarks_h);
		}
		this.animView = new RemarksLayout(this.activity, height, this.remarksWidth);
		this.animView.setId(R.id.yozo_pg_play_remarks_id);
		this.animView.setRemarksScrollListener(new Refreshable() {
			@Override
			public void refresh() {
				PlaybackListener listener = Projector.this.listener;
				if (listener != null) {
					listener.onRemarksScroll();
				}
			}
		});

		if (playMode == 0) {
			this.animController = new SlideShowView(this.activity, presentation);
			this.animController.setId(R.id.yozo_pg_play_slideshow_id);

			// Both shared rectangles start as the full width x height area.
			this.clipBounds = new Rectangle(0,0,width,height);
			Rectangle[] array = sharedRects = new Rectangle[2];
			array[0] = new Rectangle(0, 0, this.clipBounds.width, this.clipBounds.height);
			array[1] = new Rectangle(0, 0, this.clipBounds.width, this.clipBounds.height);
			AnimationPlan.placeholder(false);
			this.animController.attachProjector(this, sharedRects[1]);
			this.animController.setBackgroundColor(Color.black.getRGB());
			// Must run before the renderer bounds are read below, because those bounds position
			// the slide view.
			layoutSlide(width, height, true);
			this.animController.offsetLabels(this.renderer2.getBounds());
			Rectangle bounds3 = this.renderer2.getBounds();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bounds3.width, bounds3.height);
			params.leftMargin = bounds3.x;
			params.topMargin = bounds3.y;
			this.animController.addView(this.renderer2, params);
			// -1 is MATCH_PARENT, so the ink view fills the slideshow view.
			params = new RelativeLayout.LayoutParams(-1, -1);
			this.bitmapHolder = new SlideInkView(getActivity(), getOffsetX(), getOffsetY(), getPlayIndex(), getCurrentSlideIndex());
			this.bitmapHolder.setId(R.id.yozo_pg_play_trackview_id);
			this.animController.addView(this.bitmapHolder, params);
			params = new RelativeLayout.LayoutParams(this.remarksWidth, -1);
			// Rule 1 is RIGHT_OF: the remarks panel sits right of the ink view and starts hidden.
			params.addRule(1, this.bitmapHolder.getId());
			this.animController.addView(this.animView, params);
			this.animView.setVisibility(View.GONE);
			this.dragging = presentation.isManualShow();
			this.slideIndices = presentation.getShowOrder();
			this.animationPaused = presentation.getListType() == 2;
			this.effectManager = new PlayGestureListener(this, this.bitmapHolder);
			// A second gesture listener is attached to the slideshow view; the instance is not
			// kept.
			new PlayGestureListener(this, this.animController);

		} else {
			// Outside playMode 0 no views are built here, so bitmapHolder stays null and null is
			// what is passed to the ink kit below.
			this.isPlaying = false;
			this.effectManager = SharedPlayController.getInstance(this);
		}
		PGRenderUtils.setBusy(true);

		this.viewTransform = new Point2D.Point(0.0F, 0.0F);
		// The buffers must exist before the currentImage sizes are read.
		ensureBuffers();

		this.contentWidth = this.currentImage.getWidth();
		this.contentHeight = this.currentImage.getHeight();
        MainApp.getInstance().getIsfKit().setInkView(this.bitmapHolder);
	}

	/**
	 * Draws the final state of animations 0 through lastAnimation inclusive, so lastAnimation must
	 * be below animations[1].
	 */
	private GraphicsContext renderLastGraphics(GraphicsContext graphics2d, int[] animations, int animIndex, int lastAnimation) {
		if (animations != null) {
			this.angle=0.0D;
			this.lastTime=0.0D;
			resetState();
			if(graphics2d.getClip()==null)
				GraphicsUtil.clipBounds(graphics2d, this.clipBounds);
			this.slideCount=this.currentFrame;
			for (int i = 0; i <= lastAnimation; i++) {
				graphics2d = this.animations.get(animations[i + 2]).getLastGraphics(graphics2d,this);
			}
		}
		applyTransform(graphics2d);
		return graphics2d;
	}

	/**
	 * Writes each paragraph's absolute position into slots 28 and 29 of its block and caches a
	 * padded, possibly rotated rectangle in paragraphBounds. shapeAttributes[shapeIndex][2] must
	 * already be set.
	 */
	private void computeParagraphBounds(ShapeObject shape, int[] attr, int shapeIndex) {
		Rectangle absoluteBounds;
		Rectangle rotatedBounds;
		Rectangle2D shapeBounds = shape.getTextSize();
		TextObject textObject = (TextObject) shape.getDataByPointer();
		if (textObject != null) {
			SharedAttrLib docAttr = shape.getShareAttLib();
			int row = shape.getTextAttRow();
			int attrIndex = shape.getTextAttLib();
			double offsetX = shapeBounds.getX() + TextUnitUtil.toPixels(TextAttrUtil.getLeftMargin(docAttr, row, attrIndex));
			double offsetY = shapeBounds.getY() + TextUnitUtil.toPixels(TextAttrUtil.getTopMargin(docAttr, row, attrIndex));
			SimpleRootView root = textObject.getView();
			LayoutView paragraphView = TextAnimUtilities.getParagraphView(textObject.getView(), 0);
			int direction = textObject.getDirection();
			// Rotate only when the shape has a non-zero angle and its text is flagged as rotated.
			boolean needRotation = this.timeStamps[(shapeIndex * 4) + 1] != 0.0D
					&& this.shapeAttributes[shapeIndex][2] == 1;
			int paragraphIndex = 0;
			AffineTransform preparedTransform = null;
			while (paragraphView != null) {
				int paraOffset = paragraphIndex * 10;
				attr[paraOffset + 28] = (int) (paragraphView.getX() + offsetX);
				attr[paraOffset + 29] = (int) (paragraphView.getY() + offsetY);
				// 721 is the same initial value prepareAnimations writes to slots 4, 5, 14 and 15.
				attr[paraOffset + 25] = 721;
				attr[paraOffset + 24] = 721;
				if (this.paragraphBounds == null) {
					this.paragraphBounds = new Hashtable<>();
				}
				// The shape index is offset by one, so keys for shape 0 start at 65536; e.g. shape
				// 0, paragraph 2 gives 65538.
				int key = ((shapeIndex + 1) << 16) + paragraphIndex;
				// Bounds are computed once per key and reused afterwards.
				if (this.paragraphBounds.get(key) == null) {
					absoluteBounds = TextAnimUtilities.getParagraphLocation(shape, root, paragraphIndex).getBounds();
					if (absoluteBounds != null) {
						// With direction 0 the paragraph's own x is added; otherwise only the
						// block x is used.
						if (direction == 0) {
							absoluteBounds.setFrame(
									this.scaleX2 * (absoluteBounds.x + attr[paraOffset + 28]),
									this.scaleY2 * (absoluteBounds.y + attr[paraOffset + 29]),
									this.scaleX2 * absoluteBounds.width, this.scaleY2 * absoluteBounds.height);
						} else {
							absoluteBounds.setFrame(
									this.scaleX2 * attr[paraOffset + 28],
									this.scaleY2 * (absoluteBounds.y + attr[paraOffset + 29]),
									this.scaleX2 * absoluteBounds.width, this.scaleY2 * absoluteBounds.height);
						}
						if (absoluteBounds != null) {
							// Grows the box by 8% of its width and 5% of its height, centred:
							// 100x40 at (10,20) becomes 108x42 at (6,19).
							double widthPaddingg = absoluteBounds.width * 0.08D;
							double heightPadding = absoluteBounds.height * 0.05D;
							absoluteBounds.setFrame(absoluteBounds.getX() - (widthPaddingg / 2.0D), absoluteBounds.getY() - (heightPadding / 2.0D), absoluteBounds.getWidth() + widthPaddingg, absoluteBounds.getHeight() + heightPadding);
						}
						if (needRotation) {
							// The rotation transform is built once per call and reused for every
							// paragraph.
							if (preparedTransform == null) {
								preparedTransform = AffineTransform.getRotateInstance(this.timeStamps[(shapeIndex * 4)
										+ 1], this.timeStamps[(shapeIndex * 4) + 2],
										this.timeStamps[(shapeIndex * 4) + 3]);
							}
							rotatedBounds = preparedTransform.createTransformedShape(absoluteBounds)
									.getBounds();
						} else {
							rotatedBounds = absoluteBounds;
						}
						this.paragraphBounds.put(key, rotatedBounds);
					}
				}
				if (this.alphaMap[shapeIndex] != null) {
					// Each paragraph owns three floats; the middle one is set to -1 here.
					this.alphaMap[shapeIndex][(paragraphIndex * 3) + 1] = -1.0F;
				}
				paragraphIndex++;
			}
		}
	}

	/**
	 * 创建图形对象
	 */
	public static GraphicsContext createGraphics(GraphicsContext paramGraphicsContext, Context paramContext,
			Canvas paramCanvas) {
		// The old context is disposed first, so callers must not reuse the reference they passed
		// in.
		if (paramGraphicsContext != null) {
			paramGraphicsContext.dispose();
		}

		return GraphicsContext.createGraphics(paramContext, paramCanvas);
	}

	/**
	 * Builds shapeData, alphaMap and the cell tables; does nothing when the slide has no
	 * animations. frameIndex2 and cellCount end as the largest width and height of shapes with
	 * slot 5 set, never below 1.
	 */
	private void prepareAnimations() {
		if (!this.hasAnimations) {
			return;
		}
		this.frameIndex2 = 1;
		this.cellCount = 1;
		Vector animInfos = this.animationModel.getAnimInfos();
		int[] shapeIds = this.animationModel.getShapeIds();
		int shapeIdCount = shapeIds == null ? 0 : shapeIds.length;
		Hashtable prepared = new Hashtable();
		for (int i = 0; i < shapeIdCount; i++) {
			AnimationInfo info = (AnimationInfo) animInfos.get(i);
			info.setCanPlay(false);
			// -1 means the id has no shape on this slide, so the entry is skipped.
			int index = mapIndex(shapeIds[i]);
			if (index != -1) {
				// Odd placeholder types animate as a single object, so the paragraph split is
				// dropped.
				if ((PGRenderUtils.isOddPlaceholderType(this.shapes[index].getPlaceHolderType()))
						&& (info.getComplexTextStyle() != 0)) {
					info.setComplexTextStyle(0);
					info.setParagraphIndex(-1);
				}
				this.shapeAttributes[index][11] = 1;
				if (this.shapeAttributes[index][5] == 1) {
					Rectangle bounds = this.objectBounds.get(index);
					this.frameIndex2 = (int) Math.max(bounds.getWidth(), this.frameIndex2);
					this.cellCount = (int) Math.max(bounds.getHeight(), this.cellCount);
				}
				int effectType = info.getEffectType();
				// A row is built only the first time a shape is met; later animations on the same
				// shape keep it.
				if (this.shapeData[index] == null) {
					SharedAttrLib attr = this.shapes[index].getShareAttLib();
					int attrRow = this.shapes[index].getFillAttRow();
					this.shapeAttributes[index][1] = (FillPaintKit.isVisible(attr, attrRow, this.shapes[index].getFillAttLib())
							|| FillPaintKit.hasPaintFill(attr, attrRow, this.shapes[index].getPaintFillLib()) ? 1 : -1);
					this.shapeAttributes[index][3] = (FillPaintKit.isVisible(attr, attrRow, this.shapes[index].getLineOtherLib())
							? 1
							: -1);
					// A -1 in slot 15 gives a plain 20-int row. Otherwise each paragraph adds 10
					// ints and 3 floats, e.g. 3 paragraphs give 50 ints and 9 floats.
					if (this.shapeAttributes[index][15] == -1) {
						this.shapeData[index] = new int[20];
						Arrays.fill(this.shapeData[index], -1);
					} else {
						int count = TextAnimUtilities.getParaCount(this.shapes[index]);
						this.shapeData[index] = new int[(count * 10) + 20];
						this.alphaMap[index] = new float[count * 3];
						Arrays.fill(this.shapeData[index], -1);
						this.shapeAttributes[index][2] = (TextAttrUtil.isTextRotated(attr, this.shapes[index].getTextAttRow(),
								this.shapes[index].getTextAttLib()) ? 1 : 0);
						if (prepared.get(index) == null) {
							// Relies on slot 2 being set just above.
							computeParagraphBounds(this.shapes[index], this.shapeData[index], index);
							prepared.put(index, index);
						}
					}
					this.shapeData[index][5] = this.shapeData[index][4] = this.shapeData[index][14] = this.shapeData[index][15] = 721;
				} else if ((this.animatedIndexMap != null) && (this.animatedIndexMap.get(index) != null)) {
					info.setCanPlay(true);
				}
				// Picks the block start: 0 for the whole shape, 10 for object type 1, 20+p*10 for
				// paragraph p.
				int animationObjType = info.getAnimationObjType();
				int paraIndex = 0;
				if (animationObjType == 1) {
					paraIndex = 10;
				} else if (animationObjType == 2) {
					paraIndex = 20 + (info.getParagraphIndex() * 10);
				}
				// The first animation to reach an unset block decides its marker, and once
				// whole-shape slot 0 is set no further block is marked. The length check skips
				// paragraph indexes beyond the shape's paragraph count.
				if ((paraIndex < this.shapeData[index].length) && (this.shapeData[index][paraIndex] == -1)
						&& (this.shapeData[index][0] == -1)) {
					// A whole-shape animation that does not play the shape itself marks every
					// still-unset paragraph block instead and leaves slot 0 at -1.
					if ((paraIndex == 0) && (!info.getPlayShape())) {
						int count = (this.shapeData[index].length - 20) / 10;
						int value = effectType == 0 ? 65280 : 61440;
						for (int i1 = 0; i1 < count; i1++) {
							int index1 = i1 * 10 + 20;
							if (this.shapeData[index][index1] == -1) {
								this.shapeData[index][index1] = value;
							}
						}
					} else {
						this.shapeData[index][paraIndex] = (effectType == 0 ? 65280 : 61440);
					}
				}
			}
		}
		// Slot 0 of each cell row is a shape id; the loop below reads length-1 animations for the
		// cell through getCellInfo.
		int[][] cellIds = this.animationModel.getCellIds();
		if (cellIds != null) {
			int uniqueCellCount = cellIds.length;
			this.backupShapes = new SolidObject[uniqueCellCount];
			this.delayCache = new Hashtable();
			// Two ints per cell; only the even slot, the cell's count, is filled here.
			this.frameTimes = new int[uniqueCellCount * 2];
			for (int i = 0; i < uniqueCellCount; i++) {
				this.backupShapes[i] = getShapeById(cellIds[i][0]);
				this.frameTimes[(i * 2)] = this.animationModel.getCellCount(i);
				int index = mapIndex(cellIds[i][0]);
				if (index != -1) {
					this.shapeAttributes[mapIndex(cellIds[i][0])][1] = 1;
					// Maps the shape index to its cell index.
					this.delayCache.put(index, i);
				}
				for (int j = 0; j < cellIds[i].length - 1; j++) {
					AnimationInfo info = this.animationModel.getCellInfo(i, j);
					int animationShapeIndex = mapIndex(info.getSpringObject());
					if (animationShapeIndex != -1) {
						this.shapeAttributes[animationShapeIndex][10] = 1;
						this.shapeAttributes[animationShapeIndex][11] = 1;
						if (this.shapeAttributes[animationShapeIndex][5] == 1) {
							Rectangle bounds = this.objectBounds.get(animationShapeIndex);
							this.frameIndex2 = (int) Math.max(bounds.getWidth(), this.frameIndex2);
							this.cellCount = (int) Math.max(bounds.getHeight(), this.cellCount);
						}
						// A type 0 effect turns a zero in slot 4 into Integer.MAX_VALUE.
						if ((info.getEffectType() == 0) && (this.shapeAttributes[animationShapeIndex][4] == 0)) {
							this.shapeAttributes[animationShapeIndex][4] = Integer.MAX_VALUE;
						}
						int effectType = info.getEffectType();
						if (this.shapeData[animationShapeIndex] == null) {
							SharedAttrLib docAttr = this.shapes[animationShapeIndex].getShareAttLib();
							int row = this.shapes[animationShapeIndex].getFillAttRow();
							this.shapeAttributes[animationShapeIndex][1] = (FillPaintKit.isVisible(docAttr, row,
									this.shapes[animationShapeIndex].getFillAttLib()) ? 1 : -1);
							this.shapeAttributes[animationShapeIndex][3] = (FillPaintKit.isVisible(docAttr, row,
									this.shapes[animationShapeIndex].getLineOtherLib()) ? 1 : -1);
							if (this.shapeAttributes[animationShapeIndex][15] == -1) {
								if ((this.animatedIndexMap != null)
										&& (this.animatedIndexMap.get(animationShapeIndex) != null)) {
									info.setCanPlay(true);
								}
								this.shapeData[animationShapeIndex] = new int[20];
								Arrays.fill(this.shapeData[animationShapeIndex], -1);
							} else {
								int count = TextAnimUtilities.getParaCount(this.shapes[animationShapeIndex]);
								this.shapeData[animationShapeIndex] = new int[(count * 10) + 20];
								Arrays.fill(this.shapeData[animationShapeIndex], -1);
								this.shapeAttributes[animationShapeIndex][2] = (TextAttrUtil.isTextRotated(
										this.shapes[animationShapeIndex].getShareAttLib(),
										this.shapes[animationShapeIndex].getTextAttRow(),
										this.shapes[animationShapeIndex].getTextAttLib()) ? 1 : 0);
								if (prepared.get(animationShapeIndex) == null) {
									computeParagraphBounds(this.shapes[animationShapeIndex],
											this.shapeData[animationShapeIndex], animationShapeIndex);
									prepared.put(animationShapeIndex, animationShapeIndex);
								}
							}
							this.shapeData[animationShapeIndex][5] = this.shapeData[animationShapeIndex][4] = this.shapeData[animationShapeIndex][14] = this.shapeData[animationShapeIndex][15] = 721;
						}
						int animationObjType = info.getAnimationObjType();
						int index2 = 0;
						if (animationObjType == 1) {
							index2 = 10;
						} else if (animationObjType == 2) {
							index2 = 20 + (info.getParagraphIndex() * 10);
						}
						if ((index2 < this.shapeData[animationShapeIndex].length)
								&& (this.shapeData[animationShapeIndex][index2] == -1)
								&& (this.shapeData[animationShapeIndex][0] == -1)) {
							if ((index2 == 0) && (!info.getPlayShape())) {
								int count = (this.shapeData[animationShapeIndex].length - 20) / 10;
								int value = effectType == 0 ? 65280 : 61440;
								for (int i1 = 0; i1 < count; i1++) {
									int index1 = i1 * 10 + 20;
									if (this.shapeData[animationShapeIndex][index1] == -1) {
										this.shapeData[animationShapeIndex][index1] = value;
									}
								}
							} else {
								this.shapeData[animationShapeIndex][index2] = (effectType == 0 ? 65280 : 61440);
							}
						}
					}
				}
			}
		}
		if (this.animatedIndices != null) {
			this.animationModel.addEntries(this.animatedIndices);
		}
	}
}
