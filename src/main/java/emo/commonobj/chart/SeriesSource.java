/*
 * Series data-source record keyed by seriesNo, which is 0 after the no-argument constructor,
 * unlike the -1 default of the other numbered chart records. clear releases the shared attributes
 * referenced by four attribute IDs in its others triples, and getBytes writes the base bytes
 * followed by seriesNo as a 4-byte int.
 */
package emo.commonobj.chart;

import emo.commonkit.ChartAttrUtil;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;

public class SeriesSource extends AbstractDoorsObject {
    private int seriesNo;

    public SeriesSource() {
    }

    public SeriesSource(int seriesNo) {
        this.seriesNo = seriesNo;
    }

    /**
     * refId is not passed to the base clear; it only picks the chart whose attribute 16210 is
     * read, 196608 being Chart's object type. That value is read again on each pass with the same
     * arguments, and when it is not Integer.MAX_VALUE it is the shared-attribute type used to
     * clear the ids held by triples 16236 to 16239. Unlike Chart.clear, no triple is removed from
     * others.
     */
    public void clear(DoorsSheet book, int refId, int seriesIndex, int sharedAttrRefId) {
        super.clear(book, seriesIndex, sharedAttrRefId);
        if (this.others == null) {
            return;
        }

        int length = this.others.length;
        int i = 0;

        while(i < length) {
            int attrIndex = ChartAttrUtil.readIntSimple(book, refId, 196608, 16210);
            short attrId = this.others[i];
            if (attrIndex != Integer.MAX_VALUE && attrId == 16236) {
                int shareId = AttrUtil.toInt(this.others[i + 1], this.others[i + 2]);
                AttrUtil.clearSharedAttr(book, attrIndex, shareId, sharedAttrRefId);
            } else if (attrIndex != Integer.MAX_VALUE && attrId == 16237) {
                int shareId = AttrUtil.toInt(this.others[i + 1], this.others[i + 2]);
                AttrUtil.clearSharedAttr(book, attrIndex, shareId, sharedAttrRefId);
            } else if (attrIndex != Integer.MAX_VALUE && attrId == 16238) {
                int shareId = AttrUtil.toInt(this.others[i + 1], this.others[i + 2]);
                AttrUtil.clearSharedAttr(book, attrIndex, shareId, sharedAttrRefId);
            } else if (attrIndex != Integer.MAX_VALUE && attrId == 16239) {
                int shareId = AttrUtil.toInt(this.others[i + 1], this.others[i + 2]);
                AttrUtil.clearSharedAttr(book, attrIndex, shareId, sharedAttrRefId);
            }

            i += 3;
        }

    }

    public Object clone() {
        SeriesSource clone = (SeriesSource)super.clone();
        clone.seriesNo = this.seriesNo;
        return clone;
    }

    public int getAttrType() {
        return 268435500;
    }

    public byte[] getBytes(DoorsSheet src, int index) {
        this.adjustBeforeSave(src, -1, -1);
        GrowableBytes bytes = new GrowableBytes();
        byte[] b = super.getBytes(src, index);
        if (b != null) {
            bytes.appendBytes(b);
        }

        bytes.reserve(4);
        PrimitiveBytes.writeInt(bytes.buffer, bytes.size - 4, this.seriesNo);
        this.adjustAfterSave(src, -1, -1);
        return bytes.toByteArray();
    }

    /**
     * Returns 0 whatever the mode.
     */
    public long getDoorsObjectSize(int mode) {
        return 0L;
    }

    public int getDoorsObjectType() {
        return 720896;
    }

    public int getIndex() {
        return this.seriesNo;
    }

    public int getInternalType() {
        return 720896;
    }

    public void setIndex(int seriesNo) {
        this.seriesNo = seriesNo;
    }
}
