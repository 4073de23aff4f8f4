package emo.commonkit.isf;

import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * Working state of one encode or parse of an ink stream: the tables collected or read (drawing
 * attributes as tile keys, metric blocks, transforms, texts), the indexes in effect while strokes
 * are read, and the stream read from or the buffer written to.
 */
public class EncodeState {
    public ByteStream stream;
    public final GrowableBuffer output = new GrowableBuffer();
    public final List<TileKey> tileKeys = new ArrayList<>();
    public final List<StrokeData> strokeData = new ArrayList<>();
    /** The metric blocks under the parser's name; the same list as strokeData. */
    public final List<StrokeData> dataList = strokeData;
    public final List<AffineTransform> transforms = new ArrayList<>();
    public final List<String> texts = new ArrayList<>();
    public boolean hasTimestamps;
    public boolean hasUnknownTag;
    public long tileIndex;
    public long transformIndex;
    public long dataIndex;
    public long textIndex;
    /** Size given by the stream's size tag (width, height). */
    public final Rectangle viewport = new Rectangle();

    public EncodeState() {
    }

    public EncodeState(ByteStream stream) {
        this.stream = stream;
    }
}
