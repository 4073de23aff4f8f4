package emo.wp.tools.dialogaction;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.android.java.awt.Color;

import emo.commonkit.ShapeHelper;
import emo.commonkit.number.NumberUtil;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontNameHelper;
import emo.commonkit.font.FontUtil;
import emo.commonobj.Picture;
import app.commonobj.style.ArrowStyle;
import app.commonobj.style.BorderModel;
import app.commonobj.style.FontColorUtil;
import emo.commonobj.style.ParagraphAttribute;
import emo.commonobj.style.StyleInfo;
import app.commonobj.style.TextAttribute2;
import emo.commonpg.PGRenderUtils;
import emo.dialog.ColumnDialogModel;
import emo.dialog.FormatState;
import emo.doors.DoorsRegistry;
import emo.doors.SharedAttrLib;
import emo.doors.info.SheetOptions;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.objects.CompositeObject;
import emo.interfacekit.table.TableUtils;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.pg.ptext.PUtilities;
import emo.pg.view.PresentationView;
import emo.simpletext.control.AttrDialogUtil;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.StatusManager;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.ss.ctrl.SheetPane;
import emo.wp.control.CommentEditor;
import emo.wp.control.EWord;
import emo.wp.control.SelectionOps;
import emo.wp.control.TextObject;
import emo.wp.control.WordProcessor;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPAttributeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.pastelink.PasteLinkHandler;

import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.editor2.SelectionHandler;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.solid.SolidLinkUtils;
import app.util.AwManager;
import emo.commonobj.style.StyleState;
import emo.wp.tools.dialogaction.StyleInfoUtil;
import app.layout.BorderUtil;
import app.layout.SelectionHelper;
import app.layout.BorderAttrUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class DialogAction extends AttrDialogUtil {

	private static boolean keepScanning = true;

	public static Object getObjectCharAttributes(EditorController view) {
		ShapeObject[] objs = ShapeHelper.expandObjects(view.getSelectedObjects(2));
		if (objs != null && view.getTextBoxState() != 0) {
			TextAttribute2 ret = new TextAttribute2();
			TextAttribute2 attr = new TextAttribute2();
			int i = 0;
			for (i = 0; i < objs.length; i++) {
				if (objs[i].isComposite()) {
					ret = (TextAttribute2) getCompositeTextAttributes(objs[i]);
					if (ret != null && view.getView().getAppType() == 3)
						ret.setShareMode((byte) getAttrMode(objs[i]));
					if (ret != null)
						break;
				} else {
					ShapeEditor editor = objs[i].getDataByPointer();
					if (editor instanceof TextObject) {
						ret = (TextAttribute2) getTextObjectCharAttributes((TextObject) editor);
						if (view.getView().getAppType() == 3)
							ret.setShareMode(TextAttrUtil.isAttrShared(
									objs[i].getShareAttLib(),
									objs[i].getTextAttRow(),
									objs[i].getTextAttLib()) ? (byte) 2
									: (byte) 0);
						break;
					} else {
						ViewGroup component = view.getView().getComponent();
						if (component instanceof SimpleTextView) {
							Document2 doc = ((SimpleTextView) component).getDocument();
							long shapeOffset = WPShapeUtil.getShapeOffset(doc,
									objs[i]);
							AttributeSet2 attr1 = doc.getLeaf(shapeOffset).getAttributes();
							if (ret == null)
								ret = new TextAttribute2();
							readCharFormat(doc.getAttributeStyleManager(), ret, attr1,
									doc.getParagraph(shapeOffset).getAttributes());
							return ret;
						}
					}
				}
			}
			if (ret == null)
				ret = new TextAttribute2();
			for (; i < objs.length; i++) {
				if (objs[i].isComposite()) {
					attr = (TextAttribute2) getCompositeTextAttributes(objs[i]);
					if (attr != null && view.getView().getAppType() == 3)
						attr.setShareMode((byte) getAttrMode(objs[i]));
					if (attr == null)
						continue;
				} else {
					ShapeEditor editor = objs[i].getDataByPointer();
					if (editor instanceof TextObject) {
						attr = (TextAttribute2) getTextObjectCharAttributes((TextObject) editor);
						if (view.getView().getAppType() == 3)
							attr.setShareMode(TextAttrUtil.isAttrShared(
									objs[i].getShareAttLib(),
									objs[i].getTextAttRow(),
									objs[i].getTextAttLib()) ? (byte) 2
									: (byte) 0);
					} else {
						continue;
					}
				}
				ret.merge(attr);
			}
			return ret;
		} else {
			SimpleTextView view1 = TextControl.getActiveView();
			long[] range = view1.getSelectionArray();
			return createAttributesForSelection(view1, range);
		}
	}

	public static Object getTextCharAttributes(SimpleTextView view) {

		TextAttribute2 ret = new TextAttribute2();

		if (view == null)
			return ret;

		Document2 doc = view.getDocument();
		STAttrStyleManager manager = doc.getAttributeStyleManager();
		long[] range = view.getSelectionArray();

		if (range == null) {
			long focusOffset = view.getCaret().getFocusOffset();
			AttributeSet2 paraAttr = doc.getParagraph(focusOffset).getAttributes();

			readCharFormat(manager, ret, view.getInputAttributes(), paraAttr);

			if (view.getWordType() != 0) {
				((AWHandler) doc.getHandler(21)).getFontAttrbuteFromView(view, ret,
						focusOffset, true);
			}

		} else {
			readCharFormat(manager, ret, doc.getLeaf(range[2]).getAttributes(), doc
					.getParagraph(range[2]).getAttributes());
			AWHandler awinstance = null;
			for (int i = 1; i <= range[0]; i++) {
				long start = range[i * 2];
				long end = range[i * 2 + 1];
				long to = CommentEditor.getParagraphEndOffset(doc, start);
				ElementCursor enumeration = doc.getLeafPath(start);
				ElementCursor cursor = enumeration;

				while (enumeration != null
						&& enumeration.getStartOffset3() < end
						&& enumeration.getStartOffset3() < to) {

					Element2 leaf = enumeration.getCurrent();
					AttributeSet2 attr = leaf.getAttributes();
					boolean needAW = false;
					if (manager.getTextAdjustWidth(leaf) > 0
							&& view.getWordType() != 0) {
						needAW = true;
					}
					if (needAW && awinstance == null) {
						awinstance = (AWHandler) doc.getHandler(21);
					}
					AttributeSet2 paraAttr = doc.getParagraph(enumeration
							.getStartOffset3()).getAttributes();
					clearDifferingCharFormat(manager, ret, attr, paraAttr,
							needAW);
					if (needAW) {
						long fontStart = Math.max(start,
								enumeration.getStartOffset3());
						long fontEnd = Math
								.min(end, enumeration.getEndOffset());
						awinstance.compareFontAttrbuteFromView(view, ret,
								fontStart, fontEnd, i == 1);
					}
					enumeration = enumeration.next();
					if (enumeration != null)
						cursor = enumeration;
				}

				ElementCursor.recycle(cursor);
			}

		}

		return ret;

	}

	public static FormatState getFormatStateForPane(ApplicationPane pane) {
		GraphicsMediator controller = MainApp.getInstance().getActiveMediator();
		if (pane instanceof WordProcessor) {
			ShapeObject[] objs = controller.getSelectedObjects(2);
			if (objs == null || controller.getView().isEditing()) {
				SimpleTextView stv = ((WordProcessor) pane).getWordView();
				return getSelectionFormatState(stv);
			}
			TextObject[] txtObjs = getSelectedTextObjects(objs);
			if (txtObjs != null && txtObjs.length > 0) {
				return getFormatStateForObjects(pane, txtObjs);
			}
			return null;
		} else if (pane instanceof PresentationView) {

			if (!controller.getView().isEditing()) {
				ShapeObject[] objs = controller.getSelectedObjects(2);
				if (objs == null)
					return null;
				TextObject[] txtObjs = getSelectedTextObjects(objs);
				if (txtObjs != null && txtObjs.length > 0) {
					return getFormatStateForObjects(pane, txtObjs);
				}

				return null;
			}

			if (PUtilities.getActiveEditor() == null) {
				return null;
			}

			SimpleTextView stv = PUtilities.getActiveEditor();
			return getSelectionFormatState(stv);
		} else if (pane instanceof SheetPane) {
			if (!controller.getView().isEditing()) {
				ShapeObject[] objs = controller.getSelectedObjects(2);
				if (objs == null) {
					SimpleTextView stv = TextControl.getCurrentEditor();
					if (stv != null) {
						return getSelectionFormatStateSimple(stv);
					}
					return null;
				}
				TextObject[] txtObjs = getSelectedTextObjects(objs);
				if (txtObjs != null && txtObjs.length > 0) {
					return getFormatStateForObjects(pane, txtObjs);
				}

				return null;
			}

			SimpleTextView stv = TextControl.getCurrentEditor();
			return getSelectionFormatState(stv);
		}
		return null;
	}

	/**
	 * The format of the pane's selection as the frame's panels and the editors' shortcuts read it
	 * (action 55), by position: [0] font size in whole points (0 when mixed), [1] font name, [2] font
	 * colour as an RGB int (null when mixed), [3] to [6] bold, italic, underline and strike-out,
	 * [7] paragraph alignment, [8] column count of the section, [10] line spacing, [11] font size
	 * (float, -1 when mixed), [12] vertical text alignment of the selected shape (-1 without one).
	 * [9] is read by no one. Null when the pane has no text selection state.
	 */
	public static Object[] getColumnFormat(ApplicationPane pane) {
		FormatState state = getFormatStateForPane(pane);
		if (state == null) {
			return null;
		}
		float size = state.getFontSize();
		Color color = state.getFontColor();
		ShapeObject[] objs = MainApp.getInstance().getActiveMediator().getSelectedObjects(2);
		int verAlign = objs != null && objs.length > 0 ? objs[0].getVerAlignType() : -1;
		return new Object[] { size < 0 ? 0 : Math.round(size), state.getAsiaName(),
				color == null ? null : color.getRGB(), state.getBold(), state.getItalic(),
				state.getUnderline(), state.getStrike(), state.getParaAlign(), state.getColumnCount(),
				null, state.getLineSpacing(), size, verAlign };
	}

	private static FormatState getFormatStateForObjects(ApplicationPane pane,
			TextObject[] txtObjs) {
		FormatState state = null;
		for (int i = 0; i < txtObjs.length; i++) {
			SimpleTextView stv = txtObjs[i].getEWord();
			WPDocument document = (WPDocument) stv.getDocument();
			long offset = txtObjs[i].getRange().getStartOffset(document);
			long offset2 = txtObjs[i].getRange().getEndOffset(document);
			long range[] = { 1, 0, offset, offset2 };
			FormatState childState = getFormatStateForRange(stv, range);

			if (i == 0) {
				state = childState;
			} else {
				state.merge(childState);
			}
		}

		state.setShareMode(getCommonAttributeValue());
		return state;
	}

	private static FormatState getSelectionFormatState(SimpleTextView view) {
		long[] range = view.getSelectionArray();
		return getFormatStateForRange(view, range);
	}

	private static FormatState getFormatStateForRange(SimpleTextView view,
			long[] range) {
		FormatState state = new FormatState();
		Document2 doc = view.getDocument();
		STAttrStyleManager manager = doc.getAttributeStyleManager();
		if (range == null) {
			long focusOffset = view.getCaret().getFocusOffset();

			Element2 para = ParagraphUtil.computeParagraph(doc, focusOffset);
			fillCharFormatState(doc, manager, state,
					view.getInputAttributes(), para);
			fillParagraphFormatState(manager, state, para);
			// column count of the current section
			long sectionFlags = ElementFactory.getAreaType(focusOffset);
			if (sectionFlags == 0L
					&& MainApp.getInstance().getAppType() == 1) {
				int columnCount = manager.getColumnCount(doc.getSection(focusOffset));
				state.setColumnCount(columnCount);
			}
		} else {
			Element2 prevPara = null;
			boolean firstTime = true;
			for (int i = 1; i <= range[0]; i++) {
				long start = range[i * 2];
				long end = range[i * 2 + 1];
				long to = doc.getAreaEndOffset(start);
				ElementCursor enumeration = doc.getLeafPath(start);
				while (enumeration != null
						&& enumeration.getStartOffset3() < end
						&& enumeration.getStartOffset3() < to) {
					Element2 leaf = enumeration.getCurrent();
					Element2 para = enumeration.current;
					if (!SelectionOps.isPlaceholderLeaf(leaf,
							(int) leaf.getLength(doc))) {
						AttributeSet2 leafAttr = leaf.getAttributes();
						if (firstTime) {
							fillCharFormatState(doc, manager, state, leafAttr,
									para);
							firstTime = false;
						} else {
							clearDifferingFormat(doc, manager, state, leafAttr,
									para);
						}
					}

					if (prevPara == null) {
						fillParagraphFormatState(manager, state, para);
					} else if (prevPara != para) {
						clearDifferingParaFormat(manager, state, para);
					}
					prevPara = para;
					enumeration = enumeration.next();
				}

				if (firstTime) {
					start = range[2];
					Element2 leaf = doc.getLeaf(start);
					Element2 para = ParagraphUtil.computeParagraph(doc, start);
					fillCharFormatState(doc, manager, state, leaf.getAttributes(), para);
					fillParagraphFormatState(manager, state, para);
				}

				// column count of the sections in the range
				long sectionFlags = ElementFactory.getAreaType(start);
				if (sectionFlags == 0L
						&& MainApp.getInstance().getAppType() == 1) {
					Element2[] sections = ElementFactory.getParagraphsInRange(
							doc, start, end - start);
					for (int j = 0; j < sections.length; j++) {
						int columnCount = manager.getColumnCount(sections[j]);
						if (j == 0) {
							state.setColumnCount(columnCount);
						} else {
							if (state.getColumnCount() != columnCount) {
								state.setColumnCount(-1);
								break;
							}
						}
					}
				}
			}
		}

		state.setShareMode(getCommonAttributeValue());

		return state;
	}

	private static FormatState getSelectionFormatStateSimple(SimpleTextView view) {
		long[] range = view.getSelectionArray();
		return getFormatStateForRangeNoColumns(view, range);
	}

	private static FormatState getFormatStateForRangeNoColumns(
			SimpleTextView view, long[] range) {
		FormatState state = new FormatState();
		Document2 doc = view.getDocument();
		STAttrStyleManager manager = doc.getAttributeStyleManager();
		if (range == null) {
			long focusOffset = view.getCaret().getFocusOffset();

			Element2 para = doc.getParagraph(focusOffset);
			fillCharFormatState(doc, manager, state,
					view.getInputAttributes(), para);
			fillParagraphFormatState(manager, state, para);
			// column count of the current section
			long sectionFlags = ElementFactory.getAreaType(focusOffset);
			if (sectionFlags == 0L
					&& MainApp.getInstance().getAppType() == 1) {
				int columnCount = manager.getColumnCount(doc.getSection(focusOffset));
				state.setColumnCount(columnCount);
			}
		} else {
			Element2 prevPara = null;
			boolean firstTime = true;
			for (int i = 1; i <= range[0]; i++) {
				long start = range[i * 2];
				long end = range[i * 2 + 1];
				long to = doc.getAreaEndOffset(start);
				ElementCursor enumeration = doc.getLeafPath(start);
				while (enumeration != null
						&& enumeration.getStartOffset3() < end
						&& enumeration.getStartOffset3() < to) {
					Element2 leaf = enumeration.getCurrent();
					Element2 para = enumeration.current;
					if (!SelectionOps.isPlaceholderLeaf(leaf,
							(int) leaf.getLength(doc))) {
						if (firstTime) {
							AttributeSet2 leafAttr = leaf.getAttributes();
							fillCharFormatState(doc, manager, state, leafAttr,
									para);
							firstTime = false;
						}
					}

					if (prevPara == null) {
						fillParagraphFormatState(manager, state, para);
					} else if (prevPara != para) {
						clearDifferingParaFormat(manager, state, para);
					}
					prevPara = para;
					enumeration = enumeration.next();
				}

				if (firstTime) {
					start = range[2];
					Element2 leaf = doc.getLeaf(start);
					Element2 para = doc.getParagraph(start);
					fillCharFormatState(doc, manager, state, leaf.getAttributes(), para);
					fillParagraphFormatState(manager, state, para);
				}

				// column count of the sections in the range
				long sectionFlags = ElementFactory.getAreaType(start);
				if (sectionFlags == 0L
						&& MainApp.getInstance().getAppType() == 1) {
					Element2[] sections = ElementFactory.getParagraphsInRange(
							doc, start, end - start);
					for (int j = 0; j < sections.length; j++) {
						int columnCount = manager.getColumnCount(sections[j]);
						if (j == 0) {
							state.setColumnCount(columnCount);
						} else {
							if (state.getColumnCount() != columnCount) {
								state.setColumnCount(-1);
								break;
							}
						}
					}
				}
			}
		}

		return state;
	}

	private static Object getCompositeTextAttributes(Object obj) {
		TextAttribute2 attr = new TextAttribute2(true);

		ShapeObject group = (ShapeObject) obj;
		ShapeObject[] objs = group.getObjects();
		if (objs == null)
			return null;

		boolean exist = false;

		int i;
		for (i = 0; i < objs.length; i++) {
			ShapeEditor editor = objs[i].getDataByPointer();
			if (editor instanceof TextObject) {
				exist = true;
				attr = (TextAttribute2) getTextObjectCharAttributes((TextObject) editor);
				break;
			}
		}

		if (i != objs.length) {
			for (; i < objs.length; i++) {
				ShapeEditor editor = objs[i].getDataByPointer();
				if (editor instanceof TextObject) {
					TextAttribute2 other = (TextAttribute2) getTextObjectCharAttributes((TextObject) editor);
					attr.merge(other);
					exist = true;
				}
			}
		}

		if (!exist) {
			return null;
		}

		return attr;
	}

	private static void fillCharFormatState(Document2 doc,
			STAttrStyleManager manager, FormatState state,
			AttributeSet2 leafAttr, Element2 para) {
		state.setBold(manager.isBold(leafAttr, para));
		state.setItalic(manager.isItalic(leafAttr, para));
		state.setUnderline(manager.getUnderlineType(leafAttr, para) != 0);
		state.setStrike(manager.getStrikeType(leafAttr, para) != 0);
		state.setFontSize(manager.getFontSize(leafAttr, para));
		if (MainApp.getInstance().getAppType() == 2)
			state.setFontColor(PGRenderUtils.getTextColor(leafAttr, para, doc,
					false));
		else
			state.setFontColor(manager.getFontColor(leafAttr, para));
		state.setAsiaName(manager.getAsiaName(leafAttr, para));
		state.setBasedStyle(manager.getBasedStyle(leafAttr));
		int scriptType = manager.getScriptType(leafAttr, para);
		if (scriptType == 1) {
			state.setScriptUp((byte) 2);
			state.setScriptDown((byte) 0);
		}
		if (scriptType == 2) {
			state.setScriptUp((byte) 0);
			state.setScriptDown((byte) 2);
		}
		if (scriptType == 0) {
			state.setScriptUp((byte) 0);
			state.setScriptDown((byte) 0);
		}

	}

	public static float[] getPageSizeAndMargins(SimpleTextView view) {
		float[] ret = new float[6];
		STAttrStyleManager manager = view.getDocument()
				.getAttributeStyleManager();
		long caretOffset = view.getSelectionStart();
		long buff = ElementFactory.getAreaType(caretOffset);
		if (buff != 0) {
			caretOffset = 0;
		}
		Element2 elm = SelectionOps.getSectionElement(view, caretOffset);
		AttributeSet2 attr = elm.getAttributes();
		short[] pageAttrs = manager.getSectionMargin(attr);
		short[] paperAttrs = manager.getSectionPaper(attr);
		ret[0] = manager.getPaperWidth(paperAttrs);
		ret[1] = manager.getPaperHeight(paperAttrs);
		ret[2] = manager.getAboveMargin(pageAttrs);
		ret[3] = manager.getBelowMargin(pageAttrs);
		ret[4] = manager.getLeftMargin(pageAttrs);
		ret[5] = manager.getRightMargin(pageAttrs);

		for (int i = 0; i < 6; i++) {
			ret[i] = Units.convert(ret[i], 1);
		}
		return ret;
	}

	public static ParagraphAttribute getParagraphFormat(SimpleTextView view,
			long[] range, Element2 leaf) {
		Document2 doc = view.getDocument();
		STAttrStyleManager manager = doc.getAttributeStyleManager();
		ParagraphAttribute attribute = new ParagraphAttribute();

		if (range == null) {
			long end = view.getSelectionEnd();
			Element2 elem = doc.getParagraph(end);
			readParaFormat(manager, elem.getAttributes(), attribute);
		} else {
			Element2 elem;
			AttributeSet2 attrset;
			boolean firstTime;
			long paraToOffset;

			elem = doc.getParagraph(range[2]);
			attrset = elem.getAttributes();
			if (elem.getLength(doc) <= 1L && TableUtils.isMergedCellAt(
					elem.getEndOffset(doc) - 1L, doc)) {
				firstTime = true;
			} else {
				readParaFormat(manager, attrset, attribute);
				firstTime = false;
			}
			keepScanning = true;
			for (int i = 1; i <= range[0] && keepScanning; i++) {
				elem = doc.getParagraph(range[i * 2]);
				paraToOffset = elem.getEndOffset(doc);
				// skip paragraphs holding only the mark of a merged cell
				if (range[i * 2] >= paraToOffset
						|| (elem.getLength(doc) == 1L && TableUtils
								.isMergedCellAt(paraToOffset - 1L, doc))) {
					continue;
				}

				attrset = elem.getAttributes();
				if (firstTime) {
					readParaFormat(manager, attrset, attribute);
					firstTime = false;
				} else {
					mergeParaFormat(manager, attrset, attribute);
				}

				while (range[i * 2 + 1] > paraToOffset
						&& paraToOffset < doc.getAreaEndOffset(paraToOffset - 1L)) {
					elem = doc.getParagraph(paraToOffset);
					paraToOffset = elem.getEndOffset(doc);
					if (elem.getLength(doc) == 1L
							&& TableUtils.isMergedCellAt(paraToOffset - 1L,
									doc)) {
						continue;
					}
					mergeParaFormat(manager, elem.getAttributes(), attribute);
				}
			}
		}

		return attribute;
	}

	private static void fillParagraphFormatState(STAttrStyleManager manager,
			FormatState state, AttributeSet2 paraAttr) {
		state.setParaAlign(manager.getParaAlignType(paraAttr));
		int ruleType = manager.getParaLineSpaceType(paraAttr);
		state.setLineSpacing(ruleType == 0 ? 1F
				: (ruleType == 1 ? 1.5F
						: (ruleType == 2 ? 2F
								: (ruleType == 5 ? manager
										.getParaLineSpaceValue(paraAttr)
										: 0F))));
		int paraBasedStyle = manager.getBasedStyle(paraAttr);
		state.setParaBasedStyle(paraBasedStyle);

		String styleName = null;
		if (state.getBasedStyle() != -1) {
			int basedStyle = state.getBasedStyle();
			if (state.getBasedStyle() != paraBasedStyle) {
				if (state.getBasedStyle() == 0) {
					basedStyle = paraBasedStyle;
				} else if (paraBasedStyle != 0) {
					return;
				}
			}
			styleName = manager.getStyleName(basedStyle);
		}
		state.setStyleName(styleName);
	}

	public static List getParagraphDialogData(EditorController view) {
		ShapeObject[] objs = view.getSelectedObjects();
		if (objs != null && !view.getView().isEditing()) {
			ParagraphAttribute attribute = new ParagraphAttribute();
			ShapeObject[] tobjs = null;
			if (objs.length == 1 && objs[0] != null && !objs[0].isGroup()
					&& objs[0].getObjectType() == 21) {
				tobjs = objs[0].getObjects();
			} else if (objs.length == 1 && objs[0] != null
					&& objs[0].isComposite()) {
				tobjs = ((CompositeObject) objs[0]).getSelectedObjects();
				if (tobjs == null)
					tobjs = ShapeHelper.expandObjects(objs);
			} else {
				tobjs = ShapeHelper.expandObjects(objs);
			}
			int count = tobjs != null ? tobjs.length : 0;
			int i = 0;
			ShapeObject textShape = null;
			for (i = 0; i < count; i++) {
				if (tobjs[i].getDataByPointer() instanceof TextObject) {
					textShape = tobjs[i];
					break;
				}
			}

			if (textShape == null) {
				SimpleTextView activeView = TextControl.getActiveView();
				long[] range = activeView.getSelectionArray();
				return buildParagraphDialogData(activeView, range);
			}
			TextObject obj = (TextObject) textShape.getDataByPointer();
			Document2 doc = obj.getEWord().getDocument();
			STAttrStyleManager manager = doc.getAttributeStyleManager();
			AttributeSet2 attrset = doc.getParagraph(obj.getStartOffset()).getAttributes();
			readParaFormat(manager, attrset, attribute);
			boolean singlePara = false;

			count = tobjs != null ? tobjs.length : 0;
			keepScanning = true;
			for (; i < count && !singlePara && keepScanning; i++) {
				ShapeEditor editor = tobjs[i].getDataByPointer();
				if (editor instanceof TextObject) {
					TextObject textObj = (TextObject) editor;
					long start = textObj.getStartOffset();
					long end = textObj.getEndOffset();
					if (start != -1 && end != -1) {
						Element2 elem = doc.getParagraph(start);
						long paraToOffset = elem.getEndOffset(doc);
						if (start < paraToOffset) {
							attrset = elem.getAttributes();
							mergeParaFormat(manager, attrset, attribute);
							while (end > paraToOffset) {
								if (paraToOffset >= end) {
									singlePara = true;
									break;
								}
								elem = doc.getParagraph(paraToOffset);
								paraToOffset = elem.getEndOffset(doc);
								attrset = elem.getAttributes();
								mergeParaFormat(manager, attrset, attribute);
							}
						}
					}
				}
			}

			List ret = new Vector();
			ret.add(0, attribute);
			ret.add(1, null);
			ret.add(2, new Integer(0));
			ret.add(3, new Integer(-1));
			ret.add(4, Boolean.TRUE);
			ret.add(5, null);
			ret.add(6, Float.valueOf(manager.getDocTab(attrset)));
			ret.add(7, null);
			ret.add(8, null);
			ret.add(9, new Integer(0));
			ret.add(10, Boolean.FALSE);
			ret.add(11, Boolean.TRUE);
			return ret;
		} else {
			SimpleTextView activeView = TextControl.getActiveView();
			long[] range = activeView.getSelectionArray();
			return buildParagraphDialogData(activeView, range);
		}

	}

	public static List buildParagraphDialogData(SimpleTextView view, long[] range) {
		List attrSets = new Vector();
		Document2 doc = view.getDocument();
		STAttrStyleManager manager = doc.getAttributeStyleManager();
		Element2 leaf = doc.getParagraph(range != null ? range[2] : view.getSelectionEnd());
		ParagraphAttribute bean = getParagraphFormat(view, range, leaf);
		long docStart = range != null ? range[2] : view.getSelectionEnd();
		long sectionFlags = ElementFactory.getAreaType(docStart);
		attrSets.add(0, bean);
		attrSets.add(1, Float.valueOf(BorderUtil.getLineSpacingValue(view,
				view.getSelectionEnd(), view.getCaret().getAnchorOffset())));
		attrSets.add(2, new Integer(0));
		attrSets.add(3, new Integer(-1));
		attrSets.add(4, Boolean.TRUE);
		String styleName = manager.getStyleName(manager.getBasedStyle(leaf
				.getAttributes()));
		attrSets.add(5, styleName);
		attrSets.add(6, Float.valueOf(manager.getDocTab((AttributeSet2) doc)));
		Integer gridtype = null;
		if (TextControl.isSheetType(view.getComponentType())) {
			AttributeSet2 sectAttr = doc
					.getSection(leaf.getStartOffset(doc)).getAttributes();
			boolean isSameWidth = view.getComponentType() != 4
					&& manager.getDraftType(sectAttr) != 1;
			attrSets.add(7, Boolean.valueOf(isSameWidth));
			// header and footer text always reports grid type 1
			gridtype = sectionFlags != 2305843009213693952L
					&& sectionFlags != 1152921504606846976L
					? manager.getGridType(manager.getSectionGrid(sectAttr)) : 1;
		} else {
			gridtype = null;
			attrSets.add(7, null);
		}
		attrSets.add(8, gridtype);
		attrSets.add(9, new Integer(0));
		attrSets.add(10, Boolean.FALSE);
		attrSets.add(11, Boolean.valueOf(sectionFlags == 5764607523034234880L));
		return attrSets;
	}

	public static List getSelectedTextPreview(SimpleTextView view) {
		Document2 doc = view.getDocument();
		long start = view.getSelectionStart();
		long end = view.getSelectionEnd();
		ESegment seg = ElementFactory.getSegment(doc, start, end - start);
		String str = seg != null ? seg.toString() : "";
		int index = str.indexOf('\n');
		if (index == 0) {
			int count = str.length();
			for (int i = 1; i < count; i++) {
				char ch = str.charAt(i);
				if (ch != '\n') {
					str = str.substring(i);
					index = str.indexOf('\n');
					break;
				}
			}
		}
		if (index > 0) {
			str = str.substring(0, index);
		}
		if (str.length() > 32) {
			int res = AwManager.showErrorKey("q51889");
			if (res > 0)
				return null;
			str = str.substring(0, 32);
		}

		// control characters are shown as blanks in the preview
		str = str.replace('\b', ' ');
		str = str.replace('\u0006', ' ');
		str = str.replace('\u0005', ' ');
		str = str.replace('\u0002', ' ');
		str = str.replace('\u0002', ' ');
		str = str.replace('\u0003', ' ');
		str = str.replace('\u0001', ' ');
		str = str.replace('\u000F', ' ');
		str = str.replace('\u000E', ' ');
		str = str.replace('\f', ' ');
		str = str.replace('\u000B', ' ');
		List attrSet = new Vector(1);
		attrSet.add(0, str);

		return attrSet;
	}

	public static int[] getLayoutTypeAndFlag(GraphicsMediator view) {
		ShapeObject[] objs = view.getSelectedObjectsAndComment(0);
		byte layoutType = objs[0].getLayoutType();
		for (ShapeObject obj : objs) {
			if (obj.getLayoutType() != layoutType) {
				layoutType = -1;
				break;
			}
		}
		int containText = 0;
		for (ShapeObject obj : objs) {
			if (obj != null && obj.isCanFormat()) {
				ShapeEditor shapeEditor = obj.getDataByPointer();
				if (shapeEditor != null
						&& shapeEditor.getContentType() == 7) {
					containText = 1;
					break;
				}
			}

		}
		if (layoutType != -1) {
			if (layoutType == 6) {
				layoutType = 0;
			} else if (layoutType == 0) {
				layoutType = 1;
			} else if (layoutType == 1) {
				layoutType = 2;
			} else if (layoutType == 4) {
				layoutType = 3;
			} else if (layoutType == 5) {
				layoutType = 4;
			}
			return new int[] { layoutType, containText };
		}
		return new int[] { -1, containText };
	}

	public static StyleInfo getStyleInfoAtOffset(long offset, SimpleTextView view) {
		Document2 doc = view.getDocument();
		STAttrStyleManager manager = doc.getAttributeStyleManager();
		StyleInfo prop = new StyleInfo();
		AttributeSet2 paraAttrs = doc.getParagraph(offset);
		AttributeSet2 leafAttrs = doc.getLeaf(offset);
		int basedStyle = manager.getBasedStyle(paraAttrs);
		String styleName = manager.getStyleName(basedStyle);

		short[] paraArr = AttributeUtil
				.getAttrArray(paraAttrs.getAttributes(doc));
		short[] styleArr = AttributeUtil.mergeAttributes(AttributeUtil
				.getAttrArray(leafAttrs.getAttributes(doc)), paraArr);
		ESimpleAttributeSet styleAttrs = new ESimpleAttributeSet(styleArr);

		prop.setName(styleName);
		prop.setIndex(basedStyle);
		byte type = (byte) manager.getStyleType(basedStyle);

		prop.setLevel(0);

		prop.setBasedName(manager.getStyleName(manager.getBasedStyle(styleAttrs)));
		prop.setFollowName(manager.getStyleName(manager
				.getFollowStyle(styleAttrs)));
		prop.setKind(type != 0 && type != 1 ? type != 2 && type != 3 ? (byte) -1
				: (byte) 2 : (byte) 0);

		TextAttribute2 charAttr = new TextAttribute2();
		fillAttributesFromStyle(manager, charAttr, styleAttrs);
		applyCharStyleFlags(manager, charAttr, styleAttrs);
		prop.setCharAttrs(charAttr);

		ParagraphAttribute paraAttr = new ParagraphAttribute();
		readParaFormat(manager, styleAttrs, paraAttr);
		applyParaStyleFlags(manager, paraAttr, styleAttrs);
		prop.setParagraphAttributes(paraAttr);

		prop.setTabset(manager.getTabset(styleAttrs));
		prop.setDeletedTabset(manager.getDeletedTabset(styleAttrs));

		ArrowStyle borderAttr = new ArrowStyle();
		BorderModel borderModel = new BorderModel(doc);
		BorderAttrUtil.readCharBorder(manager, styleAttrs, borderAttr, true);
		BorderAttrUtil.readCharBorderModel(borderModel, doc,
				styleAttrs, true);
		prop.setBorderAttr(borderAttr);
		prop.setBorderModel(borderModel);

		ArrowStyle arrow = new ArrowStyle();
		BorderModel arrowModel = new BorderModel(doc);
		BorderAttrUtil.readParaBorder(manager, styleAttrs, arrow, true);
		BorderAttrUtil.readParaBorderModel(arrowModel, doc, styleAttrs, true);
		prop.setArrowAttr(arrow);
		prop.setArrowModel(arrowModel);

		StyleInfoUtil.fillStyleInfo(doc, styleAttrs, prop, true);
		prop.setStyleFlags(WPAttributeUtil.getStyleFlags(styleArr, type,
				doc));
		return prop;
	}

	public static StyleInfo getStyleInfoByName(String styleName,
			SimpleTextView view) {
		Document2 doc = view.getDocument();
		STAttrStyleManager manager = doc.getAttributeStyleManager();
		StyleInfo prop = new StyleInfo();

		if (styleName != null) {
			ESimpleAttributeSet styleAttrs = new ESimpleAttributeSet(manager.getStyle(styleName));
			prop.setName(styleName);
			prop.setIndex(manager.getStyleIndex(styleName));
			byte type = (byte) manager.getStyleType(manager.getStyleIndex(styleName));
			int kind = -1;
			int level;
			if (type == 1 || type == 3) {
				level = 0;
			} else if (type == 0 || type == 2) {
				level = 1;
			} else {
				level = -1;
			}
			prop.setLevel(level);
			prop.setBasedName(manager.getStyleName(manager
					.getBasedStyle(styleAttrs)));
			prop.setFollowName(manager.getStyleName(manager
					.getFollowStyle(styleAttrs)));
			if (type == 0 || type == 1) {
				kind = 0;
			} else if (type == 2 || type == 3) {
				kind = 2;
			}
			prop.setKind((byte) kind);

			TextAttribute2 charAttr = new TextAttribute2();
			fillAttributesFromStyle(manager, charAttr, styleAttrs);
			applyCharStyleFlags(manager, charAttr, styleAttrs);
			prop.setCharAttrs(charAttr);

			ParagraphAttribute paraAttr = new ParagraphAttribute();
			readParaFormat(manager, styleAttrs, paraAttr);
			applyParaStyleFlags(manager, paraAttr, styleAttrs);
			prop.setParagraphAttributes(paraAttr);

			prop.setTabset(manager.getTabset(styleAttrs));
			prop.setDeletedTabset(manager.getDeletedTabset(styleAttrs));

			ArrowStyle borderAttr = new ArrowStyle();
			BorderModel borderModel = new BorderModel(doc);
			if (level == 0) {
				BorderAttrUtil.readCharBorder(manager, styleAttrs, borderAttr, false);
				BorderAttrUtil.readCharBorderModel(borderModel, doc,
						styleAttrs, false);
			} else {
				BorderAttrUtil.readParaBorder(manager, styleAttrs, borderAttr, false);
				BorderAttrUtil.readParaBorderModel(borderModel, doc, styleAttrs, false);
			}
			prop.setBorderAttr(borderAttr);
			prop.setBorderModel(borderModel);

			StyleInfoUtil.fillStyleInfo(doc, styleAttrs, prop, false);
			prop.setStyleFlags(WPAttributeUtil.getStyleFlags(
					manager.getStyle(styleName), type, doc));
		}
		return prop;
	}

	public static StyleState getStyleDialogData(SimpleTextView view) {
		return buildStyleDialogData(view, false);
	}

	public static StyleState buildStyleDialogData(SimpleTextView view,
			boolean cursorFormat) {
		Document2 doc = view.getDocument();
		STAttrStyleManager manager = doc.getAttributeStyleManager();

		long[] range = view.getSelectionArray();
		long start;
		if (range == null || range[0] != 1)
			start = view.getCaret().getFocusOffset();
		else
			start = range[2];
		Text leaf = (Text) doc.getLeaf(start);
		ParagraphElement para = (ParagraphElement) doc.getParagraph(start);
		int basedStyle = manager.getBasedStyle(leaf) < 0 ? manager
				.getBasedStyle(para) : manager.getBasedStyle(leaf);
		String styleName = manager.getStyleName(basedStyle);
		StyleState dialogData = new StyleState();
		dialogData.setUsingStyleNames(manager.getUsingStyleNames());
		dialogData.setCustomizedStyleNames(manager.getCustomizedStyleNames());
		dialogData.setAllStyleNames(manager.getAllStyleNames());
		dialogData.setLeafStyleNames(manager.getLeafStyleNames());
		dialogData.setParaStyleNames(manager.getParaStyleNames());
		dialogData.setValidStyleNames(manager.getValidStyleNames());
		dialogData.setCurrentName(styleName);
		StyleInfo styleInfo;
		if (cursorFormat) {
			styleInfo = getStyleInfoAtOffset(start, view);
		} else {
			styleInfo = getStyleInfoByName(styleName, view);
		}

		dialogData.setCurrentInfo(styleInfo);
		dialogData.setIndexStyleNames(manager.getIndexStyleNames());
		dialogData.setCatalogStyleNames(manager.getCatalogStyleNames());

		HashMap<String, StyleInfo> map = new HashMap<>();
		String[] names = dialogData.getAllStyleNames();
		for (int i = 0; i < names.length; i++) {
			styleName = names[i];
			StyleInfo info = getStyleInfoByName(styleName, view);
			map.put(styleName, info);
		}
		dialogData.setInfoMap(map);

		return dialogData;
	}

	public static String getCurrentStyleName(SimpleTextView textView) {
		Document2 doc = textView.getDocument();
		STAttrStyleManager manager = textView.getDocument()
				.getAttributeStyleManager();
		long off = textView.getSelectionStart();
		Element2 leaf = doc.getLeaf(off);
		String styleName = null;
		if (leaf != null) {
			leaf.getAttributes(doc);
			int basedStyle = manager
					.getBasedStyle(((ESimpleAttributeSet) textView
							.getInputAttributes()).getAttributes(doc));
			styleName = manager.getStyleName(basedStyle);
		}
		if (styleName != null)
			return styleName;

		Element2 para = ParagraphUtil.computeParagraph(doc, textView.getSelectionStart());

		int basedStyle = manager.getBasedStyle(para);
		styleName = manager.getStyleName(basedStyle);
		return styleName;
	}

	public static Integer getSelectionIntValue(SimpleTextView textView) {
		long from = textView.getSelectionStart();
		long to = textView.getSelectionEnd();
		return getIntValueInRange(textView, from, to);
	}

	public static Integer getIntValueInRange(SimpleTextView textView, long from,
			long to) {
		return TextControl.getIntValueAt(textView, from, to);
	}

	private static int getCommonAttributeValue() {
		GraphicsMediator mediator = MainApp.getInstance().getActiveMediator();
		ShapeObject[] objs = mediator.getSelectedObjects();
		objs = ShapeHelper.expandObjects(objs);
		objs = ShapeHelper.expandObjects(objs);
		objs = ShapeFunctions.filterMediaObjects(objs);
		int count = objs == null ? 0 : objs.length;
		if (count == 0)
			return -1;
		SharedAttrLib lib = objs[0].getShareAttLib();

		int mode = TextAttrUtil.getShareMode(lib, objs[0].getTextAttRow(),
				objs[0].getTextAttLib());
		for (int i = 1; i < count; i++) {
			if (TextAttrUtil.getShareMode(lib, objs[i].getTextAttRow(),
					objs[i].getTextAttLib()) != mode) {
				return -1;
			}
		}
		return mode;
	}

	private static TextObject[] getSelectedTextObjects(ShapeObject[] objs) {
		objs = ShapeHelper.expandObjects(objs);
		if (objs != null) {
			Vector list = new Vector();
			for (ShapeObject obj : objs) {
				if (obj != null) {
					if (obj.isComposite()) {
						ShapeObject[] subObjs = obj.getObjects();
						if (subObjs != null) {
							for (ShapeObject subObj : subObjs) {
								ShapeEditor editor = subObj.getDataByPointer();
								if (editor != null
										&& editor.getClass() == TextObject.class) {
									list.add((TextObject) editor);
								}
							}
						}
					} else {
						ShapeEditor editor = obj.getDataByPointer();
						if (editor != null
								&& editor.getClass() == TextObject.class) {
							list.add((TextObject) editor);
						}
					}
				}
			}
			if (list.size() > 0) {
				TextObject[] textObjs = (TextObject[]) list
						.toArray(new TextObject[0]);
				return textObjs;
			}
		}
		return null;
	}

	private static Object getTextObjectCharAttributes(TextObject textObject) {
		TextAttribute2 attributes = new TextAttribute2();
		long start = textObject.getStartOffset();
		long end = textObject.getEndOffset();
		if (start == -1 || end == -1)
			return attributes;
		long request[] = { 1, 0, start, end };
		return (TextAttribute2) createAttributesForSelection(
				textObject.getEWord(), request);
	}

	public static Bitmap getSelectedPictureBitmap(SimpleTextView view) {
		ShapeObject obj = SelectionHelper.getObjectAtCaret(view);
		if (obj != null && obj.getObjectType() == 0) {
			return ((Picture) obj.getDataByPointer()).getImage().getBitmap();
		}
		return null;
	}

	public static void resetCharFormat(TextAttribute2 resetAttr) {
		resetAttr.reset();
	}

	private static boolean isBreakPosition(SimpleTextView view,
			int attributeType, long[] range) {
		Document2 doc = view.getDocument();
		if (range[2] == range[3])
			return false;
		long end = 0;
		if (attributeType == 0) {
			Element2 para = doc.getParagraph(range[3] - 1);
			end = para.getEndOffset(doc);
		} else if (attributeType == 1) {
			Element2 section = doc.getSection(range[3] - 1);
			end = section.getEndOffset(doc);
		} else if (attributeType == 2) {
			end = CommentEditor.getParagraphEndOffset(doc, range[3] - 1);
		} else if (attributeType == 3) {
			long blockEnd = CommentEditor.getParagraphEndOffset(doc, range[3] - 1);
			if (range[3] != blockEnd) {
				long offset = range[3];
				String str = doc.getText(offset, 1).toString();
				if (str.equals("\f")) {
					Element2 section = doc.getSection(range[3] - 1);
					end = section.getEndOffset(doc) - 1;
				}
			}
		}
		if (range[3] == end)
			return true;
		return false;
	}

	public static ESimpleAttributeSet applyCharFormat(
			STAttrStyleManager manager, ESimpleAttributeSet readed,
			TextAttribute2 charSet) {
		if (charSet.getLatinName() != null && charSet.isLatinNameSet())
			manager.setLatinName(readed, charSet.getLatinName());
		if (charSet.getAsiaName() != null && charSet.isAsiaNameSet())
			manager.setAsiaName(readed, charSet.getAsiaName());
		if (charSet.getComplexName() != null && charSet.isComplexNameSet())
			manager.setComplexTextName(readed, charSet.getComplexName());
		if (charSet.getBoldItalicType() != -1 && charSet.isBoldItalicSet())
			manager.setBoldItalicType(readed, charSet.getBoldItalicType());
		if (charSet.getBoldItalicTypeComplex() != -1 && charSet.isBoldItalicComplexSet())
			manager.setBoldItalicTypeComplexText(readed, charSet.getBoldItalicTypeComplex());
		if (charSet.getFontSizeLatin() != -1 && charSet.isFontSizeSet())
			manager.setFontSize(readed, charSet.getFontSizeLatin());
		if (charSet.getFontSizeComplex() != -1 && charSet.isFontSizeComplexSet())
			manager.setFontSizeComplexText(readed, charSet.getFontSizeComplex());
		if (charSet.isFontColorSet() || charSet.isFontColorChanged()) {
			manager.setFontColor(readed, charSet.getFontColor());
			manager.setFontColorScheme(readed, charSet.getFontColorScheme());
		}
		if (charSet.getUnderlineType() != -1 && charSet.isUnderlineTypeSet())
			manager.setUnderlineType(readed, charSet.getUnderlineType());

		if (charSet.isUnderlineColorSet() || charSet.isUnderlineColorChanged()) {
			manager.setUnderlineColor(readed, charSet.getUnderlineColor());
			manager.setUnderlineColorScheme(readed, charSet
					.getUnderlineColorScheme());
		}

		if (charSet.getEmphasisMark() != -1 && charSet.isEmphasisMarkSet())
			manager.sethasEmphasisMark(readed, charSet.getEmphasisMark());

		byte strike = charSet.getStrike();
		if (strike == 2 && charSet.isStrikeSet()) {
			manager.setStrikeType(readed, 1);
		}
		if (charSet.getDoubleStrike() == 2 && charSet.isDoubleStrikeSet()) {
			manager.setStrikeType(readed, 2);
		}
		if (charSet.getStrike() == 0 && charSet.getDoubleStrike() == 0
				&& (charSet.isStrikeSet() || charSet.isDoubleStrikeSet())) {
			manager.setStrikeType(readed, 0);
		}

		if (charSet.getSuperscript() == 2 && charSet.isSuperscriptSet()) {
			manager.setScriptType(readed, 1);
		}
		if (charSet.getSubscript() == 2 && charSet.isSubscriptSet()) {
			manager.setScriptType(readed, 2);
		}

		if (charSet.getSuperscript() == 0 && charSet.getSubscript() == 0) {
			if (charSet.isSuperscriptSet() || charSet.isSubscriptSet()) {
				manager.setScriptType(readed, 0);
			}
		}

		if (charSet.isShadowSet()) {
			manager.setShadow(readed, charSet.getShadow() == 2);
		}
		if (charSet.isHollowSet()) {
			manager.setHollow(readed, charSet.getHollow() == 2);
		}
		if (charSet.getOutline() == 2 && charSet.isOutlineSet()) {
			manager.setDecorateType(readed, 4);
		}
		if (charSet.getEngrave() == 2 && charSet.isEngraveSet()) {
			manager.setDecorateType(readed, 8);
		}
		if (charSet.getEngrave() == 0 && charSet.getOutline() == 0
				&& charSet.getHollow() == 0 && charSet.getShadow() == 0) {
			if (charSet.isShadowSet() || charSet.isHollowSet()
					|| charSet.isOutlineSet() || charSet.isEngraveSet()) {
				manager.setDecorateType(readed, 0);
			}
		}

		if (charSet.getAllCaps() == 2 && charSet.isAllCapsSet()) {
			manager.setCapsType(readed, 1);
		}
		if (charSet.getSmallCaps() == 2 && charSet.isSmallCapsSet()) {
			manager.setCapsType(readed, 2);
		}
		if (charSet.getAllCaps() == 0 && charSet.getSmallCaps() == 0) {
			if (charSet.isSmallCapsSet() || charSet.isAllCapsSet()) {
				manager.setCapsType(readed, 0);
			}
		}

		if (charSet.getHidden() == 2 || charSet.getHidden() == 0) {
			if (charSet.isHiddenSet()) {
				manager.setHidden(readed, charSet.getHidden() == 2);
			}
		}

		if (charSet.isCharSpaceTypeSet())
			manager.setCharSpaceType(readed, charSet.getCharSpaceType());
		if (charSet.isCharSpaceSet()) {
			manager.setCharSpace(readed, charSet.getCharSpace());
		}

		if (charSet.isCharPositionTypeSet())
			manager.setCharPositionType(readed, charSet.getCharPositionType());
		if (charSet.isCharPositionSet())
			manager.setCharPosition(readed, charSet.getCharPosition());

		// character scaling
		if (charSet.getCharZoom() != -1 && charSet.isCharZoomSet()) {
			manager.setCharZoom(readed, charSet.getCharZoom());
		}
		if (charSet.isAutoSpaceFontSizeSet()) {
			manager.setAutoSpaceFontSize(readed, charSet.getAutoSpaceFontSize());
		}
		if (charSet.isSnapToGridSet()) {
			manager.setCharSnapToGrid(readed, charSet.getSnapToGrid() == 2);
		}

		return readed;
	}

	public static ESimpleAttributeSet applyParaFormat(
			STAttrStyleManager manager, ESimpleAttributeSet readed,
			ParagraphAttribute paraSet) {
		if (paraSet.isAlignSet())
			manager.setParaAlignType(readed, paraSet.getAlign());
		if (paraSet.isLevelSet())
			manager.setParaLevel(readed, paraSet.getLevel());
		if (paraSet.isLeftIndentSet()) {
			if (paraSet.isLeftIndentInChars()) {
				manager.setParaLeftIndentByChar(readed, paraSet
						.getLeftIndentChars());
			} else {
				manager
						.setParaLeftIndent(readed, paraSet.getLeftIndent());
			}
		}
		if (paraSet.isRightIndentSet()) {
			if (paraSet.isRightIndentInChars()) {
				manager.setParaRightIndentByChar(readed, paraSet
						.getRightIndentChars());
			} else {
				manager.setParaRightIndent(readed, paraSet
						.getRightIndent());
			}
		}
		if (paraSet.isSpecialIndentTypeSet())
			manager.setParaSpecialIndentType(readed, paraSet
					.getSpecialIndentType());
		if (paraSet.isSpecialIndentSet()) {
			if (paraSet.isSpecialIndentInChars()) {
				manager.setParaSpecialIndentByChar(readed, paraSet
						.getSpecialIndentChars());
			} else {
				manager.setParaSpecialIndentValue(readed, paraSet
						.getSpecialIndent());
			}
		}

		manager.setParaIsBeforeSpaceAuto(readed, paraSet.isBeforeSpaceAuto());
		if (paraSet.isBeforeSpaceSet()) {
			if (paraSet.isBeforeSpaceByChar()) {
				manager.setParaBeforeSpaceByChar(readed, paraSet
						.getBeforeSpaceChar());
			} else {
				manager
						.setParaBeforeSpace(readed, paraSet.getBeforeSpace());
			}
		}

		manager.setParaIsAfterSpaceAuto(readed, paraSet.isAfterSpaceAuto());
		if (paraSet.isAfterSpaceSet()) {
			if (paraSet.isAfterSpaceByChar()) {
				manager.setParaAfterSpaceByChar(readed, paraSet
						.getAfterSpaceChar());
			} else {
				manager
						.setParaAfterSpace(readed, paraSet.getAfterSpace());
			}
		}

		if (paraSet.isLineSpaceTypeSet())
			manager.setParaLineSpaceType(readed, paraSet.getLineSpaceType());
		if (paraSet.isLineSpaceValueSet())
			manager
					.setParaLineSpaceValue(
							readed,
							paraSet.getLineSpaceType() < 3 ? -2.1474836E09F
									: paraSet.getLineSpaceValue());

		if (paraSet.isRightIndentGridSet())
			manager.setAutoFitRightIndentToGrid(readed, toFlagBool(paraSet
					.getRightIndentGrid()));
		if (paraSet.isNoSpaceSet())
			manager.setNoSpaceBetweenSamePara(readed, toFlagBool(paraSet
					.getNoSpace()));
		if (paraSet.isSnapToGridSet())
			manager.setParaSnapToGrid(readed, toFlagBool(paraSet
					.getSnapToGrid()));
		if (paraSet.isDirectionSet())
			manager.setDirection(readed, paraSet.getDirection());
		if (paraSet.isIsolatedSet())
			manager.setIsolatedParaControl(readed, toFlagBool(paraSet
					.getIsolated()));
		if (paraSet.isNoNewPageSet())
			manager.setNoNewPageInPara(readed,
					toFlagBool(paraSet.getNoNewPage()));
		if (paraSet.isKeepWithNextSet())
			manager.setInSamePageWithNextPara(readed, toFlagBool(paraSet
					.getKeepWithNext()));
		if (paraSet.isNewPageBeforeSet())
			manager.setNewPageBeforePara(readed, toFlagBool(paraSet
					.getNewPageBefore()));

		if (paraSet.isNoLineNumberSet())
			manager.setNoLinenumber(readed, toFlagBool(paraSet.getNoLineNumber()));
		if (paraSet.isNoHyphenationSet())
			manager.setNoDispartWord(readed, toFlagBool(paraSet
					.getNoHyphenation()));
		if (paraSet.isControlStartEndSet())
			manager.setControlStartEndChar(readed, toFlagBool(paraSet
					.getControlStartEnd()));

		if (paraSet.isEnglishWrapSet())
			manager.setAllowEnglishNewLineInWord(readed, toFlagBool(paraSet
					.getEnglishWrap()));
		if (paraSet.isPunctuationOverflowSet())
			manager.setAllowPunctuationOverflow(readed, toFlagBool(paraSet
					.getPunctuationOverflow()));
		if (paraSet.isLineStartCompressSet())
			manager.setAllowLineStartPuncuationCompress(readed, toFlagBool(paraSet
					.getLineStartCompress()));

		if (paraSet.isChineseEnglishSpaceSet())
			manager.setAutoFitChineseEnglishSpace(readed, toFlagBool(paraSet
					.getChineseEnglishSpace()));
		if (paraSet.isChineseNumberSpaceSet())
			manager.setAutoFitChineseNumberSpace(readed, toFlagBool(paraSet
					.getChineseNumberSpace()));
		if (paraSet.isChineseAlignSet())
			manager.setChineseAlignType(readed, paraSet.getChineseAlign());

		return readed;
	}

	public static Object createAttributesForSelection(SimpleTextView view,
			long[] range) {
		TextAttribute2 attr = new TextAttribute2();

		Document2 doc = view.getDocument();
		STAttrStyleManager manager = doc.getAttributeStyleManager();

		StatusManager sManager = view.getStatusManager();

		if (range == null || (range[0] == 1 && range[2] == range[3])) {
			long offset;
			if (range == null)
				offset = view.getCaret().getFocusOffset();
			else
				offset = range[2];

			AttributeSet2 attrSet = view.getInputAttrManager().getAttributesAt(offset);
			AttributeSet2 paraAttr = doc.getParagraph(offset).getAttributes();
			readCharFormat(manager, attr, attrSet, paraAttr);
			if (view.getWordType() != 0) {
				AWHandler awinstance = (AWHandler) doc.getHandler(21);
				awinstance.getFontAttrbuteFromView(view, attr,
						view.getCaret().getFocusOffset(), true);
			}

			if (range != null) {
				sManager.getFontName(range[2], range[3]);
			}
		} else {
			boolean firstTime = true;
			AWHandler awinstance;
			if (view.getWordType() != 0) {
				awinstance = (AWHandler) doc.getHandler(21);
			} else {
				awinstance = null;
			}
			int attrType = MainApp.getInstance().getAppType() == 0
					&& MainApp.getInstance().getActiveMediator()
							.getSelectedObjects() == null
					|| MainApp.getInstance().getAppType() == 2 ? 0 : 1;
			String fontName = null;
			for (int i = 1; i <= range[0]; i++) {
				long start = range[i * 2];
				long end = range[i * 2 + 1];
				long to = CommentEditor.getParagraphEndOffset(doc, start);

				ElementCursor enumeration = doc.getLeafPath(start);
				ElementCursor cursor = enumeration;
				while (enumeration != null
						&& enumeration.getStartOffset3() < end
						&& enumeration.getStartOffset3() < to) {
					Element2 leaf = enumeration.getCurrent();
					if (attrType == 0
							|| !SelectionOps
									.isPlaceholderLeaf(
											leaf,
											(int) (Math.min(end, enumeration
													.getEndOffset()) - enumeration
													.getStartOffset3()))) {
						boolean needAW = false;
						if (manager.getTextAdjustWidth(leaf) > 0) {
							needAW = true;
						}

						if (firstTime) {
							AttributeSet2 paraAttr = doc.getParagraph(
									enumeration.getStartOffset3())
									.getAttributes();
							readCharFormat(manager, attr, leaf.getAttributes(), paraAttr);
							if (needAW && awinstance != null) {
								long offset = Math.max(enumeration
										.getStartOffset3(), start);
								long endOffset = Math.min(enumeration
										.getEndOffset(), end);
								awinstance.compareFontAttrbuteFromView(view,
										attr, offset, endOffset, true);
							}
							firstTime = false;
						} else {
							AttributeSet2 paraAttr = doc.getParagraph(enumeration
									.getStartOffset3()).getAttributes();
							clearDifferingCharFormat(manager, attr, leaf.getAttributes(),
									paraAttr, needAW);
							if (needAW && awinstance != null) {
								long offset = Math.max(enumeration
										.getStartOffset3(), start);
								long endOffset = Math.min(enumeration
										.getEndOffset(), end);
								awinstance.compareFontAttrbuteFromView(view,
										attr, offset, endOffset, false);
							}
						}
					}
					enumeration = enumeration.next();
					if (enumeration != null) {
						cursor = enumeration;
					}
				}
				ElementCursor.recycle(cursor);
				if (fontName != "") {
					String startFontName = sManager.getFontName(start, end);
					if (i == 1) {
						fontName = startFontName;
					} else if (!fontName.equals(startFontName)) {
						fontName = "";
					}
				}
			}

			if (firstTime) {
				long offset = range[0] == 1 ? range[2] : view
						.getSelectionStart();
				AttributeSet2 attrSet = doc.getLeaf(offset).getAttributes();
				AttributeSet2 paraAttr = doc.getParagraph(offset).getAttributes();
				readCharFormat(manager, attr, attrSet, paraAttr);
			}

		}

		return attr;
	}

	public static void applyCharStyleFlags(STAttrStyleManager manager,
			TextAttribute2 attrSet, ESimpleAttributeSet styleAttrs) {
		if (AttributeUtil.hasAttribute(styleAttrs, 106)) {
			attrSet.setLatinNameSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, 107)) {
			attrSet.setAsiaNameSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, 108)) {
			attrSet.setComplexNameSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -306)
				|| AttributeUtil.hasAttribute(styleAttrs, -305)) {
			attrSet.setBoldItalicSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -284)
				|| AttributeUtil.hasAttribute(styleAttrs, -283)) {
			attrSet.setBoldItalicComplexSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -304)) {
			attrSet.setFontSizeSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -302)) {
			attrSet.setFontSizeComplexSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -303)) {
			attrSet.setFontColorSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -7)) {
			attrSet.setFontColorSchemeSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -301)) {
			attrSet.setUnderlineTypeSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -299)) {
			attrSet.setUnderlineColorSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -266)) {
			attrSet.setUnderlineColorSchemeSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -279)) {
			attrSet.setEmphasisMarkSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -298)) {
			attrSet.setStrikeSet(true);
			attrSet.setDoubleStrikeSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -297)) {
			attrSet.setSuperscriptSet(true);
			attrSet.setSubscriptSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -296)) {
			attrSet.setShadowSet(true);
			attrSet.setHollowSet(true);
			attrSet.setEngraveSet(true);
			attrSet.setOutlineSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -295)) {
			attrSet.setAllCapsSet(true);
			attrSet.setSmallCapsSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -294)) {
			attrSet.setHiddenSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -293)) {
			attrSet.setCharSpaceSet(true);
			attrSet.setCharSpaceTypeSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -292)) {
			attrSet.setCharPositionSet(true);
			attrSet.setCharPositionTypeSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -290)) {
			attrSet.setCharZoomSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -288)) {
			attrSet.setAutoSpaceFontSizeSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -289)) {
			attrSet.setSnapToGridSet(true);
		}
	}

	public static void applyParaStyleFlags(STAttrStyleManager manager,
			ParagraphAttribute paraAttrSet, ESimpleAttributeSet styleAttrs) {
		if (AttributeUtil.hasAttribute(styleAttrs, -327)) {
			paraAttrSet.markAlignSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -326)) {
			paraAttrSet.markLevelSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -325)) {
			paraAttrSet.markLeftIndentSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -324)) {
			paraAttrSet.markRightIndentSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -323)) {
			paraAttrSet.markSpecialIndentSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -8)) {
			paraAttrSet.markBeforeSpaceSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -329)) {
			paraAttrSet.markAfterSpaceSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -328)) {
			paraAttrSet.markLineSpaceSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -325)) {
			paraAttrSet.markLeftIndentSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -321)) {
			paraAttrSet.markDirectionSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -322)) {
			paraAttrSet.markSnapToGridSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -320)) {
			paraAttrSet.markNoSpaceSet(true);
			paraAttrSet.markIsolatedSet(true);
			paraAttrSet.markNoNewPageSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -319)) {
			paraAttrSet.markKeepWithNextSet(true);
			paraAttrSet.markLeftIndentSet(true);
			paraAttrSet.markNewPageBeforeSet(true);
			paraAttrSet.markLeftIndentSet(true);
			paraAttrSet.markNoLineNumberSet(true);
			paraAttrSet.markNoHyphenationSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -318)) {
			paraAttrSet.markControlStartEndSet(true);
			paraAttrSet.markEnglishWrapSet(true);
			paraAttrSet.markPunctuationOverflowSet(true);
			paraAttrSet.markLineStartCompressSet(true);
			paraAttrSet.markChineseEnglishSpaceSet(true);
			paraAttrSet.markChineseNumberSpaceSet(true);
		}
		if (AttributeUtil.hasAttribute(styleAttrs, -317)) {
			paraAttrSet.markChineseAlignSet(true);
		}
	}

	public static void insertSymbolIntoSelection(SimpleTextView view,
			ColumnDialogModel data) {
		long[] range = view.getSelectionArray2();
		long[] copy = new long[range.length];
		System.arraycopy(range, 0, copy, 0, range.length);
		applySectionFormat(view, data, copy);
	}

	public static void insertSymbol(SimpleTextView textView, String chFontName,
			String symbolIndex, boolean sync) {
		textView.getActionManager().actionBegin(textView, 1023);
		long from = textView.getSelectionStart();
		FontNameHelper.replaceWithFont(textView, chFontName, symbolIndex, from,
				textView.getSelectionEnd(), sync);
		textView.getCaret().moveCaret(from + symbolIndex.length());
		SelectionOps.refreshSelection(textView);

		textView.getActionManager().actionEnd(textView, 15);
		textView.fireUndoableEditUpdate("插入符号");
		((EWord) textView).getCtrlYHandler().setDialogModel(
				27, chFontName, symbolIndex, sync);
		if (sync) {
			ESimpleAttributeSet attrset = (ESimpleAttributeSet) textView
					.getInputAttributes();
			attrset.removeAttribute(107);
			attrset.removeAttribute(106);
			attrset.removeAttribute(109);
		}
	}

	public static void applySectionFormat(SimpleTextView view,
			ColumnDialogModel columnData, long[] range) {
		// 应用分栏或分节的属性

		SelectionHandler caret = view.getCaret();
		if (view == null || !view.isEnabled())
			return;

		if (view.getViewType() != 0
				&& view.getViewType() != 25) {
			view.getActionManager().switchView(view, 0);
		}

		view.stopViewEvent();
		Document2 doc = view.getDocument();
		STAttrStyleManager manager = doc.getAttributeStyleManager();

		int type = columnData.getCommand();
		if (type != 0 && type != 1 && type != 4) {
			AttributeSet2 set = doc.getSection(caret.getFocusOffset())
					.getAttributes();
			ESimpleAttributeSet attr = new ESimpleAttributeSet(set, doc);

			if (type == 3
					&& (range[2] != CommentEditor.getParagraphStart(doc, range[2]) || range[3] != CommentEditor
							.getParagraphEndOffset(doc, range[2]))) {

				Table table = TableUtils.findRootTable(range[2], doc);
				long end = range[2];
				boolean ss;
				boolean diffLeft;
				if (table != null) {
					end = table.getRow(range[2], doc).getStartOffset();
					long bkP = table.breakTable(doc, end, false, false);
					if (table.getStartOffset() == end
							&& end != SelectionOps.getLineAnchor(view, end)
							&& end != doc.getSection(end).getStartOffset(doc))
						bkP = end;
					if (bkP != -1) {
						doc.insertBreak(bkP, set, 3, 1);
						ss = true;
						end = bkP + 1;
					} else {
						ss = false;
					}
					diffLeft = false;
				} else if (range[2] != doc.getSection(range[2]).getStartOffset(
						doc)) {
					diffLeft = ((PasteLinkHandler) doc.getHandler(1))
							.hasLinkStartAt(end);
					doc.insertBreak(end, set, 3, 1);
					ss = true;
					end = end + 1;
				} else {
					ss = false;
					diffLeft = false;
				}

				if (ss) {
					for (int i = 2; i < (range[0] * 2) + 2; i++) {
						range[i] += 1;
					}
				}

				long startOffset = range[(int) range[0] * 2];
				long endOffset = range[(int) range[0] * 2 + 1];

				Table endTable = TableUtils.findRootTable(endOffset, doc);
				if (endTable != null && endOffset != endTable.getStartOffset()) {
					endOffset = endTable.getRow(
							startOffset != endOffset ? endOffset - 1
									: endOffset, doc).getEndOffset();
					if (endOffset < endTable.getEndOffset()) {
						endOffset = endTable.breakTable(doc, endOffset, false,
								false);
					}
					if (endOffset != -1 && !isBreakPosition(view, 3, range)) {
						doc.insertBreak(endOffset, set, 3, 1);
					}
				} else if ((!isBreakPosition(view, 1, range)
						|| !isBreakPosition(view, 2, range))
						&& !isBreakPosition(view, 3, range)) {
					doc.insertBreak(endOffset, set, 3, 1);
				}

				view.startViewEvent();
				if (diffLeft) {
					caret.addOffset(range[2]);
				} else {
					caret.addOffset(end);
					caret.unmarkOffset(endOffset);
					SelectionOps.refreshSelection(view);
				}
			}

			if (!columnData.isColumnSizeMixed()) {
				manager.setColumnSpace(attr, columnData.getColumnSpace());
				manager.setColumnWidth(attr, columnData.getColumnWidth());
				manager.setColumnCount(attr, columnData.getColumnCount());
			}
			if (!columnData.isSameWidthMixed()) {
				manager.setColumnIsSameWidth(attr, columnData.isSameWidth());
			}
			if (!columnData.isLinesMixed()) {
				manager.setColumnHasLines(attr, columnData.hasLines());
			}
			if (!columnData.isDirectionMixed()) {
				manager.setDirection(attr, columnData.isRightToLeft() ? 1 : 0);
			}

			Element2 sect = doc.getSection(range[2]);
			doc.setSectionAttributes(sect.getStartOffset(doc),
					sect.getLength(doc), attr);

		} else {
			// 应用分栏的属性
			int from;
			int index = doc.getSectionCount() - 1;
			if (type == 1 && doc.getLength(range[2]) != 1) {
				AttributeSet2 set = doc.getSection(caret.getFocusOffset())
						.getAttributes();

				if (type == 1) {
					if (columnData.isNewSectionType()) {
						doc.insertBreak(range[2], set, 3, 4);

						for (int i = doc.getSectionIndex(range[2] + 1); i < doc
								.getSectionCount(); i++) {
							AttributeSet2 sectSet = doc
									.getSectionElement(i).getAttributes();
							ESimpleAttributeSet attr = new ESimpleAttributeSet(
									sectSet, doc);
							manager.setSectionType(attr, 4);
							doc
									.setSectionAttributes(doc
											.getSectionElement(i)
											.getStartOffset(doc), doc
											.getSectionElement(i).getLength(
													doc), attr);
						}

					} else {
						doc.insertBreak(range[2], set, 3, 1);
					}

					index += 1;
				}
				view.startViewEvent();
				caret.moveCaret(range[2] + 1);
				caret.jumpTo(range[3] + 1);
				from = doc.getSectionIndex(caret.getFocusOffset());
			} else {
				from = 0;
			}

			if (type == 4) {
				from = doc.getSectionIndex(view.getSelectionStart());
				index = doc.getSectionIndex(view.getSelectionEnd());
			}

			for (int i = from; i <= index; i++) {
				AttributeSet2 set = doc.getSectionElement(i).getAttributes();
				ESimpleAttributeSet attr = new ESimpleAttributeSet(set, doc);
				if (!columnData.isColumnSizeMixed()) {
					manager.setColumnSpace(attr, columnData.getColumnSpace());
					manager.setColumnWidth(attr, columnData.getColumnWidth());
					manager.setColumnCount(attr, columnData.getColumnCount());

				}
				if (!columnData.isSameWidthMixed()) {
					manager.setColumnIsSameWidth(attr, columnData.isSameWidth());

				}
				if (!columnData.isLinesMixed()) {
					manager.setColumnHasLines(attr, columnData.hasLines());

				}
				if (!columnData.isDirectionMixed()) {
					manager.setDirection(attr, columnData.isRightToLeft() ? 1 : 0);
				}
				doc
						.setSectionAttributes(doc.getSectionElement(i)
								.getStartOffset(doc), doc.getSectionElement(i)
								.getLength(doc), attr);
			}
		}

	}

	public static void applyCharFormatToSelection(SimpleTextView view,
			GraphicsMediator controller, Object value, int command) {
		boolean isWordDoc = TextControl.isWordType(view.getDocument()
				.getContentType());
		if (controller != null && controller.getSelectedObjects(2) != null
				&& controller.getTextBoxState() != 0
				&& !isWordDoc) {
			ShapeObject[] objs = controller.getSelectedObjects(2);
			for (int i = 0; i < objs.length; i++) {
				ShapeEditor editor = objs[i].getDataByPointer();
				if (editor instanceof TextObject) {
					TextObject textObj = (TextObject) editor;
					long start = textObj.getStartOffset();
					long end = textObj.getEndOffset();
					if (start == -1 || end == -1)
						continue;
					long range[] = { 1, 0, start, end };
					AttrDialogUtil.applyAttributesToSelection(
							textObj.getEWord(), range,
							(TextAttribute2) value, false, false);
				}
			}
		} else {
			long[] range = view.getSelectionArray();
			AttrDialogUtil
					.applyAttributesToSelection(view, range,
							(TextAttribute2) value, false, false);
		}
	}

	private static byte toFlagByte(boolean flag) {
		return (byte) (flag ? 2 : 0);
	}

	public static void applyParaFormatToSelection(SimpleTextView view,
			Object data) {
		long[] range = view.getSelectionArray();
		applyParaFormatToRange(view, range, (ParagraphAttribute) data, true);
	}

	private static boolean toFlagBool(byte flag) {
		return flag == 2;
	}

	public static TextAttribute2 clearDifferingCharFormat(
			STAttrStyleManager manager, TextAttribute2 charSet,
			AttributeSet2 leafAttr, AttributeSet2 paraAttr,
			boolean usePictureRuler) {
		String asiaName = charSet.getAsiaName();
		String mask = manager.getAsiaName(leafAttr, paraAttr);
		if (!asiaName.equals("")) {
			if (!asiaName.equals(mask)) {
				charSet.setAsiaName("");
			}
		}

		String latinName = charSet.getLatinName();
		mask = manager.getLatinName(leafAttr, paraAttr);
		if (!latinName.equals("")) {
			if (!latinName.equals(mask)) {
				charSet.setLatinName("");
			}
		}

		String complexName = charSet.getComplexName();
		mask = manager.getComplexTextName(leafAttr, paraAttr);
		if (!complexName.equals("")) {
			if (!complexName.equals(mask)) {
				charSet.setComplexName("");
			}
		}

		float fontSizeLatin = charSet.getFontSizeLatin();
		float tmpSize = FontColorUtil.roundHalf(manager.getFontSize(leafAttr,
				paraAttr));
		float fontSize = (manager.isUnitedChar(leafAttr) && manager
				.getUnitedCharFontSize(leafAttr) != tmpSize) ? -1 : tmpSize;
		if (fontSizeLatin != -1 && fontSizeLatin != fontSize) {
			charSet.setFontSizeLatin(-1);
		}

		float fontSizeComplex = charSet.getFontSizeComplex();
		tmpSize = FontColorUtil.roundHalf(manager.getFontSizeComplexText(
				leafAttr, paraAttr));
		tmpSize = (manager.isUnitedChar(leafAttr) && manager
				.getUnitedCharFontSize(leafAttr) != tmpSize) ? -1 : tmpSize;
		if (fontSizeComplex != -1 && fontSizeComplex != tmpSize) {
			charSet.setFontSizeComplex(-1);
		}

		byte bi = charSet.getBoldItalicType();
		int b_i = manager.getBoldItalicType(leafAttr, paraAttr);
		if (bi != -1 && bi != b_i) {
			charSet.setBoldItalicType((byte) -1);
		}

		int biComplex = charSet.getBoldItalicTypeComplex();
		b_i = manager.getBoldItalicTypeComplexText(leafAttr, paraAttr);
		if (biComplex != -1 && biComplex != b_i) {
			charSet.setBoldItalicTypeComplex(-1);
		}
		Color fontColor;
		int colorScheme;
		boolean isWordDoc = TextControl.isWordType(manager.getEditorType());
		if (isWordDoc) {
			fontColor = manager.getFontColor(leafAttr);
			colorScheme = manager.getFontColorScheme(leafAttr);
			if (colorScheme < 0 || colorScheme > 11)
				colorScheme = -1;
			if (colorScheme == -1 && fontColor == null) {
				int basedStyle = manager.getBasedStyle(paraAttr);
				if (basedStyle >= 0) {
					short[] styleAttr = manager.getStyle(basedStyle);
					if (styleAttr != null) {
						if (AttributeUtil.hasAttr(styleAttr, -7)) {
							colorScheme = manager.getAttribute(styleAttr, -7);
							if (colorScheme < 0 || colorScheme > 11)
								colorScheme = -1;
							if (colorScheme == -1) {
								fontColor = manager.getFontColor(leafAttr,
										paraAttr);
							}
						} else {
							if (AttributeUtil.hasAttr(styleAttr, -303)) {
								fontColor = manager.getFontColor(leafAttr,
										paraAttr);
							} else {
								colorScheme = manager.getFontColorScheme(
										leafAttr, paraAttr);
								if (colorScheme < 0 || colorScheme > 11)
									colorScheme = -1;
								if (colorScheme == -1) {
									fontColor = manager.getFontColor(leafAttr,
											paraAttr);
								}
							}
						}
					} else {
						fontColor = manager.getFontColor(leafAttr, paraAttr);
					}
				} else {
					fontColor = manager.getFontColor(leafAttr, paraAttr);
				}
			}

		} else {
			fontColor = manager.getFontColor(leafAttr, paraAttr);
			colorScheme = -1;
		}
		Color fColor = charSet.getFontColor();
		if (fColor != null) {
			if (!fColor.equals(fontColor)) {
				charSet.setFontColor(null);
				charSet.setFontColorChanged(true);
			}
		} else {
			if (fontColor != null) {
				charSet.setFontColor(null);
				charSet.setFontColorChanged(true);
			}
		}

		int schemeColor = charSet.getFontColorScheme();
		if (schemeColor == colorScheme) {
			charSet.setFontColorScheme(colorScheme);
			if (colorScheme != -1) {
				charSet.setFontColorChanged(false);
			}
		} else {
			charSet.setFontColorScheme(-1);
			charSet.setFontColorChanged(true);
		}

		if (isWordDoc) {
			fontColor = manager.getUnderlineColor(leafAttr);
			colorScheme = manager.getUnderlineColorScheme(leafAttr);
			if (colorScheme < 0 || colorScheme > 11)
				colorScheme = -1;
			if (colorScheme == -1 && fontColor == null) {
				int basedStyle = manager.getBasedStyle(paraAttr);
				if (basedStyle >= 0) {
					short[] styleAttr = manager.getStyle(basedStyle);
					if (styleAttr != null) {
						if (AttributeUtil.hasAttr(styleAttr, -266)) {
							colorScheme = manager.getAttribute(styleAttr, -266);
							if (colorScheme < 0 || colorScheme > 11)
								colorScheme = -1;
							if (colorScheme == -1) {
								fontColor = manager.getUnderlineColor(leafAttr,
										paraAttr);
							}
						} else {
							if (AttributeUtil.hasAttr(styleAttr, -299)) {
								fontColor = manager.getUnderlineColor(leafAttr,
										paraAttr);
							} else {
								colorScheme = manager.getUnderlineColorScheme(
										leafAttr, paraAttr);
								if (colorScheme < 0 || colorScheme > 11)
									colorScheme = -1;
								if (colorScheme == -1) {
									fontColor = manager.getUnderlineColor(
											leafAttr, paraAttr);
								}
							}
						}
					} else {
						fontColor = manager.getUnderlineColor(leafAttr,
								paraAttr);
					}
				} else {
					fontColor = manager.getUnderlineColor(leafAttr, paraAttr);
				}
			}
		} else {
			fontColor = manager.getUnderlineColor(leafAttr, paraAttr);
			colorScheme = -1;
		}
		fColor = charSet.getUnderlineColor();
		if (fColor != null) {
			if (!fColor.equals(fontColor)) {
				charSet.setUnderlineColor(null);
				charSet.setUnderlineColorChanged(true);
			}
		} else {
			if (fontColor != null) {
				charSet.setUnderlineColor(null);
				charSet.setUnderlineColorChanged(true);
			}
		}

		int uColorScheme = charSet.getUnderlineColorScheme();
		if (uColorScheme == colorScheme) {
			charSet.setUnderlineColorScheme(colorScheme);
			if (colorScheme != -1) {
				charSet.setUnderlineColorChanged(false);
			}
		} else {
			charSet.setUnderlineColorScheme(-1);
			charSet.setUnderlineColorChanged(true);
		}

		int underline_type = charSet.getUnderlineType();
		int ulType = manager.getUnderlineType(leafAttr, paraAttr);
		if (underline_type != -1 && underline_type != ulType) {
			charSet.setUnderlineType(-1);
		}

		int emphasisMark = charSet.getEmphasisMark();
		int emphasis = manager.hasEmphasisMark(leafAttr, paraAttr);
		if (emphasisMark != -1 && emphasisMark != emphasis) {
			charSet.setEmphasisMark(-1);
		}

		// for the tri-state flags 0 is off, 2 is on and 1 is mixed
		byte leftStrike = charSet.getStrike();
		byte rightStrike = charSet.getDoubleStrike();
		int strikeFlag = manager.getStrikeType(leafAttr, paraAttr);
		if (leftStrike != 1) {
			if (leftStrike == 0 && strikeFlag == 1) {
				charSet.setStrike((byte) 1);
			}
			if (leftStrike == 2 && strikeFlag != 1) {
				charSet.setStrike((byte) 1);
			}
		}

		if (rightStrike != 1) {
			if (rightStrike == 0 && strikeFlag == 2) {
				charSet.setDoubleStrike((byte) 1);
			}
			if (rightStrike == 2 && strikeFlag != 2) {
				charSet.setDoubleStrike((byte) 1);
			}
		}

		byte supper = charSet.getSuperscript();
		byte sub = charSet.getSubscript();
		int scriptFlag = manager.getScriptType(leafAttr, paraAttr);
		if (supper != 1) {
			if (supper == 0 && scriptFlag == 1) {
				charSet.setSuperscript((byte) 1);
			}
			if (supper == 2 && scriptFlag != 1) {
				charSet.setSuperscript((byte) 1);
			}
		}

		if (sub != 1) {
			if (sub == 0 && scriptFlag == 2) {
				charSet.setSubscript((byte) 1);
			}
			if (sub == 2 && scriptFlag != 2) {
				charSet.setSubscript((byte) 1);
			}
		}

		byte shadow = charSet.getShadow();
		byte hollow = charSet.getHollow();
		byte outline = charSet.getOutline();
		byte cover = charSet.getEngrave();

		int decorateFlag = manager.getDecorateType(leafAttr, paraAttr);
		if (shadow != 1) {
			if (shadow == 0 && (decorateFlag == 3 || decorateFlag == 1)) {
				charSet.setShadow((byte) 1);
			}
			if (shadow == 2 && (decorateFlag != 3 && decorateFlag != 1)) {
				charSet.setShadow((byte) 1);
			}
		}
		if (hollow != 1) {
			if (hollow == 0 && (decorateFlag == 3 || decorateFlag == 2)) {
				charSet.setHollow((byte) 1);
			}
			if (hollow == 2 && (decorateFlag != 3 && decorateFlag != 2)) {
				charSet.setHollow((byte) 1);
			}
		}
		if (outline != 1) {
			if (outline == 0 && decorateFlag == 4) {
				charSet.setOutline((byte) 1);
			}
			if (outline == 2 && decorateFlag != 4) {
				charSet.setOutline((byte) 1);
			}
		}
		if (cover != 1) {
			if (cover == 0 && decorateFlag == 8) {
				charSet.setEngrave((byte) 1);
			}
			if (cover == 2 && decorateFlag != 8) {
				charSet.setEngrave((byte) 1);
			}
		}

		byte capsUpper = charSet.getAllCaps();
		byte capsLower = charSet.getSmallCaps();
		int capsFlag = manager.getCapsType(leafAttr, paraAttr);
		if (capsUpper != 1) {
			if (capsUpper == 0 && capsFlag == 1) {
				charSet.setAllCaps((byte) 1);
			}
			if (capsUpper == 2 && capsFlag != 1) {
				charSet.setAllCaps((byte) 1);
			}
		}
		if (capsLower != 1) {
			if (capsLower == 0 && capsFlag == 2) {
				charSet.setSmallCaps((byte) 1);
			}
			if (capsLower == 2 && capsFlag != 2) {
				charSet.setSmallCaps((byte) 1);
			}
		}

		byte hidden = charSet.getHidden();

		boolean hiddenFlag = manager.isHidden(leafAttr, paraAttr);
		if (hidden != 1) {
			if (hidden == 2 && !hiddenFlag) {
				charSet.setHidden((byte) 1);
			}
			if (hidden == 0 && hiddenFlag) {
				charSet.setHidden((byte) 1);
			}
		}

		if (!usePictureRuler) {
			float charZoom = charSet.getCharZoom();
			float scale = manager.getCharZoom(leafAttr, paraAttr);
			if (manager.isUnitedChar(leafAttr)) {
				float unitedZoom = manager.getUnitedCharZoom(leafAttr);
				if (unitedZoom != scale) {
					scale = unitedZoom;
				}
			}
			if (charZoom != -1 && charZoom != scale) {
				charSet.setCharZoom(-1);
			}

			float charSpace = charSet.getCharSpace();
			int charSpaceType = charSet.getCharSpaceType();
			float tmpSpace = manager.getCharSpace(leafAttr, paraAttr);
			int spaceType = manager.getCharSpaceType(leafAttr, paraAttr);

			if (charSpaceType != -1) {
				if (charSpace != tmpSpace || charSpaceType != spaceType) {
					charSet.setCharSpace(0);
					charSet.setCharSpaceType(-1);
				}
			}
		}

		float charPosition = charSet.getCharPosition();
		int charPossitionType = charSet.getCharPositionType();
		float temPosition = manager.getCharPosition(leafAttr, paraAttr);
		int spaceType = manager.getCharPositionType(leafAttr, paraAttr);
		if (charPossitionType != -1) {
			if (charPosition != temPosition || charPossitionType != spaceType) {
				charSet.setCharPosition(0);
				charSet.setCharPositionType(-1);
			}
		}

		float autoFontSize = charSet.getAutoSpaceFontSize();
		if (autoFontSize > 0
				&& autoFontSize != manager.getAutoSpaceFontSize(leafAttr,
						paraAttr)) {
			charSet.setAutoSpaceFontSize(-1);
		}
		int snap = charSet.getSnapToGrid();
		if (snap != 1) {
			if (snap != (manager.isCharSnapToGrid(leafAttr, paraAttr) ? 2 : 0))
				charSet.setSnapToGrid(1);
		}

		return charSet;
	}

	private static void clearDifferingFormat(Document2 doc,
			STAttrStyleManager manager, FormatState state,
			AttributeSet2 leafAttr, Element2 para) {
		boolean b = manager.isBold(leafAttr, para);
		if (state.getBold().booleanValue() != b) {
			state.setBold(false);
		}

		boolean i = manager.isItalic(leafAttr, para);
		if (state.getItalic() != i) {
			state.setItalic(false);
		}

		boolean u = manager.getUnderlineType(leafAttr, para) != 0;
		if (state.getUnderline() != u) {
			state.setUnderline(false);
		}

		int st = manager.getStrikeType(leafAttr, para);
		boolean s = st != 0;
		if (state.getStrike() != s) {
			state.setStrike(false);
		}

		if (state.getFontSize() != -1) {
			float fs = manager.getFontSize(leafAttr, para);
			if (state.getFontSize() != fs) {
				state.setFontSize(-1);
			}
		}

		if (state.getFontColor() != null) {
			Color fc = null;
			if (MainApp.getInstance().getAppType() == 2)
				fc = PGRenderUtils.getTextColor(leafAttr, para, doc, false);
			else
				fc = manager.getFontColor(leafAttr, para);
			if (fc == null || !state.getFontColor().equals(fc)) {
				state.setFontColor(null);
			}
		}

		if (state.getAsiaName() != null) {
			String font = manager.getAsiaName(leafAttr, para);
			if (!state.getAsiaName().equals(font)) {
				state.setAsiaName(null);
			}
		}

		if (state.getBasedStyle() != -1) {
			int style = manager.getBasedStyle(leafAttr);
			if (state.getBasedStyle() != style) {
				state.setBasedStyle(-1);
			}
		}
	}

	private static void clearDifferingParaFormat(STAttrStyleManager manager,
			FormatState state, AttributeSet2 paraAttr) {
		if (state.getParaAlign() != -1) {
			int align = manager.getParaAlignType(paraAttr);
			if (state.getParaAlign() != align) {
				state.setParaAlign(-1);
			}
		}

		if (state.getLineSpacing() != -1) {
			int ruleType = manager.getParaLineSpaceType(paraAttr);
			float spacing = ruleType == 0 ? 1F
					: (ruleType == 1 ? 1.5F
							: (ruleType == 2 ? 2F
									: (ruleType == 5 ? manager
											.getParaLineSpaceValue(paraAttr)
											: 0F)));
			if (state.getLineSpacing() != spacing) {
				state.setLineSpacing(-1F);
			}
		}

		if (state.getStyleName() != null) {
			if (state.getBasedStyle() != -1 && state.getParaBasedStyle() != -1) {
				int style = manager.getBasedStyle(paraAttr);
				if (state.getParaBasedStyle() == style)
					return;
			}
			state.setStyleName(null);
		}
	}

	public static void mergeParaFormat(STAttrStyleManager manager,
			AttributeSet2 paraAttr, ParagraphAttribute attribute) {
		// keepScanning ends up true when any value still matches
		keepScanning = false;
		if (attribute.getAlign() != -1) {
			int align = manager.getParaAlignType(paraAttr);
			if (align != attribute.getAlign())
				attribute.setAlign(-1);
			else
				keepScanning = true;
		}

		if (attribute.getLevel() != -1) {
			int level = manager.getParaLevel(paraAttr);
			if (level != attribute.getLevel())
				attribute.setLevel(-1);
			else
				keepScanning = true;
		}

		if (manager.isParaLeftIndentByChar(paraAttr)) {
			if (attribute.getLeftIndentChars() != 1585
					|| !attribute.isLeftIndentMixed()) {
				float leftIndentChar = manager.getParaLeftIndent(paraAttr);
				if (leftIndentChar == attribute.getLeftIndentChars()) {
					keepScanning = true;
				} else {
					attribute.setLeftIndentMixed(true);
					attribute.setLeftIndentChars(1585);
				}
			}
		} else {
			if (attribute.getLeftIndent() != 1585
					|| !attribute.isLeftIndentMixed()) {
				float leftIndent = manager.getParaLeftIndent(paraAttr);
				if (leftIndent == attribute.getLeftIndent()) {
					keepScanning = true;
				} else {
					attribute.setLeftIndentMixed(true);
					attribute.setLeftIndent(1585);
				}
			}
		}

		if (manager.isParaRightIndentByChar(paraAttr)) {
			if (attribute.getRightIndentChars() != 1585
					|| !attribute.isRightIndentMixed()) {
				float rightIndentChar = manager.getParaRightIndent(paraAttr);
				if (rightIndentChar != attribute.getRightIndentChars()) {
					attribute.setRightIndentMixed(true);
					attribute.setRightIndentChars(1585);
				} else
					keepScanning = true;
			}
		} else {
			if (attribute.getRightIndent() != 1585
					|| !attribute.isRightIndentMixed()) {
				float rightIndent = manager.getParaRightIndent(paraAttr);
				if (rightIndent != attribute.getRightIndent()) {
					attribute.setRightIndentMixed(true);
					attribute.setRightIndent(1585);
				} else
					keepScanning = true;
			}
		}

		if (attribute.getSpecialIndentType() != -1) {
			int specialIndentType = manager.getParaSpecialIndentType(paraAttr);
			if (specialIndentType != attribute.getSpecialIndentType())
				attribute.setSpecialIndentType(-1);
			else
				keepScanning = true;
		}

		if (manager.isParaSpecialIndentByChar(paraAttr)) {
			if (attribute.getSpecialIndentChars() != 1585
					|| !attribute.isSpecialIndentMixed()) {
				float specialIndentChar = manager
						.getParaSpecialIndentValue(paraAttr);
				if (specialIndentChar != attribute.getSpecialIndentChars()) {
					attribute.setSpecialIndentMixed(true);
					attribute.setSpecialIndentChars(1585);
				} else
					keepScanning = true;
			}
		} else {
			if (attribute.getSpecialIndent() != 1585
					|| !attribute.isSpecialIndentMixed()) {
				float specialIndent = attribute.getSpecialIndent() == 0 ? attribute
						.getSpecialIndentChars() : attribute.getSpecialIndent();
				if (manager.getParaSpecialIndentValue(paraAttr) != specialIndent) {
					attribute.setSpecialIndentMixed(true);
					attribute.setSpecialIndent(1585);
				} else
					keepScanning = true;
			}
		}

		if (!manager.isParaBeforeSpaceByChar(paraAttr)
				&& (!SheetOptions.isShowLegend() || attribute.getBeforeSpace() != 0)) {
			if (attribute.getBeforeSpace() != 1585) {
				if (manager.getParaIsBeforeSpaceAuto(paraAttr)
						^ attribute.isBeforeSpaceAuto()
						|| manager.getParaBeforeSpace(paraAttr) != attribute.getBeforeSpace()) {
					attribute.setBeforeSpaceChar(1585);
					attribute.setBeforeSpace(1585);
				} else
					keepScanning = true;
			}
		} else if (attribute.getBeforeSpaceChar() != -1) {
			if (manager.getParaIsBeforeSpaceAuto(paraAttr)
					^ attribute.isBeforeSpaceAuto()
					|| manager.getParaBeforeSpace(paraAttr) != attribute.getBeforeSpaceChar()) {
				attribute.setBeforeSpaceChar(-1);
				attribute.setBeforeSpace(-1);
			} else
				keepScanning = true;
		}

		if (!manager.isParaAfterSpaceByChar(paraAttr)
				&& (!SheetOptions.isShowLegend() || attribute.getAfterSpace() != 0)) {
			if (attribute.getAfterSpace() != 1585) {
				if (manager.getParaIsAfterSpaceAuto(paraAttr)
						^ attribute.isAfterSpaceAuto()
						|| manager.getParaAfterSpace(paraAttr) != attribute.getAfterSpace()) {
					attribute.setAfterSpace(1585);
					attribute.setAfterSpaceChar(1585);
				} else
					keepScanning = true;
			}
		} else {
			if (attribute.getAfterSpaceChar() != 1585) {
				if (manager.getParaIsAfterSpaceAuto(paraAttr)
						^ attribute.isAfterSpaceAuto()) {
					attribute.setAfterSpaceChar(1585);
					attribute.setAfterSpace(1585);
				}
				if (manager.getParaAfterSpace(paraAttr) != attribute.getAfterSpaceChar()) {
					attribute.setAfterSpaceChar(1585);
					attribute.setAfterSpace(1585);
				} else
					keepScanning = true;
			}
		}

		if (attribute.getLineSpaceType() != -1) {
			int lineSpaceType = manager.getParaLineSpaceType(paraAttr);
			if (lineSpaceType != attribute.getLineSpaceType())
				attribute.setLineSpaceType(-1);
			else
				keepScanning = true;
		}

		if (attribute.getLineSpaceValue() != -1) {
			float space = manager.getParaLineSpaceValue(paraAttr);
			if (space != attribute.getLineSpaceValue()) {
				attribute.setLineSpaceValue(1585);
			} else
				keepScanning = true;
		}

		if (attribute.getRightIndentGrid() != 1) {
			boolean set = manager.isAutoFitRightIndentToGrid(paraAttr);
			if (toFlagByte(set) != attribute.getRightIndentGrid())
				attribute.setRightIndentGrid((byte) 1);
			else
				keepScanning = true;
		}

		if (attribute.getNoSpace() != 1) {
			boolean set = manager.isNoSpaceBetweenSamePara(paraAttr);
			if (toFlagByte(set) != attribute.getNoSpace())
				attribute.setNoSpace((byte) 1);
			else
				keepScanning = true;
		}

		if (attribute.getSnapToGrid() != 1) {
			boolean set = manager.isParaSnapToGrid(paraAttr);
			if (toFlagByte(set) != attribute.getSnapToGrid())
				attribute.setSnapToGrid((byte) 1);
			else
				keepScanning = true;
		}

		if (attribute.getDirection() != -1) {
			if (attribute.getDirection() != (byte) manager.getDirection(paraAttr))
				attribute.setDirection((byte) -1);
			else
				keepScanning = true;
		}

		if (attribute.getIsolated() != 1) {
			boolean set = manager.isIsolatedParaControl(paraAttr);
			if (toFlagByte(set) != attribute.getIsolated())
				attribute.setIsolated((byte) 1);
			else
				keepScanning = true;
		}

		if (attribute.getNoNewPage() != 1) {
			boolean set = manager.isNoNewPageInPara(paraAttr);
			if (toFlagByte(set) != attribute.getNoNewPage())
				attribute.setNoNewPage((byte) 1);
			else
				keepScanning = true;
		}

		if (attribute.getNewPageBefore() != 1) {
			boolean set = manager.isNewPageBeforePara(paraAttr);
			if (toFlagByte(set) != attribute.getNewPageBefore())
				attribute.setNewPageBefore((byte) 1);
			else
				keepScanning = true;
		}

		if (attribute.getKeepWithNext() != 1) {
			boolean set = manager.isInSamePageWithNextPara(paraAttr);
			if (toFlagByte(set) != attribute.getKeepWithNext())
				attribute.setKeepWithNext((byte) 1);
			else
				keepScanning = true;
		}

		if (attribute.getNoLineNumber() != 1) {
			boolean set = manager.isNoLinenumber(paraAttr);
			if (toFlagByte(set) != attribute.getNoLineNumber())
				attribute.setNoLineNumber((byte) 1);
			else
				keepScanning = true;
		}

		if (attribute.getNoHyphenation() != 1) {
			boolean set = manager.isNoDispartWord(paraAttr);
			if (toFlagByte(set) != attribute.getNoHyphenation())
				attribute.setNoHyphenation((byte) 1);
			else
				keepScanning = true;
		}

		if (attribute.getControlStartEnd() != 1) {
			boolean set = manager.isControlStartEndChar(paraAttr);
			if (toFlagByte(set) != attribute.getControlStartEnd())
				attribute.setControlStartEnd((byte) 1);
			else
				keepScanning = true;
		}

		if (attribute.getEnglishWrap() != 1) {
			boolean set = manager.isAllowEnglishNewLineInWord(paraAttr);
			if (toFlagByte(set) != attribute.getEnglishWrap())
				attribute.setEnglishWrap((byte) 1);
			else
				keepScanning = true;
		}

		if (attribute.getPunctuationOverflow() != 1) {
			boolean set = manager.isAllowPunctuationOverflow(paraAttr);
			if (toFlagByte(set) != attribute.getPunctuationOverflow())
				attribute.setPunctuationOverflow((byte) 1);
			else
				keepScanning = true;
		}

		if (attribute.getLineStartCompress() != 1) {
			boolean set = manager.isAllowLineStartPuncuationCompress(paraAttr);
			if (toFlagByte(set) != attribute.getLineStartCompress())
				attribute.setLineStartCompress((byte) 1);
			else
				keepScanning = true;
		}

		if (attribute.getChineseEnglishSpace() != 1) {
			boolean set = manager.isAutoFitChineseEnglishSpace(paraAttr);
			if (toFlagByte(set) != attribute.getChineseEnglishSpace())
				attribute.setChineseEnglishSpace((byte) 1);
			else
				keepScanning = true;
		}

		if (attribute.getChineseNumberSpace() != 1) {
			boolean set = manager.isAutoFitChineseNumberSpace(paraAttr);
			if (toFlagByte(set) != attribute.getChineseNumberSpace())
				attribute.setChineseNumberSpace((byte) 1);
			else
				keepScanning = true;
		}

		if (attribute.getChineseAlign() != -1) {
			int align = manager.getChineseAlignType(paraAttr);
			if (align != attribute.getChineseAlign())
				attribute.setChineseAlign(-1);
			else
				keepScanning = true;
		}

	}

	public static void readParaFormat(STAttrStyleManager manager,
			AttributeSet2 paraAttr, ParagraphAttribute paraAttrSt) {
		if (manager.isParaLeftIndentByChar(paraAttr)) {
			float charIndent = manager.getParaLeftIndent(paraAttr);
			paraAttrSt.setLeftIndentChars(charIndent);
			paraAttrSt.setLeftIndentInChars(true);
		} else
			paraAttrSt.setLeftIndent(manager.getParaLeftIndent(paraAttr));
		paraAttrSt.setLeftIndentMixed(false);

		if (manager.isParaRightIndentByChar(paraAttr)) {
			paraAttrSt.setRightIndentChars(manager
					.getParaRightIndent(paraAttr));
			paraAttrSt.setRightIndentInChars(true);
		} else
			paraAttrSt.setRightIndent(manager
					.getParaRightIndent(paraAttr));
		paraAttrSt.setRightIndentMixed(false);

		if (manager.isParaSpecialIndentByChar(paraAttr)) {
			paraAttrSt.setSpecialIndentChars(manager
					.getParaSpecialIndentValue(paraAttr));
			paraAttrSt.setSpecialIndentInChars(true);
		} else
			paraAttrSt.setSpecialIndent(manager
					.getParaSpecialIndentValue(paraAttr));
		paraAttrSt.setSpecialIndentMixed(false);

		paraAttrSt.setBeforeSpaceAuto(manager
				.getParaIsBeforeSpaceAuto(paraAttr));
		if (manager.isParaBeforeSpaceByChar(paraAttr)) {
			paraAttrSt.setBeforeSpaceChar(manager.getParaBeforeSpace(paraAttr));
			paraAttrSt.setBeforeSpaceByChar(true);
		} else
			paraAttrSt.setBeforeSpace(manager.getParaBeforeSpace(paraAttr));

		paraAttrSt.setAfterSpaceAuto(manager
				.getParaIsAfterSpaceAuto(paraAttr));
		if (manager.isParaAfterSpaceByChar(paraAttr)) {
			paraAttrSt.setAfterSpaceChar(manager.getParaAfterSpace(paraAttr));
			paraAttrSt.setAfterSpaceByChar(true);
		} else
			paraAttrSt.setAfterSpace(manager.getParaAfterSpace(paraAttr));

		paraAttrSt.setDirection((byte) manager.getDirection(paraAttr));
		paraAttrSt.setAlign(manager.getParaAlignType(paraAttr));
		paraAttrSt.setLevel(manager.getParaLevel(paraAttr));
		paraAttrSt.setSpecialIndentType(manager
				.getParaSpecialIndentType(paraAttr));
		paraAttrSt.setLineSpaceValue(manager.getParaLineSpaceValue(paraAttr));
		paraAttrSt.setLineSpaceType(manager.getParaLineSpaceType(paraAttr));

		paraAttrSt.setRightIndentGrid(toFlagByte(manager
				.isAutoFitRightIndentToGrid(paraAttr)));
		paraAttrSt.setNoSpace(toFlagByte(manager
				.isNoSpaceBetweenSamePara(paraAttr)));
		paraAttrSt.setSnapToGrid(toFlagByte(manager.isParaSnapToGrid(paraAttr)));
		paraAttrSt.setIsolated(toFlagByte(manager
				.isIsolatedParaControl(paraAttr)));
		paraAttrSt.setNoNewPage(toFlagByte(manager.isNoNewPageInPara(paraAttr)));
		paraAttrSt
				.setNewPageBefore(toFlagByte(manager
						.isNewPageBeforePara(paraAttr)));

		paraAttrSt.setKeepWithNext(toFlagByte(manager
				.isInSamePageWithNextPara(paraAttr)));
		paraAttrSt.setNoLineNumber(toFlagByte(manager.isNoLinenumber(paraAttr)));
		paraAttrSt.setNoHyphenation(toFlagByte(manager.isNoDispartWord(paraAttr)));
		paraAttrSt
				.setControlStartEnd(toFlagByte(manager.isControlStartEndChar(paraAttr)));
		paraAttrSt.setEnglishWrap(toFlagByte(manager
				.isAllowEnglishNewLineInWord(paraAttr)));
		paraAttrSt.setPunctuationOverflow(toFlagByte(manager
				.isAllowPunctuationOverflow(paraAttr)));
		paraAttrSt.setLineStartCompress(toFlagByte(manager
				.isAllowLineStartPuncuationCompress(paraAttr)));
		paraAttrSt.setChineseEnglishSpace(toFlagByte(manager
				.isAutoFitChineseEnglishSpace(paraAttr)));
		paraAttrSt.setChineseNumberSpace(toFlagByte(manager
				.isAutoFitChineseNumberSpace(paraAttr)));
		paraAttrSt
				.setChineseAlign(manager.getChineseAlignType(paraAttr));
	}

	public static void applyParaFormatToRange(SimpleTextView view,
			long[] range, ParagraphAttribute bean, boolean applyToSelection) {

		Document2 doc = view.getDocument();
		ESimpleAttributeSet attrSet;
		if (applyToSelection) {
			attrSet = new ESimpleAttributeSet();
		} else {
			attrSet = (ESimpleAttributeSet) view.getParagraphAttributes();
		}
		applyParaFormat(doc.getAttributeStyleManager(), attrSet, bean);

		if (attrSet != null) {
			ShapeObject[] objs = view.getActionManager().getMeditor(view).getSelectedObjects();
			boolean sheetType = TextControl.isWordType(doc.getContentType()) ? false
					: SelectionOps.isAllTextObjects(objs);
			if (sheetType) {
				view.getActionManager().setSelectTextObject(view, objs, attrSet, 1);
			} else
				view.getActionManager().setParagraphAttributes(view, range,
						attrSet);
		}
	}

	public static TextAttribute2 readCharFormat(STAttrStyleManager manager,
			TextAttribute2 attrSet, AttributeSet2 leafAttr, AttributeSet2 paraAttr) {
		attrSet.setAsiaName(manager.getAsiaName(leafAttr, paraAttr));
		attrSet.setLatinName(manager.getLatinName(leafAttr, paraAttr));
		attrSet.setComplexName(manager.getComplexTextName(leafAttr, paraAttr));
		attrSet.setBoldItalicType((byte) manager.getBoldItalicType(leafAttr, paraAttr));
		attrSet.setBoldItalicTypeComplex((byte) manager.getBoldItalicTypeComplexText(leafAttr,
				paraAttr));

		float fontSize = manager.getFontSize(leafAttr, paraAttr);
		if (manager.isUnitedChar(leafAttr)
				&& manager.getUnitedCharFontSize(leafAttr) != fontSize) {
			attrSet.setFontSizeLatin(-1);
		} else {
			attrSet.setFontSizeLatin(fontSize);
		}

		fontSize = manager.getFontSizeComplexText(leafAttr, paraAttr);
		if (manager.isUnitedChar(leafAttr)
				&& manager.getUnitedCharFontSize(leafAttr) != fontSize) {
			attrSet.setFontSizeComplex(-1);
		} else {
			attrSet.setFontSizeComplex(fontSize);
		}

		Color color;
		int colorScheme;
		boolean isWordDoc = TextControl.isWordType(manager.getEditorType());
		if (isWordDoc) {
			color = manager.getFontColor(leafAttr);
			colorScheme = manager.getFontColorScheme(leafAttr);
			if (colorScheme < 0 || colorScheme > 11)
				colorScheme = -1;
			if (colorScheme == -1 && color == null) {
				int basedStyle = manager.getBasedStyle(paraAttr);
				if (basedStyle >= 0) {
					short[] styleAttr = manager.getStyle(basedStyle);
					if (styleAttr != null) {
						if (AttributeUtil.hasAttr(styleAttr, -7)) {
							colorScheme = manager.getAttribute(styleAttr, -7);
							if (colorScheme < 0 || colorScheme > 11)
								colorScheme = -1;
							if (colorScheme == -1) {
								color = manager.getFontColor(leafAttr,
										paraAttr);
							}
						} else {
							if (AttributeUtil.hasAttr(styleAttr, -303)) {
								color = manager.getFontColor(leafAttr,
										paraAttr);
							} else {
								colorScheme = manager.getFontColorScheme(
										leafAttr, paraAttr);
								if (colorScheme < 0 || colorScheme > 11)
									colorScheme = -1;
								if (colorScheme == -1) {
									color = manager.getFontColor(leafAttr,
											paraAttr);
								}
							}
						}
					} else {
						color = manager.getFontColor(leafAttr, paraAttr);
					}
				} else {
					color = manager.getFontColor(leafAttr, paraAttr);
				}
			}
		} else {
			color = manager.getFontColor(leafAttr, paraAttr);
			colorScheme = -1;
		}
		attrSet.setFontColor(color);
		attrSet.setFontColorScheme(colorScheme);

		colorScheme = -1;
		if (isWordDoc) {
			color = manager.getUnderlineColor(leafAttr);
			colorScheme = manager.getUnderlineColorScheme(leafAttr);
			if (colorScheme < 0 || colorScheme > 11)
				colorScheme = -1;
			if (colorScheme == -1 && color == null) {
				int basedStyle = manager.getBasedStyle(paraAttr);
				if (basedStyle >= 0) {
					short[] styleAttr = manager.getStyle(basedStyle);
					if (styleAttr != null) {
						if (AttributeUtil.hasAttr(styleAttr, -266)) {
							colorScheme = manager.getAttribute(styleAttr, -266);
							if (colorScheme < 0 || colorScheme > 11)
								colorScheme = -1;
							if (colorScheme == -1) {
								color = manager.getUnderlineColor(leafAttr,
										paraAttr);
							}
						} else {
							if (AttributeUtil.hasAttr(styleAttr, -299)) {
								color = manager.getUnderlineColor(leafAttr,
										paraAttr);
							} else {
								colorScheme = manager.getUnderlineColorScheme(
										leafAttr, paraAttr);
								if (colorScheme < 0 || colorScheme > 11)
									colorScheme = -1;
								if (colorScheme == -1) {
									color = manager.getUnderlineColor(
											leafAttr, paraAttr);
								}
							}
						}
					} else {
						color = manager.getUnderlineColor(leafAttr, paraAttr);
					}
				} else {
					color = manager.getUnderlineColor(leafAttr, paraAttr);
				}
			}
		} else {
			color = manager.getUnderlineColor(leafAttr, paraAttr);
		}

		attrSet.setUnderlineColor(color);
		attrSet.setUnderlineColorScheme(colorScheme);

		attrSet.setUnderlineType(manager.getUnderlineType(leafAttr, paraAttr));

		attrSet.setEmphasisMark(manager.hasEmphasisMark(leafAttr, paraAttr));

		int strikeType = manager.getStrikeType(leafAttr, paraAttr);
		if (strikeType == 1) {
			attrSet.setStrike((byte) 2);
			attrSet.setDoubleStrike((byte) 0);
		}
		if (strikeType == 2) {
			attrSet.setStrike((byte) 0);
			attrSet.setDoubleStrike((byte) 2);
		}
		if (strikeType == 0) {
			attrSet.setStrike((byte) 0);
			attrSet.setDoubleStrike((byte) 0);
		}

		int scriptType = manager.getScriptType(leafAttr, paraAttr);
		if (scriptType == 1) {
			attrSet.setSuperscript((byte) 2);
			attrSet.setSubscript((byte) 0);
		}
		if (scriptType == 2) {
			attrSet.setSuperscript((byte) 0);
			attrSet.setSubscript((byte) 2);
		}
		if (scriptType == 0) {
			attrSet.setSuperscript((byte) 0);
			attrSet.setSubscript((byte) 0);
		}

		int decorateFlag = manager.getDecorateType(leafAttr, paraAttr);
		if (decorateFlag == 0) {
			attrSet.setShadow((byte) 0);
			attrSet.setHollow((byte) 0);
			attrSet.setOutline((byte) 0);
			attrSet.setEngrave((byte) 0);
		} else if (decorateFlag == 1) {
			attrSet.setShadow((byte) 2);
			attrSet.setHollow((byte) 0);
			attrSet.setOutline((byte) 0);
			attrSet.setEngrave((byte) 0);
		} else if (decorateFlag == 2) {
			attrSet.setShadow((byte) 0);
			attrSet.setHollow((byte) 2);
			attrSet.setOutline((byte) 0);
			attrSet.setEngrave((byte) 0);
		} else if (decorateFlag == 3) {
			attrSet.setShadow((byte) 2);
			attrSet.setHollow((byte) 2);
			attrSet.setOutline((byte) 0);
			attrSet.setEngrave((byte) 0);
		} else if (decorateFlag == 4) {
			attrSet.setShadow((byte) 0);
			attrSet.setHollow((byte) 0);
			attrSet.setOutline((byte) 2);
			attrSet.setEngrave((byte) 0);
		} else if (decorateFlag == 8) {
			attrSet.setShadow((byte) 0);
			attrSet.setHollow((byte) 0);
			attrSet.setOutline((byte) 0);
			attrSet.setEngrave((byte) 2);
		}

		int capsFlag = manager.getCapsType(leafAttr, paraAttr);
		if (capsFlag == 1) {
			attrSet.setAllCaps((byte) 2);
			attrSet.setSmallCaps((byte) 0);
		} else if (capsFlag == 2) {
			attrSet.setAllCaps((byte) 0);
			attrSet.setSmallCaps((byte) 2);
		} else if (capsFlag == 0) {
			attrSet.setAllCaps((byte) 0);
			attrSet.setSmallCaps((byte) 0);
		}

		boolean hiddenFlag = manager.isHidden(leafAttr, paraAttr);
		if (hiddenFlag) {
			attrSet.setHidden((byte) 2);
		} else {
			attrSet.setHidden((byte) 0);
		}
		float charZoom = manager.getCharZoom(leafAttr, paraAttr);
		if (manager.isUnitedChar(leafAttr)
				&& manager.getUnitedCharZoom(leafAttr) != charZoom) {
			attrSet.setCharZoom(-1);
		} else {
			attrSet.setCharZoom(charZoom);
		}

		float charSpace = manager.getCharSpace(leafAttr, paraAttr);
		int charSpaceType = manager.getCharSpaceType(leafAttr, paraAttr);
		attrSet.setCharSpace(charSpace);
		attrSet.setCharSpaceType(charSpaceType);

		float charPosition = manager.getCharPosition(leafAttr, paraAttr);
		int charPositionType = manager.getCharPositionType(leafAttr, paraAttr);
		attrSet.setCharPosition(charPosition);
		attrSet.setCharPositionType(charPositionType);
		attrSet
				.setAutoSpaceFontSize(manager.getAutoSpaceFontSize(leafAttr, paraAttr));
		attrSet
				.setSnapToGrid(manager.isCharSnapToGrid(leafAttr, paraAttr) ? 2 : 0);

		return attrSet;
	}

	private static int getAttrMode(ShapeObject group) {
		int mode = 2;
		ShapeObject[] children = group.getObjects();
		if (children != null) {
			boolean previous = false;
			int count = children.length;
			for (int i = 0; i < count; i++) {
				if (children[i].getDataByPointer() instanceof TextObject) {
					boolean shared = TextAttrUtil.isAttrShared(children[i]
							.getShareAttLib(), children[i].getTextAttRow(),
							children[i].getTextAttLib());
					if (i != 0) {
						if (previous ^ shared) {
							return 1;
						}
					}
					previous = shared;
				}
			}
			if (!previous) {
				mode = 0;
			}
		}
		return mode;
	}

	public static int getDocumentState(GraphicsMediator view) {
		return view.getSelectedObjects() != null ? (view.getView()
				.isEditing() ? 1 : 2)
				: 0;
	}

	public static int getKindForLayout(GraphicsMediator controller, long offset) {
		int ret = controller != null && controller.getSelectedObjects() != null ? 1
				: 0;
		long sectionType = ElementFactory.getAreaType(offset);
		if (sectionType != 0) {
			ret = 1;
		}
		return ret;
	}

	public static Vector getDateFormatOptions(SimpleTextView view, int type) {
		ESimpleAttributeSet input = (ESimpleAttributeSet) view
				.getInputAttributes();
		Document2 doc = view.getDocument();
		boolean isDBCEncoding;
		if (AttributeUtil.isAttributeSet(input, 106, doc)) {
			isDBCEncoding = FontFileParseKit.isFallbackFamily(doc
					.getAttributeStyleManager().getLatinName(input));
		} else {
			String text = view.getText(view.getSelectionStart() - 1L, 1L);
			if (text == null) {
				text = view.getText(view.getSelectionStart(), 1L);
			}
			isDBCEncoding = text != null && (text.equals("\n") || text.equals("\r")) ? true
					: text == null ? false : FontUtil.isAsianChar(text.charAt(0), false);
		}
		int formatLanguage = isDBCEncoding ? -1 : -2;
		boolean isTime = type == 1;
		String format;
		Object value;
		switch (formatLanguage) {
			case -2:
			case 0:
				if (!isTime) {
					value = DoorsRegistry.getSetting(0, 36, 2);
				} else {
					value = DoorsRegistry.getSetting(0, 36, 3);
				}
				break;
			case -1:
			case 1:
				if (!isTime) {
					value = DoorsRegistry.getSetting(0, 36, 4);
				} else {
					value = DoorsRegistry.getSetting(0, 36, 5);
				}
				break;
			case 2:
				value = DoorsRegistry.getSetting(0, 36, !isTime ? 6 : 7);
				break;
			case 3:
				value = DoorsRegistry.getSetting(0, 36, !isTime ? 8 : 9);
				break;
			case 4:
				value = DoorsRegistry.getSetting(0, 36, !isTime ? 10 : 11);
				break;
			case 5:
				value = DoorsRegistry.getSetting(0, 36, !isTime ? 12 : 13);
				break;
			case 6:
				value = DoorsRegistry.getSetting(0, 36, !isTime ? 14 : 15);
				break;
			case 7:
				value = DoorsRegistry.getSetting(0, 36, !isTime ? 16 : 17);
				break;
			default:
				value = null;
		}
		if (value == null || !(value instanceof String)) {
			if (!isTime)
				format = "M/d/yyyy";
			else {
				format = "HH:mm";
			}
		} else {
			format = (String) value;
		}

		Vector ret = new Vector(5);
		ret.add(0, Integer.valueOf(formatLanguage));
		ret.add(1, Boolean.TRUE);
		ret.add(2, format);
		ret.add(3, Boolean.FALSE);
		ret.add(4, Integer.valueOf(type));
		return ret;
	}

	public static int getInputCharClass(SimpleTextView view) {
		if (view == null) {
			return 1;
		}
		int charClass = -1;

		ESimpleAttributeSet input = (ESimpleAttributeSet) view
				.getInputAttributes();
		Document2 doc = view.getDocument();
		boolean isDBCEncoding;
		if (AttributeUtil.isAttributeSet(input, 106, doc)) {
			isDBCEncoding = FontFileParseKit.isFallbackFamily(doc
					.getAttributeStyleManager().getLatinName(input));
		} else {
			long selectionStart = view.getSelectionStart();
			long selectionEnd = view.getSelectionEnd();
			int compare = selectionStart < selectionEnd ? -1
					: selectionStart == selectionEnd ? 0 : 1;
			long offset;
			if (compare != 0) {
				offset = selectionStart;
			} else {
				offset = Math.max(doc.getAreaStartOffset(selectionStart),
						selectionStart - 1L);
			}
			Field outsideField = ((FieldHandler) doc.getHandler(4))
					.getOutsideField(offset);
			String text;
			if ((outsideField == null ? -1 : outsideField.getFieldID()) >= 0) {
				long middleOffset = outsideField.getMiddleOffset(doc);
				String validText = outsideField.getValidText(doc);
				long validLength = validText.length();
				// outside the field result the visible text of the field is used
				if (offset < middleOffset || offset >= middleOffset + validLength) {
					boolean before = offset < selectionStart;
					if (validLength > 0L) {
						text = String.valueOf(validText.charAt(before
								? validText.length() - 1 : 0));
					} else {
						text = "";
					}
				} else {
					text = view.getText(offset, 1L);
				}
			} else {
				text = view.getText(offset, 1L);
			}
			isDBCEncoding = compare == 0 && text != null
					&& (text.equals("\n") || text.equals("\r")
							|| text.equals(String.valueOf('\b'))
							|| SelectionOps.isAtCellEnd(view, selectionStart)
									&& text.equals(String.valueOf('\u0007'))) ? true
					: text != null && !text.isEmpty() ? FontUtil.isAsianChar(text.charAt(0), true)
							: false;
		}
		return !isDBCEncoding ? -2 : charClass;
	}

	/**
	 * The number format of the page numbers of the section at the selection start (the format the
	 * page number field is inserted with, WPEditActions.insertPageNumber).
	 */
	public static int getPageNumberFormat(SimpleTextView view) {
		Document2 doc = view.getDocument();
		return ((WPStyleManager) doc.getAttributeStyleManager())
				.getNumberStyle(doc.getSection(view.getSelectionStart()));
	}

	public static String[] formatNumberSamples(int number, boolean date) {
		String[] sources = getDialogStringArray(number);
		double scale = NumberUtil.getScale(date);
		String[] samples = new String[sources.length];
		for (int index = 0; index < sources.length; index++) {
			samples[index] = SolidLinkUtils.formatNumber(scale,
					sources[index]);
		}
		return samples;
	}

	private enum UpdateNoteRef {
		MAIN_DOC(0L),
		HEADER(1152921504606846976L),
		FOOTER(2305843009213693952L),
		FOOTER_NOTE(3458764513820540928L),
		END_NOTE(4611686018427387904L),
		TEXTBOX(5764607523034234880L);

		long mask;

		UpdateNoteRef(long mask) {
			this.mask = mask;
		}

		private void update(FieldHandler handler) {
			Vector<Field> seriesFields = handler.getSeriesFields(70, mask);
			if (seriesFields != null && seriesFields.size() > 0) {
				for (Field field : seriesFields) {
					handler.setThreadFild(field);
				}
			}
		}
	}
}
