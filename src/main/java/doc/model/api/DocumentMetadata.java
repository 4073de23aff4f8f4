/*
 * Metadata passed to ClipboardListener copy, cut and paste. It holds two-dimensional int arrays of
 * roots for autoshapes, bookmarks, comments, fields, hyperlinks, lists and work tables, each with
 * an add and a get. It also holds lists of offsets, columns and style indices, comment authors,
 * link objects and a source workbook. Metadata can nest: getParent returns the enclosing node, and
 * comment text objects are themselves DocumentMetadata arrays.
 */
package doc.model.api;

import app.content.ContentHolder;
import emo.doors.DoorsWorkbook;
import emo.system.link.pastelink.RangeLinkable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 文档元数据接口
 */
public interface DocumentMetadata {


    /**
     * 添加自选图形根节点数组
     *
     * @param rts
     */
    void addAutoshapeRoots(int[][] rts);


    /**
     * 添加书签根节点数组
     *
     * @param rts
     */
    void addBookMarkRoots(int[][] rts);

    /**
     * Read back through getCommentRoots, alongside the author, abbreviated-author and
     * position-offset arrays.
     */
    void addCommentRoots(int[][] ids);


    /**
     * 添加批注文本对象节点数组
     *
     * @param obs
     */
    void addCommentTextObjectNodes(DocumentMetadata[] obs);


    /**
     * 添加域根节点数组
     *
     * @param ids
     */
    void addFieldRoots(int[][] ids);

    /**
     * Paired with getHyperlinkRoots; hyperlink columns, copies and lengths are separate lists with
     * their own setters.
     */
    void addHyperlinkRoots(int[][] ids);

    void addListObjs(ArrayList<Object> listObjs);

    void addListRoots(int[][] ids);

    /**
     * 添加文本对象节点
     *
     * @param obs
     */
    void addTextObjectNodes(ContentHolder[] obs);


    void addWorkTableRoots(int[][] ids);


    /**
     * 获取ApptType
     *
     * @return
     */
    int getApptype();

    short getArea();


    /**
     * 获取辅助表ID
     *
     * @return
     */
    int getAusSheetID();

    /**
     * 获取自选图形根节点数组
     *
     * @return
     */
    int[][] getAutoshapeRoots();


    /**
     * 返回basedstyleList集合
     *
     * @return
     */
    ArrayList<Integer> getBasedStyleList();

    /**
     * 获取书签根节点数组
     *
     * @return
     */
    int[][] getBookMarkRoots();


    /**
     * A list of long arrays, replaced as a whole through setBookmarksedlist.
     */
    ArrayList<long[]> getBookmarksedlist();


    /**
     * 获取ClipBinder对象
     *
     * @return
     */
    DoorsWorkbook getClipBinder();


    /**
     * 获取颜色模式工作表ID
     *
     * @return
     */
    int getColorSchemeSheetID();

    int getColorSchemecol();

    String[] getCommentAbbAuthor();

    String[] getCommentAuthor();

    /**
     * Two-dimensional long array, replaced as a whole through setCommentPostionOffs.
     */
    long[][] getCommentPostionOffs();

    int[][] getCommentRoots();

    /**
     * Each comment text object is itself a DocumentMetadata, so this metadata can nest.
     */
    DocumentMetadata[] getCommentTextObjectNodes();

    int[][] getFieldRoots();


    /**
     * 获取域集合
     *
     * @return
     */
    Vector getFieldVec();

    /**
     * Like getBookmarksedlist, a list of long arrays replaced through its setter.
     */
    ArrayList<long[]> getFieldsmedlist();

    /**
     * No setter for this list in this interface; setFormFieldHash instead takes a map from String
     * to Integer.
     */
    ArrayList<long[]> getFormFieldOffs();

    /**
     * Hyperlink columns, copies and lengths are three separate lists, each replaced by its own
     * setter.
     */
    ArrayList<Integer> getHyperlinkCols();

    ArrayList<Long> getHyperlinkCopys();

    ArrayList<Long> getHyperlinkLens();

    int[][] getHyperlinkRoots();

    ArrayList<Integer> getLinkAddressCols();

    /**
     * Link objects typed as RangeLinkable, replaced through setLinkObjs.
     */
    Vector<RangeLinkable> getLinkObjs();

    int[][] getListRoots();


    /**
     * 获取父节点元数据
     *
     * @return
     */
    DocumentMetadata getParent();


    /**
     * 获取PastelinkPositionsoffset
     *
     * @return
     */
    ArrayList<Integer> getPastelinkPositionsoffs();

    /**
     * 获取根节点
     *
     * @param sheetId
     * @param sheetType
     * @param offsetPosition
     * @param columns
     * @return
     */
    Object getRootObject(int sheetId, int sheetType, int offsetPosition, int columns);

    /**
     * One of three sheet ids here, next to getAusSheetID and getColorSchemeSheetID.
     */
    int getSheetID();


    /**
     * 获取源工作簿名称
     *
     * @return
     */
    String getSourceBinderName();

    int getSrcDochashCode();


    /**
     * This list and the one below are both ArrayLists of Integer with no setters in this
     * interface.
     */
    ArrayList<Integer> getStyleListIndex();

    ArrayList<Integer> getStyleListNewIndex();

    ArrayList<Integer> getStylecolList();

    DocumentMetadata[] getTextObjectNodes();


    /**
     * 获取HashTable
     *
     * @return
     */
    Hashtable getTrackTable();


    /**
     * Paired with addWorkTableRoots.
     */
    int[][] getWorkTableRoots();

    /**
     * 获取复制功能标记
     *
     * @param index
     * @return
     */
    boolean isCopyFucFlag(int index);


    /**
     * 是否含有受保护文本
     *
     * @return
     */
    boolean isHasTextProtected();


    /**
     * Boolean query with no matching setter in this interface.
     */
    boolean isSingleCopyWorKTable();


    void setBookmarksedlist(ArrayList<long[]> bookmarksedlist);

    void setCommentAbbAuthor(String[] commentAbbAuthor);

    void setCommentAuthor(String[] commentAuthor);

    void setCommentPostionOffs(long[][] commentPostionOffs);

    /**
     * Takes the flag first and the index second, the reverse of setFlag; read back through
     * isCopyFucFlag.
     */
    void setCopyFucFlag(boolean flag, int index);

    /**
     * Takes a raw Vector, the same type getFieldVec returns.
     */
    void setFieldVec(Vector fieldVec);

    void setFieldsmedlist(ArrayList<long[]> fieldsmedlist);


    /**
     * 设置标记
     *
     * @param index
     * @param flag
     */
    void setFlag(int index, boolean flag);

    /**
     * The only form-field setter here; getFormFieldOffs returns a separate list of long arrays.
     */
    void setFormFieldHash(HashMap<String, Integer> formFieldHash);

    /**
     * 设置超链接列集合
     *
     * @param hyperlinkCols
     */
    void setHyperlinkCols(ArrayList<Integer> hyperlinkCols);

    /**
     * 设置超链接复制集合
     *
     * @param hyperlinkCopys
     */
    void setHyperlinkCopys(ArrayList<Long> hyperlinkCopys);

    /**
     * 设置超链接长度集合
     *
     * @param hyperlinkLens
     */
    void setHyperlinkLens(ArrayList<Long> hyperlinkLens);

    /**
     * 设置最后段落基准样式
     *
     * @param lastParabaseStyle
     */
    void setLastParabaseStyle(int lastParabaseStyle);

    /**
     * Replaces the Integer list returned by getLinkAddressCols.
     */
    void setLinkAddressCols(ArrayList<Integer> linkAddressCols);


    /**
     * Replaces the RangeLinkable vector returned by getLinkObjs.
     */
    void setLinkObjs(Vector<RangeLinkable> linkObjs);

    void setPastelinkPositionsoffs(ArrayList<Integer> pastelinkPositionsoffs);


    /**
     * Replaces the raw Hashtable returned by getTrackTable.
     */
    void setTrackTable(Hashtable trackTable);
}
