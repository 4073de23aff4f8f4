/*
 * Queues range-link entries of a document's auxiliary sheet that match a selection, and later
 * processes them. isSelectable runs collectLinks, which tests each column 80 entry against the
 * range with one of several overlap rules and queues {column index, start, end} through
 * setSelection. run drains that queue: it registers text paste links with the workbook's link
 * manager and removes links from shapes. A timer event posts run to the Swing event thread through
 * actionPerformed. pasteSelection separately creates and binds a link with its link cell. The
 * queue belongs to each instance, while the inRefresh flag is static and shared.
 */
package emo.wp.pastelink;

import app.editor.ShapeObject;
import doc.model.api.Document2;
import emo.commonpg.PgTextUtils;
import emo.doors.DoorsSheet;
import emo.ebeans.ETimer;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementFactory;
import emo.system.link.pastelink.DocumentLinkable;
import emo.system.link.pastelink.PasteLink;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.system.link.pastelink.RangeLink;
import emo.system.link.pastelink.SheetLink;
import emo.wp.control.TextObject;

import com.android.java.awt.event.ActionEvent;
import com.cydetia.swing.SwingUtilities;

import java.util.ArrayList;

public class PasteLinkRefresher implements com.android.java.awt.event.ActionListener,
                                    Runnable,
                                    app.editor.control.SelectionController
{
        /**
         * Queue of {column index in column 80, start, end}. setSelection keeps at most one entry
         * per column index, so the first range queued for a link is the one run uses.
         */
        private  ArrayList<long[]> cpRanges;
        private DoorsSheet auxSheet;
        private boolean enabled = true; // 是否允许paste link
        private boolean active;
        /**
         * 2 for word-processing content, 3 for embedded components, 0 otherwise. It selects the
         * root-object and chart branches in collectLinks and run.
         */
        private int contentMode; // contenttype
        private Document2 document;
        private ETimer timer;
        /**
         * Shared by all instances. isSelectable queues nothing while it is set, and run clears it
         * in its finally block.
         */
        private static boolean inRefresh = false;




        public static boolean isRunning()
        {
            return inRefresh;


        }

        private void resetRunning()
        {
            inRefresh = false;
        }



        public static void setVerbose(boolean verbose){

        }

        private void beforeRun(){
        }


        /**
         * Queues column 80 entries that match spos..epos under rule type: 7 overlapsExtended, 2
         * overlaps limited to links of link type 1, 3 isWithin, 4 containsPosition, 0
         * partiallyOverlaps. Other types queue entries only through the chart branch. The shape at
         * spos, if any, is found first because the chart branch needs it.
         */
        private void collectLinks(long spos, long epos, int type){
                RangeLink sl;
                ShapeObject so = null;
                if (TextControl.isEmbeddedComponent
                    (document.getContentType()))
                {
                        so = PgTextUtils.findSolidObjectAtPosition(document, spos);
                }
                else if (ElementFactory.getAreaType(spos) == 5764607523034234880L)
                {
                        so = PgTextUtils.findSolidObjectAt
                            (document.getAuxSheet(),spos);
                    // In word mode the root of a nested shape is used. The links at its
                    // one-character range are also queued into the same cpRanges, through
                    // isSelectable with type 2.
                    if (contentMode == 2 && so != null){
                        while (so.getParentObject() != null){
                            so = (ShapeObject)so.getParentObject();
                        }
                        long position = document.getPosition(so.getPositionID());
                        if (position >= 0){
                            // also collect the links at the root object's own position
                            isSelectable(position, position + 1, 2);
                        }
                    }
                }

                int colcount = auxSheet.getColumnCount(80);
                for (int i = 0; i < colcount; i++)
                {
                        Object obj = auxSheet.getCellObject
                            (80, i);
                        if ( !(obj instanceof TextPasteLink) )
                        {
                                //只处理pastelink
                                if ( (obj instanceof SheetLink) && (so != null) &&( contentMode == 3))
                                {
                                        // chart pastelink
                                        if ( auxSheet.getCellObject(so.getLinkRow(), so.getLinkCol())==obj )
                                        {
                                                setSelection( new long [] {i,spos, epos});
                                        }
                                        continue;
                                }
                                else
                                        continue;
                        }

                        long sspos,sepos;
                        sspos = ((TextPasteLink)obj).getStartPosition();
                        sepos = ((TextPasteLink)obj).getEndPosition();
                        // A text link covering the whole document in app type 1 is skipped only
                        // when it has targets and all of them are PasteLink objects. With no
                        // targets, or any target of another kind, it is tested like the rest.
                        if(document != null && document.getSysSheet().getAppType()==1 && sspos==0 && sepos==document.getLength((long)0)){  //排除整个doc的带有pastelink的link
                                DocumentLinkable[] so3 = auxSheet.getParent().getLinkManager().getTargetLinksOf((TextPasteLink)obj);
                                if (so3!= null)
                                {
                                        boolean hasPasteLink = false;
                                        boolean hasOtherLink = false;
                                        for (int x=0;x<so3.length;x++)
                                        {
                                                if (so3[x] instanceof PasteLink)
                                                {
                                                        hasPasteLink = true;
                                                }
                                                else
                                                        hasOtherLink = true;
                                        }
                                        if (hasPasteLink && !hasOtherLink)
                                                continue;
                                }
                        }
                        sl = (RangeLink)obj;
                        if (type == 7){
                                if (overlapsExtended(spos,epos,sspos,sepos))
                                {
                                        setSelection( new long[] {i,sspos, sepos});
                                }
                        }
                        else if (type == 2){
                                if (overlaps(spos, epos, sspos, sepos) &&
                                    sl.getLinkType() == 1){
                                        setSelection( new long[] {i, sspos, sepos});
                                }
                        }
                        else if (type == 3)
                        {
                                if (isWithin(spos, epos, sspos, sepos))
                                {
                                        setSelection( new long[]{i,sspos,sepos});
                                }
                        }
                        else if (type == 4){
                                if ( containsPosition(spos, epos, sspos, sepos)){
                                        setSelection( new long[] {i, sspos, sepos});
                                }
                        }
                        else if (type == 0 &&
                                 partiallyOverlaps(spos, epos, sspos, sepos))
                        {
                                setSelection( new long[] {i, sspos, sepos});
                        }
                }
        }

        /**
         * True when the selection starts inside the link or ends strictly inside it, without
         * matching it exactly. With link 10..20, selection 15..25 gives true, 10..20 gives false,
         * and 5..25 gives false since neither end falls inside.
         */
        private boolean partiallyOverlaps(long spos, long epos, long sspos, long sepos){
                if ((spos >= sspos  && spos < sepos) ||
                    (epos > sspos && epos < sepos)){
                        if (spos == sspos && epos == sepos){
                                return false;
                        }
                        return true;
                }
                return false;
        }

        /**
         * Link wholly inside the selection: link 10..20 with selection 5..25 gives true, with
         * 12..25 false.
         */
        private boolean isWithin(long spos, long epos, long sspos, long sepos){
                if (sspos >= spos && sepos <= epos){
                        return true;
                }
                return false;
        }

        /**
         * Strict overlap of half-open ranges. Link 10..20 and selection 20..30 only touch, so they
         * give false.
         */
        private boolean overlaps(long spos, long epos, long sspos,long sepos){
                if (spos < sepos && epos > sspos){
                        return true;
                }
                return false;
        }

        /**
         * Overlap where the link also reaches past the selection on at least one side. Link 10..20
         * with selection 12..18 gives true, with 5..25 false.
         */
        private boolean overlapsExtended(long spos,long epos,long sspos,long sepos){
                if (epos > sspos && spos < sepos){
                        if (sspos < spos || sepos > epos){
                                return true;
                        }
                }
                return false;
        }

        /**
         * For a caret (spos equal to epos), the caret must lie strictly inside the link: link
         * 10..20 gives false at 10 and 20, true at 15. For a real selection, the link must cover
         * it, so link 10..20 contains 12..18 but not 5..15.
         */
        private boolean containsPosition(long spos, long epos, long sspos, long sepos){
                if (spos == epos){
                        if (sspos >= spos || sepos <= spos){
                                return false;
                        }
                }
                else{
                        if (sspos > spos || sepos < epos){
                                return false;
                        }
                }
                return true;
        }


        /**
         * Matches on the column index alone, ignoring start and end.
         */
        private boolean containsEntry(long[] entry, ArrayList<long[]> entries)
        {

                for (long[] queued : entries)
                {

                        if (queued[0] == entry[0])
                        {
                                return true;
                        }
                }


                return false;
        }

        /**
         * With a null document, the instance keeps a null auxSheet and contentMode 0, so run
         * returns at once.
         */
        public PasteLinkRefresher(Document2 doc)
        {
                this.cpRanges = new ArrayList(5);
                this.enabled = true;this.document = doc;
                if (doc != null)
                {
                        this.auxSheet = doc.getAuxSheet();
                        this.cpRanges = new ArrayList(0);

                }
                if (doc == null)
                {
                        return;
                }
                int contentType = doc.getContentType(); TextControl.isReadOnlyComponent(contentType);
                if (TextControl.isWordType(contentType))
                {
                        this.contentMode = 2;
                }
                else if (TextControl.isEmbeddedComponent(contentType))//加入对绘图内容的处理
                {
                        this.contentMode = 3;
                }
        }



        /**
         * Adds the entry unless one for the same column index is already queued.
         */
        @Override
        public void setSelection(long[] entry){

                if (!containsEntry(entry, this.cpRanges)){
                        this.cpRanges.add(entry);
                }
        }

        /**
         * Handles only events from its own timer, and ignores them for read-only content types.
         * Otherwise run is posted to the Swing event thread and the timer stops, so each timer
         * start gives at most one refresh.
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
                if (e.getSource() == this.timer)
                {
                        if (TextControl.isReadOnlyComponent(this.document.getContentType()))
                        {
                                return;
                        }
                        SwingUtilities.invokeLater(this);
                        this.timer.stop();
                }
        }

        /**
         * Returns false when disabled through setReadOnly, when column 80 is empty, or while a
         * refresh is marked running. Otherwise the result says whether collectLinks grew the
         * queue, counting entries added by its root-object call. For example, 2 entries before and
         * 3 after gives true.
         */
        @Override
        public boolean isSelectable(long start, long end, int type)
        {
                if (!this.enabled)
                {
                        return false;
                }
                if (this.auxSheet.getColumnCount(80) < 1)
                {
                        return false;
                }
                if (inRefresh)
                {
                        return false;
                }
                int countBefore = this.cpRanges.size();
                collectLinks(start, end, type);


                return this.cpRanges.size() > countBefore;
        }


        @Override
        public void setHighlight(boolean active)
        {
                this.active = active;
        }

        @Override
        public void setReadOnly(boolean enabled)
        {
                this.enabled = enabled;
        }

        /**
         * Creates or reuses a type 7 link between the positions of startId and endId, plus its
         * link cell for start..end. The two position marks exist only to give the handler mark
         * IDs, and are removed right after. When the cell's column is 0 it is bound to the link;
         * otherwise the new range is added and the cell is written back to column 79 at its column
         * number.
         */
        @Override
        public boolean pasteSelection(ShapeObject shape, int startId, int endId, ShapeObject cellShape, long start, long end, int linkType, boolean paramBoolean)
        {
                PasteLinkHandler handler = (PasteLinkHandler)this.document.getHandler(1);
                int startMark = this.document.getPM2().addPosition(this.document.getPosition(startId), false);
                int endMark = this.document.getPM2().addPosition(this.document.getPosition(endId), false);
                RangeLink link;
                link = handler.getOrCreateLink(startMark, endMark, 7, shape);
                link.setLinkType(7);
                WPPasteLink linkCell = handler.getOrCreateLinkCell(link, start, end, linkType, cellShape);
                document.getPM2().removePosition(startMark);
                document.getPM2().removePosition(endMark);

                if (paramBoolean && linkType == 7){
                        if (shape != null)
                        {
                                // Replaces the instance's document field with the shape's edit
                                // document, which later calls then use. If start..end lies inside
                                // the linked range, false is returned before any binding.
                                document = ((TextObject)(shape.getDataByPointer() )).beginEditDoc();
                        }
                        long slocalpos = document.getPosition(startId );
                        long elocalpos = document.getPosition(endId);
                        if ( start >= slocalpos && end <= elocalpos)
                        {
                                return false;
                        }
                }

                if (linkCell.getCol() == 0){
                        handler.bindLink(link, linkCell, true, null);
                }
                else{
                        linkCell.addRangeLink(start, end);
                        document.getAuxSheet().modifyCellObject
                            (79, linkCell.getColNumber(),
                             linkCell);
                }
                return true;
        }


        /**
         * Drains the queue in the order entries were added. It does nothing without an auxiliary
         * sheet, with an empty queue, or while the document has an access thread; in that last
         * case the entries stay queued.
         */
        @Override
        public void run()
        {
                if ((this.auxSheet == null) || (this.cpRanges.size() <= 0) || (this.document.getAccessThread() != null))
                {
                        return;
                }

                try
                {
                        beforeRun();
                        while (this.cpRanges.size() > 0)
                        {
                                long[] entry = this.cpRanges.remove(0);
                                long start = entry[1];
                                long end = entry[2];
                                Object cell = this.auxSheet.getCellObject(80, (int)entry[0]);
                                if (!(cell instanceof TextPasteLink))
                                {
                                        // In chart mode, the SheetLink's pointer indexes column
                                        // 49, whose object is cast to ShapeObject and has its link
                                        // removed.
                                        if ((cell instanceof SheetLink) && (this.contentMode == 3))
                                        {
                                                cell = this.auxSheet.getCellObject(49,((SheetLink)cell).getPointer());
                                                if (cell != null)
                                                {
                                                        PasteLinkUtils.removeLinkFromCell((ShapeObject)cell);
                                                }
                                        }
                                }
                                else
                                {
                                        // Only a non-empty range whose link belongs to the main
                                        // sheet or to this auxiliary sheet is saved with the link
                                        // manager.
                                        if (start < end && (((RangeLink)cell).getSheetID() == this.auxSheet.getMainSheet().getID() || ((RangeLink)cell).getSheetID() == this.auxSheet.getID()))
                                        {
                                                this.auxSheet.getParent().getLinkManager().addRangeLink((RangeLink)cell);//save link
                                        }
                                        // For a start in area type 5764607523034234880L outside
                                        // embedded content, the link is removed from the content
                                        // of the shape there, unless that shape is selected.
                                        if (ElementFactory.getAreaType(start) == 5764607523034234880L && !TextControl.isEmbeddedComponent(document.getContentType()) )
                                        {
                                                ShapeObject so = PgTextUtils.findSolidObjectAt
                                                    (document.getAuxSheet(),start);
                                                if (so != null && !so.isSelected() ){
                                                        PasteLinkUtils.removeLinkOfContent(so.getDataByPointer());
                                                }
                                        }
                                }
                        }
                }
                finally
                {
                        resetRunning();
                }
        }

        /**
         * Drops the document, sheet, timer and queue. Afterwards run returns at once; the other
         * methods use the queue or sheet directly, so they are not to be called.
         */
        public void dispose()
        {
                this.document = null;
                this.auxSheet = null;
                if (this.timer != null)
                {
                        if (this.timer.isRunning())
                        {
                                this.timer.stop();
                        }
                        this.timer = null;
                }
                if (this.cpRanges != null)
                {
                        this.cpRanges.clear();
                        this.cpRanges = null;
                }
        }

        /**
         * Reports the flag stored by setHighlight.
         */
        @Override
        public boolean canUndo()
        {
                return this.active;
        }

        /**
         * Reports the flag stored by setReadOnly, the same flag that gates isSelectable.
         */
        @Override
        public boolean canRedo()
        {
                return this.enabled;
        }
}
