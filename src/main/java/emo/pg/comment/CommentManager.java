/*
 * Keeps the per-slide ordering of presentation comments whose objects live as cells in one table
 * of the main sheet, each addressed by its comment id. Three tables mirror every slide: in-slide
 * index to comment id, the highest index in use, and a cached list of top-level comment ids.
 * Replies sit after their top-level comment, and rebuildThreads derives the top-level list and
 * reply counts from that order. Creation finds a free spot, picks an insertion index, saves the
 * comment and shifts later entries up; removal shifts them down, and removing a top-level comment
 * removes its whole thread. initialize builds the tables from the sheet before lookups, and
 * paintComments draws only top-level icons and caches their rectangles on the app instance.
 */
package emo.pg.comment;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.editor.ShapeObject;

import com.android.java.awt.Font;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Graphics;
import com.syrotro.bean.PGCommentData;

import emo.commonkit.font.GraphicsContext;
import emo.doors.DoorsSheet;
import emo.ebeans.Theme;
import emo.graphics.objects.PComment;
import emo.interfaces.pg.PgMarker;
import emo.main.MainApp;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class CommentManager implements PgMarker {

    /**
     * Id of the selected comment, -1 for none; getActiveComment and the placement code read it.
     */
    private int activeCommentId = -1;

    /**
     * Id of the comment currently flagged as mouse-over, -1 for none, so setHoverComment can clear
     * that flag before flagging another comment.
     */
    private int hoverCommentId = -1;

    /**
     * Body text given to each comment createComment builds.
     */
    public static String defaultText = "";

    private DoorsSheet mainSheet;

    private Presentation presentation;


    /**
     * Per slide, maps each in-slide index (0 up to the slide's last index) to a comment id, which
     * is also that comment's column in the sheet table.
     */
    private Hashtable<Integer, Hashtable<Integer, Integer>> commentsBySlide;

    /**
     * Highest author index handed out per author name; seeded from the sheet by initialize and
     * advanced by nextAuthorIndex.
     */
    private Hashtable<String, Integer> authorIndexes;

    /**
     * Highest in-slide index per slide; a slide has an entry here only while it has comments,
     * which hasComments relies on.
     */
    private Hashtable<Integer, Integer> lastIndexBySlide;

    /**
     * Per slide, ids of top-level comments in in-slide order; a cache rebuilt by rebuildThreads
     * and dropped together with the slide's other entries.
     */
    private Hashtable<Integer, List<Integer>> threadIdsBySlide;

    private boolean initialized;

    /**
     * Outline of the comment icon, 23 wide and 21 high in icon units, built once and shared by all
     * instances.
     */
    public transient static GeneralPath iconPath;
    /**
     * Extra hit margin, to the right and above, for icons of comments that have replies.
     */
    public transient static int childHitOffset = 3;

    /**
     * 8-point font in the theme's default face, swapped in while painting comments.
     */
    private Font font;


    /**
     * Reads the main sheet before initialize runs, since initialize scans that sheet's comment
     * table; also builds the shared icon path.
     */
    public CommentManager(Presentation presentation) {
        this.presentation = presentation;
        this.mainSheet = presentation.getMainSheet();
        font = new Font(Theme.defaultFontName, 0, 8);
        this.initialize();
        getIconPath();
    }


    /**
     * Draws the select-comment drawable at the position of a pending comment (app data present but
     * no PComment attached) as a square 48 units per side scaled by scaleX. For example posX 100,
     * scaleX 0.5 and offset x 10 give a left edge of 60 and a right edge of 60 + 24 = 84. The
     * graphics must be a GraphicsContext so its Android canvas can be taken.
     */
    public void drawPendingComment(Graphics graphics, double scaleX, double scaleY, Point2D offset) {
        PGCommentData mPgCommentData = MainApp.getInstance().mPgCommentData;
        if (mPgCommentData != null && mPgCommentData.pComment == null) {
            double pointX = offset != null ? offset.getX() : 0;
            double pointY = offset != null ? offset.getY() : 0;
            double x = mPgCommentData.posX * scaleX + pointX;
            double y = mPgCommentData.posY * scaleY + pointY;
            int pointStartX = (int) x;
            int pointStartY = (int) y;
            int pointEndX = (int) (pointStartX + 48 * scaleX);
            // The height is scaled by scaleX as well, so the drawn icon stays square.
            int pointEndY = (int) (pointStartY + 48 * scaleX);
            Rect rect = new Rect(pointStartX, pointStartY, pointEndX, pointEndY);
            Drawable drawable = MainApp.getInstance().getSelectCommentDrawable();
            Canvas canvas = ((GraphicsContext) graphics).getCanvas();
            drawable.setBounds(rect);
            drawable.draw(canvas);
        }
    }

    /**
     * Takes a comment out of its slide's index table and returns it, or returns null for an
     * unknown id; the sheet cell itself is not cleared here. A reply is removed alone, shifting
     * later entries down one slot, while a top-level comment goes through removeAndShift, which
     * also removes its replies.
     */
    public PComment removeCommentById(int id) {
        PComment comment = this.getComment(id);
        if (comment != null) {
            if (comment.getParentId() != -1) {
                this.addOrRemoveComment(comment.getSlideId(), comment.getInSlideIndex(), comment.getId(), false);
            } else {
                this.removeAndShift(comment.getSlideId(), comment.getInSlideIndex());
            }
        }
        return comment;
    }

    /**
     * Replaces one slide's entries with shallow copies of the given tables, then writes each index
     * back onto its comment so the comments agree with the table. A null or empty table removes
     * the slide's entries instead. The thread list must be an ArrayList, since it is cast to one
     * for cloning, and every index from 0 to lastIndexBySlide must be present.
     */
    public void restoreSlideComments(int slideId, Hashtable<Integer, Integer> commentsBySlide, List<Integer> threadIdsBySlide, int lastIndexBySlide) {
        if (commentsBySlide == null || commentsBySlide.size() == 0) {
            this.commentsBySlide.remove(slideId);
            this.threadIdsBySlide.remove(slideId);
            this.lastIndexBySlide.remove(slideId);
        } else {
            this.commentsBySlide.put(slideId, (Hashtable) commentsBySlide.clone());
            this.threadIdsBySlide.put(slideId, (List) ((ArrayList) threadIdsBySlide).clone());
            this.lastIndexBySlide.put(slideId, lastIndexBySlide);
            for (int i = 0; i <= lastIndexBySlide; ++i) {
                this.getComment(commentsBySlide.get(i)).setInSlideIndex(i);
            }

        }
    }

    /**
     * Replaces all per-slide tables with shallow copies of the given ones. The current maps are
     * cleared in place first, so a map obtained earlier from getCommentsBySlide is emptied too,
     * and a null or empty argument leaves the manager with empty tables. When the comment table is
     * not empty the other two arguments must be non-null. Author indexes are left as they are.
     */
    public void loadCommentData(Hashtable<Integer, Hashtable<Integer, Integer>> commentsBySlide, Hashtable<Integer, List<Integer>> threadIdsBySlide, Hashtable<Integer, Integer> lastIndexBySlide) {
        if (this.commentsBySlide != null) {
            this.commentsBySlide.clear();
        }
        if (this.threadIdsBySlide != null) {
            this.threadIdsBySlide.clear();
        }
        if (this.lastIndexBySlide != null) {
            this.lastIndexBySlide.clear();
        }
        if (commentsBySlide != null && commentsBySlide.size() > 0) {
            this.commentsBySlide = null;
            this.commentsBySlide = (Hashtable) commentsBySlide.clone();
            this.threadIdsBySlide = null;
            this.threadIdsBySlide = (Hashtable) threadIdsBySlide.clone();
            this.lastIndexBySlide = null;
            this.lastIndexBySlide = (Hashtable) lastIndexBySlide.clone();
        }
    }


    /**
     * Clears the mouse-over flag on the previous hover comment, if its id still resolves, before
     * flagging the new one; passing null only clears.
     */
    public void setHoverComment(PComment comment) {
        if (this.hoverCommentId >= 0) {
            PComment previous = this.getComment(this.hoverCommentId);
            if (previous != null) {
                previous.setMouseOver(false);
            }
        }

        this.hoverCommentId = comment == null ? -1 : comment.getId();
        if (comment != null) {
            comment.setMouseOver(true);
        }

    }


    public void onCommentSelected(PComment comment) {
    }

    /**
     * Returns the next index for an author and records it: an unseen author gets 0, then 1, 2 and
     * so on. After initialize, an author whose highest stored index is 4 gets 5.
     */
    public int nextAuthorIndex(String author) {
        int index = authorIndexes.containsKey(author) ? authorIndexes.get(author) + 1 : 0;
        this.authorIndexes.put(author, index);
        return index;
    }

    /**
     * Builds every table by reading each column of the comment table in the main sheet, skipping
     * empty cells. Each comment is bound to the sheet, filed under its slide at its stored
     * in-slide index, and raises its author's and slide's maxima when higher. Thread lists are
     * then built per slide without forcing, and the manager is marked initialized.
     */
    public void initialize() {
        if (this.mainSheet == null) {
            this.initialized = false;
        }
        this.commentsBySlide = new Hashtable();
        this.authorIndexes = new Hashtable();
        this.lastIndexBySlide = new Hashtable();
        this.threadIdsBySlide = new Hashtable();
        int tableId = this.getTableId();
        int count = this.mainSheet.getColumnCount(tableId);
        if (count > 0) {
            for (int i = 0; i < count; ++i) {
                // The loop counter is the column, which is also the comment id that getComment
                // later resolves.
                PComment comment = (PComment) this.mainSheet.getCellObjectForFC(tableId, i);
                if (comment != null) {
                    comment.setSheet(mainSheet);
                    int slideId = comment.getSlideId();

                    Hashtable<Integer, Integer> slideComments = (Hashtable) this.commentsBySlide.get(slideId);

                    if (slideComments == null) {
                        slideComments = new Hashtable();
                        this.commentsBySlide.put(slideId, slideComments);
                    }

                    slideComments.put(comment.getInSlideIndex(), comment.getId());
                    String author = comment.getAuthor();
                    if (!this.authorIndexes.containsKey(author) || authorIndexes.get(author) < comment.getIndex()) {
                        this.authorIndexes.put(author, comment.getIndex());
                    }

                    if (!this.lastIndexBySlide.containsKey(slideId) || this.lastIndexBySlide.get(slideId) < comment.getInSlideIndex()) {
                        this.lastIndexBySlide.put(slideId, comment.getInSlideIndex());
                    }
                }
            }

            // Thread lists are built only after every comment is filed, because rebuildThreads
            // needs each slide's complete index table and last index.
            Enumeration<Integer> keys = this.commentsBySlide.keys();

            while (keys.hasMoreElements()) {
                int slideKey = keys.nextElement();
                Hashtable<Integer, Integer> slideComments = (Hashtable) this.commentsBySlide.get(slideKey);
                this.rebuildThreads(slideKey, false);
            }
        }

        this.initialized = true;
    }

    public void deleteComment(int commentId) {
        this.deleteCommentWithReplies(commentId, false);
    }

    /**
     * Clears the comment's cell in the sheet; when withReplies is set and the comment is
     * top-level, every cell whose parent id matches is cleared first, found by scanning all
     * columns. The per-slide tables are not updated here.
     */
    public void deleteCommentWithReplies(int commentId, boolean withReplies) {
        PComment comment = this.getComment(commentId);
        if (comment != null) {
            int count;
            PComment reply;
            if (withReplies && (comment.getParentId() == -1)) {
                count = this.mainSheet.getColumnCount(this.getTableId());
                if (count <= 0) {
                    return;
                }
                for (int index = 0; index < count; index++) {
                    reply = (PComment) this.mainSheet.getCellObjectForFC(this.getTableId(), index);
                    if ((reply != null) && (reply.getParentId() == commentId)) {
                        reply.clear(this.presentation.getMainSheet(), this.getTableId(), this.presentation.getMainSheet().getID());
                    }
                }
            }
            comment.clear(this.presentation.getMainSheet(), this.getTableId(), this.presentation.getMainSheet().getID());
        }
    }

    /**
     * Resolves the selected comment from its id, null when none is selected.
     */
    public PComment getActiveComment() {
        return this.activeCommentId >= 0 ? this.getComment(this.activeCommentId) : null;
    }

    /**
     * Keeps a slide's index table contiguous around one entry. Insert moves entries from the last
     * index down to slideIndex up one slot, working from the top so none is overwritten: with last
     * index 3 and slideIndex 2, slot 3 moves to 4, slot 2 to 3, the new id fills 2 and the last
     * index becomes 4. A slide without comments gets a fresh table holding only the new id, with
     * last index 0. Removal moves later entries down one slot and drops the top slot.
     */
    private void addOrRemoveComment(int slideId, int slideIndex, int commentId, boolean insert) {
        if (insert) {
            int index = 0;
            if (this.lastIndexBySlide.containsKey(slideId)) {
                Hashtable<Integer, Integer> slideComments = (Hashtable) this.commentsBySlide.get(slideId);
                int lastIndex = this.lastIndexBySlide.get(slideId);
                if (lastIndex >= slideIndex) {
                    for (int i = lastIndex; i >= slideIndex; --i) {
                        int value = slideComments.get(i);
                        PComment comment = this.getComment(value);
                        comment.setInSlideIndex(i + 1);
                        slideComments.put(i + 1, value);
                    }
                }

                slideComments.put(slideIndex, commentId);
                index = lastIndex + 1;
            } else {
                Hashtable<Integer, Integer> slideComments = new Hashtable();
                slideComments.put(slideIndex, commentId);
                this.commentsBySlide.put(slideId, slideComments);
            }

            this.lastIndexBySlide.put(slideId, index);
            // Forced so the top-level list and reply counts take in the new entry.
            this.rebuildThreads(slideId, true);
        } else {
            int lastIndex = this.lastIndexBySlide.get(slideId);
            Hashtable<Integer, Integer> slideComments = (Hashtable) this.commentsBySlide.get(slideId);
            PComment shifted = null;

            for (int i = slideIndex; i < lastIndex; ++i) {
                int shiftedId = slideComments.get(i + 1);
                shifted = this.getComment(shiftedId);
                shifted.setInSlideIndex(i);
                slideComments.put(i, shiftedId);
            }

            // With last index 3 and slideIndex 1, slots 2 and 3 have moved to 1 and 2, and the
            // stale slot 3 is dropped here, leaving last index 2.
            slideComments.remove(lastIndex);
            PComment removed = this.getComment(commentId);
            // Removal adjusts the parent's reply count directly instead of rebuilding threads,
            // since a reply is not in the top-level list.
            if (removed != null && removed.getParentId() != -1) {
                PComment parentComment = this.getComment(removed.getParentId());
                if (parentComment != null) {
                    parentComment.changeChildNum(false);
                }
            }

            int index = lastIndex - 1;
            // An index of -1 means the slide has no comments left, so all three entries go,
            // keeping hasComments accurate.
            if (index < 0) {
                this.lastIndexBySlide.remove(slideId);
                this.commentsBySlide.remove(slideId);
                this.threadIdsBySlide.remove(slideId);
            } else {
                this.lastIndexBySlide.put(slideId, index);
            }
        }

    }

    /**
     * Removes the top-level comment at slideIndex together with the replies after it, then closes
     * the gap. The thread ends just before the next top-level entry, or at the last index.
     * Example: last index 5, top-level at 1 with replies at 2 and 3, next top-level at 4 with a
     * reply at 5; threadEnd is 3, slots 4 and 5 move to 1 and 2, the new last index is 1 + 2 - 1 =
     * 2, and slots 3 to 5 are removed.
     */
    private void removeAndShift(int slideId, int slideIndex) {
        int lastIndex = this.lastIndexBySlide.get(slideId);
        Hashtable<Integer, Integer> slideComments = (Hashtable) this.commentsBySlide.get(slideId);
        int threadEnd;
        int newLastIndex;
        int i;
        if (slideIndex < lastIndex) {
            threadEnd = slideIndex;
            int pos = slideIndex + 1;

            // find the last index belonging to the removed thread
            while (pos <= lastIndex) {
                PComment comment = this.getCommentAt(slideId, pos);
                if (comment != null && comment.getParentId() == -1) {
                    break;
                }

                threadEnd = comment.getInSlideIndex();
                ++pos;
            }
        } else {
            threadEnd = slideIndex;
        }

        // Kept when nothing follows the thread: removing the only thread, at index 0, gives -1.
        newLastIndex = slideIndex - 1;
        if (threadEnd < lastIndex) {
            int shift = 0;
            i = threadEnd + 1;

            while (true) {
                if (i > lastIndex) {
                    newLastIndex = slideIndex + shift - 1;
                    break;
                }

                int commentId = slideComments.get(i);
                PComment comment = this.getComment(commentId);
                comment.setInSlideIndex(slideIndex + shift);
                slideComments.put(slideIndex + shift, commentId);
                ++shift;
                ++i;
            }
        }

        // Drops the slots left above the new last index after the move.
        if (newLastIndex < lastIndex) {
            i = newLastIndex + 1;

            while (true) {
                if (i > lastIndex) {
                    break;
                }

                slideComments.remove(i);
                ++i;
            }
        }

        // With no entries left the slide loses all three entries; otherwise the thread list is
        // rebuilt because a top-level id has gone.
        if (newLastIndex < 0 && slideComments.size() == 0) {
            this.lastIndexBySlide.remove(slideId);
            this.commentsBySlide.remove(slideId);
            this.threadIdsBySlide.remove(slideId);
        } else {
            this.lastIndexBySlide.put(slideId, newLastIndex);
            this.rebuildThreads(slideId, true);
        }

    }

    /**
     * Paints the icons of the current slide's top-level comments, only in view index 0 and only
     * when comments are shown. Each icon's rectangle goes into a new list that replaces the
     * slide's entry in the app's cache map; when the slide has no threads that entry is left as it
     * was. The pending comment is drawn last.
     */
    public void paintComments(Graphics2D graphics, double scaleX, double scaleY, Point2D offset) {
        if (this.presentation.getViewIndex() != 0) {
            return;
        }
        if (!this.presentation.isShowComment()) {
            return;
        }
        BasicSlide bslide = this.presentation.getCurrentSlide();
        if (bslide == null) {
            return;
        }
        // Saved so the caller's font can be restored after painting with the 8-point font.
        Font font = graphics.getFont();

        graphics.setFont(this.font);

        int slideId = bslide.getID();
        if (this.threadIdsBySlide.containsKey(slideId)) {
            List<Integer> list = this.threadIdsBySlide.get(slideId);
            if (list != null){
                if (list.size() > 0) {
                    List<PGCommentData> mPgCacheDataList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        Rect rect = this.getComment(list.get(i)).getCommentRect(graphics, scaleX, scaleY, offset, true);
                        this.getComment(list.get(i)).paint(graphics, rect);
                        PGCommentData cacheRectData = new PGCommentData(list.get(i), -1);
                        cacheRectData.rect = rect;
                        mPgCacheDataList.add(cacheRectData);
                    }
                    MainApp.getInstance().mPgCacheMap.remove(Integer.valueOf(slideId));
                    MainApp.getInstance().mPgCacheMap.put(slideId, mPgCacheDataList);
                }
            }
        }

        if (MainApp.getInstance().mPgCommentData != null) {
            drawPendingComment(graphics,  scaleX, scaleY, offset);
        }

        graphics.setFont(font);
    }

    /**
     * Builds the slide's top-level id list in index order and recounts replies: each top-level
     * comment has its count reset, and each reply adds one to the nearest top-level comment before
     * it, so replies are expected to follow their thread's head. Without force an existing list is
     * kept; a slide with no last index gets no list. Example: top A, reply, reply, top B gives the
     * list [A, B], with A counting 2 replies and B none.
     */
    private void rebuildThreads(int slideId, boolean force) {
        List<Integer> ids;
        if (this.threadIdsBySlide == null) {
            this.threadIdsBySlide = new Hashtable();
        }
        if (this.threadIdsBySlide.containsKey(slideId) && force) {
            this.threadIdsBySlide.remove(slideId);
        }

        if (!this.threadIdsBySlide.containsKey(slideId) && this.lastIndexBySlide.containsKey(slideId)) {
            int cur = this.lastIndexBySlide.get(slideId);
            if (cur >= 0) {
                Hashtable<Integer, Integer> slideComments = this.commentsBySlide.get(slideId);
                ids = new ArrayList();
                PComment prev = null;

                for (int i = 0; i <= cur; ++i) {
                    PComment tmp = this.getComment(slideComments.get(i));
                    if (tmp.getParentId() == -1) {//一级评论
                        tmp.resetChildNum();
                        ids.add(tmp.getId());
                        prev = tmp;
                    } else if (prev != null) {
                        prev.changeChildNum(true);
                    }
                }

                this.threadIdsBySlide.put(slideId, ids);
            }
        }

    }

    /**
     * Tests a point in slide coordinates against the comment's icon box: 23 by 21 icon units
     * divided by the zoom factor, with a 1-unit margin. At zoom 1 a comment without replies is hit
     * for dx in [-1, 24] and dy in [-1, 22]; at zoom 2 the right edge drops to 12.5. A comment
     * with replies gets childHitOffset more to the right and above.
     */
    public boolean hitTest(PComment comment, double x, double y) {
        double dx = x - comment.getX();
        double dy = y - comment.getY();
        float zoom = this.presentation.getMediator().getZoomFactor();
        boolean hit;
        if (comment.hasChild()) {
            hit = (dx >= -1.0F) && (dx <= 23.0F / zoom + childHitOffset + 1.0F) && (dy >= -1 - childHitOffset) && (dy <= 21.0F / zoom + 1.0F);
        } else {
            hit = (dx >= -1.0F) && (dx <= 23.0F / zoom + 1.0F) && (dy >= -1.0F) && (dy <= 21.0F / zoom + 1.0F);
        }
        return hit;
    }

    public Hashtable<Integer, Hashtable<Integer, Integer>> getCommentsBySlide() {
        return this.commentsBySlide;
    }

    /**
     * Comment ids are column numbers in the sheet table; a negative id yields null without reading
     * the sheet.
     */
    public PComment getComment(int id) {
        return id < 0 ? null : (PComment) this.mainSheet.getCellObjectForFC(this.getTableId(), id);
    }

    /**
     * Looks up the id stored at one slot of a slide, returning null for an unknown slide or a
     * negative id.
     */
    public PComment getCommentAt(int slideId, int slideIndex) {
        Hashtable<Integer, Integer> slideComments = (Hashtable) this.commentsBySlide.get(slideId);
        if (slideComments != null) {
            int commentId = slideComments.get(slideIndex);
            if (commentId >= 0) {
                return this.getComment(commentId);
            }
        }

        return null;
    }

    /**
     * Returns the slide's comments as an array indexed by in-slide index, of length last index +
     * 1, or null when the slide has no comments.
     */
    public PComment[] getCommentsOfSlide(int slideId) {
        Hashtable<Integer, Integer> slideComments = (Hashtable) this.commentsBySlide.get(slideId);
        int lastIndex = -1;
        if (this.hasComments(slideId)) {
            lastIndex = this.lastIndexBySlide.get(slideId);
        }

        if (slideComments != null && lastIndex >= 0) {
            PComment[] comments = new PComment[lastIndex + 1];

            for (int index = 0; index <= lastIndex; ++index) {
                int commentId = slideComments.get(index);
                if (commentId >= 0) {
                    comments[index] = this.getComment(commentId);
                }
            }

            return comments;
        } else {
            return null;
        }
    }

    public Hashtable<Integer, Integer> getSlideIndexTable(int slideId) {
        return this.commentsBySlide.containsKey(slideId) ? (Hashtable) this.commentsBySlide.get(slideId) : null;
    }

    /**
     * A reply is first replaced by its top-level comment, and null is returned when no slot
     * follows that comment. Otherwise targetIndex becomes the slot before the next top-level
     * comment, or the slide's last index for the final thread, and the comment there is returned
     * only when that slot is not past the one right after the head. Example: head at 2, next head
     * at 4 gives target 3, equal to the next slot, so the comment at 3 is returned; with the next
     * head at 5, target 4 exceeds 3 and the result is null.
     */
    public PComment findNextComment(PComment comment) {
        if (comment == null) {
            return null;
        } else {
            if (comment.getParentId() != -1) {
                comment = this.getComment(comment.getParentId());
            }

            int slideId = comment.getSlideId();
            int targetIndex = this.lastIndexBySlide.get(slideId);
            int nextIndex = comment.getInSlideIndex() + 1;
            if (nextIndex > targetIndex) {
                return null;
            } else {
                int commentId = comment.getId();
                List<Integer> threadIds = (List) this.threadIdsBySlide.get(slideId);
                int threadPos = threadIds.indexOf(commentId);
                if (threadPos != threadIds.size() - 1) {
                    targetIndex = this.getComment(threadIds.get(threadPos + 1)).getInSlideIndex() - 1;
                }

                if (targetIndex > nextIndex) {
                    return null;
                }

                return this.getComment(this.commentsBySlide.get(slideId).get(targetIndex));
            }
        }
    }

    /**
     * -1 marks a slide without comments, matching the stored value's range of 0 and up.
     */
    public int getLastIndex(int slideId) {
        return this.lastIndexBySlide.containsKey(slideId) ? this.lastIndexBySlide.get(slideId) : -1;
    }

    public Hashtable<String, Integer> getAuthorIndexes() {
        return this.authorIndexes;
    }

    /**
     * Finds a spot for a new comment icon, touching the tables only through a non-forced thread
     * rebuild. The start is the top-right corner of the first selected shape, else one icon step
     * below-right of the active comment, else (1, 1). Each hit on a top-level icon moves the point
     * one step diagonally, 23/zoom + 2 right and 21/zoom + 2 down (25 and 23 at zoom 1), and
     * restarts the scan over all icons.
     */
    public PointF findFreePosition(int slideId, float unusedSize) {
        PointF position = null;
        float zoom = this.presentation.getMediator().getZoomFactor();
        // Ensures the slide has a thread list to test against before scanning.
        this.rebuildThreads(slideId, false);
        ShapeObject[] selected = this.presentation.getMediator().getSelectedObjects();
        float x;
        float y;
        if (selected != null && selected.length > 0 && selected[0] != null) {
            ShapeObject shape = selected[0];
            x = shape.getX();
            y = shape.getY();
            x += shape.getWidth();
        } else if (this.activeCommentId != -1) {
            PComment active = this.getActiveComment();
            x = active.getX() + (23.0F / zoom + 2.0F);
            y = active.getY() + (21.0F / zoom + 2.0F);
        } else {
            y = x = 1.0F;
        }

        if (this.threadIdsBySlide.containsKey(slideId)) {
            List<Integer> threadIds = this.threadIdsBySlide.get(slideId);
            if (threadIds.size() > 0) {
                boolean retry = false;

                // shift diagonally until the position no longer overlaps a thread icon
                scan:
                do {
                    retry = false;

                    for (int index = 0; index < threadIds.size(); ++index) {
                        PComment thread = this.getComment(threadIds.get(index));
                        if (this.hitTest(thread, x, y)) {
                            x += 23.0F / zoom + 2.0F;
                            y += 21.0F / zoom + 2.0F;
                            if (index != threadIds.size() - 1) {
                                retry = true;
                                break;
                            }
                            // After moving past the last icon in the list the scan stops without
                            // rechecking the earlier icons.
                            break scan;
                        }
                    }
                } while (retry);
            }
        }

        position = new PointF(x, y);
        return position;
    }

    public List<Integer> getThreadIds(int slideId) {
        return this.threadIdsBySlide.containsKey(slideId) ? this.threadIdsBySlide.get(slideId) : null;
    }

    /**
     * Lazily builds the shared outline: a rounded box from (0, 0) to (23, 16) with a pointer down
     * to y 21, the same extents as hitTest's 23 by 21 box.
     */
    public GeneralPath getIconPath() {
        if (iconPath == null) {
            iconPath = new GeneralPath();
            iconPath.moveTo(0.0F, 3.0F);
            iconPath.quadTo(1.0F, 1.0F, 3.0F, 0.0F);
            iconPath.lineTo(20.0F, 0.0F);
            iconPath.quadTo(22.0F, 1.0F, 23.0F, 3.0F);
            iconPath.lineTo(23.0F, 13.0F);
            iconPath.quadTo(22.0F, 15.0F, 20.0F, 16.0F);
            iconPath.lineTo(18.0F, 16.0F);
            iconPath.lineTo(13.0F, 21.0F);
            iconPath.lineTo(13.0F, 16.0F);
            iconPath.lineTo(3.0F, 16.0F);
            iconPath.quadTo(1.0F, 15.0F, 0.0F, 13.0F);
            iconPath.lineTo(0.0F, 3.0F);
            iconPath.closePath();
        }

        return iconPath;
    }

    /**
     * Sheet table holding every comment cell; getComment and the sheet scans all use it.
     */
    public int getTableId() {
        return 151;
    }

    /** Rebuilds the slide's list of top-level comments and their reply counts (SlideView, on measuring a slide). */
    public void refreshComments(int slideId) {
        this.rebuildThreads(slideId, true);
    }

    public boolean hasComments(int slideId) {
        return this.lastIndexBySlide.containsKey(slideId);
    }

    /**
     * Picks a start point and steps diagonally past overlapping top-level icons the same way
     * findFreePosition does, then creates a new top-level comment there.
     */
    public PComment createCommentAt(int slideId, float unusedSize) {
        float scale = this.presentation.getMediator().getZoomFactor();

        this.rebuildThreads(slideId, false);
        ShapeObject[] selected = this.presentation.getMediator().getSelectedObjects();
        float x;
        float y;

        if (selected != null && selected.length > 0 && selected[0] != null) {
            ShapeObject shape = selected[0];
            x = shape.getX();
            y = shape.getY();
            x += shape.getWidth();
        } else if (this.activeCommentId != -1) {
            PComment active = this.getActiveComment();
            x = active.getX() + (23.0F / scale + 2.0F);
            y = active.getY() + (21.0F / scale + 2.0F);
        } else {
            x = 1.0F;
            y = 1.0F;
        }

        if (this.threadIdsBySlide.containsKey(slideId)) {
            List<Integer> threadIds = this.threadIdsBySlide.get(slideId);
            if (threadIds.size() > 0) {
                boolean retry = false;

                scan:
                do {
                    retry = false;

                    for (int index = 0; index < threadIds.size(); ++index) {
                        PComment thread = this.getComment(threadIds.get(index));
                        if (this.hitTest(thread, x, y)) {
                            x += 23.0F / scale + 2.0F;
                            y += 21.0F / scale + 2.0F;
                            if (index != threadIds.size() - 1) {
                                retry = true;
                                break;
                            }
                            break scan;
                        }
                    }
                } while (retry);
            }
        }

        // No target and no reply, so the comment is appended after the slide's last entry, or
        // placed at index 0 on a slide without comments.
        return this.createComment((PComment) null, slideId, x, y, false);
    }


    /**
     * Builds, saves and files a new comment. The author comes from action value 509 with a fixed
     * fallback name, the initials are its first character, and the author index comes from
     * nextAuthorIndex. The slot is right after the anchor: the given target, or for a reply
     * without target the active comment or the comment findNextComment returns for it. Without an
     * anchor it goes after the slide's last entry, or at 0 on an empty slide.
     */
    public PComment createComment(PComment target, int slideId, float x, float y, boolean reply) {

        String userName = (String) MainApp.getInstance().getActionValue(509);
        if (userName == null) {
            userName = "Acme用户";
        }


        PComment created = new PComment(userName, defaultText);

        created.setCreateDate(System.currentTimeMillis());
        created.setLocation(x, y);
        created.setSlideId(slideId);
        created.setSheet(this.presentation.getMainSheet());
        created.setIndex(this.nextAuthorIndex(userName));
        if (userName.length() >= 1) {
            created.setInitials(userName.substring(0, 1));
        } else {
            created.setInitials(userName);
        }

        PComment anchor = target;
        int inSlideIndex = 0;
        if (target == null && this.activeCommentId >= 0 && reply) {
            anchor = this.getActiveComment();
            PComment next = this.findNextComment(anchor);
            if (next != null) {
                anchor = next;
            }
        }

        if (anchor != null) {
            if (reply) {
                int parentId = anchor.getParentId();
                // A reply to a reply is attached to that reply's top-level comment, keeping
                // threads one level deep; it also takes the anchor's position.
                created.setParentId(parentId == -1 ? anchor.getId() : parentId);
                created.setLocation(anchor.getX(), anchor.getY());
            }

            inSlideIndex = anchor.getInSlideIndex() + 1;
        } else if (this.lastIndexBySlide.containsKey(slideId)) {
            int lastIndex = this.lastIndexBySlide.get(slideId);
            inSlideIndex = lastIndex + 1;
            // A reply without an anchor joins the thread of the slide's last entry and takes its
            // head's position.
            if (reply) {
                PComment last = this.getComment((Integer) ((Hashtable) this.commentsBySlide.get(slideId)).get(lastIndex));
                PComment parent = last.getParentId() < 0 ? last : this.getComment(last.getParentId());
                created.setParentId(parent.getId());
                created.setLocation(parent.getX(), parent.getY());
            }
        }

        // The in-slide index is set before save() and the id is read after it, and
        // addOrRemoveComment then files that id at this index.
        created.setInSlideIndex(inSlideIndex);
        created.save();
        this.addOrRemoveComment(slideId, inSlideIndex, created.getId(), true);

        return created;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Only clears the flag; the tables are kept until initialize rebuilds them.
     */
    public void reset() {
        this.initialized = false;
    }
}
