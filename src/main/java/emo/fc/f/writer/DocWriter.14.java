package emo.fc.f.writer;

import app.editor.ShapeObject;
import app.convert.FileDataWriter;
import emo.commonobj.IntList;
import emo.doors.DoorsWorkbook;
import emo.commonobj.AttrHelper;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeWriter;
import java.util.ArrayList;
import java.util.Vector;

public class DocWriter implements FileDataWriter {

	private CanvasMediator writer;
	private Relationship recordWriter;
	private ShapeWriter shapeWriter;
	private AttrHelper attrHelper;
	private int nextId = 1;
	protected DoorsWorkbook workbook;
	
	private IntList bodyObjectIds;

    // 收集两组标记都为真的项，输出它们的起止偏移
    protected void writeSelected(Vector<IntList>[] useArrays) {
        // Any exception is logged and swallowed, so records already written before a failure stay
        // written and the caller is not told.
        try {
        if (enabled) {
            IntList optimizedRanges = new IntList();
            int mergedCount = 0;
            // rangeUsed, rangeKept, boundaryStarts and boundaryEnds must each have at least
            // rangeCount entries, indexed by range.
            for (int i = 0; i < rangeCount; i++) {
                if (rangeUsed[i] && rangeKept[i]) {
                    // Indexes are added in ascending order, so the output keeps range order. With
                    // used {T,T,F} and kept {T,F,T}, only index 0 is kept and mergedCount is 1.
                    optimizedRanges.add(i);
                    mergedCount++;
                }
            }
            // When no range passes both flags, no record is written at all.
            if (mergedCount > 0) { 
                long[] startOffsets = new long[mergedCount];
                long[] endOffsets = new long[mergedCount];
                byte[] activeFlags = new byte[mergedCount];
                byte[] hiddenFlags = new byte[mergedCount];
                for (int i = 0; i < mergedCount; i++) {
                    int rectIndex = optimizedRanges.get(i);
                    startOffsets[i] = boundaryStarts.get(rectIndex);
                    endOffsets[i] = boundaryEnds.get(rectIndex);
                }
                // Runs before encoding, so the records see the offsets and flags as adjustOffsets
                // leaves them.
                adjustOffsets(useArrays, mergedCount, startOffsets, endOffsets, activeFlags, hiddenFlags);
                // Count, starts and ends are written in this order, all sized by the same
                // mergedCount.
                writer.writeRecord(1282, recordWriter.encodeCount(mergedCount));
                writer.writeRecord(1290, recordWriter.encodeStarts(columnCount, mergedCount, startOffsets, activeFlags, hiddenFlags));
                writer.writeRecord(1298, recordWriter.encodeEnds(columnCount, mergedCount, endOffsets));
            }
        }
        } catch (Exception e) {
            FcShapeLayout.logException(e); 
        }
    }
    
    private int columnCount;
    private int rangeCount;
	private boolean ready;
	private boolean enabled;
    private Vector<char[]> charBuffers;
	private Vector<Long> boundaryEnds;
	private boolean[] rangeUsed;
	private boolean[] rangeKept;
	private ArrayList<Long> columnPositions;
    private Vector<Long> boundaryStarts;
    private Vector<ShapeObject> shapes;
	
	/**
	 * Created on first call; later calls return the same instance.
	 */
	public ShapeWriter getShape() {
		if (shapeWriter == null) {
			shapeWriter = new ShapeWriter();
		}
		return shapeWriter;
	}
}
