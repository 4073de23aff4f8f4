/*
 * Finds and replaces text across the text-bearing shapes of a presentation. It walks the slides in
 * order and, on each slide, every shape left after media objects are filtered out, wrapping around
 * at either end. The public find methods pack their options into the bit mask value and the search
 * text into find, then call excute or excuteEx. Those pass each text object's FindHandler the mask
 * plus a start bound taken from the current selection; a hit switches slide, starts editing the
 * shape and selects the match. The shape position lives in objindex or vivo_objindex between
 * calls, so repeated calls step through successive matches. replaceAll scans on a worker thread
 * and hands each replacement to the UI thread, while findAllCount, findIndex and findAllEx derive
 * counts and positions from the same shape walk.
 */
package emo.pg.ptext;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.editor.EditorController;
import app.editor.ShapeObject;
import app.editor.ShapeEditor;
import app.table.model.TableElement;
import doc.model.api.Document2;

import app.util.AwManager;
import emo.commonkit.ShapeHelper;
import emo.doors.undo.ECompoundEdit;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.objects.SolidObject;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.pg.event.ModelEvent;
import emo.main.MainApp;
import emo.main.ProgressDialogUtil;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.main.search.PGSearchObject;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;
import emo.pg.undo.TextRecalcEdit;
import emo.pg.view.PresentationView;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.ss.ctrl.SheetView;
import emo.wp.control.EWord;
import emo.wp.control.TextObject;
import emo.wp.funcs.find.FindHandler;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

public class PgFindReplace {
	/**
	 * Created afresh by each replaceAll call; its one message ends the nested Looper.loop on the
	 * calling thread by throwing.
	 */
	private static Handler mHandler;
	/**
	 * Cursor and current targets of replaceAll, written by its worker thread and read by the
	 * UI-thread runnable it posts, so they must be fields rather than locals.
	 */
	private BasicSlide replaceAll_slide;
	private Presentation replaceAll_model;
	private SolidObject replaceAll_so;
	/**
	 * Gathers one TextRecalcEdit per replacement so that a whole replaceAll is fired as one
	 * undoable edit.
	 */
	private ECompoundEdit comEdit;
	private TextObject replaceAll_text;
	private EWord replaceAll_word;
	/**
	 * Passed as both attribute-set arguments to every findNext_forPG call.
	 */
	private ESimpleAttributeSet tempSet = new ESimpleAttributeSet();

	/**
	 * Search text used by all methods; findAllCount and findIndex call toLowerCase on it, so it
	 * must be set before they run.
	 */
	private String find;

	private boolean matchCase = false;
	private boolean wholeWord = false;

	/**
	 * Reset to 0 at the start of excute, excuteEx and replaceAll; set to 1 only when excute or
	 * excuteEx selects a match.
	 */
	private int findFlag;

	private int findCount = 0;

	public PgFindReplace(PresentationView pv) {
		this.pv = pv;
	}

	private PresentationView pv;

	private boolean isFindAll = false;

	/**
	 * When true, the next forward excute resumes after the selection even if the selection does
	 * not hold the search text; excute clears it on every exit.
	 */
	private boolean isFromReplace = false;
	/**
	 * False for the first search in each text object during replaceAll; the UI runnable sets it
	 * true so later searches in that object start from the last replacement's selection.
	 */
	private boolean initobj;
	private int replaceAll_slideindex = 0;
	private int replaceAll_objindex = 0;
	private boolean editing;

	private int replaceAll_replaceCount = 0;

	/**
	 * Zero-permit semaphore on which the replaceAll worker blocks until the UI thread has finished
	 * one replacement.
	 */
	private Semaphore semaphore;

	private int slideCount = 0;

	/**
	 * Slide and shape cursor for excute; objindex keeps its value between calls, and -1 means
	 * "pick the first shape (forward) or last shape (backward)".
	 */
	int slideindex = -1;

	int objindex = -1;

	/**
	 * Option mask for findNext_forPG: 0x01 is set for matchCase and 0x04 for wholeWord; the 0x30
	 * field holds 1 for findBackward, findBackwardEx and replaceAll, and 0 for the forward
	 * methods.
	 */
	private int value;

	/**
	 * Matches collected by findAllEx, in the order findForwardEx returned them.
	 */
	private ArrayList<PGSearchObject> searchObjects = new ArrayList<PGSearchObject>();

	public int getFindFlag() {
		return findFlag;
	}

	/**
	 * Searches from the current position toward the end (isFowart) or the start and selects the
	 * first match. It returns true on a hit and false when a full lap finds nothing.
	 */
	private boolean excute(boolean isFowart) {
		findFlag = 0;
		Presentation model = pv.getPresentation();

		int slideCount = model.getSlideCount();
		if (slideCount == 0)
			return false;
		EditorController mediator = pv.getMediator();
		SheetView activeTable = MainApp.getInstance().getActiveTable();

		// When the active sheet view is a table embedded in a chart, selection is dropped first so
		// the search works on slide shapes.
		if (activeTable != null && activeTable.isInChartEmbedTable()) {
			mediator.deSelectAll(false);
		}

		// The slide restarts from the current slide on every call, but objindex keeps the shape of
		// the previous hit, so the next call resumes there.
		slideindex = model.getCurrentSlideIndex();
		boolean editing = mediator.getView().isEditing();
		SolidObject so = (SolidObject) mediator.getView().getEditObject();
		BasicSlide cs;
		ShapeObject[] Shapes = null;
		// Start position, used to recognise when the scan comes back to the shape it began in.
		int tmpslideindex = slideindex;
		int tmpobjindex = objindex;
		boolean switchSlide = false;
		// Counts slide visits so the wrap-around loop stops after one full lap plus the start
		// slide.
		int num = 0;

		do {
			if (slideindex >= slideCount || slideindex < 0)
				break;
			num += 1;
			cs = model.getSlide(slideindex);
			Shapes = ShapeFunctions.filterMediaObjects(ShapeHelper.toArray(cs.getObjects()));

			if (isFowart && objindex == -1 && Shapes != null) {
				objindex = 0;
			}
			if (!isFowart && objindex == -1 && Shapes != null) {
				objindex = Shapes.length - 1;
			}
			while (Shapes != null && objindex < Shapes.length && objindex >= 0) {
				SolidObject shape = (SolidObject) Shapes[objindex];
				ShapeEditor textObject2 = shape.getDataByPointer();

				if (textObject2 instanceof TextObject) {
					TextObject textObject = (TextObject) textObject2;
					EWord tempword = (EWord) textObject.getEWord();
					Document2 doc1 = tempword.getDocument();
					// For component type 0x0e, a caret still at offset 0 is moved to the start of
					// the text object's range so the search has a valid origin.
					if (tempword.getComponentType() == 0x0e) {
						if (tempword.getCaret().getDotOffset() == 0) {
							tempword.getCaret().moveCaret(textObject.getRange().getStartOffset(doc1));
							tempword.getCaret().extendSelection(textObject.getRange().getStartOffset(doc1));
						}
					}
					// Each document keeps its FindHandler under key 24, created once on first use;
					// when not editing, the caret is first put at the range start so the search
					// begins at the text's start.
					if (!doc1.existHandler(24)) {
						if (!editing) {
							tempword.getCaret().moveCaret(textObject.getRange().getStartOffset(doc1));
							tempword.getCaret().extendSelection(textObject.getRange().getStartOffset(doc1));
						}
						doc1.addHandler(24, new FindHandler(tempword));
					}
					FindHandler find = (FindHandler) doc1.getHandler(24);
					// A handler whose document has gone null is replaced by a fresh one bound to
					// the current view.
					if (find.getDocument() == null) {
						if (!editing) {
							tempword.getCaret().moveCaret(textObject.getRange().getStartOffset(doc1));
							tempword.getCaret().extendSelection(textObject.getRange().getStartOffset(doc1));
						}
						find = new FindHandler(tempword);
						doc1.addHandler(24, find);
					}
					// Both bounds stay -1 except when the scan is in the start shape, where the
					// current selection decides where the search begins.
					long selectionEnd = -1;
					long selectionStart = -1;
					// switchSlide alternates on each visit to the start shape. The first visit
					// searches from the selection toward the scan direction; the second, after a
					// full lap, uses the opposite selection edge so the rest of that text is
					// covered.
					if (slideindex == tmpslideindex && objindex == tmpobjindex) {
						boolean editingFind = textObject.isEditing();
						if (switchSlide) {
							if (editingFind) {
								if (isFowart) {
									selectionStart = textObject.getEWord().getSelectionStart();
								} else {
									selectionEnd = textObject.getEWord().getSelectionEnd();
								}
							}
						} else {
							if (editingFind) {
								if (isFowart) {
									// continue after the selection only when it already holds the search text
									long selectedLength = textObject.getEWord().getSelectionEnd()
											- textObject.getEWord().getSelectionStart();
									String selectedText = doc1
											.getTextString(textObject.getEWord().getSelectionStart(), selectedLength)
											.toLowerCase();
									// Example: find "Ab" with selection "ab" gives equal lengths
									// of 2 and equal lower-case text, so the search starts after
									// the selection end. Otherwise selectionEnd stays -1 and the
									// current selection can match again.
									if (selectedLength == this.find.length() && selectedText.equals(this.find.toLowerCase())
											|| isFromReplace) {
										selectionEnd = textObject.getEWord().getSelectionEnd();
									}

								} else {
									selectionStart = textObject.getEWord().getSelectionStart();
								}
							}
						}
						switchSlide = !switchSlide;
					}

					long[] findNext = find.findNext_forPG(textObject, value, this.find,
							tempSet, tempSet, selectionEnd, selectionStart);

					// On a hit the slide is switched, the shape is selected and put into editing
					// if needed, and the match offsets findNext[0]..findNext[1] are selected.
					if (findNext != null) {
						PUtilities.changeSlideNo(model, slideindex);

						if (!shape.isEditing()) {
							pv.getMediator().select(shape, true, true, true);
							pv.getMediator().getView().beginEdit(false);
						}
						textObject.getEWord().select(findNext[0], findNext[1]);
						findFlag = 1;
						isFromReplace = false;
						return true;
					}
				}
				// Steps to the next shape in the scan direction; leaving the array's bounds ends
				// this slide.
				objindex = isFowart ? objindex + 1 : objindex - 1;
			}

			// Going backward, objindex becomes -1 so the next slide starts at its last shape.
			if (isFowart) {
				objindex = 0;
				slideindex++;
			} else {
				objindex = -1;
				slideindex--;
			}

			// Wraps past either end, so slide 0 searched backward continues at slideCount - 1.
			if (slideindex < 0) {
				slideindex = slideCount - 1;
			} else if (slideindex >= slideCount) {
				slideindex = 0;
			}
			// Example with 3 slides starting at slide 1: visits 1, 2, 0, then 1 again (num 4 > 3)
			// and stops. The start slide is searched twice, once per side of the start position.
			if (num > slideCount) {
				break;
			}
		} while (true);

		isFromReplace = false;
		return false;
	}

	/**
	 * Works like excute but keeps its cursor in vivo_objindex and a local slide index, and returns
	 * the match as a PGSearchObject, or null when a full lap finds nothing.
	 */
	private PGSearchObject excuteEx(boolean isFowart) {
		findFlag = 0;
		Presentation model = pv.getPresentation();

		int slideCount = model.getSlideCount();
		if (slideCount == 0)
			return null;
		int slideindex = model.getCurrentSlideIndex();
		boolean editing = pv.getMediator().getView().isEditing();
		pv.getMediator().getView().getEditObject();
		BasicSlide cs;
		ShapeObject[] Shapes = null;
		int tmpslideindex = slideindex;
		int tmpobjindex = vivo_objindex;
		boolean switchSlide = false;
		int num = 0;

		while (slideindex < slideCount && slideindex >= 0) {
			num += 1;
			cs = model.getSlide(slideindex);
			Shapes = ShapeFunctions.filterMediaObjects(ShapeHelper.toArray(cs.getObjects()));

			// Only -1 picks the last shape; vivo_objindex starts at 0, and dispose also resets it
			// to 0.
			if (vivo_objindex == -1 && Shapes != null) {
				vivo_objindex = Shapes.length - 1;
			}
			while (Shapes != null && vivo_objindex < Shapes.length && vivo_objindex >= 0) {
				ShapeObject shape = Shapes[vivo_objindex];
				ShapeEditor textObject2 = shape.getDataByPointer();

				if (textObject2 instanceof TextObject) {
					TextObject textObject = (TextObject) textObject2;
					SimpleTextView tempword = textObject.getEWord();
					Document2 doc1 = tempword.getDocument();

					if (tempword.getComponentType() == 0x0e) {
						if (tempword.getCaret().getDotOffset() == 0) {
							tempword.getCaret().moveCaret(textObject.getRange().getStartOffset(doc1));
							tempword.getCaret().extendSelection(textObject.getRange().getStartOffset(doc1));
						}
					}
					if (!doc1.existHandler(24)) {
						if (!editing) {
							tempword.getCaret().moveCaret(textObject.getRange().getStartOffset(doc1));
							tempword.getCaret().extendSelection(textObject.getRange().getStartOffset(doc1));
						}
						doc1.addHandler(24, new FindHandler(tempword));
					}
					FindHandler find = (FindHandler) doc1.getHandler(24);
					if (find.getDocument() == null) {
						if (!editing) {
							tempword.getCaret().moveCaret(textObject.getRange().getStartOffset(doc1));
							tempword.getCaret().extendSelection(textObject.getRange().getStartOffset(doc1));
						}
						find = new FindHandler(tempword);
						doc1.addHandler(24, find);
					}
					long selectionStart = -1;
					long selectionEnd = -1;
					if (slideindex == tmpslideindex && vivo_objindex == tmpobjindex) {
						boolean editingFind = textObject.isEditing();

						if (switchSlide) {
							if (!editingFind) {
								// do nothing
							} else {
								if (isFowart) {
									selectionStart = textObject.getEWord().getSelectionStart();
								} else {
									selectionEnd = textObject.getEWord().getSelectionEnd();
								}
							}

						} else {
							// Unlike excute, the first forward visit to the start shape always
							// resumes after the selection end, whatever the selection holds.
							if (!editingFind) {
							} else {
								if (isFowart) {
									selectionEnd = textObject.getEWord().getSelectionEnd();
								} else {
									selectionStart = textObject.getEWord().getSelectionStart();
								}
							}
						}
						switchSlide = !switchSlide;
					}

					long[] findNext = find.findNext_forPG(textObject, value, this.find, tempSet, tempSet, selectionEnd,
							selectionStart);
					if (findNext != null) {
						PUtilities.changeSlideNo(model, slideindex);
						// Errors from selecting or starting to edit the shape are printed and
						// ignored, so the match is still selected and returned.
						try {
							if (!shape.isEditing()) {
								pv.getMediator().select(shape, true, true, true);
								pv.getMediator().getView().beginEdit(false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						textObject.getEWord().select(findNext[0], findNext[1]);
						// Copies the offsets into a new array so the result keeps them whatever
						// findNext_forPG later does with its own array.
						PGSearchObject searchObject = new PGSearchObject(slideindex, textObject, new long[] { findNext[0], findNext[1] });
						findFlag = 1;
						return searchObject;
					}
				}
				vivo_objindex = isFowart ? vivo_objindex + 1 : vivo_objindex - 1;
			}

			if (isFowart) {
				vivo_objindex = 0;
				slideindex++;
			} else {
				vivo_objindex = -1;
				slideindex--;
			}

			if (slideindex < 0) {
				slideindex = slideCount - 1;
			} else if (slideindex >= slideCount) {
				slideindex = 0;
			}
			if (num > slideCount) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Replaces every match in every slide. The calling thread runs a nested Looper while a worker
	 * thread finds matches and posts each replacement to the UI thread. When the worker finishes,
	 * all edits are fired as one undoable edit and the user is told the count.
	 */
	private void replaceAll(final String replace) {
		findFlag = 0;

		replaceAll_model = pv.getPresentation();
		slideCount = replaceAll_model.getSlideCount();
		if (slideCount == 0)
			return;
		// The starting slide is restored at the end through action 436.
		int slideindexSave = replaceAll_model.getCurrentSlideIndex();
		replaceAll_slideindex = 0;
		replaceAll_objindex = 0;
		replaceAll_replaceCount = 0;
		editing = pv.getMediator().getView().isEditing();
		replaceAll_so = (SolidObject) pv.getMediator().getView().getEditObject();
		comEdit = new ECompoundEdit();
		replaceAll_text = null;
		replaceAll_word = null;
		initobj = false;
		MainApp.getInstance().setReplacingText(true);
		// Looper.loop below needs a Looper on this thread; prepare is called only if there is none
		// yet.
		if (Looper.myLooper() == null)
			Looper.prepare();
		// the worker's final message ends Looper.loop() below by throwing
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				throw new RuntimeException();
			}

		};
		// The worker only searches; every model change runs in the posted UI runnable, and the
		// worker waits for each one before searching again.
		new Thread(new Runnable() {
			public void run() {
				while (replaceAll_slideindex < slideCount && replaceAll_slideindex >= 0) {
					replaceAll_slide = replaceAll_model.getSlide(replaceAll_slideindex);
					ShapeObject[] Shapes = ShapeFunctions.filterMediaObjects(ShapeHelper.toArray(replaceAll_slide.getObjects()));
					if (replaceAll_objindex == -1) {
						replaceAll_objindex = Shapes.length - 1;
					}
					while (Shapes != null && replaceAll_objindex < Shapes.length && replaceAll_objindex >= 0) {
						replaceAll_so = (SolidObject) Shapes[replaceAll_objindex];
						ShapeEditor textObject2 = replaceAll_so.getDataByPointer();

						if (textObject2 instanceof TextObject) {
							replaceAll_text = (TextObject) textObject2;
							replaceAll_word = (EWord) replaceAll_text.getEWord();
							Document2 doc1 = replaceAll_word.getDocument();
							if (replaceAll_word.getComponentType() == 0x0e) {
								if (replaceAll_word.getCaret().getDotOffset() == 0) {
									replaceAll_word.getCaret().moveCaret(replaceAll_text.getRange().getStartOffset(doc1));
									replaceAll_word.getCaret().extendSelection(replaceAll_text.getRange().getStartOffset(doc1));
								}
							}
							if (!doc1.existHandler(24)) {
								if (!editing) {
									replaceAll_word.getCaret().moveCaret(replaceAll_text.getRange().getStartOffset(doc1));
									replaceAll_word.getCaret().extendSelection(replaceAll_text.getRange().getStartOffset(doc1));
								}

								doc1.addHandler(24, new FindHandler(replaceAll_word));
							}
							FindHandler find = (FindHandler) doc1.getHandler(24);
							if (find.getDocument() == null) {
								if (!editing) {
									replaceAll_word.getCaret().moveCaret(replaceAll_text.getRange().getStartOffset(doc1));
									replaceAll_word.getCaret().extendSelection(replaceAll_text.getRange().getStartOffset(doc1));
								}

								find = new FindHandler(replaceAll_word);
								doc1.addHandler(24, find);
							}
							initobj = false;
							while (true) {
								long selectionStart = -1;
								long selectionEnd = -1;
								// After the first replacement in an object, the search resumes
								// from the replaced text's selection. The 0x30 field, which the
								// public replaceAll sets to 1, picks the selection start over the
								// selection end.
								if (replaceAll_text.isEditing() && initobj) {
									if (((value & 0x30) >> 4) == 1) {
										selectionStart = replaceAll_word.getSelectionStart();
									} else {
										selectionEnd = replaceAll_word.getSelectionEnd();
									}
								}

								final long[] result = find.findNext_forPG(replaceAll_text, value, PgFindReplace.this.find, tempSet,
										tempSet, selectionEnd, selectionStart);
								if (result == null) {
									break;
								}
								// A new zero-permit semaphore for each match, so acquire below
								// blocks until this match's runnable releases it.
								semaphore = new Semaphore(0);
								// If replaceAll was called on the UI thread, the nested
								// Looper.loop is what keeps dispatching these posted runnables
								// while the caller waits.
								MainApp.getInstance().getActivity().runOnUiThread(new Runnable() {
									public void run() {
										initobj = true;
										PUtilities.changeSlideNo(replaceAll_model, replaceAll_slideindex);

										if (!replaceAll_so.isEditing()) {
											pv.getMediator().select(replaceAll_so, true, true, true);
											pv.getMediator().getView().beginEdit(false);
										}
										replaceAll_text.getEWord().select(result[0], result[1]);

										if (replaceAll_word != null) {

											long position = replaceAll_word.getSelectionStart();

											// Collecting between startCollectEdit(2) and
											// endCollectEdit(2) captures the replacement as one
											// edit, which TextRecalcEdit then wraps together with
											// the text recalculation for this shape.
											replaceAll_word.getUndoManager().startCollectEdit(2);

											replaceAll_word.replaceSelection(replace);
											replaceAll_replaceCount++;

											ECompoundEdit edit = replaceAll_word.getUndoManager().endCollectEdit(2);

											ECompoundEdit comEdit1 = new TextRecalcEdit(replaceAll_model, replaceAll_so);
											comEdit1.addEdit(edit);
											comEdit1.end();
											comEdit.addEdit(comEdit1);

											replaceAll_word.startViewEvent();
											// Selects the inserted text, e.g. position 10 with a
											// 3-character replacement selects 10..13, so the next
											// search starts from it rather than rescanning it.
											replaceAll_word.select(position, position + replace.length());
										}
										// Release comes after all model work, so the worker never
										// searches text that is still being changed.
										semaphore.release();
									}
								});

								try {
									semaphore.acquire();
									semaphore = null;
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

							}
						}
						replaceAll_objindex++;
					}
					replaceAll_slideindex++;
					replaceAll_objindex = 0;
				}
				// A 300 ms pause before the ending message gives the last posted UI work time to
				// settle.
				try {
					Thread.currentThread();
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message m = mHandler.obtainMessage();
				mHandler.sendMessage(m);
				return;
			}
		}).start();
		// Blocks until the handler's RuntimeException leaves the loop; the empty catch turns that
		// exception into the normal exit.
		try {
			Looper.loop();
		} catch (Exception e) {
		}

		// All replacements are recorded together, so one undo reverts the whole replaceAll.
		replaceAll_model.fireUndoableEditUpdate(comEdit, "\u5168\u90e8\u66ff\u6362");

		// With at least one replacement, the count goes to action 742 (plus a titled dialog on
		// phones); with none, the loading dialog is dismissed and error key we0064 is shown.
		if (replaceAll_replaceCount > 0) {
			if (SystemConfig.PHONE) {
				AwManager.showTitledDialog("ce0841", String.valueOf(replaceAll_replaceCount), "");
			}

			YozoApplication.getInstance().performActionFromApplication(742, replaceAll_replaceCount);
		} else {
			ProgressDialogUtil.Instance().dismissLoadingDlg();
			AwManager.showErrorKey("we0064");
		}

		MainApp.getInstance().setReplacingText(false);
		MainApp.getInstance().getActiveMediator().deSelectAll();
		MainApp.getInstance().actionEvent(436, slideindexSave);
	}

	/**
	 * Maps characters arithmetically: 12288 becomes 32, and each code strictly between 65280 and
	 * 65375 drops by 65248, so 65281 becomes 33. All other characters are kept.
	 */
	private String toHalfAngle(String incoming) {
		char[] result = incoming.toCharArray();
		for (int i = 0; i < result.length; i++) {
			if (result[i] == 12288) {
				result[i] = (char) 32;
				continue;
			}
			if (result[i] > 65280 && result[i] < 65375)
				result[i] = (char) (result[i] - 65248);
		}
		return String.valueOf(result);
	}

	/**
	 * Stops editing and clears the view and replaceAll references; after this, methods that read
	 * pv other than findAllEx will fail.
	 */
	public void dispose() {
		if (pv != null) {
			pv.getMediator().getView().stopEdit();
			pv = null;
		}
		slideindex = -1;
		objindex = -1;
		vivo_objindex = 0;
		if (replaceAll_slide != null) {
			replaceAll_slide = null;
		}
		if (replaceAll_model != null) {
			replaceAll_model = null;
		}
		if (replaceAll_so != null) {
			replaceAll_so = null;
		}

		if (comEdit != null) {
			comEdit = null;
		}

		if (replaceAll_text != null) {
			replaceAll_text = null;
		}
		if (replaceAll_word != null) {
			replaceAll_word = null;
		}
	}

	/**
	 * Counts occurrences of find in every text shape of every slide, ignoring case. The total is
	 * also kept in findCount.
	 */
	public int findAllCount() {
		findCount = 0;
		Presentation model = pv.getPresentation();
		int slideCount = model.getSlideCount();
		if (slideCount == 0)
			return 0;

		int slideindex = 0;

		String textString = find.toLowerCase();
		while (slideindex < slideCount) {
			BasicSlide tempSlide = model.getSlide(slideindex);
			ShapeObject[] tempShapes = ShapeFunctions.filterMediaObjects(ShapeHelper.toArray(tempSlide.getObjects()));
			if (tempShapes != null) {
				int objindex = 0;
				while (objindex < tempShapes.length) {
					ShapeObject shape = tempShapes[objindex];
					ShapeEditor textObject2 = shape.getDataByPointer();
					if (textObject2 instanceof TextObject) {
						TextObject to = (TextObject) textObject2;
						if (to != null && to.getTextString() != null) {
							String shapeString = to.getTextString().toLowerCase();
							if (shapeString != null) {
								Pattern pattern1 = Pattern.compile("[\u4e00-\u9fa5]");
								pattern1.matcher(textString);

								// For a free table, the count runs over the table element's text
								// with all whitespace removed, not over the shape's own text.
								if (shape.isPGFreeTable()) {

									SimpleTextView tempWord = to.getEWord();
									Document2 tempDoc = tempWord.getDocument();
									TableElement tableEle = TableUtils.findTableAt(to.getRange().getStartOffset(tempDoc), tempDoc);
									if (tableEle != null) {
										long startOffset = tableEle.getStartOffset();
										long endOffset = tableEle.getEndOffset();
										long tempCount = endOffset - startOffset;

										shapeString = tempDoc.getTextString(startOffset, tempCount).toLowerCase();
										shapeString = shapeString.replaceAll("\\s", "");
									}
								}
								int shapelen = shapeString.length();
								// Each pass removes the first occurrence from the half-width text.
								// Example: "abab" with "ab" gives "ab" then "", a count of 2, and
								// the third pass breaks.
								for (int i = 0; i < shapelen; i++) {
									if (toHalfAngle(shapeString).indexOf(textString) >= 0) {
										shapeString = toHalfAngle(shapeString).replaceFirst(Pattern.quote(textString), "");
										findCount += 1;
									} else {
										break;
									}
								}
							}
						}
					}
					objindex++;
				}
			}
			slideindex++;
		}

		return findCount;

	}

	/**
	 * Counts all matches by calling findForwardEx from slide 0 until it returns the first match
	 * again, storing each one in searchObjects. It returns the count, -1 if cancelled, and 0 with
	 * no view, no slides or no match.
	 */
	public int findAllEx(boolean matchCase, boolean wholeWord, String text) {
		if (pv == null)
			return 0;

		Presentation model = pv.getPresentation();
		if (model.getSlideCount() == 0)
			return 0;

		PUtilities.changeSlideNo(model, 0);
		searchObjects.clear();
		PGSearchObject findForwardEx = findForwardEx(matchCase, wholeWord, text);
		if (findForwardEx == null)
			return 0;
		MainApp.getInstance().setSearchingCancelled(false);

		int tempslideindex = findForwardEx.getSlideIndex();
		int tempobjID = findForwardEx.getTextObject().getSolidObject().getObjectID();
		long[] tempoffsets = findForwardEx.getOffsets();
		int findcount = 1;
		searchObjects.add(findForwardEx);
		boolean equal = true;
		while (equal) {
			if (MainApp.getInstance().isSearchingCancelled()) {
				return -1;
			}

			PGSearchObject tempObj = findForwardEx(matchCase, wholeWord, text);
			if (tempObj != null) {
				int slideindex = tempObj.getSlideIndex();
				int objID = tempObj.getTextObject().getSolidObject().getObjectID();
				long[] offsets = tempObj.getOffsets();

				// equal stays true while the new match differs from the first one in slide, object
				// ID or offsets. Example: matches A, B, C, A stops at the second A with a count of
				// 3.
				equal = !(tempslideindex == slideindex && tempobjID == objID && tempoffsets[0] == offsets[0] && tempoffsets[1] == offsets[1]);

				if (equal) {
					searchObjects.add(tempObj);
					findcount++;
					continue;
				}
			}
			// Leaves the presentation on slide 0 with editing stopped, whether the lap closed or
			// findForwardEx returned null.
			pv.getManager().getPresentation().setCurrentSlideIndex(0);
			pv.getMediator().getView().stopEdit();
			return findcount;
		}

		return -1;
	}

	/**
	 * Sets the backward option mask and search text, clears isFromReplace, and searches backward
	 * from the current position; the result is reported only through getFindFlag.
	 */
	public void findBackward(boolean matchCase, boolean wholeWord, String text) {
		isFindAll = false;
		isFromReplace = false;
		this.matchCase = matchCase;
		this.wholeWord = wholeWord;

		// Same mask build in every entry point: a fixed base, the 0x30 field set to 1 here for
		// backward, 0x20000000 cleared, then the matchCase and wholeWord bits.
		value = 0x00820000;
		value &= ~(0x30);
		value |= (0x10);

		value &= ~(0x20000000);

		if (matchCase) {
			value |= (0x01);
		} else {
			value &= ~(0x01);
		}

		if (wholeWord) {
			value |= (0x04);
		} else {
			value &= ~(0x04);
		}

		find = text;

		excute(false);
	}

	public PGSearchObject findBackwardEx(boolean matchCase, boolean wholeWord, String text) {
		value = 0x00820000;
		value &= ~(0x30);
		value |= (0x10);

		value &= ~(0x20000000);

		if (matchCase) {
			value |= (0x01);
		} else {
			value &= ~(0x01);
		}

		if (wholeWord) {
			value |= (0x04);
		} else {
			value &= ~(0x04);
		}

		find = text;

		return excuteEx(false);
	}

	/**
	 * Forward search with the 0x30 field cleared. It also stores matchCase and wholeWord for
	 * findIndex, and returns whether a match was selected.
	 */
	public boolean findForward(boolean matchCase, boolean wholeWord, String text) {
		this.matchCase = matchCase;
		this.wholeWord = wholeWord;
		value = 0x00820000;
		value &= ~(0x30);
		value &= ~(0x20000000);

		if (matchCase) {
			value |= (0x01);
		} else {
			value &= ~(0x01);
		}

		if (wholeWord) {
			value |= (0x04);
		} else {
			value &= ~(0x04);
		}
		find = text;

		return excute(true);
	}

	/**
	 * Sets isFromReplace before searching, so the search resumes after the current selection even
	 * when it no longer holds the search text, as after a replacement.
	 */
	public boolean findForward(boolean matchCase, boolean wholeWord, String text, boolean isFromReplace) {
		this.isFromReplace = isFromReplace;
		return findForward(matchCase, wholeWord, text);
	}

	/**
	 * Forward variant of excuteEx used by findAllEx; it leaves the matchCase and wholeWord fields
	 * unchanged.
	 */
	public PGSearchObject findForwardEx(boolean matchCase, boolean wholeWord, String text) {
		value = 0x00820000;
		value &= ~(0x30);
		value &= ~(0x20000000);

		if (matchCase) {
			value |= (0x01);
		} else {
			value &= ~(0x01);
		}

		if (wholeWord) {
			value |= (0x04);
		} else {
			value &= ~(0x04);
		}
		find = text;
		return excuteEx(true);
	}

	/**
	 * Computes the 1-based ordinal of the match at the caret by counting matches in slides 0
	 * through the current one, stopping in the edited shape once the caret is at or before the
	 * match being counted. Without such a stop it returns the total counted.
	 */
	public int findIndex() {
		Presentation model = pv.getPresentation();
		int tmpslideindex = model.getCurrentSlideIndex();
		int slideindex = 0;
		int findindex = 0;
		String findTemp = find;
		if (!matchCase) {
			findTemp = findTemp.toLowerCase();
		}
		// Needs an object being edited; its caret offset and range start place the caret among the
		// counted matches.
		ShapeEditor textObject2 = pv.getMediator().getView().getEditObject().getDataByPointer();
		// running text offset compared against the caret position
		long offset = 0;
		long selectionStart = 0;
		long startOffset = 0;
		if (textObject2 instanceof TextObject) {
			TextObject textObject = (TextObject) textObject2;
			SimpleTextView tempword = textObject.getEWord();
			Document2 doc1 = tempword.getDocument();
			selectionStart = tempword.getCaret().getDotOffset();
			startOffset = textObject.getRange().getStartOffset(doc1);
		}
		while (slideindex <= tmpslideindex) {
			BasicSlide tempSlide = model.getSlide(slideindex);
			ShapeObject[] tempShapes = ShapeFunctions.filterMediaObjects(ShapeHelper.toArray(tempSlide.getObjects()));
			if (tempShapes != null) {
				int objindex = 0;
				while (objindex < tempShapes.length) {
					ShapeObject shape = tempShapes[objindex];

					ShapeEditor textObject1 = shape.getDataByPointer();
					if (textObject1 instanceof TextObject) {
						TextObject to = (TextObject) textObject1;
						String toString = "";
						if (!matchCase) {
							toString = to.getTextString().toLowerCase();
						} else {
							toString = to.getTextString();
						}
						if (toString != null) {
							int shapelen = toString.length();
							// In this branch the whole shape text is only ASCII letters and must
							// equal the search text exactly to count.
							if (wholeWord && toString.matches("^[a-zA-Z]*")) {
								if (toString.equals(findTemp)) {
									findindex++;
									if (textObject2 == null) {
										return findindex;
									} else if (textObject2 == textObject1) {
										return findindex;
									}
								} else if (toString.indexOf(10) >= 0) {
									int from = 0;
									for (int i = 0; i < shapelen; i++) {
										int newline = toString.indexOf(10, from);
										if (newline > 0) {
											String sub = toString.substring(from, newline);
											if (sub.equals(findTemp)) {
												findindex++;
												if (textObject2 == null || textObject2 == textObject1) {
													objindex = tempShapes.length;
													if (selectionStart <= from + offset) {
														return findindex;
													}
												}

											}
										} else if (newline < 0) {
											break;
										}
										from = newline + 1;
									}
								}
							} else {

								// A free table is counted over its table element's text, and
								// offset moves to that element's start.
								if (shape.isPGFreeTable()) {

									SimpleTextView tempWord = to.getEWord();
									Document2 tempDoc = tempWord.getDocument();
									TableElement tableEle = TableUtils.findTableAt(to.getRange().getStartOffset(tempDoc), tempDoc);
									if (tableEle != null) {
										offset = tableEle.getStartOffset();
										long endOffset = tableEle.getEndOffset();
										long tempCount = endOffset - offset;

										toString = tempDoc.getTextString(offset, tempCount);
										if (!matchCase) {
											toString = toString.toLowerCase();
										}
										shapelen = toString.length();
									}
								}
								int shapeStrlen = toString.length();
								// Counts by removing the first occurrence on each pass. In the
								// edited shape, objindex is pushed to the end so no later shape on
								// this slide is counted.
								for (int i = 0; i < shapeStrlen; i++) {
									if (toString.indexOf(findTemp) >= 0) {
										toString = toString.replaceFirst(Pattern.quote(findTemp), "");
										int len = findTemp.length();
										findindex += 1;
										if (textObject2 == null || textObject2 == textObject1) {
											objindex = tempShapes.length;
											if (selectionStart <= toString.indexOf(findTemp) + len + findTemp.length() * i
													+ startOffset) {
												return findindex;
											}
										}
										offset = startOffset;
									} else {
										break;
									}
								}
							}
							// offset advances by each counted shape's text length, giving a
							// running position across shapes.
							offset += shapelen;
						}
					}
					objindex++;
				}
			}
			slideindex++;
		}

		return findindex;
	}

	/**
	 * Shape cursor for excuteEx, kept apart from objindex so the Ex searches don't move excute's
	 * position.
	 */
	private int vivo_objindex = 0;

	public ArrayList<PGSearchObject> getSearchObjects() {
		return searchObjects;
	}

	/**
	 * Replaces the current selection if, after half-width conversion, it equals find ignoring
	 * case. It then selects the inserted text and returns true, or returns false when there is no
	 * editor, replace is null or the selection differs.
	 */
	public boolean replace(boolean matchCase, boolean wholeWord, String find, String replace) {
		EWord select = (EWord) pv.getMediator().getView().getEditor();
		if (select == null || replace == null)
			return false;
		long position = select.getSelectionStart();
		String SelectText = select.getSelectedText();
		SelectText = toHalfAngle(SelectText);

		if (SelectText.toLowerCase().equals(find.toLowerCase())) {

			// Opening the compound edit before replacing and firing it after makes the replacement
			// one undo step.
			select.initActiveCompoundEdit();
			select.replaceSelection(replace);
			select.startViewEvent();
			select.select(position, position + replace.length());

			select.fireUndoableEditUpdate("\u66ff\u6362");

			if (pv != null && pv.getPresentation() != null) {

				BasicSlide slide = pv.getPresentation().getSlide();
				if (slide != null) {
					// Notifies the slide's parent with event 107, carrying the current slide
					// index, so listeners refresh after the text change.
					ModelEvent event = new ModelEvent(slide.getParent(), 107);
					event.setOldIndex(pv.getPresentation().getCurrentSlideIndex());
					slide.getParent().fireModelChanged(event);
				}

			}

			return true;
		}
		return false;
	}

	/**
	 * Builds the mask with the 0x30 field set to 1, as findBackward does, stores find and runs the
	 * threaded replaceAll.
	 */
	public void replaceAll(boolean matchCase, boolean wholeWord, String find, String replace) {
		value = 0x00820000;
		value &= ~(0x30);
		value |= (0x10);

		value &= ~(0x20000000);

		if (matchCase) {
			value |= (0x01);
		} else {
			value &= ~(0x01);
		}

		if (wholeWord) {
			value |= (0x04);
		} else {
			value &= ~(0x04);
		}
		this.find = find;
		replaceAll(replace);
	}

	public void setFind(String find) {
		this.find = find;
	}

}
