package emo.pg.animatic;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.GeomShape;
import com.android.java.awt.PaintSource;
import com.android.java.awt.HtmlWriter;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.media.Media;
import emo.commonkit.media.PGCDTrack;
import emo.commonkit.media.PGMedia;
import emo.commonobj.pg.ActionInfo;
import emo.file.ole.OleObject;
import emo.graphics.objects.SolidObject;
import emo.main.MainApp;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.ptext.TextAnimUtilities;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Vector;

public class Projector implements PlaybackHost, AnimaticTransformer {
    private int bitmapWidth;
    private int bitmapHeight;
    private Hashtable<Integer, int[]> animationPoints;
    public float scale;
    private Hashtable<Integer, float[]> floatAnimParams;
    public int slideCount;
    private int currentSlideIndex;
    private float contentHeight;
    private float contentWidth;
    public boolean ended;
    private boolean paused;
    private PaintSource renderer;
    protected boolean highlighted;
    private Color background;
    private BasicSlide currentSlide;
    private Vector<Integer> stepHistory;
    private app.editor.ShapeObject[] shapes;
    public int shapeCount;
    public float zoom;
    private int[][] shapeAttributes;
    public PlaybackListener listener;
    private int[][] shapeData;
    private int playMode;
    private Presentation presentation;
    public boolean autoAdvance;
    private Vector<int[]> clickPaths;
    private boolean inLoop;
    public double offsetX;
    public boolean active;
    private boolean dirty;
    private SlideShowView animController;
    public float pivotX;
    private PlayView playView;
    public float pivotY;
    private int drawMode;
    private boolean animationsEnabled;
    private emo.commonkit.isf.SlideInkView bitmapHolder;
    public double offsetY;
    private int transitionType;
    private SlideRenderer slideRenderer;
    public double lastTime;
    private Hashtable<Integer, Integer> indexMap;
    public boolean openFlag;
    public boolean fullscreenMode;
    private int clipIndex;
    private int endIndex;
    private int animCounter;
    protected boolean mediaTriggered;
    private int currentFrame;
    private ActionInfo actionInfo;
    private ActionInfo moveAction;
    private Hashtable<Integer, Integer> actionTable;
    private com.android.java.awt.image.RasterImage currentImage;
    private HyperLink hyperLink; // 对应被点击的 超链接
    private boolean hasPendingPlay;
    private com.android.java.awt.image.RasterImage backBuffer;
    private int hitShapeIndex; // 决定点击区域的形状下表
    private Hashtable<Integer, Integer> durationMap;
    private SolidObject backgroundObject;
    public HtmlWriter htmlWriter;
    private Vector<AnimationInfo> animations;
    private int pendingStep;
    private Hashtable<Integer, Rectangle> shapeBounds;
    private boolean lastAutoFlag;
    private int[] slideIndices;
    protected emo.commonkit.media.sound.SoundPlayer mediaPlayer;
    private boolean running;
    private Rectangle bounds;
    private Hashtable<Integer, int[][]> animEntries;
    private emo.pg.animatic.transition.AnimationSwitcher transitionSwitcher = null;
    public int selectedIndex = -1;
    private double zoomX = 1.0;
    private double zoomY = 1.0;
    private int lastIndex = -1;
    public int clickedIndex = -1;
    private float baseZoom = 1.0F;
    public GeomShape clipPath;
    private AppCompatActivity activity;

    /**
     * Each constructor sets either a track or a media, never both, and the counter always starts
     * at 0.
     */
    private class MediaEntry {
        private PGCDTrack track;
        private int shapeIndex;
        private int counter;
        private int endFrame;
        private PGMedia media;

        public MediaEntry(PGCDTrack track, int shapeIndex, int endFrame) {
            this.track = track;
            this.shapeIndex = shapeIndex;
            counter = 0;
            this.endFrame = endFrame;
        }

        public MediaEntry(PGMedia media, int shapeIndex, int endFrame) {
            this.media = media;
            this.shapeIndex = shapeIndex;
            counter = 0;
            this.endFrame = endFrame;
        }

        private PGMedia getMedia() {
            return media;
        }

        /**
         * Pre-increment, so the first call returns 1.
         */
        private int incrementCounter() {
            return ++counter;
        }

        private PGCDTrack getTrack() {
            return track;
        }
    }

    public interface PlaybackListener {
        void onPlayStateChanged(boolean isPlaying);

        void onReset();

        void onPause();

        void onProgress(int progress);

        void onStepChanged(int state, boolean forceDraw);

        void onFrameReady(Bitmap bitmap, boolean mustDraw);

        void onCancel();

        void onEnd(boolean isEnd);

        void onStart(boolean isStart);
    }

    /**
     * Runs the action of the hit shape: kind 0 uses actionInfo, kind 1 uses moveAction, and any
     * other kind behaves as if there were no action. It returns -1 when nothing could be run and 0
     * otherwise, even when the action quietly does nothing.
     */
    protected int executeAction(int actionKind, boolean flag) {
        int failed = -1;
        if (actionKind == 0) {
            int hitShapeIndex = this.hitShapeIndex;
            // For kind 0 only, a hit shape whose attribute column 13 equals 1 ends the call at
            // once, before its media is stopped.
            if (hitShapeIndex != -1 && shapeAttributes[hitShapeIndex][13] == 1) {
                return -1;
            }
        }
        int hitShapeIndex = this.hitShapeIndex;
        // Media on the hit shape (object types 5 and 6) is detached from the video view and marked
        // not playing before any action or link runs, whatever the action turns out to be.
        if (hitShapeIndex != -1) {
            app.editor.ShapeObject shape = shapes[hitShapeIndex];
            if (shape.getObjectType() == 6 || shape.getObjectType() == 5) {
                PGMedia dataByPointer = (PGMedia) shape.getDataByPointer();
                if (dataByPointer != null) {
                    dataByPointer.removeVideoPlayer(getVideoView());
                    dataByPointer.setMediaPlaying(false);
                    dataByPointer.setPGMediaPlaying(false);
                }
            }
        }
        ActionInfo action;
        if (actionKind == 0) {
            action = this.actionInfo;
        } else if (actionKind == 1) {
            action = moveAction;
        } else {
            action = null;
        }
        int noAction;
        // noAction is 0 only when there is an action with a nonzero type, a highlight or a sound.
        // Otherwise it is 1, and the call falls back to this.hyperLink, treated as action type 1.
        if (action != null && (action.getActionType() != 0 || action.isHighLight() || action.isPlaySound())) {
            noAction = 0;
        } else {
            noAction = 1;
        }
        if (noAction == 0) {
            if (action.isPlaySound()) {
                action.getSoundOption();
                action.getSoundPath();
            }
            if (action.isHighLight()) {
                // A move action turns the highlight on and then off again. A click action only
                // clears a highlight that is already showing.
                if (actionKind == 1) {
                    setHighlight(true, actionKind);
                    // busy wait so the highlight stays visible for a moment
                    for (int i4 = 0; i4 < 40000000; i4++) {}
                    setHighlight(false, -1);
                } else if (highlighted) {
                    setHighlight(false, actionKind);
                }
            }
        }
        int actionType;
        if (noAction != 0) {
            actionType = 1;
        } else {
            actionType = action.getActionType();
        }
        PresentationList list;
        Projector projector;
        if (actionType == 1) {
            int actionOption;
            if (noAction == 0) {
                actionOption = action.getActionOption();
                // With option 11, a hyperlink whose index is 1 and type is 2 supplies the real
                // option through its action index. If that index is 4 it is turned into 5, so a
                // configured action never quits the show.
                if (actionOption == 11) {
                    HyperLink hyperLink = action.getHyperLink();
                    if (hyperLink != null && hyperLink.getHyperlinkIndex() == 1 && hyperLink.getHyperlinkType() == 2) {
                        actionOption = hyperLink.getActionIndex();
                    }
                    if (actionOption == 4) {
                        actionOption = 5;
                    }
                }
            } else {
                HyperLink hyperLink = this.hyperLink;
                if (hyperLink == null) {
                    return -1;
                }
                // A bare hyperlink only yields a navigation option when its index is 1 and its
                // type is 2. Any other link gets -1 and is opened as a plain link further down.
                if (hyperLink.getHyperlinkIndex() == 1 && this.hyperLink.getHyperlinkType() == 2) {
                    actionOption = this.hyperLink.getActionIndex();
                } else {
                    actionOption = -1;
                }
            }
            if (actionOption == 0) {
                // On the last slide with looping off, "next" returns 0 without moving.
                if (currentSlideIndex >= this.slideIndices.length - 1 && !inLoop) {
                    return 0;
                }
                setPendingStep(1);
                nextAdvance(true);
                return 0;
            }
            if (actionOption == 1) {
                setPendingStep(1);
                previousSlide(true);
                return 0;
            }
            if (actionOption == 2) {
                setPendingStep(1);
                jumpToSlide(0);
                return 0;
            }
            if (actionOption == 3) {
                setPendingStep(1);
                jumpToSlide(this.slideIndices.length - 1);
                return 0;
            }
            if (actionOption == 4) {
                // Quitting happens only on the bare hyperlink path. An action's option 4 never
                // reaches here, because it was already mapped to 5.
                if (noAction != 0) {
                    quit();
                }
                return 0;
            }
            if (actionOption == 5) {
                return 0;
            }
            // Every option outside 0 to 5 and 7, including -1, opens the link. In both branches
            // the callback and the two log lines follow.
            if (actionOption != 7) {
                HyperLink link;
                if (noAction != 0) {
                    link = this.hyperLink;
                } else {
                    link = action.getHyperLink();
                }
                if (link == null) {
                    return -1;
                }
                int hyperlinkIndex = link.getHyperlinkIndex();
                int hyperlinkType = link.getHyperlinkType();
                if (hyperlinkIndex == 1 && hyperlinkType == 2) {
                    emo.pg.model.LinkHandler.performLinkAction(link);
                } else {
                    openLink(activity, link.getHyperlinkAddress());
                }
                MainApp.getInstance().callBack(691, link.getAbsoluteAddress(), link.getHyperlinkAddress());
                Log.d("\u8d85\u94fe\u63a5--AbsoluteAddress", link.getAbsoluteAddress());
                Log.d("\u8d85\u94fe\u63a5--HyperlinkAddress", link.getHyperlinkAddress());
                return 0;
            }
            HyperLink link;
            if (noAction != 0) {
                link = this.hyperLink;
            } else {
                link = action.getHyperLink();
            }
            if (link == null) {
                return -1;
            }
            // Option 7 jumps to a slide, possibly in another presentation. The checks run in
            // order: same presentation, then same file, then same sheet ID, then a search of the
            // presentations loaded from the current file.
            int slideSheetID = link.getSlideSheetID();
            emo.pg.view.PresentationView presentationView = this.presentation.getPresentationView();
            Presentation targetPresentation;
            if (presentationView == null) {
                targetPresentation = null;
            } else {
                targetPresentation = presentationView.getPresentation();
            }
            int slideID = link.getSlideID();
            int slideIndex;
            if (targetPresentation != null) {
                slideIndex = targetPresentation.getSlideIndex(slideID);
            } else {
                // When the target presentation cannot be resolved, the jump goes to slide index 0.
                slideIndex = 0;
            }
            Presentation current = this.presentation;
            if (current == targetPresentation) {
                setPendingStep(1);
                gotoSlide(slideIndex, true);
                return 0;
            }
            emo.doors.Sheet currentSheet;
            if (current == null) {
                currentSheet = null;
            } else {
                currentSheet = current.getMainSheet();
            }
            emo.doors.Sheet targetSheet;
            if (targetPresentation == null) {
                targetSheet = null;
            } else {
                targetSheet = targetPresentation.getMainSheet();
            }
            if (currentSheet == null) {
                return 0;
            }
            emo.doors.Book currentBook = currentSheet.getParent();
            emo.doors.Book targetBook;
            if (targetSheet == null) {
                targetBook = null;
            } else {
                targetBook = targetSheet.getParent();
            }
            if (currentBook == null) {
                return 0;
            }
            setPendingStep(1);
            String currentFile = currentBook.getFileName();
            String targetFile;
            if (targetBook == null) {
                targetFile = null;
            } else {
                targetFile = targetBook.getFileName();
            }
            // This is false when targetFile is null, because equalsIgnoreCase returns false for a
            // null argument.
            if (currentFile.equalsIgnoreCase(targetFile)) {
                // A show is keyed as file name, "-", sheet name. For example "a.pg" with sheet
                // "Main" gives "a.pg-Main", matched without regard to case.
                String showName = targetFile + "-" + targetSheet.getName();
                SlideShowManager slideShowManager = emo.pg.view.PresentationView.getSlideShowManager();
                int count = slideShowManager == null ? 0 : slideShowManager.getCount();
                int found = -1;
                // There is no break here, so the last matching open show wins, not the first.
                for (int index = 0; index < count; index++) {
                    if (showName.equalsIgnoreCase(slideShowManager.getFileName(index))) {
                        found = index;
                    }
                }
                if (found != -1) {
                    SlideShowView view = slideShowManager.getShowView(found);
                    view.requestFocus();
                    Projector openProjector = view.getProjector();
                    int openSlideId;
                    if (openProjector == null) {
                        openSlideId = -1;
                    } else {
                        openSlideId = openProjector.getCurrentSlideId();
                    }
                    // An already open show is moved only when it reports a valid slide ID and is
                    // either on another slide or has ended. Otherwise it is just focused.
                    if (openSlideId != -1 && (openSlideId != slideID || openProjector.ended)) {
                        openProjector.gotoSlide(slideIndex, true);
                    }
                    return 0;
                }
                Projector openProjector = new Projector(targetPresentation, 0);
                SlideShowView view = openProjector.getVideoView();
                view.setStartSlide(slideIndex);
                view.setSlideShowFileName(showName);
                openProjector.startShow(true, null);
                return 0;
            }
            if (currentSheet.getID() == slideSheetID) {
                gotoSlide(this.presentation.getSlideIndex(slideID), true);
                return 0;
            }
            // The list is disposed on the not-found and already-open paths. On the new-show path
            // it is handed to startShow instead.
            list = new PresentationList(currentFile);
            Presentation[] presentations = list.getPresentations();
            int count = presentations == null ? 0 : presentations.length;
            int found = 0;
            while (true) {
                if (found >= count) {
                    found = -1;
                    break;
                }
                if (presentations[found] != null) {
                    emo.doors.Sheet mainSheet = presentations[found].getMainSheet();
                    if ((mainSheet == null ? 0 : mainSheet.getID()) == slideSheetID) {
                        break;
                    }
                }
                found++;
            }
            if (found == -1) {
                list.dispose();
                core.message.MessageDialog.showWarning("w10705");
                return 0;
            }
            SlideShowManager slideShowManager = emo.pg.view.PresentationView.getSlideShowManager();
            emo.doors.Book foundBook = presentations[found].getMainSheet().getParent();
            if (foundBook == null) {
                return 0;
            }
            String showName = foundBook.getFileName() + "-" + presentations[found].getMainSheet().getName();
            int showCount = slideShowManager == null ? 0 : slideShowManager.getCount();
            int openIndex = -1;
            for (int index = 0; index < showCount; index++) {
                if (showName.equalsIgnoreCase(slideShowManager.getFileName(index))) {
                    openIndex = index;
                }
            }
            if (openIndex != -1) {
                SlideShowView view = slideShowManager.getShowView(openIndex);
                view.requestFocus();
                Projector openProjector = view.getProjector();
                int openSlideId;
                if (openProjector == null) {
                    openSlideId = -1;
                } else {
                    openSlideId = openProjector.getCurrentSlideId();
                }
                if (openSlideId != -1 && (openSlideId != slideID || openProjector.ended)) {
                    openProjector.gotoSlide(presentations[found].getSlideIndex(slideID), true);
                }
                list.dispose();
                return 0;
            }
            projector = new Projector(presentations[found], 0);
            SlideShowView view = projector.getVideoView();
            // Only this path makes the new view the current show view.
            emo.pg.view.PresentationView.currentShowView = view;
            view.setStartSlide(presentations[found].getSlideIndex(slideID));
            view.setSlideShowFileName(showName);
        } else {
            // Apart from type 1, only type 4 with the play-media action string and a hit shape
            // does anything. Everything else returns 0 untouched.
            if (actionType != 4 || this.hitShapeIndex == -1 || !core.job.action.handler.ActionNames.PLAY_MEDIA.equals(action.getActionString())) {
                return 0;
            }
            app.editor.ShapeObject shape = shapes[this.hitShapeIndex];
            // mediaTriggered is set before any checks, so it stays set even when the shape is null
            // and -1 is returned.
            if (shape == null || shape.getObjectType() != 17) {
                mediaTriggered = true;
                if (shape != null) {
                    core.graphics.element.ShapeData dataByPointer = shape.getDataByPointer();
                    if (dataByPointer instanceof PGMedia) {
                        Media media = (PGMedia) dataByPointer;
                        String fileName = media.getFileName();
                        try {
                            // The file name is URL-decoded as UTF-8, so "my%20clip.mp4" becomes
                            // "my clip.mp4". If decoding throws, the raw name is kept.
                            fileName = URLDecoder.decode(fileName, "utf-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                        File file = new File(fileName);
                        if (!file.exists()) {
                            try {
                                file = resolveMediaFile(dataByPointer, fileName, true);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            if (file == null || !file.exists()) {
                                // When the file cannot be found or resolved, media type 2 still
                                // reports 0. Every other type reports -1.
                                return media.getMediaType() == 2 ? 0 : failed;
                            }
                        }
                    }
                    // Data that is not a PGMedia skips the file check and is played directly.
                    playShapeMedia(this.hitShapeIndex, false, -1, false);
                    return 0;
                }
                return -1;
            }
            core.graphics.element.ShapeData dataByPointer = shape.getDataByPointer();
            if (dataByPointer == null) {
                return -1;
            }
            String metaFile = ((OleObject) dataByPointer).getMetaFile();
            // Type-17 shapes are read as an OleObject, and their meta file is opened as a show
            // starting at slide 0. An empty or null result disposes the list and returns -1.
            list = new PresentationList(metaFile);
            Presentation[] presentations = list.getPresentations();
            if (presentations == null || presentations.length == 0) {
                list.dispose();
                return -1;
            }
            setPendingStep(1);
            projector = new Projector(presentations[0], 0);
            SlideShowView view = projector.getVideoView();
            view.setStartSlide(0);
            view.setSlideShowFileName(metaFile);
        }
        // The list is not disposed here. It goes to startShow together with the new show.
        projector.startShow(true, list);
        return 0;
    }

    @Override
    public Hashtable<Integer, Integer> getActionTable() {
        // Created lazily, so this never returns null.
        if (actionTable == null) {
            actionTable = new Hashtable<>();
        }
        return actionTable;
    }

    public PlayView getTimeline() {
        return playView;
    }

    /**
     * A shape counts as clickable if it has a hyperlink area, or a click or move action with a
     * positive type, a highlight or a sound, or a hyperlink. Any exception counts as not
     * clickable.
     */
    public boolean isClickable(app.editor.ShapeObject shape) {
        boolean z = false;
        try {
            if (TextAnimUtilities.getHyperlinkArea(shape) != null) {
                return true;
            }
            ActionInfo actionClickByPointer = shape.getActionClickByPointer();
            if (actionClickByPointer != null) {
                int actionType = actionClickByPointer.getActionType();
                int hasEffect = !actionClickByPointer.isHighLight() && !actionClickByPointer.isPlaySound() ? 0 : 1;
                if (actionType > 0 || hasEffect != 0) {
                    return true;
                }
            }
            ActionInfo actionMoveByPointer = shape.getActionMoveByPointer();
            if (actionMoveByPointer != null) {
                int actionType = actionMoveByPointer.getActionType();
                int hasEffect = !actionMoveByPointer.isHighLight() && !actionMoveByPointer.isPlaySound() ? 0 : 1;
                if (actionType > 0 || hasEffect != 0) {
                    return true;
                }
            }
            return shape.getHyperLinkByPointer() != null ? true : z;
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }
    }

    public void setPendingStep(int pendingStep) {
        this.pendingStep = pendingStep;
    }

    @Override
    public int mapIndex(int index) {
        // Unmapped object IDs give -1.
        Integer integer = indexMap.get(index);
        return integer == null ? -1 : integer.intValue();
    }

    public PlaybackListener getListener() {
        return listener;
    }

    public boolean canPlay() {
        return true;
    }

    @Override
    public void setObjectListener(PlaybackListener listener) {
        this.listener = listener;
        // The listener is forwarded to bitmapHolder only if one exists at this moment.
        emo.commonkit.isf.SlideInkView bitmapHolder = this.bitmapHolder;
        if (bitmapHolder != null) {
            bitmapHolder.setSlideChangedCallBack(listener);
        }
    }

    protected int getCounter() {
        return currentFrame;
    }

    /**
     * A null slideIndices counts as a single slide, which is never "last". Otherwise this is true
     * only with more than one slide and the current index at length - 1 or beyond. With 5 slides,
     * index 4 gives min(5, 5) = 5, so true; index 3 gives 4, so false.
     */
    public boolean isLastSlide() {
        int[] slideIndices = this.slideIndices;
        boolean result = true;
        int length;
        if (slideIndices != null) {
            length = slideIndices.length;
        } else {
            length = 1;
        }
        int nextSlide = Math.min(currentSlideIndex + 1, length);
        return length <= 1 || nextSlide != length ? false : result;
    }

    public void backupAutoFlag() {
        lastAutoFlag = autoAdvance;
    }

    @Override
    public app.editor.ShapeObject[] getShapes() {
        return shapes;
    }

    public int getShapeCount() {
        return shapeCount;
    }

    public boolean isFinalStep() {
        int currentFrame = this.currentFrame;
        int animCounter = this.animCounter;
        // This is also true whenever animCounter equals 1073741823, whatever the frame.
        return currentFrame >= animCounter - 1 || animCounter == 1073741823;
    }

    @Override
    public View getParent() {
        return animController;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public BasicSlide getCurrentSlide() {
        return currentSlide;
    }

    protected boolean hasInteraction(app.editor.ShapeObject shape) {
        if (shape != null) {
            int index = mapIndex(shape.getObjectID());
            int[][] data = this.shapeData;
            // A shape with no data row counts as interactive.
            if (data[index] == null) {
                return true;
            }
            int enterFlags = data[index][0];
            // Enter flags give false when they are 65280, when they are not 61440 and have neither
            // bit 0x01 nor bit 0x20, or when bit 0x20 is set without bit 0x08. For example 0x21
            // gives false, because 0x21 & 0x28 = 32, while 0x29 goes on to the exit check.
            if (enterFlags == 65280 || enterFlags != 61440 && (enterFlags & 0x21) == 0 || (enterFlags & 0x28) == 32) {
                return false;
            }
            int exitFlags = data[index][10];
            // Exit flags give true when they are -1 or 61440, when bit 0x01 is set, or when both
            // 0x20 and 0x08 are set. Anything else gives false.
            if (exitFlags == -1 || exitFlags == 61440 || (exitFlags & 0x21) == 1 || (exitFlags & 0x28) == 40) {
                return true;
            }
        }
        return false;
    }

    public void layoutSlide(int width, int height, boolean flag) {
        // Slide size is divided by 1000 and multiplied by pixelScale. For example a width of
        // 254000 at scale 2.0 gives 508.
        double widthUnits = presentation.getSlideWidth() / 1000.0;
        float pixelScale = emo.commonkit.Units.pixelScale;
        double slideWidth = widthUnits * pixelScale;
        double slideHeight = presentation.getSlideHeight() / 1000.0 * pixelScale;
        fitToView(width, height, slideWidth, slideHeight, false);
        com.android.java.awt.image.RasterImage currentImage = this.currentImage;
        // baseZoom is the bitmap-to-image width ratio only when the image size differs from the
        // bitmap. For example 800 / 1600 gives 0.5.
        if (currentImage != null && (bitmapWidth != currentImage.getWidth() || bitmapHeight != this.currentImage.getHeight())) {
            baseZoom = bitmapWidth * 1.0F / this.currentImage.getWidth();
        } else {
            baseZoom = 1.0F;
        }
        // Zoom is taken after fitToView and rounded to two decimals. For example 1234 / 508 =
        // 2.4291 gives 2.43.
        zoomX = Math.round(getScaledWidth() / slideWidth * 100.0) / 100.0;
        zoomY = Math.round(getScaledHeight() / slideHeight * 100.0) / 100.0;
        Rectangle rect = bounds;
        // Bounds are reused when present. They always start at 0,0, with the scaled size truncated
        // to int.
        if (rect == null) {
            bounds = new Rectangle(0, 0, (int) getScaledWidth(), (int) getScaledHeight());
        } else {
            rect.setBounds(0, 0, (int) getScaledWidth(), (int) getScaledHeight());
        }
    }
}
