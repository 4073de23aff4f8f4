/*
 * Makes comment changes on slides undoable. oper selects the kind of change: insert or delete of
 * one comment's slide state, a note text change, a move, or a reload of comment data across
 * several pages. Each constructor fills only the fields its kind needs and records the view index.
 * Undo and redo both switch back to that view. When the comment's slide differs from the current
 * one, they also switch to it. Each then fires a model event and an application action. clearOld
 * records which side was applied last, and clear uses it to decide which comments to delete for
 * good.
 */
package emo.pg.undo;

import emo.pg.comment.CommentManager;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.graphics.objects.PComment;
import emo.interfaces.pg.event.ModelEvent;
import emo.main.YozoApplication;
import emo.pg.model.Presentation;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class PCommentEdit extends EAbstractUndoableEdit{

    private Presentation model;
    private int commentId;
    private int slideId;
    private int oper; // 0 = insert; 1 = delete; 2 = revise; 3 = change-location; 4 = 多页
    private Hashtable<Integer, Integer> oldInfo, newInfo;
    private List<Integer> oldParentInfo, newParentInfo;

    /**
     * For one slide: the slide's comment table, the parent-comment list and the largest index,
     * each before and after the change, passed together to restoreSlideComments.
     */
    private int oldMaxIdxInSlide, newMaxIdxInSlide;
    private int viewIndex;
    private boolean clearOld; // redo 后为 true, undo 后为 false

    // 位置
    private float oldX, oldY, newX, newY;

    // 涉及 comment note
    private String oldNote, newNote;

    // 涉及多页上的批注
    private Hashtable<Integer, Hashtable<Integer, Integer>> oldInfos, newInfos;

    // 涉及多页的父节点 批注Id
    private Hashtable<Integer, List<Integer>> oldParentInfos, newParentInfos;
    private Hashtable<Integer, Integer> oldMaxIdxInSlides, newMaxIdxInSlides;

    /**
     * The insert flag picks oper 0 (insert) or 1 (delete). clearOld starts true because the edit
     * is created after the change is already applied.
     */
    public PCommentEdit(Presentation model, int commentId, int slideId,
	    Hashtable<Integer, Integer> oldInfo,
	    List<Integer> oldParentInfo, int oldMaxIdxInSlide,
	    Hashtable<Integer, Integer> newInfo,
	    List<Integer> newParentInfo, int newMaxIdxInSlide, boolean insert) {
	this.model = model;
	this.commentId = commentId;
	this.slideId = slideId;
	oper = insert ? 0 : 1;
	this.oldInfo = oldInfo;
	this.newInfo = newInfo;
	this.oldParentInfo = oldParentInfo;
	this.newParentInfo = newParentInfo;
	this.oldMaxIdxInSlide = oldMaxIdxInSlide;
	this.newMaxIdxInSlide = newMaxIdxInSlide;
	viewIndex = model.getViewIndex();
	clearOld = true;
    }

    public PCommentEdit(Presentation model, PComment comment,
	    float oldX, float oldY, float newX, float newY) {
	this.model = model;
	commentId = comment.getId();
	slideId = comment.getSlideId();
	oper = 3;
	this.oldX = oldX;
	this.oldY = oldY;
	this.newX = newX;
	this.newY = newY;
	viewIndex = model.getViewIndex();
	clearOld = true;
    }

    public PCommentEdit(Presentation model, PComment comment,
	    String oldNote, String newNote) {
	this.model = model;
	commentId = comment.getId();
	slideId = comment.getSlideId();
	oper = 2;
	this.oldNote = oldNote;
	this.newNote = newNote;
	viewIndex = model.getViewIndex();
	clearOld = true;
    }

    public PCommentEdit(Presentation model, PComment comment,
	    Hashtable<Integer, Integer> oldInfo,
	    List<Integer> oldParentInfo, int oldMaxIdxInSlide,
	    Hashtable<Integer, Integer> newInfo,
	    List<Integer> newParentInfo, int newMaxIdxInSlide, boolean insert) {
	this.model = model;
	commentId = comment.getId();
	slideId = comment.getSlideId();
	oper = insert ? 0 : 1;
	this.oldInfo = oldInfo;
	this.newInfo = newInfo;
	this.oldParentInfo = oldParentInfo;
	this.newParentInfo = newParentInfo;
	this.oldMaxIdxInSlide = oldMaxIdxInSlide;
	this.newMaxIdxInSlide = newMaxIdxInSlide;
	viewIndex = model.getViewIndex();
	clearOld = true;
    }

    /**
     * Covers several pages, keyed by page id. commentId is -1, so the event fired carries -1 as
     * its object id.
     */
    public PCommentEdit(Presentation model,
	    Hashtable<Integer, Hashtable<Integer, Integer>> oldInfos,
	    Hashtable<Integer, List<Integer>> oldParentInfos,
	    Hashtable<Integer, Integer> oldMaxIdxInSlides,
	    Hashtable<Integer, Hashtable<Integer, Integer>> newInfos,
	    Hashtable<Integer, List<Integer>> newParentInfos,
	    Hashtable<Integer, Integer> newMaxIdxInSlides) {
	this.model = model;
	oper = 4;
	this.oldInfos = oldInfos;
	this.newInfos = newInfos;
	this.oldParentInfos = oldParentInfos;
	this.newParentInfos = newParentInfos;
	this.oldMaxIdxInSlides = oldMaxIdxInSlides;
	this.newMaxIdxInSlides = newMaxIdxInSlides;
	this.commentId = -1;

	viewIndex = model.getViewIndex();
	clearOld = true;
    }

    @Override
    public void clear() {
	super.clear();

	// Comments are deleted for good only when the state in force no longer contains them. An
	// insert is deleted after undo (clearOld false). A delete, or a multi-page load, is deleted
	// after redo (clearOld true). Example: insert then undo then clear gives (true && true), so
	// the comment and its replies are deleted.
	boolean dele = (oper == 0 && !clearOld)
		|| ((oper == 1 || oper == 4) && clearOld);

	CommentManager commentCtrl = model.getCommentHandler();

	if (dele && commentCtrl != null) {
	    switch (oper) {
	    case 0:
	    case 1:
		commentCtrl.deleteCommentWithReplies(commentId, true);
		break;
	    case 4: {
		Enumeration<Integer> keys;
		Hashtable<Integer, Integer> objsInfo;
		if (clearOld) {
		    if (oldInfos != null && oldInfos.size() > 0) {
			keys = oldInfos.keys();
			while (keys.hasMoreElements()) {
			    // Every value in each page's inner table is passed to deleteComment. The inner
			    // tables are then emptied.
			    int pageId = keys.nextElement();
			    objsInfo = oldInfos.get(pageId);
			    Enumeration<Integer> objKeys = objsInfo.keys();
			    while (objKeys.hasMoreElements()) {
				int objKey = objKeys.nextElement();
				commentCtrl.deleteComment(objsInfo.get(objKey));
			    }
			    objsInfo.clear();
			    objsInfo = null;
			}
			oldInfos.clear();
			oldParentInfos.clear();
			oldMaxIdxInSlides.clear();
		    }
		} else {
		    if (newInfos != null && newInfos.size() > 0) {
			keys = newInfos.keys();
			while (keys.hasMoreElements()) {
			    int pageId = keys.nextElement();
			    objsInfo = newInfos.get(pageId);
			    Enumeration<Integer> objKeys = objsInfo.keys();
			    while (objKeys.hasMoreElements()) {
				int objKey = objKeys.nextElement();
				commentCtrl.deleteComment(objsInfo.get(objKey));
			    }
			    objsInfo.clear();
			    objsInfo = null;
			}
			newInfos.clear();
			newParentInfos.clear();
			newMaxIdxInSlides.clear();
		    }
		}
	    }
	    break;
	    default:
		break;
	    }
	}
	// The single-slide tables and lists are emptied and dropped for every oper, whatever dele was.
	if (oldInfo != null) {
	    oldInfo.clear();
	    oldInfo = null;
	}

	if (newInfo != null) {
	    newInfo.clear();
	    newInfo = null;
	}

	if (oldParentInfo != null) {
	    oldParentInfo.clear();
	    oldParentInfo = null;
	}

	if (newParentInfo != null) {
	    newParentInfo.clear();
	    newParentInfo = null;
	}
	oldInfos = null;
	oldParentInfos = null;
	oldMaxIdxInSlides = null;
	newInfos = null;
	newParentInfos = null;
	newMaxIdxInSlides = null;
	model = null;
    }

    @Override
    public boolean redo() {
	boolean b = super.redo();
	if (!b) {
	    return false;
	}

	// Marks the new state as applied, for clear.
	clearOld = true;

	model.getPresentationView().setCurrentView(viewIndex);

	// -1 stands for no current slide, so the comparisons below count it as another slide.
	int newSlideId = model.getCurrentSlide() != null ? model.getCurrentSlide().getID() : -1;
	// 353 is the event type kept only by a move on the current slide. Inserts fire 350, deletes
	// 351, note changes 352, and a slide switch replaces any of these with 105.
	int type = 353;

	switch (oper) {
	case 0:
	case 1: {
	    CommentManager commentCtrl = model.getCommentHandler();
	    if (commentCtrl == null) {
		// With no comment manager the method returns true without firing the event or the action.
		return true;
	    }
	    type = oper == 0 ? 350 : 351;
	    // Redo switches the slide before restoring comments; undo does the reverse.
	    if (slideId != newSlideId) {
		model.setCurrentSlideIndex(model.getSlideIndex(slideId));
		type = 105;
	    }
	    commentCtrl.restoreSlideComments(slideId, newInfo, newParentInfo,
		    newMaxIdxInSlide);
	    if (oper == 0) {
		// After an insert the comment is selected when its id is non-negative; after a delete the
		// selection is cleared.
		commentCtrl.onCommentSelected(commentId >= 0 ? commentCtrl.getComment(commentId) : null);
	    } else {
		commentCtrl.onCommentSelected(null);
	    }
	}
	break;
	case 2: {
	    CommentManager commentCtrl = model.getCommentHandler();
	    type = 352;
	    if (commentCtrl == null) {
		return true;
	    }
	    if (slideId != newSlideId) {
		type = 105;
		model.setCurrentSlideIndex(model.getSlideIndex(slideId));
	    }
	    PComment comment = commentCtrl.getComment(commentId);
	    comment.setNote(newNote);
	    commentCtrl.onCommentSelected(comment);
	}
	break;
	case 3: {
	    CommentManager commentCtrl = model.getCommentHandler();
	    if (commentCtrl == null) {
		return true;
	    }
	    if (slideId != newSlideId) {
		type = 105;
		model.setCurrentSlideIndex(model.getSlideIndex(slideId));
	    }
	    PComment comment = commentCtrl.getComment(commentId);
	    comment.setLocation(newX, newY);
	}
	break;
	case 4: {
	    CommentManager commentCtrl = model.getCommentHandler();
	    if (commentCtrl == null) {
		return true;
	    }
	    // Every page in newInfos is reloaded at once, with no slide switch, and reported as type
	    // 351.
	    commentCtrl.loadCommentData(newInfos, newParentInfos, newMaxIdxInSlides);
	    commentCtrl.onCommentSelected(null);
	    type = 351;
	}
	break;
	default:
	    break;
	}

	ModelEvent me = new ModelEvent(this, type);
	me.setObjId(commentId);
	model.fireModelChanged(me);

	YozoApplication.getInstance().performActionFromApplication(849, null);
	return true;
    }

    @Override
    public boolean undo() {
	boolean b = super.undo();
	if (!b) {
	    return false;
	}
	// Marks the old state as applied, so clear deletes an undone insert.
	clearOld = false;

	model.getPresentationView().setCurrentView(viewIndex);

	int newSlideId = model.getCurrentSlide() != null ? model.getCurrentSlide().getID() : -1;
	int type = 353;

	switch (oper) {
	case 0:
	case 1: {
	    CommentManager commentCtrl = model.getCommentHandler();
	    if (commentCtrl == null) {
		return true;
	    }
	    // Event types are the mirror of redo: undoing an insert reports 351 and undoing a delete
	    // reports 350.
	    type = oper == 0 ? 351 : 350;
	    commentCtrl.restoreSlideComments(slideId, oldInfo, oldParentInfo,
		    oldMaxIdxInSlide);
	    if (slideId != newSlideId) {
		model.setCurrentSlideIndex(model.getSlideIndex(slideId));
		type = 105;
	    }
	    if (oper == 0) {
		commentCtrl.onCommentSelected(null);
	    } else {
		// After undoing a delete, the restored comment is selected again.
		commentCtrl.onCommentSelected(commentId >= 0 ? commentCtrl.getComment(commentId) : null);
	    }
	}
	break;
	case 2: {
	    CommentManager commentCtrl = model.getCommentHandler();
	    type = 352;
	    if (commentCtrl == null) {
		return true;
	    }
	    if (slideId != newSlideId) {
		type = 105;
		model.setCurrentSlideIndex(model.getSlideIndex(slideId));
	    }
	    PComment comment = commentCtrl.getComment(commentId);
	    comment.setNote(oldNote);
	    commentCtrl.onCommentSelected(comment);
	}
	break;
	case 3: {
	    CommentManager commentCtrl = model.getCommentHandler();
	    if (commentCtrl == null) {
		return true;
	    }
	    if (slideId != newSlideId) {
		type = 105;
		model.setCurrentSlideIndex(model.getSlideIndex(slideId));
	    }
	    PComment comment = commentCtrl.getComment(commentId);
	    comment.setLocation(oldX, oldY);
	}
	break;
	case 4: {
	    CommentManager commentCtrl = model.getCommentHandler();
	    if (commentCtrl == null) {
		return true;
	    }
	    // Multi-page undo reloads oldInfos for every page and reports 350.
	    commentCtrl.loadCommentData(oldInfos, oldParentInfos, oldMaxIdxInSlides);
	    commentCtrl.onCommentSelected(null);
	    type = 350;
	}
	break;
	default:
	    break;
	}

	ModelEvent me = new ModelEvent(this, type);
	me.setObjId(commentId);
	model.fireModelChanged(me);

	YozoApplication.getInstance().performActionFromApplication(849, null);
	return true;
    }

}
