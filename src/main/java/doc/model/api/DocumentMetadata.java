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
     * Same int[][] form as the other add*Roots methods; getCommentRoots reads it back.
     */
    void addCommentRoots(int[][] paramArrayOfInt);


    /**
     * 添加批注文本对象节点数组
     *
     * @param obs
     */
    void addCommentTextObjectNodes(DocumentMetadata[] obs);


    /**
     * 添加域根节点数组
     *
     * @param paramArrayOfInt4
     */
    void addFieldRoots(int[][] paramArrayOfInt4);

    /**
     * Same int[][] form as the other root arrays; getHyperlinkRoots reads it back.
     */
    void addHyperlinkRoots(int[][] paramArrayOfInt);

    /**
     * Takes a list of untyped objects, unlike the int[][] root arrays beside it.
     */
    void addListObjs(ArrayList<Object> paramArrayList);

    /**
     * Same int[][] form as the other root arrays; getListRoots reads it back.
     */
    void addListRoots(int[][] paramArrayOfInt);

    /**
     * 添加文本对象节点
     *
     * @param obs
     */
    void addTextObjectNodes(ContentHolder[] obs);


    /**
     * Same int[][] form as the other root arrays; getWorkTableRoots reads it back.
     */
    void addWorkTableRoots(int[][] paramArrayOfInt);


    /**
     * 获取ApptType
     *
     * @return
     */
    int getApptype();

    /**
     * Returns a short, the same type that Document2.getAreaDirector takes.
     */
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
     * Each entry is a long array; setBookmarksedlist supplies the list.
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
     * Two-dimensional long array; setCommentPostionOffs supplies it.
     */
    long[][] getCommentPostionOffs();

    int[][] getCommentRoots();

    DocumentMetadata[] getCommentTextObjectNodes();

    int[][] getFieldRoots();


    /**
     * 获取域集合
     *
     * @return
     */
    Vector getFieldVec();

    /**
     * Each entry is a long array; setFieldsmedlist supplies the list.
     */
    ArrayList<long[]> getFieldsmedlist();

    ArrayList<long[]> getFormFieldOffs();

    /**
     * Read with getHyperlinkCopys and getHyperlinkLens; each of the three lists has its own
     * setter.
     */
    ArrayList<Integer> getHyperlinkCols();

    ArrayList<Long> getHyperlinkCopys();

    ArrayList<Long> getHyperlinkLens();

    int[][] getHyperlinkRoots();

    ArrayList<Integer> getLinkAddressCols();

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
     * @param paramInt1
     * @param paramInt2
     * @param paramInt3
     * @param paramInt4
     * @return
     */
    Object getRootObject(int paramInt1, int paramInt2, int paramInt3, int paramInt4);

    int getSheetID();


    /**
     * 获取源工作簿名称
     *
     * @return
     */
    String getSourceBinderName();

    /**
     * Int hash code; equal values do not by themselves prove the same source document.
     */
    int getSrcDochashCode();


    /**
     * Read together with getStyleListNewIndex and getStylecolList; all three are integer lists.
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


    int[][] getWorkTableRoots();

    /**
     * 获取复制功能标记
     *
     * @param paramInt
     * @return
     */
    boolean isCopyFucFlag(int paramInt);


    /**
     * 是否含有受保护文本
     *
     * @return
     */
    boolean isHasTextProtected();


    /**
     * The capital K in the name is part of the method name and must be kept when implementing.
     */
    boolean isSingleCopyWorKTable();


    void setBookmarksedlist(ArrayList<long[]> paramArrayList);

    void setCommentAbbAuthor(String[] paramArrayOfString);

    void setCommentAuthor(String[] paramArrayOfString);

    void setCommentPostionOffs(long[][] paramArrayOflong);

    /**
     * Takes the value first and the index second, the reverse of setFlag(int, boolean).
     * isCopyFucFlag(int) reads it back.
     */
    void setCopyFucFlag(boolean paramBoolean, int paramInt);

    void setFieldVec(Vector paramVector);

    void setFieldsmedlist(ArrayList<long[]> paramArrayList);


    /**
     * 设置标记
     *
     * @param paramInt
     * @param paramBoolean
     */
    void setFlag(int paramInt, boolean paramBoolean);

    /**
     * Maps names to integers.
     */
    void setFormFieldHash(HashMap<String, Integer> paramHashMap);

    /**
     * 设置超链接列集合
     *
     * @param paramArrayList
     */
    void setHyperlinkCols(ArrayList<Integer> paramArrayList);

    /**
     * 设置超链接复制集合
     *
     * @param paramArrayList
     */
    void setHyperlinkCopys(ArrayList<Long> paramArrayList);

    /**
     * 设置超链接长度集合
     *
     * @param paramArrayList
     */
    void setHyperlinkLens(ArrayList<Long> paramArrayList);

    /**
     * 设置最后段落基准样式
     *
     * @param paramInt
     */
    void setLastParabaseStyle(int paramInt);

    void setLinkAddressCols(ArrayList<Integer> paramArrayList);


    /**
     * The Vector element type matches getLinkObjs.
     */
    void setLinkObjs(Vector<RangeLinkable> paramVector);

    void setPastelinkPositionsoffs(ArrayList<Integer> paramArrayList);


    /**
     * Takes a raw Hashtable, the same type getTrackTable returns.
     */
    void setTrackTable(Hashtable paramHashtable);
}
