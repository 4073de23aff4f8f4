package emo.pg.ptext;

import android.view.View;

import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.UndoManager;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import app.layout.BorderAttrUtil;
import emo.pg.dialog.ListUtil;
import app.ui.labels2.MenuLabels;
import com.android.java.awt.Color;
import emo.commonkit.ColorUtil;
import emo.commonkit.ShapeHelper;
import emo.commonkit.FillPaintKit;
import emo.commonkit.SSUndoManager;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import app.commonobj.style.ArrowStyle;
import app.commonobj.style.BorderModel;
import emo.commonobj.style.ParagraphAttribute;
import app.commonobj.style.TextAttribute2;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PGTextUtils;
import emo.commonpg.PgTextUtils;
import emo.commonpg.ViewChange;
import emo.dialog.layout.LayoutCell;
import emo.doors.DoorsSheet;
import emo.doors.undo.ECompoundEdit;
import emo.doors.undo.EUndoManager;
import emo.ebeans.Theme;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.function.SolidObjectUndoKit;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.Group;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.pg.event.ObjectChangeEvent;
import emo.main.MainApp;
import emo.pg.model.Presentation;
import emo.pg.undo.TextRecalcEdit;
import emo.pg.view.PresentationMediator;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.STAttrStyleManager;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.wp.control.TextObject;
import emo.wp.control.EWord;
import emo.wp.control.WPEditActions;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.tools.dialogaction.DialogAction;

import java.util.List;
import java.util.Vector;

public final class ApplyAttrToShape {

	private ApplyAttrToShape() {
	}

	public static void formatTextAnchor(EditorController ec, int align) {
		ShapeObject[] objs = ec.getSelectedObjects();

		if (objs == null) {
			return;
		}

		DoorsSheet sheet = objs[0].getCellObjectSheet();
		Presentation book = (Presentation) PGRenderUtils.getPresentationOf(sheet);
		String bookSheetName = sheet.getParent().getBookName().intern();
		int sheetID = sheet.getMainSheet().getID();

		String[] bookSheetFlagCurrent = new String[1];
		bookSheetFlagCurrent[0] = SSUndoManager.normalEdit
				+ (((char) sheetID) + bookSheetName).intern();

		TextRecalcEdit curEdit = new TextRecalcEdit(book, objs);
		curEdit.setBookSheetFlag(bookSheetFlagCurrent);

		ShapeObject[] nestingObject = null;

		if (objs.length == 1 && objs[0] != null && !objs[0].isGroup()
				&& objs[0].getObjectType() == 21) {
			nestingObject = objs[0].getObjects();
		} else if (objs.length == 1 && objs[0] != null
				&& objs[0].isComposite()) {
			nestingObject = ((Group) objs[0]).getSelectedObjects();
			if (nestingObject == null) {
				nestingObject = ShapeHelper.expandObjects(objs);
			}
		} else {
			nestingObject = ShapeHelper.expandObjects(objs);
		}

		ECompoundEdit undoKit = new ShapeUndoEditKit.StateUndoableEdit(ec,
				nestingObject, nestingObject, true);
		undoKit.addEdit(new SolidObjectUndoKit(ec, nestingObject, 10, true));
		undoKit.end();
		curEdit.addEdit(undoKit);
		int anchor = 0;
		switch (align) {
		case 2:
			anchor = 1;
			break;
		case 3:
			anchor = 2;
			break;
		}

		int nCount = nestingObject != null ? nestingObject.length : 0;
		
		for (int i = 0; i < nCount; i++) {
			
			if (ShapeHelper.isTextEditable(nestingObject[i])) {
				nestingObject[i].setTextAttLib(TextAttrUtil.setAnchor(
						nestingObject[i].getShareAttLib(), nestingObject[i].getTextAttRow(),
						nestingObject[i].getTextAttLib(), anchor));
				nestingObject[i].resetContentSize(ec);
			}
		}

		if (book != null) {
			book.getMediator().getModel().fireStateChangeEvent(
					ShapeChangeEvent.getEvent(book.getMediator().getView(),
							nestingObject, true));			
		}
		
		ec.synchronizeState(nestingObject);
		
		if (book != null) {
			book.getPresentationView().getUndoManager().fireUndoEdit(curEdit, "对象格式");
		}
		ec.updateHolder(nestingObject, 16);
	}

	public static void textToolTextObject(View view,ShapeObject[] objs,UndoManager syncUndo,String label,Object transformType){
            if (objs == null || objs.length == 0) {
                return;
            }

            DoorsSheet sheet = objs[0].getCellObjectSheet();
            Presentation book = null;

            if (sheet.getAppType() == 2) {
                book = (Presentation) PGRenderUtils.getPresentationOf(sheet);
            }
            String bookSheetName = sheet.getParent().getBookName().intern();
            int sheetID = sheet.getMainSheet().getID();

            String[] bookSheetFlagCurrent = new String[1];
            bookSheetFlagCurrent[0] = SSUndoManager.normalEdit
                            + (((char) sheetID) + bookSheetName).intern();

            TextRecalcEdit curEdit = new TextRecalcEdit(book, objs);
            curEdit.setBookSheetFlag(bookSheetFlagCurrent);

            ShapeObject[] objects = null;

            if (objs.length == 1 && objs[0] != null && !objs[0].isGroup() && objs[0].getObjectType() == 21) {
                objects = objs[0].getObjects();
            } else if (objs.length == 1 && objs[0] != null && objs[0].isComposite()) {
                objects = ((Group) objs[0]).getSelectedObjects();
                if (objects == null) {
                    objects = ShapeHelper.expandObjects(objs);
                }
            } else {
                objects = ShapeHelper.expandObjects(objs);
            }
            if (objects == null || objects.length == 0) {
                return;
            }

            if (syncUndo != null) {
                syncUndo.initActiveEdit(curEdit);
            }

            EditHandler editHandler = (EditHandler) view;
            WPEditActions.textTool(editHandler.getMediator(), objects, transformType);
            if (book != null) {
                book.getMediator().getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(book.getMediator().getView(), objects, true));
            }
            editHandler.getMediator().synchronizeState(objects);

            if (syncUndo != null) {
                syncUndo.fireUndoActionName(label);
            }
	}

	public static void changeFontCase(EditorController ec, ShapeObject[] soArray, int fCase) {
		if (soArray == null)
			return ;

		SimpleTextView sTextView = null;
		int count = soArray.length;

		for (int i = 0; i < count; i++) {

			ShapeObject so = soArray[i];
			if (so != null) {

				ShapeEditor data = so.getDataByPointer();

				if (data instanceof TextObject) {
					TextObject textObject = (TextObject) data;
					SimpleTextView textView = textObject.getEWord();
					Document2 doc = textView.getDocument();

					if (sTextView == null) {
						textView.fireActiveCompoundEdit(new TextRecalcEdit((Presentation) PGRenderUtils.getPresentationFromSheet(doc), soArray));
						sTextView = textView;
					}

					ComposeElement range = textObject.getRange();
					long length = range.getLength(doc);
					long startOffset = range.getStartOffset(doc);

					doc.changeCase(startOffset, length, fCase);
					textObject.dolayout();

					ViewChange.recalcTextBox(so, ec.getView(), 2);

					textView.startViewEvent();

				} else if (so.isComposite()) {
					CompositeObject co1 = (CompositeObject) so;
					ShapeObject[] sos1 = co1.getSelectedObjects();
					if (sos1 == null) {
						sos1 = co1.getObjects();
					}

					for (int k = 0; k < sos1.length; k++) {
						ShapeObject so1 = sos1[k];

						ShapeEditor data1 = so1.getDataByPointer();

						if (data1 instanceof TextObject) {
							TextObject textObject = (TextObject) data1;
							SimpleTextView textView = textObject.getEWord();
							Document2 doc = textView.getDocument();

							if (sTextView == null) {
								textView.fireActiveCompoundEdit(new TextRecalcEdit((Presentation) PGRenderUtils.getPresentationFromSheet(doc), soArray));
								sTextView = textView;
							}
						
							ComposeElement range = textObject.getRange();

							long length = range.getLength(doc);
							long startOffset = range.getStartOffset(doc);
		
							doc.changeCase(startOffset, length, fCase);
							textObject.dolayout();

							ViewChange.recalcTextBox(so1, ec.getView(), 2);
						}
					}
				}
			}
			PasteLinkUtils.removeLinkFromCell(soArray[i]);
		}

		if (sTextView != null) {
			sTextView.fireUndoableEditUpdate("更改大小写");
		}
	}

	public static void adjustRowSpac(Document2 doc, long startOffset, long endOffset, boolean large) {
		STAttrStyleManager wPStyleManager = (WPStyleManager) doc.getAttributeStyleManager();

		float defValue = 0.06f;

		while (startOffset <= endOffset) {
			Element2 paraElement = doc.getParagraph(startOffset);

			float value = wPStyleManager.getParaLineSpaceValue(paraElement);

			int type = wPStyleManager.getParaLineSpaceType(paraElement);

			boolean proportional = false;

			if (type == 0) {

				value = 1.0f;

			}

			if (type == 2) {

				value = 2.0f;

			}

			if (type == 1) {

				value = 1.5f;

			}

			float newValue;

			if (large) {
				if (type == 3 || type == 4) {

					proportional = true;

					if (!(value < 383.0f)) {
						// 如果选中的文字的行距大于或者等于383，则判断下一个段落。
						startOffset = paraElement.getEndOffset(doc);
						if (startOffset >= endOffset)
							return;
						continue;
					}

					Element2 leafElement = doc.getLeaf(startOffset);

					float fontSize = ((WPStyleManager) doc.getAttributeStyleManager()).getFontSize(leafElement, paraElement);

					fontSize = PgTextUtils.mapToStandardFontSize(fontSize);
					
					newValue = value + 0.1f * (fontSize / Units.pointScale);

					if (newValue > 383.0f)
						newValue = 383.0f;

				} else {
					if (!(value < 43.83f)) {
						// 如果选中的文字的行距大于或者等于43.83，则判断下一个段落。
						startOffset = paraElement.getEndOffset(doc);
						if (startOffset >= endOffset)
							return;
						continue;
					}

					newValue = value + 0.1f;

					if (newValue > 43.83f)
						newValue = 43.83f;

				}
			} else {

				if (type == 3 || type == 4) {
					proportional = true;

					if (!(value > 0)) {
						// 如果选中的文字的行距小于或者等于0，则判断下一个段落。
						startOffset = paraElement.getEndOffset(doc);
						// 如果读到最后一段修改，则直接退出。
						if (startOffset >= endOffset)
							return;
						continue;
					}
					Element2 leafElement = doc.getLeaf(startOffset);

					float fontSize = ((WPStyleManager) doc.getAttributeStyleManager()).getFontSize(leafElement, paraElement);
					fontSize = PgTextUtils.mapToStandardFontSize(fontSize);
					
					newValue = value - 0.1f * (fontSize / Units.pointScale);

					if (newValue < 0)
						newValue = 0;

				} else {

					if (!(value > defValue)) {
						// 如果选中的文字的行距小于或者等于0.06，则判断下一个段落。
						startOffset = paraElement.getEndOffset(doc);
						if (startOffset >= endOffset)
							return;
						continue;
					}

					newValue = value - 0.1f;

					if (newValue < 0.06f)
						newValue = 0.06f;

				}
			}

			if (newValue != value) {
				ESimpleAttributeSet set = new ESimpleAttributeSet();

				if (!proportional) {
					wPStyleManager.setParaLineSpaceType(set, 5);
				}

				wPStyleManager.setParaLineSpaceValue(set, newValue);

				doc.setParagraphAttributes(startOffset, 1, set);

			}

			startOffset = paraElement.getEndOffset(doc);

			if (startOffset >= endOffset)
				break;

		}

	}

	public static void formateCharZoom(ShapeObject[] soArray, int zoomType) {

		SimpleTextView sTextView = null;
		if (soArray == null) {
			return;
		}

		sTextView = PGTextUtils.findTextControl(soArray);
		if (sTextView != null) {
			sTextView.stopViewEvent();
			int zoomState = zoomType;
			STAttrStyleManager sm = (WPStyleManager) sTextView.getDocument().getAttributeStyleManager();
			ESimpleAttributeSet attr = new ESimpleAttributeSet();
			sm.setParaLineSpaceType(attr, zoomState);

			float value = 1.0f;
			switch (zoomState) {
			case 1:
				value = 2.0f;
				sm.setCharZoom(attr, value);

				break;

			case 2:
				value = 1.5f;
				sm.setCharZoom(attr, value);

				break;

			case 3:
				value = 1.0f;
				sm.setCharZoom(attr, value);

				break;
			case 4:
				value = 0.90f;
				sm.setCharZoom(attr, value);

				break;
			case 5:
				value = 0.8f;
				sm.setCharZoom(attr, value);

				break;
			case 6:
				value = 0.66f;
				sm.setCharZoom(attr, value);

				break;
			case 7:
				value = 0.50f;
				sm.setCharZoom(attr, value);

				break;
			case 8:
				value = 0.33f;
				sm.setCharZoom(attr, value);

				break;
			}

			View view = PgTextUtils.getApplicationView();
			UndoManager synchUndo = sTextView.getUndoManager();

			DoorsSheet sheet = soArray[0].getCellObjectSheet();
			Presentation book = (Presentation) PGRenderUtils.getPresentationOf(sheet);

			String bookSheetName = sheet.getParent().getBookName().intern();
			int sheetID = sheet.getMainSheet().getID();

			String[] bookSheetFlag = new String[1];
			bookSheetFlag[0] = SSUndoManager.normalEdit
					+ (((char) sheetID) + bookSheetName).intern();

			TextRecalcEdit edit = new TextRecalcEdit(book, soArray);
			edit.setBookSheetFlag(bookSheetFlag);
			if (synchUndo != null) {
				synchUndo.initActiveEdit(edit);
			}

			for (int i = 0; i < soArray.length; i++) {
				if (soArray[i].isComposite()) {
					CompositeObject co = (CompositeObject) soArray[i];
					ShapeObject[] sos = co.getSelectedObjects();
					if (sos == null) {
						sos = co.getObjects();
					}

					for (int k = 0; k < sos.length; k++) {
						ShapeObject so = sos[k];
						ShapeEditor data1 = so.getDataByPointer();
						if (data1 instanceof TextObject) {
							TextObject textObject = (TextObject) data1;
							SimpleTextView textView = textObject.getEWord();
							Document2 doc = textView.getDocument();
							long startOffset = textObject.getRange()
									.getStartOffset(doc);
							long endOffset = textObject.getRange().getEndOffset(
									doc);

							doc.setLeafAttributes(startOffset, endOffset
									- startOffset, attr);
							doc.getUpdatemanager().isSelectable(startOffset, endOffset,
									2);

							textObject.dolayout();

							// 刷新视图
							ViewChange.recalcTextBox(sos[k], (EditHandler) view,
									1);

						}
					}

				} else {
					ShapeEditor data2 = soArray[i].getDataByPointer();
					if (data2 instanceof TextObject) {
						TextObject textObject = (TextObject) data2;
						SimpleTextView textView = textObject.getEWord();
						Document2 doc = textView.getDocument();
						long startOffset = textObject.getRange().getStartOffset(
								doc);
						long endOffset = textObject.getRange().getEndOffset(doc);

						doc.setLeafAttributes(startOffset, endOffset
								- startOffset, attr);

						doc.getUpdatemanager().isSelectable(startOffset, endOffset,
								2);

						textObject.dolayout();
						// 刷新视图
						ViewChange.recalcTextBox(soArray[i], (EditHandler) view,
								1);

					}
				}

				PasteLinkUtils.removeLinkFromCell(soArray[i]);
			}

			// 同步操作
			((EditHandler) view).getMediator().synchronizeState(soArray);

			if (synchUndo != null) {
				synchUndo.fireUndoActionName("字符缩放");
			}

			sTextView.startViewEvent();

		}
	}

	public static void formateLineRowSpac(ShapeObject[] soArray,
			EditHandler editHandler, boolean adjustLargetSpac) {
		if (soArray == null) {
			return;
		}

		SimpleTextView sTextView = PGTextUtils.findTextControl(soArray);
		if (sTextView != null) {
			sTextView.stopViewEvent();

			View view = PgTextUtils.getApplicationView();
			UndoManager synchUndo = sTextView.getUndoManager();

			DoorsSheet sheet = soArray[0].getCellObjectSheet();
			Presentation book = (Presentation) PGRenderUtils.getPresentationOf(sheet);

			String bookSheetName = sheet.getParent().getBookName().intern();
			int sheetID = sheet.getMainSheet().getID();

			String[] bookSheetFlagCurrent = new String[1];
			bookSheetFlagCurrent[0] = SSUndoManager.normalEdit
					+ (((char) sheetID) + bookSheetName).intern();

			TextRecalcEdit curEdit = new TextRecalcEdit(book, soArray);
			curEdit.setBookSheetFlag(bookSheetFlagCurrent);
			if (synchUndo != null) {
				synchUndo.initActiveEdit(curEdit);
			}

			for (int i = 0; i < soArray.length; i++) {
				if (soArray[i].isComposite()) {
					CompositeObject co = (CompositeObject) soArray[i];
					ShapeObject[] sos = co.getSelectedObjects();
					if (sos == null) {
						sos = co.getObjects();
					}

					for (int k = 0; k < sos.length; k++) {
						ShapeObject so = sos[k];
						ShapeEditor data1 = so.getDataByPointer();
						if (data1 instanceof TextObject) {
							TextObject textObject = (TextObject) data1;
							SimpleTextView textView = textObject.getEWord();
							Document2 doc = textView.getDocument();
							long startOffset = textObject.getRange()
									.getStartOffset(doc);
							long endOffset = textObject.getRange().getEndOffset(
									doc);

							adjustRowSpac(doc, startOffset, endOffset,
									adjustLargetSpac);
							doc.getUpdatemanager().isSelectable(startOffset, endOffset,
									2);

							textObject.dolayout();
							// 通知View刷新某个形状
							ViewChange.recalcTextBox(so, (EditHandler) view,
									1);

						}
					}
				} else {
					ShapeEditor data1 = soArray[i].getDataByPointer();
					if (data1 instanceof TextObject) {
						TextObject textObject = (TextObject) data1;
						SimpleTextView textView = textObject.getEWord();
						Document2 doc = textView.getDocument();
						long startOffset = textObject.getRange().getStartOffset(
								doc);
						long endOffset = textObject.getRange().getEndOffset(doc);
						adjustRowSpac(doc, startOffset, endOffset,
								adjustLargetSpac);

						doc.getUpdatemanager().isSelectable(startOffset, endOffset,
								2);

						textObject.dolayout();
						// 通知View刷新某个形状
						ViewChange.recalcTextBox(soArray[i], (EditHandler) view,
								1);
					}
				}

				PasteLinkUtils.removeLinkFromCell(soArray[i]);
			}

			// 同步操作
			((EditHandler) view).getMediator().synchronizeState(soArray);

			if (synchUndo != null) {
				synchUndo.fireUndoActionName(adjustLargetSpac ? "增加行间距"
						: "减少行间距");
			}

			sTextView.startViewEvent();
		}

	}

	public static void formateFontAlign(ShapeObject[] soArray,
			EditHandler editHandler, int vType) {
		ESimpleAttributeSet attr = new ESimpleAttributeSet();

		SimpleTextView sTextView = PGTextUtils.findTextControl(soArray);
		if (sTextView != null) {
			WPStyleManager sm = (WPStyleManager) sTextView.getDocument()
					.getAttributeStyleManager();
			sm.setChineseAlignType(attr, vType);

			String label = "";

			if (vType == 0)
				label = "顶端对齐";
			else if (vType == 1)
				label = "居中对齐";
			else if (vType == 3)
				label = "底端对齐";
			else
				label = "罗马方式对齐";

			PgTextUtils.applyToObjects(PgTextUtils.getApplicationView(), soArray, attr, 1,
					(sTextView != null) ? sTextView.getUndoManager() : null, label);

		}
	}

	public static void formateLineSpac(ShapeObject[] soArray, int lineSpac) {
		if (soArray == null) {
			return;
		}

		SimpleTextView sTextView = PGTextUtils.findTextControl(soArray);
		if (sTextView != null) {
			sTextView.stopViewEvent();
			STAttrStyleManager sm = (WPStyleManager) sTextView.getDocument()
					.getAttributeStyleManager();

			ESimpleAttributeSet attr = new ESimpleAttributeSet();
			int state = lineSpac;
			sm.setParaLineSpaceType(attr, state);

			switch (state) {
			case 0:
				sm.setParaLineSpaceType(attr, 0);
				break;
			case 1:
				sm.setParaLineSpaceType(attr, 1);

				break;
			case 2:
				sm.setParaLineSpaceType(attr, 2);

				break;
			case 3:
				sm.setParaLineSpaceType(attr, 5);
				sm.setParaLineSpaceValue(attr, 2.5f);

				break;
			case 4:
				sm.setParaLineSpaceType(attr, 5);
				sm.setParaLineSpaceValue(attr, 3.0f);
			}

			View view = PgTextUtils.getApplicationView();
			UndoManager synchUndo = sTextView.getUndoManager();

			DoorsSheet sheet = soArray[0].getCellObjectSheet();
			Presentation book = (Presentation) PGRenderUtils.getPresentationOf(sheet);

			String bookSheetName = sheet.getParent().getBookName().intern();
			int sheetID = sheet.getMainSheet().getID();

			String[] bookSheetFlagCurrent = new String[1];
			bookSheetFlagCurrent[0] = SSUndoManager.normalEdit
					+ (((char) sheetID) + bookSheetName).intern();

			TextRecalcEdit curEdit = new TextRecalcEdit(book, soArray);
			curEdit.setBookSheetFlag(bookSheetFlagCurrent);
			if (synchUndo != null) {
				synchUndo.initActiveEdit(curEdit);
			}

			for (int i = 0; i < soArray.length; i++) {
				if (soArray[i].isComposite()) {
					CompositeObject co = (CompositeObject) soArray[i];
					ShapeObject[] sos = co.getSelectedObjects();
					if (sos == null) {
						sos = co.getObjects();
					}

					for (int k = 0; k < sos.length; k++) {
						ShapeObject so = sos[k];
						ShapeEditor data1 = so.getDataByPointer();
						if (data1 instanceof TextObject) {
							TextObject textObject = (TextObject) data1;
							SimpleTextView textView = textObject.getEWord();
							Document2 doc = textView.getDocument();
							long startOffset = textObject.getRange()
									.getStartOffset(doc);
							long endOffset = textObject.getRange().getEndOffset(
									doc);

							doc.setParagraphAttributes(startOffset, endOffset
									- startOffset, attr);

							doc.getUpdatemanager().isSelectable(startOffset, endOffset,
									2);
							textObject.dolayout();
							// 通知的Sheet对应的view显示重排
							ViewChange.recalcTextBox(sos[k], (EditHandler) view,
									1);

						}
					}

				} else {
					ShapeEditor data1 = soArray[i].getDataByPointer();
					if (data1 instanceof TextObject) {
						TextObject textObject = (TextObject) data1;
						SimpleTextView textView = textObject.getEWord();
						Document2 doc = textView.getDocument();
						long startOffset = textObject.getRange().getStartOffset(
								doc);
						long endOffset = textObject.getRange().getEndOffset(doc);

						doc.setParagraphAttributes(startOffset, endOffset
								- startOffset, attr);

						doc.getUpdatemanager().isSelectable(startOffset, endOffset,
								2);

						textObject.dolayout();

						ViewChange.recalcTextBox(soArray[i], (EditHandler) view,
								1);
					}
				}

				PasteLinkUtils.removeLinkFromCell(soArray[i]);
			}

			((EditHandler) view).getMediator().synchronizeState(soArray);

			if (synchUndo != null) {
				synchUndo.fireUndoActionName(MenuLabels.paragraphSpace);
			}

			sTextView.startViewEvent();
			MainApp.getInstance().updateUndo((EUndoManager) synchUndo);

		}
	}

	public static void formateLineSpac(ShapeObject[] soArray, float lineSpac) {
		if (soArray == null) {
			return;
		}

		SimpleTextView sTextView = PGTextUtils.findTextControl(soArray);
		if (sTextView != null) {
			sTextView.stopViewEvent();
			STAttrStyleManager sm = (WPStyleManager) sTextView.getDocument()
					.getAttributeStyleManager();

			ESimpleAttributeSet attr = new ESimpleAttributeSet();
			int state;

			if (lineSpac == 1.0f) {
				state = 0;
			} else if (lineSpac == 1.5f) {
				state = 1;
			} else if (lineSpac == 2.0f) {
				state = 2;
			} else {
				state = 3;
			}

			sm.setParaLineSpaceType(attr, state);

			switch (state) {
			case 0:
				sm.setParaLineSpaceType(attr, 0);
				break;
			case 1:
				sm.setParaLineSpaceType(attr, 1);

				break;
			case 2:
				sm.setParaLineSpaceType(attr, 2);

				break;
			case 3:
				sm.setParaLineSpaceType(attr, 5);
				sm.setParaLineSpaceValue(attr, lineSpac);
			}

			View view = PgTextUtils.getApplicationView();
			UndoManager synchUndo = sTextView.getUndoManager();

			DoorsSheet sheet = soArray[0].getCellObjectSheet();
			Presentation book = (Presentation) PGRenderUtils.getPresentationOf(sheet);

			String bookSheetName = sheet.getParent().getBookName().intern();
			int sheetID = sheet.getMainSheet().getID();

			String[] bookSheetFlagCurrent = new String[1];
			bookSheetFlagCurrent[0] = SSUndoManager.normalEdit
					+ (((char) sheetID) + bookSheetName).intern();

			TextRecalcEdit curEdit = new TextRecalcEdit(book, soArray);
			curEdit.setBookSheetFlag(bookSheetFlagCurrent);

			if (synchUndo != null) {
				synchUndo.initActiveEdit(curEdit);
			}

			for (int i = 0; i < soArray.length; i++) {
				if (soArray[i].isComposite()) {
					CompositeObject co = (CompositeObject) soArray[i];
					ShapeObject[] sos = co.getSelectedObjects();
					if (sos == null) {
						sos = co.getObjects();
					}

					for (int k = 0; k < sos.length; k++) {
						ShapeObject so = sos[k];
						ShapeEditor data1 = so.getDataByPointer();
						if (data1 instanceof TextObject) {
							TextObject textObject = (TextObject) data1;
							SimpleTextView textView = textObject.getEWord();
							Document2 doc = textView.getDocument();
							long startOffset = textObject.getRange()
									.getStartOffset(doc);
							long endOffset = textObject.getRange().getEndOffset(
									doc);

							doc.setParagraphAttributes(startOffset, endOffset
									- startOffset, attr);

							doc.getUpdatemanager().isSelectable(startOffset, endOffset,
									2);

							textObject.dolayout();
							// 通知的Sheet对应的view显示重排
							ViewChange.recalcTextBox(sos[k], (EditHandler) view,
									1);

						}
					}

				} else {
					ShapeEditor data1 = soArray[i].getDataByPointer();
					if (data1 instanceof TextObject) {
						TextObject textObject = (TextObject) data1;
						SimpleTextView textView = textObject.getEWord();
						Document2 doc = textView.getDocument();
						long startOffset = textObject.getRange().getStartOffset(
								doc);
						long endOffset = textObject.getRange().getEndOffset(doc);

						doc.setParagraphAttributes(startOffset, endOffset
								- startOffset, attr);

						doc.getUpdatemanager().isSelectable(startOffset, endOffset,
								2);

						textObject.dolayout();

						ViewChange.recalcTextBox(soArray[i], (EditHandler) view,
								1);

					}
				}
				PasteLinkUtils.removeLinkFromCell(soArray[i]);
			}

			if (view != null) {
				((EditHandler) view).getMediator().setNeedChangePanel(false);
				((EditHandler) view).getMediator().synchronizeState(soArray);
			}

			if (synchUndo != null) {
				synchUndo.fireUndoActionName(MenuLabels.paragraphSpace);
			}

			sTextView.startViewEvent();
			MainApp.getInstance().updateUndo((EUndoManager) synchUndo);

		}
	}

	public static TextAttribute2 getFontAttribute(ShapeObject[] objs,
			Presentation book) {
		if (objs == null) {
			return null;
		}

		int size = objs.length;
		TextAttribute2 fontAttr2 = null;

		for (int i = 0; i < size; i++) {

			ShapeObject smartArtObj = objs[i];
			if (smartArtObj == null)
				continue;

			ShapeEditor data = smartArtObj.getDataByPointer();

			if (data instanceof TextObject) {
				TextObject textObject = (TextObject) data;

				fontAttr2 = getFontAttribute(textObject, fontAttr2);

			} else if (smartArtObj.isComposite()) {
				CompositeObject co1 = (CompositeObject) smartArtObj;
				ShapeObject[] sos1 = co1.getSelectedObjects();

				if (sos1 == null) {
					sos1 = smartArtObj.getObjects();
				}

				if (sos1 == null)
					continue;

				for (int k = 0; k < sos1.length; k++) {
					ShapeObject so1 = sos1[k];
					if (so1 == null)
						continue;

					ShapeEditor data1 = so1.getDataByPointer();

					if (data1 instanceof TextObject) {
						TextObject textObject = (TextObject) data1;

						fontAttr2 = getFontAttribute(textObject, fontAttr2);

					}
				}
			}
		}

		// 没有文本对象时取默认形状样式的属性
		if (fontAttr2 == null) {
			fontAttr2 = new TextAttribute2();

			PStyle pStyle = book.getPStyle();

			int styleIndex = pStyle.getStyleIndex(
					"SHAPE" + String.valueOf(1), null);
			short[] style = pStyle.getStyle(styleIndex);
			ESimpleAttributeSet attr = new ESimpleAttributeSet(style);

			SimpleTextView textView = TextControl.getInstance().getTextEditor(book
					.getAuxSheet(), 14);
			Document2 doc = textView.getDocument();

			WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
			DialogAction.readCharFormat(sm, fontAttr2, attr, attr);
		}
		return fontAttr2;
	}

	public static TextAttribute2 getFontAttribute(TextObject textObject,
			TextAttribute2 fontAttr2) {
		SimpleTextView textView = textObject.getEWord();
		Document2 doc = textView.getDocument();
		WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
		ComposeElement range = textObject.getRange();

		long startOffset = range.getStartOffset(doc);
		long endOffset = range.getEndOffset(doc);

		Element2 leafElement = doc.getLeaf(startOffset);
		Element2 paraElement = doc.getParagraph(startOffset);

		boolean inTable = TableUtils.hasTableAt(doc, startOffset);

		if (fontAttr2 == null) {
			fontAttr2 = new TextAttribute2();
			AttributeSet2 leafAttr = leafElement.getAttributes();
			AttributeSet2 paraAttr = paraElement.getAttributes();

			DialogAction.readCharFormat(sm, fontAttr2, leafAttr, paraAttr);

			startOffset = doc.getLeafEndOffset(startOffset);
		}

		while (startOffset <= endOffset) {

			if (startOffset == endOffset)
				break;

			leafElement = doc.getLeaf(startOffset);
			paraElement = doc.getParagraph(startOffset);

			if (inTable) {
				if (TableUtils.isCellEnd(startOffset, doc)) {
					startOffset = doc.getLeafEndOffset(startOffset);
					continue;
				}
			}

			AttributeSet2 leafAttr = leafElement.getAttributes();
			AttributeSet2 paraAttr = paraElement.getAttributes();

			DialogAction.clearDifferingCharFormat(sm, fontAttr2, leafAttr, paraAttr, false);

			startOffset = doc.getLeafEndOffset(startOffset);
		}
		return fontAttr2;
	}

	public static List getParaAttribute(ShapeObject[] objs, Presentation book) {
		if (objs == null) {
			return null;

		}
		int size = objs.length;
		ParagraphAttribute paraAttr2 = null;
		SimpleTextView sTextView = null;
		TextObject textObject = null;
		for (int i = 0; i < size; i++) {

			ShapeObject so = objs[i];
			if (so == null)
				continue;

			ShapeEditor data = so.getDataByPointer();
			if (data instanceof TextObject) {
				textObject = (TextObject) data;
				sTextView = textObject.getEWord();
				paraAttr2 = getParaAttribute(textObject, paraAttr2);
			} else if (so.isComposite()) {

				CompositeObject co1 = (CompositeObject) so;
				ShapeObject[] sos1 = co1.getSelectedObjects();
				if (sos1 == null) {
					sos1 = so.getObjects();
				}

				if (sos1 == null)
					continue;

				for (int k = 0; k < sos1.length; k++) {
					ShapeObject smartArtObj = sos1[k];

					if (smartArtObj == null)
						continue;

					ShapeEditor data1 = smartArtObj.getDataByPointer();

					if (data1 instanceof TextObject) {
						textObject = (TextObject) data1;
						sTextView = textObject.getEWord();
						paraAttr2 = getParaAttribute(textObject, paraAttr2);
					}
				}
			}
		}

		List list = new Vector();

		Integer indentMode = 0;
		if (sTextView == null) {

			paraAttr2 = new ParagraphAttribute();

			PStyle pStyle = book.getPStyle();

			int styleIndex = pStyle.getStyleIndex(
					"SHAPE" + String.valueOf(1), null);
			short[] style = pStyle.getStyle(styleIndex);
			ESimpleAttributeSet attr = new ESimpleAttributeSet(style);

			SimpleTextView textView = TextControl.getInstance().getTextEditor(book
					.getAuxSheet(), 14);
			Document2 doc = textView.getDocument();

			WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
			DialogAction.readParaFormat(sm, attr, paraAttr2);

			list.add(0, paraAttr2);
			list.add(1, new Float(0F));
			list.add(2, ColorUtil.valueOf(0));
			list.add(3, ColorUtil.valueOf(-1));
			list.add(4, Boolean.TRUE);

			list.add(5, null);

			list.add(6, new Float(0F));

			list.add(7, Boolean.TRUE);
			indentMode = 0;
		} else {
			Document2 doc = sTextView.getDocument();
			ComposeElement range = textObject.getRange();
			STAttrStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();

			AttributeSet2 sectionAttr = range.getAttributes();
			Element2 paraAt = doc.getParagraph(range.getStartOffset(doc));

			list.add(0, paraAttr2);// 段落属性
			list.add(1, new Float(0F));
			list.add(2, ColorUtil.valueOf(0));
			list.add(3, ColorUtil.valueOf(-1));
			list.add(4, Boolean.TRUE);

			String name = sm.getStyleName(sm.getBasedStyle(paraAt.getAttributes()));

			list.add(5, name); // 段落样式名

			float tab = sm.getDocTab(paraAt.getAttributes());
			list.add(6, new Float(tab)); // defTab
			list.add(7, Boolean.TRUE);

			indentMode = sm.getGridType(sm.getSectionGrid(sectionAttr));// 网格类型

		}
		list.add(8, indentMode);
		list.add(9, ColorUtil.valueOf(0));
		list.add(10, Boolean.FALSE);
		list.add(11, Boolean.TRUE);
		return list;
	}
	
	public static ParagraphAttribute getParaAttribute(TextObject textObject,
			ParagraphAttribute paraAttr2) {
		SimpleTextView textView = textObject.getEWord();
		Document2 doc = textView.getDocument();
		WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
		Element2 range = textObject.getRange();
		ElementCursor startPath = doc.getParagraphPath(range.getStartOffset(doc));
		long endOffset = range.getEndOffset(doc);

		Element2 paraElement = startPath.getCurrent();
		AttributeSet2 paraAttr = paraElement.getAttributes();

		ElementCursor endPath = startPath;

		if (paraAttr2 == null) {
			paraAttr2 = new ParagraphAttribute();
			DialogAction.readParaFormat(sm, paraAttr, paraAttr2);

			ElementCursor nextPath = startPath.next();
			if (nextPath != null) {
				startPath = nextPath;
			}
			endPath = nextPath;

		}

		// startPath 始终记住最后一个非空的游标，用于最后释放
		while (endPath != null) {
			paraElement = endPath.getCurrent();
			if (paraElement.getEndOffset(doc) > endOffset)
				break;

			paraAttr = paraElement.getAttributes();

			endPath = endPath.next();
			if (endPath != null) {
				startPath = endPath;

			}

			DialogAction.mergeParaFormat(sm, paraAttr, paraAttr2);
		}
		
		ElementCursor.recycle(startPath);
		return paraAttr2;
	}

	// 获得边框和底纹属性列表
	public static List getSolidObejctBordersModel(ShapeObject[] soArray) {
		WPDocument doc = null;
		if (soArray == null) {
			return null;
		}
		long startOffset = 0;
		long endOffset = 0;
		SimpleTextView sTextView = null;
		for (int i = 0; i < soArray.length; i++) {
			ShapeEditor data = soArray[i].getDataByPointer();
			if (data instanceof TextObject) {
				TextObject textObject = (TextObject) data;
				sTextView = textObject.getEWord();
				ComposeElement range = textObject.getRange();
				doc = (WPDocument) sTextView.getDocument();
				startOffset = range.getStartOffset(doc);
				endOffset = range.getEndOffset(doc);
				break;
			} else if (soArray[i].isComposite()) {
				CompositeObject co1 = (CompositeObject) soArray[i];
				ShapeObject[] sos1 = co1.getSelectedObjects();

				if (sos1 == null) {
					sos1 = soArray[i].getObjects();
				}

				for (int k = 0; k < sos1.length; k++) {
					ShapeEditor data1 = sos1[k].getDataByPointer();

					if (data1 instanceof TextObject) {
						TextObject textObject = (TextObject) data1;
						sTextView = textObject.getEWord();
						ComposeElement range = textObject.getRange();
						doc = (WPDocument) sTextView.getDocument();
						startOffset = range.getStartOffset(doc);
						endOffset = range.getEndOffset(doc);
						break;
					}
				}
			}

			if (sTextView != null) {
				break;
			}
		}

		ArrowStyle arrowStyle = new ArrowStyle();
		BorderAttrUtil.readBorderStyle(arrowStyle, doc, startOffset,
				endOffset);

		LayoutCell cell = new LayoutCell();
		BorderAttrUtil.readLayoutCell(cell, doc, BorderAttrUtil.getLayoutSource(sTextView,
				startOffset));

		BorderModel borderModel = new BorderModel(doc);
		borderModel.setKind(arrowStyle.getKind());
		BorderAttrUtil.readBorderModel(borderModel, doc, startOffset,
				endOffset);

		List list = new Vector(10);
		list.add(0, "");
		list.add(1, ColorUtil.valueOf(1));
		list.add(2, arrowStyle);
		list.add(3, cell);
		list.add(4, borderModel);
		return list;
	}

	// 复合对象返回其第一个选中的子对象
	public static ShapeObject getSelectedSo(ShapeObject so) {
		if (so.isComposite()) {
			ShapeObject[] sos = ((CompositeObject) so).getSelectedObjects();
			if (sos != null) {
				so = sos[0];
			}
		}
		return so;
	}

	public static void fireSolidAttrChangeEvent(ShapeObject[] objs) {
		if (objs != null) {
			Presentation book = (Presentation) PGRenderUtils.getPresentationOf(objs[0].getCellObjectSheet());
			if (book != null) {
				book.getMediator().synchronizeState(objs);
				book.fireObjectChangeEvent(new ObjectChangeEvent(book.getSlide(), 200, objs));
			}
		}
	}

	public static void clearcomment(Presentation book, PresentationMediator me, ShapeObject[] so) {
		if (so == null) {
			return;
		}

		SimpleTextView sTextView = book.getPresentationView().getOutlinePane();

		sTextView.initActiveCompoundEdit();
		boolean valid = false;

		for (int i = 0; i < so.length; i++) {

			if (so[i].isComposite()) {
				CompositeObject co1 = (CompositeObject) so[i];
				ShapeObject[] sos = co1.getSelectedObjects();

				if (sos == null) {
					sos = so[i].getObjects();
				}

				for (int k = 0; k < sos.length; k++) {
					ShapeEditor data1 = sos[k].getDataByPointer();
					if (data1 instanceof TextObject) {
						TextObject textObject = (TextObject) data1;
						SimpleTextView textView = textObject.getEWord();

						Document2 doc = textView.getDocument();

						ComposeElement range = textObject.getRange();
						long position = range.getStartOffset(doc);
						long length = range.getLength(doc);

						boolean hasComment = deleteComment(textView, position, length);

						if (hasComment) {
							textObject.dolayout();

							ViewChange.recalcTextBox(sos[k], me.getView(),
									2);
							valid = true;
						}
					}

				}

			} else {

				ShapeEditor data = so[i].getDataByPointer();
				if (data instanceof TextObject) {
					TextObject textObject = (TextObject) data;
					SimpleTextView textView = textObject.getEWord();

					Document2 doc = textView.getDocument();

					ComposeElement range = textObject.getRange();
					long position = range.getStartOffset(doc);
					long length = range.getLength(doc);

					boolean hasComment = deleteComment(textView, position, length);

					if (hasComment) {
						textObject.dolayout();

						ViewChange
								.recalcTextBox(so[i], me.getView(), 2);
						valid = true;
					}
				}
			}

		}

		if (valid) {
			sTextView.fireUndoableEditUpdate("删除批注");
			fireSolidAttrChangeEvent(so);
		}
	}


	// 删除给定区域的批注
	public static boolean deleteComment(SimpleTextView sTextView, long position,
			long length) {
		Document2 doc = sTextView.getDocument();
		CommentHandler commentHandler = (CommentHandler) doc.getHandler(3);

		boolean hasComment = commentHandler.hasComment(position, length);
		// 先校验该段是否为批注内容，再执行删除批注
		if (hasComment) {
			// Both callers pass a text box's TextObject.getEWord(); the handler's view form takes the EWord.
			commentHandler.deleteComment((EWord) sTextView, position, position + length,
					false);
		}
		return hasComment;
	}

	public static void createListObject(ShapeObject so, EditHandler editHandler, int index) {

		BulletCellObject listCellObject = new BulletCellObject();
		ListLevel[] listLevel = new ListLevel[1];
		int level = (index - 1) / 7 + 1;
		int id = index % 7;
		id = id == 0 ? 7 : id;
		listCellObject.setShowType((byte) 4);
		listCellObject.setCreate(true);

		ShapeObject[] sos;

		ShapeEditor data = so.getDataByPointer();
		if (data instanceof TextObject) {
			TextObject textObject = (TextObject) data;
			ComposeElement range = textObject.getRange();

			SimpleTextView textView = textObject.getEWord();
			Document2 doc = textView.getDocument();

			long startOffset = range.getStartOffset(doc);
			long endOffset = range.getEndOffset(doc);

			ListHandler listHandler = (ListHandler) doc.getHandler(5);
		
			if (index == 1) {
				listLevel[0] = listHandler.getBulletSetting();
				listHandler.setBulletSetting(listLevel[0]);
			} else {
				listLevel[0] = listHandler.getNumberSetting();
				listHandler.setNumberSetting(listLevel[0]);
			}

			listLevel[0].setType((byte) 2);

			long[] bookSheet = { 1, 0, startOffset, endOffset };
			listHandler.createList(textView, bookSheet, listCellObject, listLevel);
			
			textView.startViewEvent();
			textObject.dolayout();
			ViewChange.recalcTextBox(so, editHandler, 2);

			PasteLinkUtils.removeLinkFromCell(so);

		} else if (so.isComposite()) {
			CompositeObject co = (CompositeObject) so;
			sos = co.getSelectedObjects();
			if (sos == null) {
				sos = co.getObjects();
			}

			for (int i = 0; i < sos.length; i++) {
				ShapeEditor data1 = sos[i].getDataByPointer();
				if (data1 instanceof TextObject) {
					TextObject textObject = (TextObject) data1;
					ComposeElement range = textObject.getRange();

					SimpleTextView textView = textObject.getEWord();
					Document2 doc = textView.getDocument();

					long startOffset = range.getStartOffset(doc);
					long endOffset = range.getEndOffset(doc);

					STAttrStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();

					listLevel[0] = ListUtil.createLevel(sm, level, id, true);
				
					listLevel[0] = (ListLevel) listLevel[0].clone();
					listLevel[0].setType((byte) 2);
					AttributeSet2 paraAttr = doc.getParagraph(startOffset).getAttributes();
					int index1 = sm.getBNIndex(paraAttr);
					if (index1 >= 0) {
						if (!sm.isHideBulletNumber(paraAttr)) {
							ListHandler.removeListNode(doc, startOffset, endOffset);
						}
					}

					ListHandler listHandler = (ListHandler) doc.getHandler(5);
					long[] bookSheet = { 1, 0, startOffset, endOffset };
					listHandler.createList(textView, bookSheet, listCellObject, listLevel);
					textView.startViewEvent();
					textObject.dolayout();
					ViewChange.recalcTextBox(sos[i], editHandler,
							2);

					PasteLinkUtils.removeLinkFromCell(sos[i]);

				}

			}
		}
	}

	/** 改变字号 */
	public static void changeFontSize(EditorController ec, ShapeObject[] objs,
			boolean large) {
		if (objs == null) {
			return;
		}

		int size = objs != null ? objs.length : 0;

		SimpleTextView sTextView = null;
		Document2 doc;
		ShapeObject smartArtObj;

		for (int i = 0; i < size; i++) {
			smartArtObj = objs[i];
			ShapeEditor data = smartArtObj.getDataByPointer();
			
			if (objs[i].isSmartArt()) {
				objs[i].setChangeFontSize();
			}

			if (data instanceof TextObject) {
				TextObject textObject = (TextObject) data;

				SimpleTextView textView = textObject.getEWord();
				doc = textView.getDocument();

				if (sTextView == null) {
					textView.fireActiveCompoundEdit(new TextRecalcEdit((Presentation) PGRenderUtils.getPresentationFromSheet(doc), objs));
					sTextView = textView;
				}

				ComposeElement range = textObject.getRange();
				long startOffset = range.getStartOffset(doc);
				long endOffset = range.getEndOffset(doc);

				PgTextUtils.adjustFontSizes(doc, startOffset, endOffset, large);

				textObject.dolayout();

				ViewChange.recalcTextBox(objs[i], ec.getView(), 2);
				textView.startViewEvent();

			} else if (objs[i].isComposite()) {
				CompositeObject co = (CompositeObject) objs[i];
				ShapeObject[] sos = co.getSelectedObjects();

				if (sos == null) {
					sos = co.getObjects();
				}

				if (sos != null) {
					for (int k = 0; k < sos.length; k++) {
						ShapeEditor data1 = sos[k].getDataByPointer();
						if (data1 instanceof TextObject) {
							TextObject textObject = (TextObject) data1;
							SimpleTextView textView = textObject.getEWord();
							doc = textView.getDocument();

							if (sTextView == null) {
								textView.fireActiveCompoundEdit(new TextRecalcEdit((Presentation) PGRenderUtils.getPresentationFromSheet(doc), objs));
								sTextView = textView;
							}
						
							ComposeElement range = textObject.getRange();
							long startOffset = range.getStartOffset(doc);
							long endOffset = range.getEndOffset(doc);

							PgTextUtils.adjustFontSizes(doc, startOffset, endOffset, large);
							textObject.dolayout();

							ViewChange.recalcTextBox(sos[k], ec.getView(), 2);
							textView.startViewEvent();
						}
					}
				}
			}
			PasteLinkUtils.removeLinkFromCell(objs[i]);
		}

		if (large) {
			if (sTextView != null) {
				sTextView.fireUndoableEditUpdate("增大字号");
			}

		} else {
			if (sTextView != null) {
				sTextView.fireUndoableEditUpdate("减小字号");
			}
		}

		ec.synchronizeState(objs);
	}

	public static void formatBoderAndShading(ShapeObject[] objs,
			EditHandler editHandler, Object edit) {
		if (objs == null) {
			return;
		}

		SimpleTextView sTextView = null;

		for (int i = 0; i < objs.length; i++) {
			ShapeObject so = objs[i];
			ShapeEditor data = so.getDataByPointer();

			if (data instanceof TextObject) {
				TextObject textObject = (TextObject) data;

				SimpleTextView textView = textObject.getEWord();
				Document2 doc = textView.getDocument();

				if (sTextView == null) {
					textView.fireActiveCompoundEdit(new TextRecalcEdit((Presentation) PGRenderUtils.getPresentationFromSheet(doc), objs));
					sTextView = textView;
				}

				ComposeElement range = textObject.getRange();
				long startOffset = range.getStartOffset(doc);
				long endOffset = range.getEndOffset(doc);

				long[] bookSheet = { 1, 0, startOffset, endOffset - 1 };
				ArrowStyle arrowStyle = null;
				BorderModel borderModel = null;

				if (edit != null) {
					List solidEditList = (List) edit;
					arrowStyle = (ArrowStyle) solidEditList.get(0);
					borderModel = (BorderModel) solidEditList.get(2);
				}

				if (arrowStyle != null && !arrowStyle.isStartHeadOn()
						&& !arrowStyle.isEndHeadOn()
						&& !arrowStyle.getHasStart()
						&& !arrowStyle.getHasEnd()) {
					BorderAttrUtil.applyBorderStyle(arrowStyle, textView,
							bookSheet);
				}

				if (borderModel != null) {
					BorderAttrUtil.applyBorderModel(borderModel, textView,
							bookSheet);
				}

				textObject.dolayout();

				ViewChange.recalcTextBox(objs[i], editHandler, 2);

			} else if (objs[i].isComposite()) {
				CompositeObject co1 = (CompositeObject) objs[i];
				ShapeObject[] sos1 = co1.getSelectedObjects();
				if (sos1 == null) {
					sos1 = co1.getObjects();
				}
				for (int k = 0; k < sos1.length; k++) {
					ShapeEditor data1 = sos1[k].getDataByPointer();
					if (data1 instanceof TextObject) {
						TextObject textObject = (TextObject) data1;

						SimpleTextView textView = textObject.getEWord();
						Document2 doc = textView.getDocument();

						if (sTextView == null) {
							textView.fireActiveCompoundEdit(new TextRecalcEdit((Presentation) PGRenderUtils.getPresentationFromSheet(doc), objs));
							sTextView = textView;
						}
					
						ComposeElement range = textObject.getRange();
						long startOffset = range.getStartOffset(doc);
						long endOffset = range.getEndOffset(doc);

						long[] bookSheet = { 1, 0, startOffset, endOffset - 1 };
						ArrowStyle arrowStyle = null;
						BorderModel borderModel = null;

						if (edit != null) {
							List solidEditList = (List) edit;
							arrowStyle = (ArrowStyle) solidEditList
									.get(0);
							borderModel = (BorderModel) solidEditList
									.get(2);
						}

						if (arrowStyle != null && !arrowStyle.isStartHeadOn()
								&& !arrowStyle.isEndHeadOn()
								&& !arrowStyle.getHasStart()
								&& !arrowStyle.getHasEnd()) {
							BorderAttrUtil.applyBorderStyle(arrowStyle,
									textView, bookSheet);
						}

						if (borderModel != null) {
							BorderAttrUtil.applyBorderModel(borderModel,
									textView, bookSheet);
						}

						textObject.dolayout();

						ViewChange.recalcTextBox(sos1[k], editHandler,
								2);
					}
				}
			}
			PasteLinkUtils.removeLinkFromCell(objs[i]);
		}

		if (sTextView != null) {
			sTextView.fireUndoableEditUpdate("边框和底纹");
		}
	}

	/** 设置段落方向（从左向右或从右向左） */
	public static void formatLeftRight(ShapeObject[] objs,
			EditHandler editHandler, boolean leftUpFlag) {
		SimpleTextView sTextView = null;
		TextRecalcEdit curEdit = null;

		for (int i = 0; i < objs.length; i++) {
			ShapeObject so = objs[i];
			ShapeEditor data = so.getDataByPointer();

			if (data instanceof TextObject) {
				TextObject textObject = (TextObject) data;
				if (curEdit == null) {
					curEdit = new TextRecalcEdit((Presentation) PGRenderUtils.getPresentationOf(so.getCellObjectSheet()), objs);
					textObject.getEWord().fireActiveCompoundEdit(curEdit);
				}
				sTextView = textObject.getEWord();
				Document2 doc = sTextView.getDocument();

				ComposeElement range = textObject.getRange();
				long startOffset = range.getStartOffset(doc);
				long endOffset = range.getEndOffset(doc);

				long[] bookSheet = { 1, 0, startOffset, endOffset };

				TextControl
						.setParagraphDirection(doc, bookSheet, leftUpFlag);
				ViewChange.doLayout(so, editHandler);

				continue;
			}

			if (so.isComposite()) {
				ShapeObject sos[] = PGTextUtils.flattenChildren(new ShapeObject[] { so });

				int length = sos != null ? sos.length : 0;
				for (int j = 0; j < length; j++) {
					so = sos[j];

					data = so.getDataByPointer();

					if (data instanceof TextObject) {
						TextObject textObject = (TextObject) data;

						if (curEdit == null) {
							curEdit = new TextRecalcEdit((Presentation) PGRenderUtils.getPresentationOf(so.getCellObjectSheet()), objs);
							textObject.getEWord().fireActiveCompoundEdit(curEdit);
						}
						sTextView = textObject.getEWord();
						Document2 doc = sTextView.getDocument();

						ComposeElement range = textObject.getRange();
						long startOffset = range.getStartOffset(doc);
						long endOffset = range.getEndOffset(doc);

						long[] bookSheet = { 1, 0, startOffset, endOffset };

						TextControl
								.setParagraphDirection(doc, bookSheet, leftUpFlag);
						ViewChange.doLayout(so, editHandler);

					}
				}
			}
		}

		if (sTextView != null) {
			sTextView.fireUndoableEditUpdate(leftUpFlag ? "从左向右式段落"
					: "从右向左式段落");
		}
	}

	public static void setCharBoderColor(EditorController ec,
			ShapeObject[] so, Color color, boolean isNoborder) {
		ESimpleAttributeSet style = new ESimpleAttributeSet();

		SimpleTextView sTextView = null;

		TextObject textObject = null;
		SimpleTextView textView = null;

		int count = so.length;
		for (int i = 0; i < count; i++) {

			ShapeEditor data = so[i].getDataByPointer();
			if (data instanceof TextObject) {
				textObject = (TextObject) data;
				textView = textObject.getEWord();
				sTextView = textView;
				STAttrStyleManager sm = (WPStyleManager) textView.getDocument()
						.getAttributeStyleManager();

				if (color == null && isNoborder) {
					sm.setCharBorder(style, null);
					sm.setCharBorderTwo(style, null);
					sm.setBorderSetting(style, null);
				} else {
					color = color == null ? Theme.shadowColor : color;
					short[] lineType = new short[0];
					short[] lineType2 = new short[0];
					short[] lineAttr = sm.setBorderHasShadow(new short[0], false);

					sm.setCharBorder(style, sm.setBorderWidth(0.5f,
							sm.setBorderColor(color, sm.setBorderLineType(0, lineType))));
					sm.setCharBorderTwo(style, sm.setBorderWidth(0.5f,
							sm.setBorderColor(color, sm.setBorderLineType(0, lineType2))));

					sm.setBorderSetting(style, lineAttr);
				}

				break;
			} else if (so[i].isComposite()) {
				ShapeObject[] sos1 = ((CompositeObject) so[i]).getSelectedObjects();

				if (sos1 == null) {
					sos1 = so[i].getObjects();
				}

				boolean found = false;
				if (sos1 != null) {
					for (int k = 0; k < sos1.length; k++) {
						ShapeEditor data1 = sos1[k].getDataByPointer();
						if (data1 instanceof TextObject) {
							textObject = (TextObject) data1;
							textView = textObject.getEWord();
							sTextView = textView;

							STAttrStyleManager sm = (WPStyleManager) textView.getDocument()
									.getAttributeStyleManager();

							if (color == null && isNoborder) {
								sm.setCharBorder(style, null);
								sm.setCharBorderTwo(style, null);
								sm.setBorderSetting(style, null);
							} else {
								color = (color == null) ? Theme.shadowColor : color;
								short[] lineType = new short[0];
								short[] lineType2 = new short[0];
								short[] lineAttr = sm.setBorderHasShadow(new short[0], false);

								sm.setCharBorder(style, sm.setBorderWidth(0.5f,
										sm.setBorderColor(color, sm.setBorderLineType(0, lineType))));
								sm.setCharBorderTwo(style, sm.setBorderWidth(0.5f,
										sm.setBorderColor(color, sm.setBorderLineType(0, lineType2))));

								sm.setBorderSetting(style, lineAttr);
							}

							found = true;
							break;
						}
					}

				}

				if (found) {
					break;
				}
			}
		}
         
		PgTextUtils.applyToObjects(PgTextUtils.getApplicationView(), so, style, 0,
                    (sTextView != null) ? sTextView.getUndoManager() : null, "边框和底纹");
	}

	public static void setCharBackgroundColor(EditorController ec,
			ShapeObject[] so, Color color, boolean isNotFill) {
		ESimpleAttributeSet style = new ESimpleAttributeSet();

		SimpleTextView sTextView = null;

		TextObject textObject = null;
		SimpleTextView textView = null;

		int count = so.length;
		for (int i = 0; i < count; i++) {

			ShapeEditor data = so[i].getDataByPointer();
			if (data instanceof TextObject) {
				textObject = (TextObject) data;
				textView = textObject.getEWord();
				sTextView = textView;
				Document2 doc = textView.getDocument();
				STAttrStyleManager sm = (WPStyleManager) doc
						.getAttributeStyleManager();

				int shadeMode = 3;
				if (color != null || isNotFill) {
					shadeMode = isNotFill ? -1 : 1;
				}
				int fillPaint = FillPaintKit.setPatternType(doc.getSharedAttrLib(), 0x10000017, -1, shadeMode);

				fillPaint = FillPaintKit.setPatternBackColor(doc.getSharedAttrLib(), 0x10000017, fillPaint, Color.WHITE);

				fillPaint = FillPaintKit.setPatternForeColor(doc.getSharedAttrLib(), 0x10000017, fillPaint, color);

				sm.setCharShading(style, sm.createShadingAttribute(FillPaintKit.getPatternForeColor(doc.getSharedAttrLib(), 0x10000017, fillPaint), FillPaintKit.getPatternBackColor(doc.getSharedAttrLib(), 0x10000017, fillPaint), FillPaintKit.getPatternType(doc.getSharedAttrLib(), 0x10000017, fillPaint)));
				break;
			} else if (so[i].isComposite()) {
				ShapeObject[] sos1 = ((CompositeObject) so[i]).getSelectedObjects();

				if (sos1 == null) {
					sos1 = so[i].getObjects();
				}

				boolean found = false;
				for (int k = 0; k < sos1.length; k++) {
					ShapeEditor data1 = sos1[k].getDataByPointer();
					if (data1 instanceof TextObject) {
						textObject = (TextObject) data1;
						textView = textObject.getEWord();
						sTextView = textView;

						Document2 doc = textView.getDocument();
						STAttrStyleManager sm = (WPStyleManager) doc
								.getAttributeStyleManager();

						int shadeMode = 3;
						if (color != null || isNotFill) {
							shadeMode = isNotFill ? -1 : 1;
						}
						int fillPaint = FillPaintKit.setPatternType(doc.getSharedAttrLib(), 0x10000017, -1, shadeMode);

						fillPaint = FillPaintKit.setPatternBackColor(doc.getSharedAttrLib(), 0x10000017, fillPaint, Color.WHITE);

						fillPaint = FillPaintKit.setPatternForeColor(doc.getSharedAttrLib(), 0x10000017, fillPaint, color);
						sm.setCharShading(style, sm.createShadingAttribute(FillPaintKit.getPatternForeColor(doc.getSharedAttrLib(), 0x10000017, fillPaint), FillPaintKit.getPatternBackColor(doc.getSharedAttrLib(), 0x10000017, fillPaint), FillPaintKit.getPatternType(doc.getSharedAttrLib(), 0x10000017, fillPaint)));
						found = true;
						break;
					}
				}
				if (found) {
					break;
				}
			}
		}
            
		PgTextUtils
				.applyToObjects(PgTextUtils.getApplicationView(), so, style, 0,
                                        (sTextView != null) ? sTextView.getUndoManager() : null, "边框和底纹");
	}

	public static void convert(int convertType, SimpleTextView textView, long[] range) {
		Document2 doc = textView.getDocument();

		if (range != null && range.length >= range[0] * 2 + 2) {
			for (int i = (int) range[0]; i > 0; i--) {
				long startOffset = range[i * 2];
				long endOffset = range[i * 2 + 1];
				if (startOffset == endOffset)
					break;

				textView.stopViewEvent();

				doc.changeCase(startOffset, endOffset - startOffset, convertType);

				textView.startViewEvent();
			}
		} else {
			long selectionStart = textView.getSelectionStart();
			textView.stopViewEvent();

			long startOffset = doc.getAreaStartOffset(selectionStart);
			long length = doc.getAreaEndOffset(selectionStart) - startOffset;

			ShapeObject so = TextControl.getShapeAt(textView.getDocument(), startOffset);
			if (so != null) {
				TextObject textObject = (TextObject) so.getDataByPointer();
				long offset = textObject.getTextString().indexOf('\u0007') + 1;
				startOffset += offset;
				length -= offset;
			}
			
			doc.changeCase(startOffset, length, convertType);
			textView.startViewEvent();

		}
	}

	public static void setSTorTSConvert(EditorController ec, ShapeObject[] objs, int convertType) {
		String label = "";
		if (convertType == 20) {
			label = "简体中文转换为繁体中文";
		} else {
			label = "繁体中文转换为简体中文";
		}

		SimpleTextView textView;
		Document2 doc;

		textView = PGTextUtils.findTextControl(objs);
		if (textView != null) {
			textView.initActiveCompoundEdit();
		}

		for (int k = 0; k < objs.length; k++) {
			ShapeEditor data = objs[k].getDataByPointer();
			if (data instanceof TextObject) {
				TextObject textObject = (TextObject) data;
				textView = textObject.getEWord();
				doc = textView.getDocument();

				ComposeElement range = textObject.getRange();
				long startOffset = range.getStartOffset(doc);
				long endOffset = range.getEndOffset(doc);

				long bookSheet[] = new long[4];
				bookSheet[0] = 1;
				bookSheet[1] = 0;
				bookSheet[2] = startOffset;
				bookSheet[3] = endOffset;

				convert(convertType, textView, bookSheet);

				textObject.dolayout();
				// 通知View刷新某个形状
				ViewChange.recalcTextBox(objs[k], ec.getView(),
						2);

			} else if (objs[k].isComposite()) {
				CompositeObject co = (CompositeObject) objs[k];
				ShapeObject[] sos1 = co.getSelectedObjects();
				if (sos1 == null) {
					sos1 = objs[k].getObjects();
				}

				for (int j = 0; j < sos1.length; j++) {
					ShapeEditor data1 = sos1[j].getDataByPointer();
					if (data1 instanceof TextObject) {
						TextObject textObject = (TextObject) data1;
						textView = textObject.getEWord();
						doc = textView.getDocument();

						ComposeElement range = textObject.getRange();
						long startOffset = range.getStartOffset(doc);
						long endOffset = range.getEndOffset(doc);

						long bookSheet[] = new long[4];
						bookSheet[0] = 1;
						bookSheet[1] = 0;
						bookSheet[2] = startOffset;
						bookSheet[3] = endOffset;

						convert(convertType, textView, bookSheet);

						textObject.dolayout();
						// 通知View刷新某个形状
						ViewChange.recalcTextBox(sos1[j], ec.getView(),
								2);
					}
				}
			}
		}

		if (textView != null) {
			textView.fireUndoableEditUpdate(label);
		}
                 fireSolidAttrChangeEvent(objs);
	}
	
}
