package emo.commonkit.isf;

/**
 * Metric block of a group of strokes: one PointRecord per packet property (tags 50 to 56). The
 * encoder reads the array as points, the parser fills it as records; both are the same array.
 */
public class StrokeData {
    public final PointRecord[] points = new PointRecord[7];
    public final PointRecord[] records = points;

    public StrokeData() {
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointRecord();
        }
    }
}
