/*
 * Static helpers that decide whether copied text may later be pasted as a live link, and whether
 * such a paste would close a link loop. markCopyLink flags a clipboard item as paste-linkable once
 * a series of checks pass. updatePasteLinkState can clear that permission again when the paste
 * target collides with the copied range. checkPasteLink and checkLinkRange search for loops
 * through hasLinkOverlap and the recursive isLinkedTo, and show error e10429 when they find one.
 * All fields are static, so the pending-view list, the linkEnabled and suppressed flags and the
 * last text box are shared by every caller.
 */
package emo.wp.pastelink;

import android.util.Log;

import app.content.ContentHolder;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import app.util.AwManager;
import app.layout.NavigatorHub;
import app.layout.BorderUtil;
import emo.commonkit.UndoHelper;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.pg.PGClipItemInfo;
import emo.commonpg.PgTextUtils;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SheetContainer;
import emo.interfacekit.table.TableCellUtil;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import emo.system.link.pastelink.DocumentLinkable;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.system.link.pastelink.RangeLinkable;
import emo.wp.control.CommentEditor;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.util.Objects;
import java.util.Vector;

public class PasteLinkHelper{
    /**
     * Views whose event handling flushPendingViews restarts. The list is created on the first
     * addPendingView, so it stays null until then, and both the clear and flush methods check for
     * null.
     */
    private static Vector<SimpleTextView> pendingViews;
    private static HyperLink hyperLink;
    private static ESimpleAttributeSet pasteAttributes;
    private static boolean suppressed;
    private static boolean linkEnabled = true;
    private static ShapeObject lastTextBox;

    /**
     * Accepts word-processing content types and the codes 8 through 14. markCopyLink uses it to
     * refuse copies from any other component type.
     */
    public static boolean isLinkableType(int contentType){
        if (TextControl.isWordType(contentType))
            return true;
        else if (contentType == 12 ||
               contentType == 13 ||
               contentType == 14 ||
               contentType == 8 ||
               contentType == 9 ||
               contentType == 10 ||
               contentType == 11)
            return true;
        return false;
    }

    /**
     * Strips leading spaces and tabs, and trailing spaces, tabs and newlines. For example, "\t ab
     * \n" becomes "ab". A leading newline stays, and "" comes back as "". A string made only of
     * spaces and tabs comes back unchanged, because neither loop reaches its else branch.
     */
    public static String trimWhitespace(String text){
        String str = text;
        // The leading loop may cut at any index, the last character included.
        for (int j = 0; j < str.length(); j++)
            if (" ".equals(str.substring(j,j+1)) ||"\t".equals(str.substring(j,j+1)) )
                continue;
            else {
                str = str.substring(j);
                break;
            }
        // Scans the already left-trimmed string from its end. Unlike the leading loop, it also
        // drops newlines.
        for (int k = str.length() - 1; k >= 0; k--)
            if (" ".equals(str.substring(k,k+1)) || "\t".equals(str.substring(k,k+1)) || "\n".equals(str.substring(k,k+1)))
                continue;
            else {
                str = str.substring(0,k+1);
                break;
            }
        return str;
    }

    public static boolean isLinkEnabled(){
        return linkEnabled;
    }

    public static HyperLink getHyperLink(){
        return hyperLink;
    }

    public static ESimpleAttributeSet getPasteAttributes(){
        return pasteAttributes;
    }

    /**
     * Depth-first search for whether the range link link reaches the link cell cell, directly or
     * through a chain. Each target link of link in its source workbook is compared with cell, and
     * every other range link that feeds that target is searched in turn. visited is shared by the
     * whole search, so each range link is expanded at most once, and cycles in the link graph end
     * the search instead of recursing forever.
     */
    private static boolean isLinkedTo(RangeLinkable link,DocumentLinkable cell,Vector<RangeLinkable> visited)
    {
        visited.add(link);
        DoorsWorkbook book = DoorsRegistry.findBook(link.getSourceBinderName());
        // Binder names are compared by value. At row 129 or above, a matching name
        // and row count as linked without consulting any workbook.
        if (Objects.equals(link.getSourceBinderName(), cell.getSourceBinderName()) && (link.getRow() == cell.getRow()) && (cell.getRow() >= 129))
            return true;
        if (book == null)
        {
            return false;
        }
        DocumentLinkable[] slinks;
        if ((slinks = book.getLinkManager().getTargetLinksOf(link)) != null && slinks.length > 0 )
        {
            for (int i=0;i<slinks.length; i++)
            {
                if (slinks[i].equals(cell))
                    return true;
                // 查找 slinks[i] 被 那些  RangeLinkable 链接.
                RangeLinkable[] rlinks;
                if ((rlinks = book.getLinkManager().findSourceLinks(slinks[i])) != null && rlinks.length >0 )
                {
                    for  (int j=0;j<rlinks.length;j++)
                    {
                        // Skips range links already visited. Any other range link on the
                        // same cell is followed recursively.
                        if (rlinks[j] != link && !visited.contains(rlinks[j]) && isLinkedTo(rlinks[j], cell, visited))
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when any range link reaches any cell; a null or empty vector on either side gives
     * false. Each pair gets a fresh visited vector, so a search for one pair cannot hide a path
     * for another pair.
     */
    private static boolean hasLinkOverlap(Vector<RangeLinkable> rangeLinks, Vector<DocumentLinkable> cells){
        if ((rangeLinks == null) || (rangeLinks.size() < 1) || (cells == null) || (cells.size() < 1)) {
            return false;
        }
        int cellCount = cells.size();
        for (int j = rangeLinks.size() - 1; j>= 0; j--) {
            for (int k=0;k<cellCount;k++){
                if (isLinkedTo(rangeLinks.get(j), cells.get(k), new Vector<RangeLinkable>())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Inserts a paragraph of special type 1 at ofs and returns the offset where it went. In the
     * middle of a paragraph, the paragraph is first split with a plain newline and ofs moves past
     * it. At the paragraph end, ofs moves one past; at the start, ofs stays where it is. For
     * example, ofs 5 inside a paragraph from 0 to 10 is split at 5, and the special paragraph goes
     * in at 6.
     */
    public static long insertParagraphBreak(Document2 doc, long ofs){
        boolean isatpstart = (ofs == doc.getParagraph(ofs).getStartOffset(doc));
        boolean isatpend = (ofs == doc.getParagraph(ofs).getEndOffset(doc));
        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        if (!isatpstart && !isatpend){
            doc.insertString(ofs, "\n", attr);
            ofs++;
        }
        else if (isatpend){
            ofs++;
        }

        ((WPStyleManager)doc.getAttributeStyleManager())
            .setParaSpecialType(attr, 1);

        doc.insertString(ofs, "\n", new ESimpleAttributeSet(), attr, -2);
        return ofs;
    }

    /**
     * Returns true, after showing error e10429, when pasting clip as a link into local between
     * spos and epos would let the range links there reach the clip's source link cells, which
     * would create a loop. When spos lies in area type 5764607523034234880L of a word document,
     * the shape found there is climbed to its root object, and the check first runs at that
     * object's position. Any missing piece, such as no range links, no binder or no source cells,
     * gives false.
     */
    public static boolean checkPasteLink(SimpleTextView local, ClipItem clip, long spos, long epos){
        if (local != null && clip != null){
            Document2 document;
            if (ElementFactory.getAreaType(spos) == 5764607523034234880L){
                document = local.getDocument();
                if (TextControl.isWordType(document.getContentType())){
                    ShapeObject so = PgTextUtils.findSolidObjectAt
                        (document.getAuxSheet(),spos);
                    if (so != null){
                        while (so.getParentObject() != null){
                            so = (ShapeObject)so.getParentObject();
                        }
                        long position = document.getPosition(so.getPositionID());
                        if (position >= 0 && checkPasteLink(local, clip, position, position)){
                            return true;
                        }
                    }
                }
            }

            ClipItem txtClip = clip;
            // A PG clip item with info type 1 is checked through the text clip item of its first
            // node.
            if (clip.getSourceObjectType() == 2
                && ((PGClipItemInfo)clip.getAssistant()).getInfoType() == 1){
                txtClip = ((PGClipItemInfo)clip.getAssistant()).getNode(0).getTextContentClipItem();
            }
            if (txtClip == null){
                return false;
            }

            document = local.getDocument();
            DoorsSheet auxs = document.getAuxSheet();

            int i,j;
            // Column 80 holds the range-link entries that PasteLinkRefresher reads. Without any,
            // no loop can form.
            if ((i = auxs.getColumnCount(80)) < 1){
                return false;
            }

            SheetContainer wb;
            if ((wb = txtClip.getDataBinder()) == null){
                return false;
            }

            DoorsSheet ss;
            if ((ss = wb.getSheetByType
                 (txtClip.getSourceSheetID()).getAuxSheet()) == null){
                return false;
            }

            // Column 79 of the source auxiliary sheet supplies the DocumentLinkable cells gathered
            // below.
            if ((j = ss.getColumnCount(79)) < 1){
                return false;
            }

            // 取得localpastelink  spos->epos 内的所有 RangeLinkable
            Vector<RangeLinkable> rlinks =  ((PasteLinkHandler)local.getDocument().getHandler(1)).getLinksInRange(spos, epos, 1);
            Object o;
            Vector<DocumentLinkable> slinks = new Vector<DocumentLinkable>(0);
            for (int k=0;k<j;k++)
            {
                if ( (o = ss.getCellObject(79, k))  instanceof DocumentLinkable)
                {
                    DocumentLinkable ss2 = (DocumentLinkable)o;
                    slinks.add(ss2);
                    // Each gathered cell is rebound to the workbook named by the clip, when that
                    // workbook is registered.
                    if (txtClip.getSourceBinderName() != null)
                    {
                        DoorsWorkbook book;
                        if ((book = DoorsRegistry.findBook(txtClip.getSourceBinderName())) != null)
                            ss2.setBinder(book);
                    }

                }
            }
            // 判断 localPasteLink的 RangeLinks是否间接link slinks
            if (hasLinkOverlap(rlinks,slinks))
            {
                AwManager.showErrorKey("e10429");
                return true;
            }
        }
        return false;
    }

    /**
     * Loop check for a link placed at ds_pos. The range links at that single position are tested
     * against the link cells between spos and epos, which are passed as a start and a length of
     * epos - spos. Shows e10429 and returns true when a loop would form.
     */
    public static boolean checkLinkRange(Document2 doc, long spos, long epos, long ds_pos)
    {
        PasteLinkHandler handler = ((PasteLinkHandler)doc.getHandler(1));
        if (hasLinkOverlap
            (
                handler.getLinksInRange
                (
                    ds_pos,
                    ds_pos,
                    1
                ),
                handler.getLinkCellsInRange
                (
                    doc.getAuxSheet(),
                    spos,
                    epos - spos
                )
            ))
        {
            AwManager.showErrorKey("e10429");
            return true;
        }
        return false;
    }

    public static void clearPendingViews(){
        if (pendingViews != null){
            pendingViews.clear();
        }
    }

    /**
     * For paste type 9, entries in column 86 also count as link cells; otherwise only column 79 is
     * consulted.
     */
    public static boolean hasLinkCells(Document2 doc, int pastetype){
        DoorsSheet ss = doc.getAuxSheet();
        if (pastetype == 9
            && ss.getColumnCount(86) > 0){
            return true;
        }
        return ss.getColumnCount(79) > 0;
    }

    /**
     * Linear scan of column 79 for a WPPasteLink whose object ID equals the shape's. A null shape
     * gives false.
     */
    public static boolean hasLinkFor(Document2 doc,ShapeObject so){
        if (so == null){
            return false;
        }

        DoorsSheet auxs = doc.getAuxSheet();

        int col = auxs.getColumnCount(79);
        for (int i=0; i < col; i ++){
            Object obj = auxs.getCellObject(79, i);
            if (obj instanceof WPPasteLink
                && ((WPPasteLink)obj).getObjectID() == so.getObjectID()){
                return true;
            }
        }

        return false;
    }

    public static void setLinkEnabled(boolean enabled)
    {
        linkEnabled = enabled;
    }

    public static void setSuppressed(boolean suppress){
        suppressed = suppress;
    }

    // 在复制，剪切时做一些标记
    public static void markCopyLink(SimpleTextView view, ClipItem clip)
    {
        if ((view == null) || (clip == null)) {
            return;
        }

        if ( ( view.getTextObject() != null) && ( view.getTextObject().isChartTextBox() ) ) {
            return;
        }

        ContentHolder holder = clip.getAssistant();
        if (!(holder instanceof WPClipItemInfo)) {
            return;
        }

        int[] cpofs;
        if ((cpofs = ((WPClipItemInfo)holder).getCopyOffsetIDs()) == null) {
            return;
        }
        Document2 doc = null;
        long lspos, lepos;
        doc = view.getDocument();
        lspos = ((WPDocument) doc).getPM2().getPosition(cpofs[0]);
        lepos = ((WPDocument) doc).getPM2().getPosition(cpofs[1]);
        // 如果有链接域
        if (NavigatorHub.getInstance().findField(BorderUtil.getViewAt(view, lspos), lspos, true) != null){
            return;
        }

        // 如果是段落标志
        if (lepos == CommentEditor.getParagraphEnd(doc, lepos))
        {
            // The trailing paragraph mark is left out of the range. If that empties the range, for
            // example lspos 10 and lepos 11 becoming 10 and 10, nothing is marked.
            lepos--;
            if (lspos == lepos){
                return;
            }
        }

        if (clip.getAssistant() instanceof WPClipItemInfo)
        {
            // The active link object is stored on the clip info before the protection and range
            // checks. So it is recorded even when the flags are never set.
            ShapeObject so = PasteLinkUtils.getActiveLinkObject();
            ((WPClipItemInfo)clip.getAssistant()).sobj = so;
            if (so != null)
            {
                clip.setCopyTextBox(so);
            }

            //如果有保护域
            if (((WPClipItemInfo)clip.getAssistant()).isHasTextProtected()){
                return;
            }
        }


        // Catches a reversed range, or one left empty when lepos was not at a paragraph end.
        if (lspos >= lepos){
            return;
        }

        if (!isLinkableType(view.getComponentType())){
            return;
        }

        if (LinkRangeUtil.hasLRInRange(doc, lspos, lepos-lspos)) {
            return;
        }

        if (TableCellUtil.canCopyRange(view, lspos, lepos) == false ){
            return;
        }
        // 格式刷状态
        if (UndoHelper.isFormatPainting()) return;

        clip.setCopyDocText(true);
        clip.setCanPasteLink(true);
    }

    public static void setLastTextBox(ShapeObject so) {
        lastTextBox = so;
    }

    public static ShapeObject getLastTextBox() {
        return lastTextBox;
    }

    /**
     * Restarts view events from the last queued view to the first, skipping nulls. It then empties
     * the list, so each view is restarted once per flush.
     */
    public static void flushPendingViews() {
        if (pendingViews != null && pendingViews.size() > 0)
        {
            for (int i = pendingViews.size() -1 ; i >= 0; i--)
            {
                if (pendingViews.get(i) != null)
                    pendingViews.get(i).startViewEvent();
            }
            pendingViews.clear();
        }
    }

    /**
     * Queues a view for flushPendingViews. Null views, component types 12, 13 and 14, and views
     * without a UI are ignored. A view already queued is not added twice.
     */
    public static void addPendingView(SimpleTextView view){
        if (view == null
            || view.getComponentType() == 12
            || view.getComponentType() == 13
            || view.getComponentType() == 14 )
            return;
        if (pendingViews == null){
            pendingViews = new Vector<SimpleTextView>(0);
        }
        if (view.getUI() != null && !pendingViews.contains(view)){
            pendingViews.add(view);
        }
    }

    public static ESimpleAttributeSet buildAttributeSet(short[] attr,Document2 doc){
        // When pasteAttributes is unset, attr is used as it stands. The
        // merged set then loses the attributes -301, -300, -299 and -303.
        short[] dstattr = pasteAttributes == null ? attr : AttributeUtil.mergeAttributes(attr,pasteAttributes.getAttributes(doc));
        dstattr = AttributeUtil.removeAttr(dstattr,-301);
        dstattr = AttributeUtil.removeAttr(dstattr,-300);
        dstattr = AttributeUtil.removeAttr(dstattr,-299);
        dstattr = AttributeUtil.removeAttr(dstattr,-303);
        return new ESimpleAttributeSet(dstattr);
    }

    /**
     * Takes away paste-link permission when a target of len characters from pos collides with the
     * copied range. It acts only when the current clipboard item was marked by markCopyLink and
     * came from this document's sheet ID and binder author. Both clip.setCanPasteLink and
     * PasteLinkUtils.setPasteEnabled only ever receive false here.
     */
    public static void updatePasteLinkState(Document2 doc, long pos, long len){
        // Any exception thrown before the two setters, a failed cast included, lands in the catch
        // and leaves the flags unchanged.
        try{
            ClipItem clip;
            if (doc == null
                || (clip = ClipboardHelper.getCurrentItem()) == null
                || !clip.getCopyDocText()){
                return;
            }

            if (doc.getSysSheet() == null
                || doc.getSysSheet().getID() != clip.getSourceSheetID()
                || !(doc.getSysSheet().getParent().
                     getAuthor().equals(clip.getSourceBinderName()))){
                return;
            }

            // Both ends stay 0 when the copied range cannot be resolved. A PG clip is resolved
            // through the text clip item of its first node, as in checkPasteLink.
            long lspos =0,lepos=0;
            if (clip.getAssistant() instanceof WPClipItemInfo)
            {
                WPClipItemInfo info = (WPClipItemInfo)clip.getAssistant();
                if (info.getCopyOffsetIDs() == null)
                {
                    lspos = lepos = 0;
                }
                else
                {
                    lspos = ((WPDocument)doc).getPM2().getPosition(info.getCopyOffsetIDs()[0]);
                    lepos = ((WPDocument)doc).getPM2().getPosition(info.getCopyOffsetIDs()[1]);
                }
            }
            else if ( (clip.getAssistant() instanceof PGClipItemInfo) )
            {
                PGClipItemInfo info = (PGClipItemInfo)clip.getAssistant();
                if (info.getInfoType() == 1)
                {
                    ClipItem c;
                    if ((c = ((PGClipItemInfo)clip.getAssistant()).getNode(0).getTextContentClipItem()) == null )
                    {
                        lspos = lepos = 0;
                    }
                    else if (c.getAssistant() == null)
                    {
                        lspos = lepos = 0 ;
                    }
                    else
                    {
                        WPClipItemInfo xitem = ((WPClipItemInfo)c.getAssistant());
                        if (xitem.getCopyOffsetIDs() == null)
                        {
                            lspos = lepos = 0;
                        }
                        else
                        {
                            lspos = ((WPDocument)doc).getPM2().getPosition(xitem.getCopyOffsetIDs()[0]);
                            lepos = ((WPDocument)doc).getPM2().getPosition(xitem.getCopyOffsetIDs()[1]);
                        }
                    }
                }
                else
                    lspos = lepos = 0;
            }
            else
                lspos = lepos = 0;

            // A value of true keeps paste link allowed; false triggers the clearing below.
            boolean disabled = true;
            // 复制的范围与当前选中的范围有交集，不可paste link
            if ((lspos >= pos && lepos <= pos + len) || lspos == -1L || lepos == -1L)
            {
                disabled = false;
            }

            // 复制的范围包括当前选中的部分区域， 不可 paste link
            else if ((pos  > lspos && pos < lepos)
                || (pos + len > lspos && pos + len < lepos))
            {
                disabled = false;
            }

            if (!disabled)
            {
                clip.setCanPasteLink(disabled);
                PasteLinkUtils.setPasteEnabled(disabled);
            }
        }catch(Exception e){
            Log.d("", "");
        }
    }

    public static boolean isSuppressed(){
        return suppressed;
    }
}
