/*
 * Handles touch gestures on the slide editing view of a presentation: double taps on objects,
 * flings that page between slides, panning of an enlarged slide, zoom steps and their clamping
 * when a zoom gesture ends, a long-press paste popup, and playback of embedded video and audio.
 * onTouchDown records whether the paste popup was open and which insert object was current, and
 * onLongPress reads those two fields to decide whether to open the popup again. Playback keeps the
 * inherited video and videos fields in step with the players: play stops, records and attaches,
 * and releaseMedia removes and detaches. Zoom text is shown through the application's page-number
 * slot.
 */
package emo.pg.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Point2D;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;
import com.syrotro.ui.cmcc.CopyPasteDialogVivo;

import app.editor.EditHandler;
import app.editor.ShapeObject;
import emo.commonkit.ShapeHelper;
import emo.commonkit.media.Media;
import emo.commonkit.media.PGCDTrack;
import emo.commonkit.media.PGMedia;
import emo.doors.DoorsRegistry;
import emo.doors.undo.ECompoundEdit;
import emo.graphics.ShapeTouchHandler;
import emo.graphics.objects.SolidObject;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.pg.model.Presentation;
import emo.pg.model.PgModelUtil;
import emo.pg.pastelink.PGPaste;
import emo.pg.ptext.PUtilities;
import emo.ss.model.copy.CopyHelper2;

import java.io.File;
import java.util.Vector;

/**
 * Listens for clicks both as a plain view click listener and as the copy-paste dialog's item
 * listener, and both routes lead to the same paste call.
 */
public class SlideTouchHandler extends ShapeTouchHandler implements View.OnClickListener,
		CopyPasteDialogVivo.OnItemClicksListener {
	/**
	 * Whether the paste popup was open when the current gesture began; set in onTouchDown before
	 * the popup is closed there, so a long press in the same gesture sees true and does not reopen
	 * it.
	 */
	private boolean popupShowing;
	/**
	 * Snapshot of currentInsertObject taken at touch-down; a non-null value blocks the paste popup
	 * in onLongPress.
	 */
	private Object insertObjectCache;

	public SlideTouchHandler(EditHandler shapeView) {
		super(shapeView);
	}

	@Override
	protected void processDoubleTap(MotionEvent e, ShapeObject currentObject) {
		handleDoubleTapObject(e, currentObject);
	}

	/**
	 * Sets handled for object kinds that get their own treatment or none at all; only when handled
	 * stays false does the base double-tap behaviour run. A null object is ignored.
	 */
	public void handleDoubleTapObject(final MotionEvent e, ShapeObject currentObject) {
		if (currentObject == null) {
			return;
		}
		PresentationView view = ((Presentation) shapeView.getMediator().getModel()).getPresentationView();
		boolean handled = false;

		// The object and placeholder type numbers are compared as they are; types 3, 13 and 14
		// always go to the manager, while types 8, and 11 or 22 with placeholder type 4 or 11, are
		// marked handled with no further action, which only suppresses the base behaviour.
		switch (currentObject.getObjectType()) {
		case 0:
			// 对于占位符要判断是何种类型的占位符，进而做出响应的处理
			if (currentObject.getPlaceHolderType() == 22 &&
					!currentObject.hasContent()) {
				view.getManager().handleObjectClick(currentObject);
				handled = true;
			}
			break;
		case 5:
		case 6:
			if (currentObject.getPlaceHolderType() == 24 &&
					!currentObject.hasContent()) {
				view.getManager().handleObjectClick(currentObject);
				handled = true;
			}
			break;
		case 13:
		case 3:
		case 14:
			view.getManager().handleObjectClick(currentObject);
			handled = true;
			break;
		case 11:
			if (currentObject.getPlaceHolderType() == 4 || currentObject.getPlaceHolderType() == 11) {
				handled = true;
			}
			break;
		case 8:
			handled = true;
			break;
		case 22:
			// A type 22 object counts only if it has exactly one child, and that child's
			// placeholder type is tested, not the object's own.
			ShapeObject[] children = ShapeHelper.getChildObjects(new ShapeObject[]{currentObject});
			if (children != null && children.length == 1) {
				ShapeObject child = children[0];
				if (child.getPlaceHolderType() == 4 || child.getPlaceHolderType() == 11) {
					handled = true;
				}
			}
			break;
		default:
			// The two branches together cover every placeholder type, so one of the two actions
			// always fires; handled stays false, so the base double tap still runs afterwards.
			if (PgModelUtil.isTextPlaceHolder(currentObject.getPlaceHolderType())) {
				YozoApplication.getInstance().performActionEvent(564, Boolean.TRUE);
			} else if (!PgModelUtil.isTextPlaceHolder(currentObject.getPlaceHolderType())) {
				YozoApplication.getInstance().performActionEvent(565, Boolean.TRUE);
			}
			break;
		}

		if (!handled) {
			super.processDoubleTap(e, currentObject);
		}
	}

	@Override
	public void dealWithSingleText(final ShapeObject[] texts, int start, final ECompoundEdit edit) {
	}

	@Override
	protected boolean onTouchDown(View v, MotionEvent e) {
		// Must be read before closeCopyPasteDialog below, which would make the popup look closed
		// to onLongPress.
		popupShowing = PresentationView.copyPasteDialog != null && PresentationView.copyPasteDialog.isShowing();
		insertObjectCache = currentInsertObject;

		if (popupShowing) {
			PresentationView.closeCopyPasteDialog();
		}

		float screenX = e.getX();
		float screenY = e.getY();

		Presentation model = (Presentation) shapeView.getMediator().getModel();

		PresentationView pv = model.getPresentationView();
		pv.setCurrentFocusView(2);

		// With no slides, a tap is mapped into view-area coordinates by adding the area origin and
		// subtracting the integer part of the scroll location; a hit applies page style 0 and
		// skips the base touch handling entirely.
		if (model.getSlideCount() == 0) {
			SlideView view = (SlideView) shapeView;
			Rectangle r1 = view.getViewArea().getBounds();
			Point2D location = view.getViewLocation();
			double x = r1.x - ((int) location.getX()) + screenX;
			double y = r1.y - ((int) location.getY()) + screenY;
			if (r1.contains(x, y)) {
				pv.getManager().applyPageStyle(0, true);
				pv.onViewChanged(0);
				return true;
			}
		}
		// The base result is ignored; the method always reports the event as consumed.
		super.onTouchDown(v, e);
		return true;
	}

	@Override
	public void zoom(boolean increase, double scale) {
		// Moves one fixed 0.05 step per call from the current scale; the scale argument plays no
		// part in the result.
		Presentation doc = (Presentation) shapeView.getMediator().getModel();
		double oldScale = shapeView.getViewScale();
		double newScale = increase ? oldScale + 0.05 : oldScale - 0.05;
		// A step that would land below the minimum or more than 0.1 above the maximum is dropped
		// without any change.
		if (newScale < doc.getMinzoom() || newScale > doc.getMaxzoom() + 0.1F) {
			return;
		}
		// Snaps to a multiple of 0.05 to remove floating drift, e.g. 1.0499999 becomes
		// round(20.999998) / 20 = 1.05.
		newScale = Math.round(newScale * 20.0) / 20.0;
		int zoom;
		((SlideEditView) shapeView).setViewScale(newScale);
		doc.setSlideFit(false);
		// Stored as an integer percent: 1.05 * 1000 / 10 = 105.
		zoom = (int) (newScale * 1000.0 / 10.0);
		doc.setSlideZoom(zoom);
		message.showZoomHint(shapeView);
		((SlideEditView) shapeView).invalidate();
		MainApp.getInstance().getIsfKit().refreshView();
		showZoomLevel(zoom);
	}

	@Override
	public void zoomEnd() {
		Presentation doc = (Presentation) shapeView.getMediator().getModel();
		double max = doc.getMaxzoom();
		((SlideEditView) shapeView).getAutoFitScale();
		double viewScale = ((SlideEditView) shapeView).getViewScale();
		if (viewScale < doc.getFitzoom()) {
			double start = viewScale;
			double end = doc.getFitzoom();
			double step = 0.01;
			// Passes through intermediate scales in 0.01 steps, then sets the exact end value so
			// rounding in the loop cannot leave the scale short of the target.
			for (double i = 0; i < (end - start); i += step) {
				((SlideEditView) shapeView).setViewScale(start + i);
			}
			((SlideEditView) shapeView).setViewScale(end);
			doc.setSlideFit(false);
			doc.setSlideZoom((int) (doc.getFitzoom() * 1000.0f / 10.0f));
			showZoomLevel((int) (doc.getFitzoom() * 1000.0f / 10.0f));
		} else if (viewScale > max) {
			double start = viewScale;
			double end = max;
			double step = 0.01;
			for (double i = 0; i < (start - end); i += step) {
				((SlideEditView) shapeView).setViewScale(start - i);
			}
			((SlideEditView) shapeView).setViewScale(end);
			doc.setSlideFit(false);
			// Percent stored as max * 100, the same value the fit branch gets from * 1000 / 10.
			doc.setSlideZoom((int) (doc.getMaxzoom() * 100.0F));
			showZoomLevel((int) (doc.getMaxzoom() * 100.0F));
		}
	}

	/**
	 * Does nothing if the media is already playing or no playable file is found; otherwise builds
	 * the on-screen rectangle for the player and hands it, with its offset, to the normal view.
	 */
	private void attachVideoPlayer(ShapeObject object) {
		PresentationView pv;
		PGMedia pgmedia = (PGMedia) object.getDataByPointer();
		if (!pgmedia.isMediaPlaying()) {
			String path = pgmedia.getFileName();
			File file = new File(path);
			// A stored path that does not exist on this device is retried through findMediaFile,
			// which looks beside the open document; any exception there leaves file as the missing
			// original, so the check below returns.
			if (!file.exists()) {
				try {
					file = findMediaFile(pgmedia, path);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (file == null || !file.exists()) {
				return;
			}

			SolidObject solid = (SolidObject) pgmedia.getSolidObject();
			float angle = solid.getTotalAngle();

			Rectangle bounds = solid.getOriViewShape(shapeView.getViewScale(), shapeView.getViewScale(),
					shapeView.getViewLocation()).getBounds();
			// Pads the shape bounds by 2 pixels on every side, e.g. a 100 x 60 box at (10, 10)
			// becomes 104 x 64 at (8, 8).
			bounds.setBounds(bounds.x - 2, bounds.y - 2, bounds.width + 4, bounds.height + 4);

			Rectangle rect = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
			// For a rotated shape the padded box is rotated about its centre and replaced by the
			// bounding box of the result, so the player covers the whole rotated area.
			if (angle != 0) {
				AffineTransform transform = AffineTransform.getRotateInstance(Math.PI * angle / 180,
						bounds.getCenterX(), bounds.getCenterY());
				rect = transform.createTransformedShape(rect).getBounds();
			}
			ViewGroup parent = shapeView.getComponent();
			// Only a SlideEditView parent gets a player. Offsets sum the left and top of that view
			// and of every ancestor up to and including the first PgOutlineView, which the loop
			// needs to find in the parent chain.
			if (parent instanceof SlideEditView) {
				int offx = parent.getLeft();
				int offy = parent.getTop();
				while (!(parent instanceof PgOutlineView)) {
					ViewGroup temp = (ViewGroup) parent.getParent();
					parent = temp;
					offx += parent.getLeft();
					offy += parent.getTop();
				}
				Presentation p = (Presentation) shapeMediator.getModel();
				pv = p.getPresentationView();
				pgmedia.addVideoPlayer(pv.getNormalView(), Uri.fromFile(file), rect, offx, offy);
			}
		}
	}

	@Override
	protected void stop(ShapeObject object) {
		releaseMedia(object, true);
	}

	@Override
	public void play(ShapeObject object) {
		// Stopping first removes any earlier entry and player for the same object, so repeated
		// play calls do not stack duplicates in videos.
		stop(object);
		video = object;
		if (videos == null)
			videos = new Vector<>();
		videos.add(video);

		// Types 5 and 6 carry a PGMedia shown in an attached video player; type 12 carries a
		// PGCDTrack played directly; other types are recorded but not started.
		if (object.getObjectType() == 5 ||
				object.getObjectType() == 6) {
			attachVideoPlayer(object);
		} else if (object.getObjectType() == 12) {
			((PGCDTrack) object.getDataByPointer()).play();
		}
	}

	@Override
	protected void resizeMedia(ShapeObject object) {
		// Only types 5 and 6 have a player to resize; the player is laid out again inside the
		// normal view.
		if (object.getObjectType() == 5 ||
				object.getObjectType() == 6) {
			PGMedia media = (PGMedia) object.getDataByPointer();
			if (media != null) {
				PresentationView pv;
				Presentation p = (Presentation) shapeMediator.getModel();
				pv = p.getPresentationView();
				media.resizeMedia(pv.getNormalView());
			}
		}
	}

	/**
	 * 停止对象播放
	 *
	 * @param object   媒体对象
	 * @param freeFlag 释放标志
	 */
	protected void releaseMedia(ShapeObject object, boolean freeFlag) {
		// With freeFlag false, only media whose file name ends in "mid" are released; any other
		// file is left playing. stop always passes true.
		String extName = ((Media) object.getDataByPointer()).getFileName();
		if (!freeFlag) {
			if (!extName.endsWith("mid")) {
				return;
			}
		}
		if (videos != null) {
			videos.remove(object);
		}

		if (object.getObjectType() == 5 ||
				object.getObjectType() == 6) {
			PGMedia media = (PGMedia) object.getDataByPointer();
			if (media != null) {
				PresentationView pv;
				Presentation p = (Presentation) shapeMediator.getModel();
				pv = p.getPresentationView();
				media.removeVideoPlayer(pv.getNormalView());
			}
		} else if (object.getObjectType() == 12) {
			PGCDTrack ct = (PGCDTrack) object.getDataByPointer();
			if (ct != null) {
				ct.stop();
			}
		}
	}

	/**
	 * 以最接近传入路径参数的方式获取图片视频路径
	 *
	 * @param gif  媒体对象
	 * @param path 要查找的路径
	 * @return file 文件
	 */
	private File findMediaFile(Object gif, String path) {
		// Tries the given path first; otherwise takes the last path segment and looks for a file
		// of that name in the folder of the active document. Example: "C:\media\clip.mp4" with an
		// active document at "/sdcard/docs/talk.ppt" tries "/sdcard/docs/clip.mp4".
		File file = null;
		Media pt = (Media) gif;
		int type = pt.getMediaType();
		file = new File(path);
		if (file.exists()) {
			return file;
		}

		int index = path.lastIndexOf("\\");
		int len = path.length();
		String f = null;
		String temp = null;
		String xlsName = null;
		String xlsPath = null;
		// A backslash anywhere selects this branch, and the name is taken after the last
		// backslash.
		if (index != -1) { // windows路径
			f = path.substring(index + 1, len);

			xlsPath = DoorsRegistry.getActive() == null ? null : DoorsRegistry.getActive().getNamePath(); // 取文件名 (the active document's full path)
			if (xlsPath == null) {
				return null;
			}
			// The document folder is cut after its last backslash, or failing that its last slash,
			// keeping the separator.
			index = xlsPath.lastIndexOf("\\"); // windows路径
			if (index == -1) {
				index = xlsPath.lastIndexOf("/");
			}

			if (index == -1) {
				return null;
			} else {
				temp = xlsPath.substring(0, index + 1);
			}

			xlsName = temp + f;
			file = new File(xlsName);
			if (file.exists()) {
				return file;
			} else {
				// On a miss, type 2 shows the audio message and type 1 the video message before
				// falling through to return null; other types return null with no message.
				if (type == 2) {
					showToast(R.string.a0000_w1_audio_invalid);
				} else if (type == 1) {
					showToast(R.string.a0000_w1_video_invalid);
				} else {
					return null;
				}
			}
		} else { // linux路径
			// A path with neither separator is given up on here, with no message.
			index = path.lastIndexOf("/");
			if (index == -1) {
				return null;
			}
			f = path.substring(index + 1, len);

			xlsPath = DoorsRegistry.getActive() == null ? null : DoorsRegistry.getActive().getNamePath();
			if (xlsPath == null) {
				return null;
			}

			index = xlsPath.lastIndexOf("\\");
			if (index == -1) {
				index = xlsPath.lastIndexOf("/");
			}
			if (index == -1) {
				return null;
			}

			temp = xlsPath.substring(0, index + 1);
			xlsName = temp + f;
			file = new File(xlsName);
			if (file.exists()) {
				return file;
			} else {
				if (type == 2) {
					showToast(R.string.a0000_w1_audio_invalid);
				} else if (type == 1) {
					showToast(R.string.a0000_w1_video_invalid);
				} else {
					return null;
				}
			}

		}
		return null;
	}

	/**
	 * Checks in order: exactly the fit percent gives the fit-screen label, above max * 100 the max
	 * label, below fit * 100 the min label, else the number with "%". With fit 0.8, 80 gives the
	 * fit label, 79 the min label and 120 gives "120%" if the maximum is at least 1.2.
	 */
	private String formatZoomText(int zoom) {
		Presentation p = (Presentation) shapeView.getMediator().getModel();
		if (zoom == (int) (p.getFitzoom() * 1000.0F / 10.0F)) {
			return ((View) shapeView).getContext().getResources().getString(R.string.a0000_fit_screen);
		} else if (zoom > p.getMaxzoom() * 100) {
			return ((View) shapeView).getContext().getResources().getString(R.string.a0000_max_value);
		} else if (zoom < p.getFitzoom() * 100) {
			return ((View) shapeView).getContext().getResources().getString(R.string.a0000_min_value);
		} else {
			return zoom + "%";
		}
	}

	private void showZoomLevel(int zoom) {
		String zoomStr = formatZoomText(zoom);
		// The zoom text is shown in the page-number slot of the main application.
		MainApp.getInstance().setPageNum(zoomStr);
	}

	private void showToast(int res) {
		Toast toast = Toast.makeText(MainApp.getInstance().getContext(), res, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 用户手指滑动时翻页
	 */
	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
		// Paging runs only in the edit view; null events end here with false.
		if (e2 == null || e1 == null || !MainApp.getInstance().isEditView()) return false;

		// A selected insert object or a two-finger gesture is left to other handlers. If any
		// object is selected, the fling does not page; on a lifting event it finishes the touch
		// through the base touch-up handler.
		if ((currentInsertObject != null && currentInsertObject.isSelected()) || e1.getPointerCount() == 2
				|| e2.getPointerCount() == 2) {
			return false;
		} else if (shapeView.getMediator().getSelectedObjects() != null) {
			if (e2.getAction() == MotionEvent.ACTION_UP)
				super.onTouchUp((View) this.shapeView, e1);
			return false;
		}
		Presentation doc = (Presentation) shapeView.getMediator().getModel();

		EditHandler sv = shapeView;
		View v = (View) sv;

		Rectangle r1 = ((SlideEditView) sv).getViewArea().getBounds();
		int displayWidht = v.getWidth();
		int displayHeight = v.getHeight();
		int viewWidth = v.getWidth();
		boolean portrait = v.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		int curSlideIndex = doc.getCurrentSlideIndex();
		float distanceX = e2.getX() - e1.getX();
		float distanceY = e2.getY() - e1.getY();
		boolean isV = false;
		boolean isH = false;
		double offset270 = 0.707;//用于处理45度误差

		// The ratio decides direction; e.g. dx 100, dy 200 gives 0.5, vertical. A zero dy gives an
		// infinite ratio, so horizontal, and a zero dx and dy give NaN, which sets neither flag.
		if (Math.abs(distanceX) / Math.abs(distanceY) < offset270) {
			isV = true;
		}

		if (Math.abs(distanceX) / Math.abs(distanceY) > offset270) {
			isH = true;
		}

		/*****竖向处理***/
		if (portrait) { //竖向播放
			// When the slide fits the width, any qualifying fling pages; otherwise it pages only
			// when the view sits at the left edge (x is 0) or exactly at the right edge, so flings
			// elsewhere are left to panning.
			if (r1.width <= displayWidht) {
				if (distanceX > 0 && velocityX > 0 && Math.abs(distanceX) > 120 && Math.abs(velocityX) > 100) {
					if (isH && curSlideIndex > 0) {
						// Each page change clears note focus before switching slides and reloads
						// comments afterwards, so notes and comments follow the new slide.
						doc.getPresentationView().getNormalView().clearNoteFocus(true);
						PUtilities.changeSlideNo(doc, curSlideIndex - 1);
						doc.getPresentationView().getNormalView().loadComments(true);
					}
				} else if (distanceX < 0 && velocityX < 0 && Math.abs(distanceX) > 120 && Math.abs(velocityX) > 100) {
					// Bounds checks keep the index within 0 to slideCount - 1; a fling past either
					// end does nothing but still returns true.
					if (isH && curSlideIndex < doc.getSlideCount() - 1) {
						doc.getPresentationView().getNormalView().clearNoteFocus(true);
						PUtilities.changeSlideNo(doc, curSlideIndex + 1);
						doc.getPresentationView().getNormalView().loadComments(true);
					}
				}

			} else {
				Point2D location = ((SlideEditView) sv).getViewLocation();

				if (location.getX() == 0 && distanceX > 0 && velocityX > 0 && Math.abs(distanceX) > 120) {
					if (Math.abs(velocityX) > 100) {
						if (isH && curSlideIndex > 0) {
							doc.getPresentationView().getNormalView().clearNoteFocus(true);
							PUtilities.changeSlideNo(doc, curSlideIndex - 1);
							doc.getPresentationView().getNormalView().loadComments(true);
						}
					} // 翻前一页
				} else if (Math.abs(location.getX()) + viewWidth == r1.width && distanceX < 0 && velocityX < 0 && Math.abs(distanceX) > 120) {
					if (Math.abs(velocityX) > 100) {
						if (isH && curSlideIndex < doc.getSlideCount() - 1) {
							doc.getPresentationView().getNormalView().clearNoteFocus(true);
							PUtilities.changeSlideNo(doc, curSlideIndex + 1);
							doc.getPresentationView().getNormalView().loadComments(true);
						}
					} // 翻后一页
				}

			}
			return true;
		} else {
			/*******横向翻页****/
			if (r1.height <= displayHeight) {
				//小于设备高度时
				if (distanceY > 0 && velocityY > 0 && Math.abs(distanceY) > 120) {
					if (Math.abs(velocityY) > 100) {
						if (isV && curSlideIndex > 0) {
							doc.getPresentationView().getNormalView().clearNoteFocus(true);
							PUtilities.changeSlideNo(doc, curSlideIndex - 1);
							doc.getPresentationView().getNormalView().loadComments(true);
						}
					} // 翻上一页
				} else if (distanceY < 0 && velocityY < 0 && Math.abs(distanceY) > 120) {
					if (Math.abs(velocityY) > 100) {
						if (isV && curSlideIndex < doc.getSlideCount() - 1) {
							doc.getPresentationView().getNormalView().clearNoteFocus(true);
							PUtilities.changeSlideNo(doc, curSlideIndex + 1);
							doc.getPresentationView().getNormalView().loadComments(true);
						}
					} // 翻下一页
				}
			} else {//大于设备高度进行处理
				Point2D location = ((SlideEditView) sv).getViewLocation();

				if (location.getY() == 0 && distanceY > 0 && velocityY > 0 && Math.abs(distanceY) > 120) {
					if (Math.abs(velocityY) > 100) {
						if (isV && curSlideIndex > 0) {
							doc.getPresentationView().getNormalView().clearNoteFocus(true);
							PUtilities.changeSlideNo(doc, curSlideIndex - 1);
							doc.getPresentationView().getNormalView().loadComments(true);
						}
					} // 翻上一页
				} else if (Math.abs(location.getY()) + displayHeight == r1.height && distanceY < 0 && velocityY < 0 && Math.abs(distanceY) > 120) {
					if (Math.abs(velocityY) > 100) {
						if (isV && curSlideIndex < doc.getSlideCount() - 1) {
							doc.getPresentationView().getNormalView().clearNoteFocus(true);
							PUtilities.changeSlideNo(doc, curSlideIndex + 1);
							doc.getPresentationView().getNormalView().loadComments(true);
						}
					} // 翻下一页
				}
				return true;
			}
		}
		// Every path that reaches the paging logic reports the fling as consumed, whether or not a
		// page changed.
		return true;
	}

	/**
	 * 长按空白处时弹出粘贴菜单
	 */
	@Override
	public void onLongPress(final MotionEvent e1) {
		if (e1 != null && shapeView != null){
			// Long press on a selected insert object keeps the base behaviour, such as dragging or
			// editing the object.
			if (currentInsertObject != null && currentInsertObject.isSelected()) {
				super.onLongPress(e1);
				return;
			}

			Presentation doc = (Presentation) shapeView.getMediator().getModel();

			// The popup needs no popup open and no insert object at touch-down, no selection and
			// at least one slide; it also appears only when the clipboard holds content.
			if (!popupShowing && insertObjectCache == null && shapeView.getMediator().getSelectedObjects() == null && doc.getSlideCount() != 0) {
				View view = (View) shapeView;
				CopyPasteDialog.closeCopyPasteInstance();
				if (CopyHelper2.hasClipContent(view.getContext(), 0)) {
					int cpdX = 0;
					int cpdY = 0;

					PresentationView.copyPasteDialog = CopyPasteDialogVivo.getCreateInstance(view.getContext());
					PresentationView.copyPasteDialog.initSlideLongPou();
					PresentationView.copyPasteDialog.setOnItemClicksListener(this);
					Rect rect = new Rect();
					view.getGlobalVisibleRect(rect);
					// The touch point is relative to this view, so the view's global visible
					// origin is added to place the popup at the finger.
					cpdX += rect.left;
					cpdY += rect.top;

					PresentationView.copyPasteDialog.show(view, (int) e1.getX() + cpdX, (int) e1.getY() + cpdY);
				}

			}
			// Runs whether or not the popup opened, whenever nothing is selected in the edit view;
			// the arguments are passed as they stand.
			if(shapeView.getMediator().getSelectedObjects() == null && MainApp.getInstance().isEditView()){
				YozoApplication.getInstance().performActionFromApplication(462, new Object[]{4, -1, null});
			}
		}
	}

	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2, float distanceX, float distanceY) {
		if (e2 != null && e1 != null) {
			// Multi-finger gestures and a selected insert object use the base scrolling; with any
			// selection the view does not pan; otherwise the slide pans by the gesture distance.
			if ((currentInsertObject != null && currentInsertObject.isSelected()) || (e2 == null || e2.getPointerCount() > 1)) {
				return super.onScroll(e1, e2, distanceX, distanceY);
			} else if (shapeMediator.getSelectedObjects() != null) {
				return false;
			}
			return scrollViewBy(distanceX, distanceY);
		}
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(final MotionEvent event) {
		if (event == null) {
			return false;
		}

		SlideView view = (SlideView) shapeView;
		// Runs before the base tap handling, which still runs in every case.
		if ((view != null) && view.isEditing() && !MainApp.getInstance().isShowSoftInput()) {
			//避免某些键盘会消失
			InputMethodManager inputMgr = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.showSoftInput(view, 0);
		}

		return super.onSingleTapConfirmed(event);
	}

	/*处理缩放时进行滚动处理*/
	public boolean scrollViewBy(float distanceX, float distanceY) {
		Point2D location = shapeView.getViewLocation();

		SlideEditView sv = (SlideEditView) shapeView;

		double offsetX = 0;
		double offsetY = 0;
		Rectangle r1 = sv.getViewArea().getBounds();

		Point2D.Double tempLocation = new Point2D.Double(location.getX(), location.getY());
		boolean success = false;
		double topOrBottomLimit = 0;
		if (distanceX < 0) {//左方向的边界
			// Moving right is allowed only when the slide is already shifted left, and it stops at
			// 0; e.g. x -50 with distance -80 clamps to 0.
			if (location.getX() < offsetX) {
				if ((location.getX() - distanceX < offsetX)) {
					tempLocation.setLocation(location.getX() - distanceX, location.getY());
				} else {
					tempLocation.setLocation(offsetX, location.getY());
				}
				success = true;
			}
		} else {
			// Moving left is allowed only while the slide's right edge lies past the view; e.g.
			// width 1200, view 1000, x -150, distance 80: 50 is not more than 80, so x clamps to
			// 1000 - 1200 = -200.
			if (location.getX() + r1.getWidth() > sv.getWidth() - topOrBottomLimit) {
				if ((location.getX() + r1.getWidth() - sv.getWidth()) > (distanceX - topOrBottomLimit)) {
					tempLocation.setLocation(location.getX() - distanceX, location.getY());
				} else {
					tempLocation.setLocation(sv.getWidth() - r1.getWidth() - topOrBottomLimit, location.getY());
				}
				success = true;
			}
		}

		if (distanceY < 0) {
			// The vertical rules repeat the horizontal ones, starting from the x already chosen in
			// tempLocation so both axes apply.
			if (location.getY() < offsetY) {
				if ((location.getY() - distanceY < offsetY)) {
					tempLocation.setLocation(tempLocation.getX(), location.getY() - distanceY);
				} else {
					tempLocation.setLocation(tempLocation.getX(), offsetY);
				}
				success = true;
			}
		} else {
			if (location.getY() + r1.getHeight() > sv.getHeight() - topOrBottomLimit) {
				if ((location.getY() + r1.getHeight() - sv.getHeight()) > (distanceY - topOrBottomLimit)) {
					tempLocation.setLocation(tempLocation.getX(), location.getY() - distanceY);
				} else {
					tempLocation.setLocation(tempLocation.getX(), sv.getHeight() - r1.getHeight() - topOrBottomLimit);
				}
				success = true;
			}
		}
		// The location, redraw, scroll listeners and previous location change only when an axis
		// moved; the view refresh below runs in every case.
		if (success) {
			location.setLocation(tempLocation);
			sv.invalidate();
			sv.notifyScrollOffsetChanged();
			sv.setPreLocation(tempLocation);
		}

		MainApp.getInstance().getIsfKit().refreshView();
		return success;
	}

	@Override
	public void onClick(View v) {
		// The popup is closed before the action so it is gone whichever button was hit; only the
		// paste button does more.
		PresentationView.closeCopyPasteDialog();
		int vid = v.getId();

		if (vid == R.id.a0000_pg_popup_paste) {
			PGPaste.getPGPaste().paste((Presentation) shapeView.getMediator().getModel());
		}
	}

	@Override
	public void onItemclick(String name, int position, View view) {
		// Items are matched by their display text, so paste runs only when the item label equals
		// the paste string of the view's resources.
		if (name.equals(view.getResources().getString(R.string.a0000_paste))) {
			PGPaste.getPGPaste().paste((Presentation) shapeView.getMediator().getModel());
		}
	}
}
