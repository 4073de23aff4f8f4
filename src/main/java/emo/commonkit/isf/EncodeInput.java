package emo.commonkit.isf;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.android.java.awt.Dimension;
import com.android.java.awt.Rectangle;

import app.editor.ShapeObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ink drawing: its strokes and the tables of its serialized form (the ink serialized format
 * that IsfEncoder writes and IsfParser reads), and its pen state (placement, page, shape, undo
 * holds). getData encodes the strokes, parse reads them back.
 */
public class EncodeInput {

    private static int nextInkId = 1;

    public final List<Stroke> strokes = new ArrayList<>();
    /** Union of the strokes' bounds. */
    public Rectangle bounds = new Rectangle();
    /** Ink space rectangle written under tag 0 when not empty. */
    public final Rectangle viewport = new Rectangle();
    /** Ink space rectangle read from tag 0. */
    public final Rectangle canvasRect = new Rectangle();
    /** Largest pen size of the drawing attributes read. */
    public final Dimension maxSize = new Dimension();
    public final List<IsfUUID> uuids = new ArrayList<>();
    /** Last custom tag (99 plus the GUID count); 0 when the stream has no GUID table. */
    public int maxCustomTag;
    /** Buttons state of tag 7. */
    public int cursor;
    public boolean groupOpen;
    /** Set until tag 8 says no y coordinates follow. */
    public boolean bitsPending = true;

    private final int inkId = nextInkId++;
    private InkPenState state;

    public int getInkId() {
        return inkId;
    }

    public InkPenState getState() {
        return state;
    }

    public void setState(InkPenState state) {
        this.state = state;
    }

    public InkPenState getPenState() {
        return state;
    }

    public void setPenState(InkPenState state) {
        this.state = state;
    }

    /** The pen state under the names the undo edits and the data object use. */
    public InkPenState getInkData() {
        return state;
    }

    public InkPenState getHolder() {
        return state;
    }

    /** True when the ink holds no stroke. */
    public boolean isEmpty() {
        return strokes.isEmpty();
    }

    /** Adds a stroke and grows the bounds. */
    public void addStroke(Stroke stroke) {
        strokes.add(stroke);
        Rectangle r = stroke.getBounds();
        if (r != null) {
            if (bounds.isEmpty()) {
                bounds.setBounds(r);
            } else {
                bounds = bounds.union(r);
            }
        }
    }

    /** Adds a stroke drawn by the pen and counts its points in the pen state. */
    public void attachStroke(Stroke stroke) {
        addStroke(stroke);
        if (state != null) {
            state.pointCount += stroke.getPoints() == null ? 0 : stroke.getPoints().size();
        }
    }

    /** Rebuilds a stroke whose points were changed; with moveState the pen state takes its size. */
    public void updateStroke(Stroke stroke, boolean moveState) {
        stroke.resetPath();
        stroke.updateBounds();
        bounds = new Rectangle();
        for (Stroke s : strokes) {
            Rectangle r = s.getBounds();
            if (r == null) {
                continue;
            }
            if (bounds.isEmpty()) {
                bounds.setBounds(r);
            } else {
                bounds = bounds.union(r);
            }
        }
        if (moveState && state != null) {
            state.setBounds(state.getX(), state.getY(), bounds.width, bounds.height);
        }
    }

    /** Whether the strokes hit the rectangle (left, top, right, bottom) of the document. */
    public boolean intersects(float left, float top, float right, float bottom) {
        float x = state == null ? 0 : state.getX();
        float y = state == null ? 0 : state.getY();
        for (Stroke s : strokes) {
            if (s.hitTest(left, top, right, bottom, x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the strokes are drawn as lines with the stroke paint (smoothed or polyline pens);
     * pressure strokes are filled outlines.
     */
    public boolean isHighlighter() {
        if (strokes.isEmpty()) {
            return false;
        }
        Stroke s = strokes.get(0);
        return s.isStrokeFlagged() || s.isRawData();
    }

    /** A drawing without strokes is not shown. */
    public boolean shouldHide() {
        return strokes.isEmpty();
    }

    public void drawTo(Canvas canvas, Paint paint) {
        for (Stroke s : strokes) {
            s.draw(canvas, paint);
        }
    }

    /** Gives a parsed drawing its pen state, placed at the strokes' bounds. */
    public void init(ShapeObject shape) {
        if (state == null) {
            state = new InkPenState(shape, 0, 0f);
            state.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        }
        int count = 0;
        for (Stroke s : strokes) {
            count += s.getPoints() == null ? 0 : s.getPoints().size();
        }
        state.pointCount = count;
    }

    /** Colour, pen width, encoded bytes and points (x, y pairs) of the first stroke. */
    public InkInfo getInkInfo() {
        Stroke s = strokes.isEmpty() ? null : strokes.get(0);
        float[] points = null;
        int color = 0;
        float width = 0;
        if (s != null) {
            color = s.getColor();
            width = s.getPenSize().width;
            List<InkPoint> list = s.getPoints();
            int n = list == null ? 0 : list.size();
            points = new float[n * 2];
            for (int i = 0; i < n; i++) {
                points[i * 2] = list.get(i).getX();
                points[i * 2 + 1] = list.get(i).getY();
            }
        }
        InkInfo info = new InkInfo(color, width, getData(), points);
        if (state != null) {
            info.setBounds(state.getX(), state.getY(), state.getWidth(), state.getHeight());
        }
        return info;
    }

    public void release() {
        for (Stroke s : strokes) {
            s.clear();
        }
        strokes.clear();
        state = null;
    }

    /**
     * The drawing in the ink serialized format: a version byte 0, the length of what follows,
     * then the tagged sections.
     */
    public byte[] getData() {
        EncodeState es = new EncodeState();
        IsfEncoder.collectState(es, this);
        IsfEncoder.encodeHeader(es, this);
        if (!viewport.isEmpty()) {
            IsfEncoder.encodeViewport(es, this);
        }
        IsfEncoder.encodeBounds(es, this);
        IsfEncoder.encodeStyles(es, this);
        IsfEncoder.encodeInkChanges(es, this);
        IsfEncoder.encodeAnimationFlag(es, this);
        IsfEncoder.encodeTransforms(es, this);
        IsfEncoder.encodeStrokes(es, this);
        byte[] body = es.output.toByteArray();
        byte[] size = ValueEncoder.encodeUInt((long) body.length);
        byte[] out = new byte[1 + size.length + body.length];
        System.arraycopy(size, 0, out, 1, size.length);
        System.arraycopy(body, 0, out, 1 + size.length, body.length);
        return out;
    }

    /**
     * Reads a drawing from the ink serialized format; a drawing without strokes when the bytes are
     * not such a stream (it is then not shown). rawData
     * marks strokes whose coordinates were written times 50 (polyline pens), which are scaled
     * back.
     */
    public static EncodeInput parse(GrowableBuffer data, boolean rawData) {
        ByteStream stream = new ByteStream(data);
        if (stream.isAtEnd() || stream.readByte() != 0) {
            return new EncodeInput();
        }
        long end = ValueEncoder.readVarint(stream) + stream.position();
        EncodeInput input = new EncodeInput();
        EncodeState es = new EncodeState(stream);
        byte status = 0;
        while (status == 0 && stream.position() < end && !stream.isAtEnd()) {
            status = IsfParser.parseTag(es, input);
        }
        if (rawData) {
            for (Stroke s : input.strokes) {
                s.rawData = true;
                for (InkPoint p : s.getPoints()) {
                    p.setPosition(p.getX() / 50f, p.getY() / 50f);
                }
                s.resetPath();
                s.updateBounds();
            }
        }
        return input;
    }
}
