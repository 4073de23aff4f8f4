/*
 * Declares how link-pasting inserts into a SimpleTextView at a long offset, from a ClipItem or a
 * uuid string, each paste returning a long. It also takes clip info and a collect object.
 */
package emo.interfaces.pg;

import app.content.ContentHolder;
import emo.simpletext.control.SimpleTextView;
import emo.system.link.ClipItem;

public interface PasteLinkHandler {
    public long pastelinkString(SimpleTextView stv, long offset, ClipItem clipItem);
    public long pastelinkString(SimpleTextView stv, long offset, String uuid);
    public long pastelinkText(SimpleTextView stv, long offset, long sum, ClipItem clip, boolean needSplit);
    public void addWPClipInfoInFT(ContentHolder context);
    public void setCollectObj(Object colloctInfo);
}
