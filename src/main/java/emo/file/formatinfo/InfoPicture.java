/*
 * A Picture that also carries an optional created-time string. When serialised, that string is
 * appended as UTF-16 after the base picture bytes, and the class reports its own object type code.
 */
package emo.file.formatinfo;

import emo.commonobj.Picture;
import emo.doors.DoorsSheet;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;

public class InfoPicture extends Picture {

    private String createdTime;

    public InfoPicture() {
        super();
    }

    public InfoPicture(String fileName) {
        super(fileName);
    }


    public InfoPicture(String fileName, String createdTime) {
        super(fileName);
        this.createdTime = createdTime;
    }

    @Override
    public byte[] getBytes(DoorsSheet doorsSheet, int index) {
        // The adjust calls bracket the whole serialisation, so the base bytes are produced between
        // them. A null base result or a null created time adds nothing, so the returned array may
        // be empty.
        adjustBeforeSave(doorsSheet, -1, -1);
        byte[] objBs;
        GrowableBytes allBytes = new GrowableBytes();
        objBs = super.getBytes(doorsSheet, index);
        if (objBs != null) {
            allBytes.appendBytes(objBs);
        }
        if (createdTime != null) {
            allBytes.appendBytes(PrimitiveBytes.toUtf16Bytes(createdTime));
        }
        adjustAfterSave(doorsSheet, -1, -1);
        return allBytes.toByteArray();
    }

    @Override
    public int getDoorsObjectType() {
        return 1720320;
    }

    @Override
    public int getInternalType() {
        return 1720320;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    @Override
    public void reset() {
    }
}
