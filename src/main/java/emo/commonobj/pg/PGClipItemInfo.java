/*
 * Holds the clipboard data for copied presentation content as a tree, rooted in a PGClipItemInfo
 * whose two arrays of CopyObjectNode (top-level nodes and master nodes) may each carry children, a
 * notes-page node, up to four text ContentHolders and a ClipItem. Saving runs in two phases:
 * operateContent(10) stores the root and then every node, depth first, as units in row 25 of a
 * DoorsSheet, recording each unit's column in transient arrays; writeContent then streams the
 * scalar fields and those column arrays. Loading reverses this: readContent refills the column
 * arrays, and operateContent(11) turns the columns back into objects and calls open on each node
 * recursively. Other code reads the data through getContent and isType, keyed by numeric codes.
 */
package emo.commonobj.pg;

import app.autosave.BinderFile;
import app.content.ContentHolder;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.simpletext.model.ComposeElement;
import emo.system.link.ClipItem;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPClipHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Root of one copy operation; it is stored as a unit of type 25 and is also the ContentHolder that
 * paste code queries.
 */
public final class PGClipItemInfo implements Serializable, ContentHolder, DoorsAttribute {
    /**
     * Values for infoType; isType maps its query codes onto these.
     */
    public static final int TEXTCOPY = 1;// 文本
    public static final int AUTOSHAPECOPY = 2;// 自选图形
    public static final int SLIDECOPY = 3;// 幻灯片
    public static final int SLIDEMASTERCOPY = 4;// 模板
    public static final int SLIDEOBJECT = 5;// 幻灯片模板里的元素


    /**
     * getNextNode advances only when this is 0 or more, so at the initial -1 it returns null;
     * readContent restores it from the stream.
     */
    private int currentIndex = -1;// 当前的子index

    /**
     * One copied element (a slide, master or shape), saved as a row-25 unit whose internal type is
     * 26 and linked to its sub-nodes by column numbers.
     */
    public static class CopyObjectNode implements Serializable, DoorsAttribute {

        //转换备注
        int noterow, notecol; //此处为此页 幻灯片备注 的位置
        private boolean isDefaultNote; //此处为这个父节点是否为默认幻灯片
        private String slidImageName; //拷贝的幻灯片图片
        private int holderType = 0;//什么形状里面的文本数据
        private CopyObjectNode[] childNode;// 所有的子节点
        private CopyObjectNode notePageNode; // 主版视图和备注视图是相对应的 ，需要备注父节点
        /**
         * Column in row 25 where notePageNode was saved; -1 means none, and open skips it.
         */
        private transient int notePageNodeCol = -1;
        private int oldMasterID = -1; // 记录来自于哪个模板
        private int[] roots;
        private ArrayList<Integer> basedStyleList;
        private ArrayList<Integer> stylecolList;
        /**
         * Next free slot in childNode for addChildNode; it equals the array length once the array
         * is full.
         */
        private int nextnode = 0;
        private int oldSideID = -1; //本来所在的父节点ID，幻灯片的ID
        /**
         * Columns of the saved children, in the same order as childNode, so that open rebuilds the
         * children in that order.
         */
        private transient int[] childNodeCols;
        private ClipItem textContentClipItem;//回车，换行符
        /**
         * Name of the binder file that saveCopyObjectNode wrote textContentClipItem to; open
         * rebuilds the ClipItem from it.
         */
        private transient String textContentClipItemFileName;
        private ContentHolder textClipIteminfo;//整理后的其它所有属性或者粘贴选项备选内容
        private ContentHolder titleClipIteminfo;//整理后的其它所有属性或者粘贴选项备选内容
        private ContentHolder body1ClipIteminfo;//整理后的其它所有属性或者粘贴选项备选内容
        private ContentHolder body2ClipIteminfo;//整理后的其它所有属性或者粘贴选项备选内容
        /**
         * Each column holds a stored text info, or -1 if none was stored; open restores only the
         * columns that are not -1.
         */
        private transient int textClipIteminfoCol = -1;
        private transient int titleClipIteminfoCol = -1;
        private transient int body1ClipIteminfoCol = -1;
        private transient int body2ClipIteminfoCol = -1;
        private int[] commendIds; //记录拷贝了哪些批注

        public CopyObjectNode() {
        }

        /**
         * Presizes the child array while leaving nextnode at 0, so addChildNode fills it from slot
         * 0; a len of 0 or less leaves it null.
         */
        public CopyObjectNode(int len) {
            if (len > 0) {
                childNode = new CopyObjectNode[len];
            }
        }

        /**
         * Fills preallocated slots in order, then grows the array by one per call. Example: after
         * allocChildnode(2), three calls fill slots 0 and 1, and the third copies into a new array
         * of length 3 and sets nextnode to 3. A null child is ignored.
         */
        public void addChildNode(CopyObjectNode child) {
            if (child == null) {
                return;
            }
            if (childNode == null) {
                childNode = new CopyObjectNode[1];
                childNode[0] = child;
                nextnode = 1;
            } else if (nextnode < childNode.length) {
                childNode[nextnode] = child;
                nextnode++;
            } else {
                CopyObjectNode[] temp = new CopyObjectNode[childNode.length + 1];
                System.arraycopy(childNode, 0, temp, 0, childNode.length);
                temp[temp.length - 1] = child;
                childNode = temp;
                nextnode = childNode.length;
            }
        }

        /**
         * Replaces any existing children with num empty slots; a num of 0 or less changes nothing.
         */
        public void allocChildnode(int num) {
            if (num > 0) {
                childNode = new CopyObjectNode[num];
                nextnode = 0;
            }
        }

        /**
         * Treats the given array as full, so the next addChildNode grows it by one.
         */
        public void setChildNode(CopyObjectNode[] child) {
            this.childNode = child;
            nextnode = child.length;
        }

        public CopyObjectNode[] getChildNode() {
            return childNode;
        }
        public boolean isDefaultNote() {
            return isDefaultNote;
        }

        public void setDefaultNote(boolean defaultNote) {
            isDefaultNote = defaultNote;
        }

        /**
         * An index outside the array gives null instead of an exception.
         */
        public CopyObjectNode getChildNode(int index) {
            if (index < 0 || index >= childNode.length) {
                return null;
            }
            return childNode[index];
        }

        /**
         * Sets the main text info, which getClipItemInfo returns and getContent code 25 exposes.
         */
        public void setClipItemInfo(ContentHolder copyobj) {
            this.textClipIteminfo = copyobj;
        }

        public ContentHolder getTitleClipItemInfo() {
            return titleClipIteminfo;
        }

        public void setTitleClipItemInfo(ContentHolder copyobj) {
            this.titleClipIteminfo = copyobj;
        }

        public ContentHolder getClipItemInfo() {
            return textClipIteminfo;
        }

        public void setBody1ClipItemInfo(ContentHolder copyobj) {
            this.body1ClipIteminfo = copyobj;
        }

        public ContentHolder getBody1ClipItemInfo() {
            return body1ClipIteminfo;
        }

        public void setBody2ClipItemInfo(ContentHolder copyobj) {
            this.body2ClipIteminfo = copyobj;
        }

        public ContentHolder getBody2ClipItemInfo() {
            return body2ClipIteminfo;
        }

        public void setNotePageNode(CopyObjectNode note) {
            this.notePageNode = note;
        }

        public CopyObjectNode getNotePageNode() {
            return notePageNode;
        }

        public void setTextContentClipItem(ClipItem clip) {
            textContentClipItem = clip;
        }

        public ClipItem getTextContentClipItem() {
            return textContentClipItem;
        }

        public void setBasedStyleList(ArrayList<Integer> list) {
            basedStyleList = list;
        }

        public ArrayList<Integer> getBasedStyleList() {
            return basedStyleList;
        }

        public void setStylecolList(ArrayList<Integer> list) {
            stylecolList = list;
        }

        public ArrayList<Integer> getStylecolList() {
            return stylecolList;
        }

        public void setSlideNote(int noterow, int notecol) {
            this.noterow = noterow;
            this.notecol = notecol;
        }

        /**
         * Casts whatever sits in the cell, so a cell holding another type throws
         * ClassCastException.
         */
        public ComposeElement getSlideNote(DoorsSheet doorsSheet) {
            Object obj = doorsSheet.getCellObject(noterow, notecol);
            return obj == null ? null : (ComposeElement) obj;
        }

        public void setHolderType(int holderType) {
            this.holderType = holderType;
        }

        public int getHolderType() {
            return holderType;
        }

        public void setOldMasterID(int oldMasterID) {
            this.oldMasterID = oldMasterID;
        }

        public int getOldMasterID() {
            return oldMasterID;
        }

        public void setOldSideID(int oldSideID) {
            this.oldSideID = oldSideID;
        }

        public int getOldSideID() {
            return oldSideID;
        }

        public void setRoots(int[] roots) {
            this.roots = roots;
        }

        public int[] getRoots() {
            return roots;
        }

        public void setSlidImageName(String slidImageName) {
            this.slidImageName = slidImageName;
        }

        public String getSlidImageName() {
            return slidImageName;
        }

        public void setCommendIds(int[] commendIds) {
            this.commendIds = commendIds;
        }

        public int[] getCommendIds() {
            return commendIds;
        }

        /**
         * The DoorsAttribute callbacks below either do nothing or return constants; only
         * readContent and writeContent carry data.
         */
        public void clear(DoorsSheet arg0, int arg1, int arg2) {

        }

        @Override
        public Object clone() {
            return null;
        }

        public DoorsAttribute clone(DoorsSheet arg0, int arg1, DoorsSheet arg2, int arg3, int arg4) {
            return null;
        }

        public void adjustBeforeSave(DoorsSheet arg0, int arg1, int arg2) {

        }

        public void adjustAfterSave(DoorsSheet arg0, int arg1, int arg2) {

        }

        public void adjustAfterOpen(DoorsSheet arg0, int arg1, int arg2) {

        }

        public long adjustDOORSAddress(int arg0, int arg1, int arg2, int arg3, long arg4) {
            return 0;
        }

        public int getSharedAttrIndex() {
            return 0;
        }

        public void prepareMove(DoorsSheet arg0, int arg1, DoorsSheet arg2, int arg3, int arg4, int arg5) {

        }

        public int getAttrType() {
            return 0;
        }

        public long getCompatibleIndex() {
            // Same value as the outer class returns.
            return -10000;
        }

        public long getDoorsObjectSize(int arg0) {
            return 0;
        }

        public byte[] getBytes(DoorsSheet arg0, int arg1) {
            return null;
        }

        public int getInternalType() {
            // Type 26, while the outer class reports 25, even though both kinds of unit are stored
            // in row 25.
            return 26;
        }

        public int getDoorsObjectType() {
            return 26;
        }

        public void setCompatibleIndex(long arg0) {

        }

        /**
         * Field order must match writeContent exactly. Only column numbers and file names are read
         * here; open must run afterwards to turn them into objects.
         */
        public long readContent(BinderFile in, long arg1, DoorsSheet arg2, int arg3, int arg4) throws IOException {
            isDefaultNote = in.readBoolean();
            holderType = in.readInt();
            noterow = in.readInt();
            notecol = in.readInt();
            slidImageName = in.readString();
            oldMasterID = in.readInt();
            nextnode = in.readInt();
            oldSideID = in.readInt();
            roots = readIntArray(in);
            basedStyleList = readIntArrayList(in);
            stylecolList = readIntArrayList(in);
            notePageNodeCol = in.readInt();
            childNodeCols = readIntArray(in);
            textClipIteminfoCol = in.readInt();
            titleClipIteminfoCol = in.readInt();
            body1ClipIteminfoCol = in.readInt();
            body2ClipIteminfoCol = in.readInt();
            commendIds = readIntArray(in);
            textContentClipItemFileName = in.readString();

            return 0;
        }

        /**
         * The column fields hold real values only after saveCopyObjectNode has filled them;
         * otherwise their defaults (-1 or null) are written.
         */
        public long writeContent(BinderFile out, DoorsSheet arg1, int arg2, int arg3) throws IOException {
            out.writeBoolean(isDefaultNote);
            out.writeInt(holderType);
            out.writeInt(noterow);
            out.writeInt(notecol);
            out.writeString(slidImageName);
            out.writeInt(oldMasterID);
            out.writeInt(nextnode);
            out.writeInt(oldSideID);
            writeIntArray(out, roots);
            writeIntArrayList(out,basedStyleList);
            writeIntArrayList(out,stylecolList);
            out.writeInt(notePageNodeCol);
            writeIntArray(out, childNodeCols);
            out.writeInt(textClipIteminfoCol);
            out.writeInt(titleClipIteminfoCol);
            out.writeInt(body1ClipIteminfoCol);
            out.writeInt(body2ClipIteminfoCol);
            writeIntArray(out, commendIds);
            out.writeString(textContentClipItemFileName);
            return 0;
        }

        /**
         * Registers this node at the next free column of row 25 before saving anything else, so
         * the column it returns is its own. It then saves the notes node, the children and the
         * text infos, each of which takes further columns and records where it went.
         */
        int saveCopyObjectNode(DoorsSheet sheet) {
            int col = sheet.getRowDataLength(25);
            sheet.setDoorsUnit(25, col, this);
            if (notePageNode != null) {
                notePageNodeCol = notePageNode.saveCopyObjectNode(sheet);
            }
            if (childNode != null) {
                childNodeCols = new int[childNode.length];
                for (int i = 0; i < childNode.length; i++) {
                    // Each child saves its own subtree before the next sibling is saved.
                    childNodeCols[i] = childNode[i].saveCopyObjectNode(sheet);
                }
            }
            if (textClipIteminfo != null) {
                // storeClipInfo returns the column where it stored the info, which open later
                // passes back to restoreClipInfo.
                textClipIteminfoCol = WPClipHelper.storeClipInfo(textClipIteminfo, sheet, 25);
            }
            if (titleClipIteminfo != null) {
                titleClipIteminfoCol = WPClipHelper.storeClipInfo(titleClipIteminfo, sheet, 25);
            }
            if (body1ClipIteminfo != null) {
                body1ClipIteminfoCol = WPClipHelper.storeClipInfo(body1ClipIteminfo, sheet, 25);
            }
            if (body2ClipIteminfo != null) {
                body2ClipIteminfoCol = WPClipHelper.storeClipInfo(body2ClipIteminfo, sheet, 25);
            }
            if (textContentClipItem != null) {
                // The ClipItem's content goes to a separate binder file, and only the file name is
                // kept in the unit.
                textContentClipItemFileName = textContentClipItem.saveBinerToFile();
            }
            return col;
        }

        /**
         * A null list is written with length -1. readIntArrayList turns any length of 0 or less
         * into null, so an empty list reads back as null.
         */
        private void writeIntArrayList(BinderFile os, ArrayList<Integer> al) throws IOException {
            int len = al != null ? al.size() : -1;
            os.writeInt(len);
            for (int i = 0; i < len; i++) {
                os.writeInt(al.get(i));
            }
        }

        private ArrayList<Integer> readIntArrayList(BinderFile is) throws IOException {
            int len = is.readInt();
            if (len <= 0) {
                return null;
            }
            ArrayList<Integer> arr = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                arr.add(is.readInt());
            }
            return arr;
        }

        /**
         * Requires that readContent has already run on this node and on every node it refers to.
         * Each referenced unit is cast and opened recursively, and stored text infos must be
         * WPClipItemInfo for restoreClipInfo.
         */
        void open(DoorsSheet sheet) {
            if (notePageNodeCol != -1) {
                notePageNode = (CopyObjectNode) sheet.getDoorsUnit(25, notePageNodeCol);
                notePageNode.open(sheet);
            }
            if (childNodeCols != null) {
                childNode = new CopyObjectNode[childNodeCols.length];
                for (int i = 0; i < childNode.length; i++) {
                    childNode[i] = (CopyObjectNode) sheet.getDoorsUnit(25, childNodeCols[i]);
                    childNode[i].open(sheet);
                }
            }

            if (textClipIteminfoCol != -1) {
                Object obj = sheet.getDoorsUnit(25, textClipIteminfoCol);
                textClipIteminfo = (ContentHolder) obj;
                WPClipHelper.restoreClipInfo((WPClipItemInfo) textClipIteminfo, sheet, 25);
            }

            if (titleClipIteminfoCol != -1) {
                Object obj = sheet.getDoorsUnit(25, titleClipIteminfoCol);
                titleClipIteminfo = (ContentHolder) obj;
                WPClipHelper.restoreClipInfo((WPClipItemInfo) titleClipIteminfo, sheet, 25);
            }

            if (body1ClipIteminfoCol != -1) {
                Object obj = sheet.getDoorsUnit(25, body1ClipIteminfoCol);
                body1ClipIteminfo = (ContentHolder) obj;
                WPClipHelper.restoreClipInfo((WPClipItemInfo) body1ClipIteminfo, sheet, 25);
            }
            if (body2ClipIteminfoCol != -1) {
                Object obj = sheet.getDoorsUnit(25, body2ClipIteminfoCol);
                body2ClipIteminfo = (ContentHolder) obj;
                WPClipHelper.restoreClipInfo((WPClipItemInfo) body2ClipIteminfo, sheet, 25);
            }
            if (textContentClipItemFileName != null) {
                // Builds a fresh ClipItem and points it at the saved binder file before asking it
                // to restore its content.
                textContentClipItem = new ClipItem();
                textContentClipItem.setBinderFileName(textContentClipItemFileName);
                textContentClipItem.restoreBinder();
            }
        }

        /**
         * Sends operation 0 with the workbook to each text info, then recurses into the notes node
         * and every child.
         */
        public void setClipBinder(DoorsWorkbook book) {
            if (textClipIteminfo != null) {
                textClipIteminfo.operateContent(0, book);
            }

            if (titleClipIteminfo != null) {
                titleClipIteminfo.operateContent(0, book);
            }

            if (body1ClipIteminfo != null) {
                body1ClipIteminfo.operateContent(0, book);
            }
            if (body2ClipIteminfo != null) {
                body2ClipIteminfo.operateContent(0, book);
            }
            if (notePageNode != null) {
                notePageNode.setClipBinder(book);
            }
            if (childNode != null) {
                for (int i = 0; i < childNode.length; i++) {
                    childNode[i].setClipBinder(book);
                }
            }
        }

        /**
         * Sends operation 6 with both columns to this node's text infos and to the ClipItem's
         * assistant; it does not recurse into the notes node or the children.
         */
        public void setColorSchemecol(int newcol, int oldcol){
            if(textClipIteminfo!=null)
                textClipIteminfo.operateContent(6, newcol, oldcol);
            if(titleClipIteminfo!=null)
                titleClipIteminfo.operateContent(6, newcol, oldcol);
            if(body1ClipIteminfo!=null)
                body1ClipIteminfo.operateContent(6, newcol, oldcol);
            if(body2ClipIteminfo!=null)
                body2ClipIteminfo.operateContent(6, newcol, oldcol);
            if(textContentClipItem!=null)
                textContentClipItem.getAssistant().operateContent(6, newcol, oldcol);

        }
    }

    /**
     * Returned by getContent code 22; -1 until set or read from the stream.
     */
    private int colorSchemecol=-1;

    /**
     * Top-level copied nodes; masternode is a separate list that is saved and opened alongside
     * them.
     */
    private CopyObjectNode[] child;// 所有的子节点
    /**
     * Next free slot in child, kept the same way as CopyObjectNode.nextnode.
     */
    private int nextnodeindex = 0;
    private String slidetitileString; //所拷贝幻灯片的标题
    private CopyObjectNode[] masternode; // 这些幻灯片对应的模板
    private int slideID; //拷贝的幻灯片 的 ID

    private Vector<Integer> copyAnimationInfos;
    /**
     * Integer-to-integer map returned by getAnimationPathTable and streamed by
     * writeHashtable_IntInt.
     */
    private Hashtable<Integer, Integer> aTobMap;


    /**
     * One of the copy constants above, tested by isType.
     */
    private int infoType;
    private boolean isResouceOutline;
    /**
     * Columns in row 25 of the saved nodes; saveAssistant fills them, writeContent streams them,
     * and openAssistant uses them to load the nodes.
     */
    private transient int[] childCols; // 用于读写自定义格式
    private transient int[] masterNodeCols;

    public Hashtable<Integer, Integer> getAnimationPathTable(){
        return aTobMap;
    }
    public int getColorSchemecol(){
        return colorSchemecol;
    }
    public void setColorSchemecol(int colorSchemecol){
        this.colorSchemecol=colorSchemecol;
    }

    /**
     * Passes both values, in the same order, to every top-level and master node, then stores the
     * first argument as colorSchemecol. Children of those nodes are not reached, because the node
     * method does not recurse.
     */
    public void setColorSchemeRoots(int oldcol, int newcol) {
        int temp=0;
        if(child!=null){
            for(temp=0; temp<child.length; temp++){
                child[temp].setColorSchemecol(oldcol, newcol);
            }
        }
        if(masternode!=null){
            for(temp=0; temp<masternode.length; temp++){
                masternode[temp].setColorSchemecol(oldcol, newcol);
            }
        }
        colorSchemecol=oldcol;
    }

    /**
     * Keeps the given collections as they are; getCopyAnimationInfo and getAnimationPathTable
     * return them.
     */
    public void setCopyAnimationInfo(
            Vector<Integer> ctrlLinkIds,
            Hashtable<Integer, Integer> AtoBMap) {
        this.copyAnimationInfos = ctrlLinkIds;
        this.aTobMap =AtoBMap;
    }

    public Vector<Integer> getCopyAnimationInfo() {
        return copyAnimationInfos;
    }

    public PGClipItemInfo() {
    }

    /**
     * Presizes the top-level array; nextnodeindex stays 0, so addChildNode fills it from slot 0.
     */
    public PGClipItemInfo(int len) {
        if (len > 0) {
            child = new CopyObjectNode[len];
        }
    }

    /**
     * Same fill-then-grow rule as CopyObjectNode.addChildNode, applied to the top-level array.
     */
    public void addChildNode(CopyObjectNode child) {
        if (child == null) {
            return;
        }
        if (this.child == null) {
            this.child = new CopyObjectNode[1];
            this.child[0] = child;
            nextnodeindex = 1;
        } else if (nextnodeindex < this.child.length) {
            this.child[nextnodeindex] = child;
            nextnodeindex++;
        } else {
            CopyObjectNode[] temp = new CopyObjectNode[this.child.length + 1];
            System.arraycopy(this.child, 0, temp, 0, this.child.length);
            temp[temp.length - 1] = child;
            this.child = temp;
            nextnodeindex = this.child.length;
        }
    }

    /**
     * Replaces any existing top-level nodes with num empty slots; a num of 0 or less changes
     * nothing.
     */
    public void allocChildnode(int num) {
        if (num > 0) {
            child = new CopyObjectNode[num];
            nextnodeindex = 0;
        }
    }

    public void setSlidetitileString(String slidetitileString) {
        this.slidetitileString = slidetitileString;
    }

    public String getSlidetitileString() {
        return slidetitileString;
    }

    public void setSlideID(int slideID) {
        this.slideID = slideID;
    }

    public int getSlideID() {
        return slideID;
    }

    public void setMasternode(CopyObjectNode[] master) {
        this.masternode = master;
    }

    public CopyObjectNode[] getMasternode() {
        return masternode;
    }


    /**
     * Counts array slots, so preallocated slots that were never filled are included.
     */
    public int getnodecount() {
        if (child == null) {
            return 0;
        }
        return child.length;
    }

    /**
     * Has no range check, unlike CopyObjectNode.getChildNode(int), so a bad index throws
     * ArrayIndexOutOfBoundsException.
     */
    public CopyObjectNode getNode(int index) {
        return child[index];
    }

    /**
     * Moves currentIndex forward by one and returns that node, or returns null at the end or while
     * currentIndex is negative.
     */
    public CopyObjectNode getNextNode() {
        if (currentIndex >= 0 && currentIndex + 1 < child.length) {
            currentIndex++;
            return child[currentIndex];
        }
        return null;
    }

    /**
     * Walks only the top-level nodes; master nodes are not rebound here.
     */
    public void setClipBinder(DoorsWorkbook book) {
        if (child != null) {
            for (int i = 0; i < child.length; i++) {
                child[i].setClipBinder(book);
            }
        }
    }

    public long adjustDOORSAddress(int arg0, int arg1, int arg2, int arg3, long arg4) {
        return 0;
    }

    @Override
    public void clear(DoorsSheet arg0, int arg1, int arg2) {
    }

    @Override
    public Object clone() {
        return null;
    }

    @Override
    public DoorsAttribute clone(DoorsSheet arg0, int arg1, DoorsSheet arg2, int arg3, int arg4) {
        return null;
    }

    @Override
    public void adjustBeforeSave(DoorsSheet arg0, int arg1, int arg2) {
    }

    @Override
    public void adjustAfterSave(DoorsSheet arg0, int arg1, int arg2) {
    }

    @Override
    public void adjustAfterOpen(DoorsSheet arg0, int arg1, int arg2) {
    }

    @Override
    public int getSharedAttrIndex() {
        return 0;
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    public long getCompatibleIndex() {
        return -10000;
    }

    public long getDoorsObjectSize(int arg0) {
        return 0;
    }

    @Override
    public byte[] getBytes(DoorsSheet arg0, int arg1) {
        return null;
    }

    @Override
    public int getInternalType() {
        return 25;
    }

    public void setCompatibleIndex(long arg0) {
    }

    /**
     * Operations 0 and 1 both rebind to a workbook, 10 saves to a sheet and 11 opens from one;
     * other codes are ignored.
     */
    @Override
    public void operateContent(int operationID, Object... args) {
        switch (operationID) {
            case 0:
            case 1:
                setClipBinder((DoorsWorkbook) args[0]);
                break;
            case 10:
                saveAssistant((DoorsSheet) args[0]);
                break;
            case 11:
                openAssistant((DoorsSheet) args[0]);
                break;
            default:
        }
    }

    /**
     * Query codes: 25, 23, 27 and 26 need a node index in param[0]; 28 returns the first node's
     * text, or an empty string; 18, 19, 20, 24 and 22 return root fields; any other code gives
     * null.
     */
    @Override
    public Object getContent(int i, Object... param) {
        switch (i) {
            case 25:
                return getNode((Integer) param[0]).getClipItemInfo();
            case 23:
                return getNode((Integer) param[0]).getTextContentClipItem();
            case 27:
                // This local variable hides the field, which is why case 28 uses this.child.
                CopyObjectNode[] child = getNode((Integer) param[0]).getChildNode();
                int length = child != null ? child.length : 0;
                // A node without children yields an empty array, not null.
                ContentHolder[] retobjs = new ContentHolder[length];
                for (int i1 = 0; i1 < length; i1++) {
                    retobjs[i1] = child[i1].getClipItemInfo();
                }
                return retobjs;
            case 28:
                if (this.child != null) {
                    // Only the first top-level node is read, and only if it has a ClipItem.
                    if (this.child[0].textContentClipItem != null) {
                        return WPClipItemInfo.toString1(this.child[0].textContentClipItem);
                    }
                }
                return "";
            case 18:
                return this.getCopyAnimationInfo();
            case 19:
                return this.getSlideID();
            case 20:
                return this.getSlidetitileString();
            case 26:
                CopyObjectNode node = getNode((Integer) param[0]);
                // Fixed order: body2, body1, title; any entry may be null.
                ContentHolder[] masterobjs = new ContentHolder[3];
                masterobjs[0] = node.getBody2ClipItemInfo();
                masterobjs[1] = node.getBody1ClipItemInfo();
                masterobjs[2] = node.getTitleClipItemInfo();
                return masterobjs;
            case 24:
                return getnodecount();
            case 22:
                return getColorSchemecol();
        }

        return null;
    }

    /**
     * Runs after readContent has filled childCols and masterNodeCols; each column is loaded from
     * row 25, cast to CopyObjectNode and opened, which restores its whole subtree.
     */
    private void openAssistant(DoorsSheet sheet) {
        int temp = 0;
        if (childCols != null) {
            child = new CopyObjectNode[childCols.length];
            for (temp = 0; temp < child.length; temp++) {
                child[temp] = (CopyObjectNode) sheet.getDoorsUnit(25, childCols[temp]);
                child[temp].open(sheet);

            }
        }
        if (masterNodeCols != null) {
            masternode = new CopyObjectNode[masterNodeCols.length];
            for (temp = 0; temp < masternode.length; temp++) {
                masternode[temp] = (CopyObjectNode) sheet.getDoorsUnit(25, masterNodeCols[temp]);
                masternode[temp].open(sheet);

            }
        }
    }

    /**
     * Reads fields in the order writeContent writes them; the nodes themselves are loaded later by
     * openAssistant.
     */
    public long readContent(BinderFile in, long arg1, DoorsSheet arg2, int arg3, int arg4) throws IOException {
        currentIndex = in.readInt();
        nextnodeindex = in.readInt();
        infoType = in.readInt();
        isResouceOutline = in.readBoolean();
        slidetitileString = in.readString();
        slideID = in.readInt();
        colorSchemecol=in.readInt();
        copyAnimationInfos = readIntVector(in);
        aTobMap = readHashtable_IntInt(in);
        childCols = readIntArray(in);
        masterNodeCols = readIntArray(in);
        return 0;
    }

    /**
     * Only -1 means null here, so a length of 0 reads back as an empty array, whereas the list and
     * vector readers return null for 0.
     */
    private static int[] readIntArray(BinderFile is) throws IOException {
        int len = is.readInt();
        if (len == -1) {
            return null;
        }
        int[] result = new int[len];
        for (int i = 0; i < len; i++) {
            result[i] = is.readInt();
        }
        return result;
    }

    /**
     * A length of -1 gives null; writeHashtable_IntInt writes -1 for both null and empty maps.
     */
    private Hashtable readHashtable_IntInt(BinderFile is) throws IOException {
        int length = is.readInt();
        if (length == -1) {
            return null;
        }
        Hashtable temp_method = new Hashtable();
        for (int j = 0; j < length; j++) {
            int key = is.readInt();
            int valu = is.readInt();
            temp_method.put(key, valu);
        }
        return temp_method;
    }

    /**
     * Any length of 0 or less gives null, so an empty vector reads back as null.
     */
    private Vector<Integer> readIntVector(BinderFile is) throws IOException {
        int length = is.readInt();
        if (length <= 0) {
            return null;
        }
        Vector<Integer> temp_method = new Vector<Integer>();
        for (int j = 0; j < length; j++) {
            temp_method.add(is.readInt());
        }
        return temp_method;
    }

    /**
     * Stores the root first, then each top-level and master node with its subtree, recording their
     * columns. It must run before writeContent, or the column arrays are written as null (-1) or
     * with stale values.
     */
    private void saveAssistant(DoorsSheet sheet) {
        sheet.setDoorsUnit(25, sheet.getRowDataLength(25), this);
        int temp = 0;
        if (child != null) {
            childCols = new int[child.length];
            for (temp = 0; temp < child.length; temp++) {
                childCols[temp] = child[temp].saveCopyObjectNode(sheet);
            }
        }
        if (masternode != null) {
            masterNodeCols = new int[masternode.length];
            for (temp = 0; temp < masternode.length; temp++) {
                masterNodeCols[temp] = masternode[temp].saveCopyObjectNode(sheet);
            }
        }
    }

    @Override
    public void prepareMove(DoorsSheet sheet1, int arg1, DoorsSheet sheet2, int col2, int arg3, int arg4) {
    }

    /**
     * Writes -1 for a null array, otherwise the length followed by each value.
     */
    private static void writeIntArray(BinderFile os, int[] data) throws IOException {
        if (data == null) {
            os.writeInt(-1);
            return;
        }
        int len = data.length;
        os.writeInt(len);
        for (int value : data) {
            os.writeInt(value);
        }
    }


    /**
     * Null and empty maps are both written as -1. Entries are written in enumeration order, which
     * does not matter because they are read back by key.
     */
    private void writeHashtable_IntInt(BinderFile os, Hashtable data) throws IOException {

        int count = data != null ? data.size() : -1;
        if (count <= 0) {
            os.writeInt(-1);
            return;
        }
        os.writeInt(count);
        Enumeration se = data.keys();
        while (se.hasMoreElements()) {
            Object key = se.nextElement();
            Object obj = data.get(key);
            os.writeInt((Integer) key);
            os.writeInt((Integer) obj);
        }

    }

    /**
     * A null vector is written as -1 and the loop then runs zero times.
     */
    private void writeIntVector(BinderFile os, Vector<Integer> data) throws IOException {
        int len = data != null ? data.size() : -1;
        os.writeInt(len);
        for (int i = 0; i < len; i++) {
            os.writeInt(data.get(i));
        }
    }


    /**
     * The column arrays written here are the ones that saveAssistant recorded.
     */
    public long writeContent(BinderFile out, DoorsSheet arg1, int arg2, int arg3) throws IOException {
        out.writeInt(currentIndex);
        out.writeInt(nextnodeindex);
        out.writeInt(infoType);
        out.writeBoolean(isResouceOutline);
        out.writeString(slidetitileString);
        out.writeInt(slideID);
        out.writeInt(colorSchemecol);
        writeIntVector(out, copyAnimationInfos);
        writeHashtable_IntInt(out, aTobMap);
        writeIntArray(out, childCols);
        writeIntArray(out, masterNodeCols);
        return 0;
    }

    /**
     * Reports type 2 to ContentHolder callers.
     */
    @Override
    public int getType() {
        return 2;
    }

    /**
     * Example: with infoType SLIDECOPY and isResouceOutline false, codes 15 and 8 give true and
     * code 0 gives false; with isResouceOutline true, code 15 gives false. Code 9 ignores
     * infoType, and unknown codes give false.
     */
    @Override
    public boolean isType(int type) {
        switch (type) {
            case 0:
                return infoType == AUTOSHAPECOPY;
            case 15:
                return !isResouceOutline()
                        && (infoType == AUTOSHAPECOPY
                        || infoType == SLIDECOPY
                        || infoType == SLIDEMASTERCOPY);
            case 7:
                return infoType == TEXTCOPY;
            case 8:
                return infoType == SLIDECOPY;
            case 10:
                return infoType == SLIDEMASTERCOPY;
            case 11:
                return infoType == SLIDEOBJECT;
            case 9:
                return isResouceOutline();

        }
        return false;
    }

    /**
     * Type 25, the same number as the row that saveAssistant stores this unit in.
     */
    @Override
    public int getDoorsObjectType() {
        return 25;
    }

    public boolean isResouceOutline() {
        return isResouceOutline;
    }

    public void setResouceOutline(boolean isResouceOutline) {
        this.isResouceOutline = isResouceOutline;
    }

    public void setInfoType(int m_infoType) {
        this.infoType = m_infoType;
    }

    public int getInfoType() {
        return this.infoType;
    }
}
