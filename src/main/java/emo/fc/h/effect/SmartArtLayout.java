/*
 * Sets up the text of SmartArt child shapes. It recognizes SmartArt shapes by their type value,
 * flags listed default paragraphs of each direct child, and fills in missing leader values. A
 * large switch on the SmartArt type then picks each node's text alignment, layout type, indent and
 * margins. Per-shape layout goes through a private helper that stores the layout type in the
 * shape's text attributes and, when the shape's editor is a text object editor, also resizes the
 * text box and realigns the paragraphs. Attribute changes follow one pattern: a TextAttrUtil
 * setter takes the shared library, the row and the current library, and its result is written back
 * with setTextAttLib before the next change reads it. The methods keep no state of their own and
 * work only on the shape passed in and its children.
 */
package emo.fc.h.effect;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import doc.model.api.Document2;
import doc.model.api.Element2;
import com.android.java.awt.geom.RectangularShape;
import emo.commonkit.TextAttrUtil;
import emo.graphics.objects.SolidObject;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.control.SelectionOps;

import java.util.List;

/**
 * Text layout settings for the nodes of SmartArt shapes.
 */
public class SmartArtLayout {

	/**
	 * Whether the shape is a SmartArt shape.
	 */
	public static boolean isSmartArt(ShapeObject shape) {
		// A null shape is not SmartArt, and no further checks are made.
		if (shape == null) {
			return false;
		}
		// Any type of zero or more counts, and so does -2. For example, 0 and 5 give true, while
		// -1 and -3 give false.
		return shape.getSmartArt_Type() > -1||shape.getSmartArt_Type() == -2;
	}

	/**
	 * Marks the default text paragraphs of every direct child.
	 */
	public static void applyParagraphFlags(ShapeObject shape) {
		// Only direct children are visited; deeper descendants are left alone.
		ShapeObject[] children = shape.getDirectChild();
		if (children == null || children.length == 0) {
			return;
		}
		int len = children.length;
		ShapeObject child = null;
		List<Integer> flags = null;
		for (int i = 0; i < len; i++) {
			child = children[i];
			// Every child is cast to SolidObject, so a child of another class throws
			// ClassCastException here. The list holds zero-based paragraph indexes within the
			// child's text.
			flags = ((SolidObject) child).getDefaultTextIndex();
			// Children with no listed indexes are skipped, so their paragraphs are not flagged.
			if (flags == null || flags.size() == 0) {
				continue;
			}
			applyParagraphFlag(child, flags);
		}
	}

	/**
	 * Gives employee and assistant objects without a leader the column number of the shape.
	 */
	public static void setLeaderForChildren(ShapeObject shape) {
		// The shape's column number is the leader value handed down; a value of zero or less
		// changes nothing.
		int leader = shape.getColumnNumber();
		if (leader > 0) {
			ShapeObject[] children = shape.getEmployeeObjects();
			ShapeObject[] assists = shape.getAssistObjects();
			if (children != null) {
				for (ShapeObject child : children) {
					// -1 marks a child without a leader; a child that already has one keeps it.
					if (child.getLeader() == -1) {
						child.setLeader(leader);
					}
				}
			}
			// Assistants follow the same rule as employees, so unassigned entries in both lists
			// end up with the same leader.
			if (assists != null) {
				for (int i = 0, len = assists.length; i < len; i++) {
					ShapeObject child = assists[i];
					if (child.getLeader() == -1) {
						child.setLeader(leader);
					}
				}
			}
		}
	}

	// Sets the SmartArt flag on the paragraphs whose indexes are listed
	private static void applyParagraphFlag(ShapeObject shape, List<Integer> flags) {
		// Only a text object editor gives access to a document; with any other editor, or none,
		// nothing is flagged.
		ShapeEditor editor = shape.getDataByPointer();
		if (editor instanceof TextObjectEditor) {
			TextObjectEditor oEditor = (TextObjectEditor) editor;
			Document2 doc = oEditor.getEWord().getDocument();
			// Starts at the paragraph holding the editor's start offset and counts paragraphs from
			// there, so index 0 is the first paragraph of this shape's text.
			Element2 para = doc.getParagraph(oEditor.getStartOffset());
			int pCount = doc.getParagraphCount0(oEditor.getStartOffset());
			for (int i = 0; i < pCount; i++) {
				// contains boxes i to an Integer, so the check matches the stored index values.
				// With flags [0, 2] and three paragraphs, the first and third paragraphs get flag
				// 1.
				if (flags.contains(i)) {
					doc.getAttributeStyleManager().setSmartArtFlag(para, 1);
				}
				// Each next paragraph is found from the end offset of the current one, so the loop
				// walks the shape's paragraphs in order.
				para = doc.getParagraph(para.getEndOffset(doc));
			}
		}
	}

	/**
	 * Applies the text layout type and the paragraph alignment to the text of a shape.
	 * @param shape     the shape
	 * @param alignment paragraph alignment
	 * @param type      text layout type stored in the shape's text attributes
	 */
	private static void applyTextLayout(ShapeObject shape, int alignment, int type) {
		// Starts empty; only the alignment is put into it below.
		ESimpleAttributeSet attrs = new ESimpleAttributeSet();
		// The layout type is written first and on every call, even when the shape has no text
		// editor. The returned library replaces the current one.
		shape.setTextAttLib(TextAttrUtil.setTextAnchor(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), type));
		ShapeEditor edt = shape.getDataByPointer();
		if (edt != null && edt instanceof TextObjectEditor) {
			TextObjectEditor editor = (TextObjectEditor) edt;
			Document2 doc = editor.getEWord().getDocument();
			RectangularShape size = shape.getTextSize();
			// Resizes the text box to the shape's text size while keeping the editor's own four
			// margins.
			SelectionOps.setTextBoxSize(doc, editor.getRange(), (float) size.getWidth(), (float) size.getHeight(), editor.getMarginTop(), editor.getMarginLeft(), editor.getMarginBottom(), editor.getMarginRight());
			doc.getAttributeStyleManager().setParaAlignType(attrs, alignment);
			long offset = editor.getStartOffset();
			// Applies the alignment from the shape's start offset over the document length
			// reported for that offset.
			doc.setParagraphAttributes(offset, doc.getLength(offset), attrs);
		}
	}

	/**
	 * Applies the text layout of each node according to the SmartArt type.
	 */
	public static void applyLayoutAttributes(ShapeObject shape) {
		// Each case picks an alignment and a layout type for each node, and often for its
		// assistants. These are the second and third arguments of applyTextLayout.
		int smartArt_Type = shape.getSmartArt_Type();
		ShapeObject[] nodes = shape.getEmployeeObjects();
		// With no employee nodes, nothing is laid out for any type.
		if (nodes == null || nodes.length == 0) {
			return;
		}
		int len = nodes.length;
		SolidObject data = null, assist = null, temp = null;
		// Types with no case fall to default and change nothing. Every node and assistant touched
		// below is cast to SolidObject.
		switch (smartArt_Type) {
		case 2:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				applyTextLayout(data, 1, 1);
				ShapeObject[] assists = data.getAssistObjects();
				// Assistants are laid out only when a node has exactly two; with any other count,
				// the assistant text is left as it is.
				if (assists != null && assists.length == 2) {
					temp = (SolidObject) assists[0];
					// The first assistant's alignment alternates with the node index and the flow
					// direction. Left to right, even indexes get 0 and odd ones get 2; the other
					// direction swaps them. For example, a single-line assistant at index 3 laid
					// out left to right gets (2, 1). A multi-line assistant gets (0, 0) at any
					// index.
					if (shape.isLayoutFromLeftToRight()) {
						if (i % 2 == 0) {
							if (temp.getIsMultipleText()) {
								applyTextLayout(temp, 0, 0);
							} else {
								applyTextLayout(temp, 0, 1);
							}
						} else {
							if (temp.getIsMultipleText()) {
								applyTextLayout(temp, 0, 0);
							} else {
								applyTextLayout(temp, 2, 1);
							}
						}
					} else {
						if (i % 2 != 0) {
							if (temp.getIsMultipleText()) {
								applyTextLayout(temp, 0, 0);
							} else {
								applyTextLayout(temp, 0, 1);
							}
						} else {
							if (temp.getIsMultipleText()) {
								applyTextLayout(temp, 0, 0);
							} else {
								applyTextLayout(temp, 2, 1);
							}
						}
					}
					// The second assistant is laid out the same way whatever the index or
					// direction.
					applyTextLayout((SolidObject) assists[1], 1, 1);
				}
			}
			break;
		case 3:
		case 16:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				// Types 3 and 16 use layout type 0 for every node; only the alignment differs, 0
				// for multi-line text and 1 otherwise.
				if (data.getIsMultipleText()) {
					applyTextLayout(data, 0, 0);
				} else {
					applyTextLayout(data, 1, 0);
				}
			}
			break;
		case 5:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				applyTextLayout(data, 0, 1);
				ShapeObject[] assists = data.getAssistObjects();
				if (assists == null || assists.length == 0) {
					continue;
				}
				applyTextLayout((SolidObject) assists[0], 0, 0);
			}
			break;
		case 6:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				// The direction here is read from the parent SmartArt shape, not from the node.
				if(shape.isLayoutFromLeftToRight()){
					applyTextLayout(data, 0, 1);
				}else{
					applyTextLayout(data, 2, 1);
				}
				ShapeObject[] assists = data.getAssistObjects();
				if (assists == null || assists.length == 0) {
					continue;
				}
				applyTextLayout((SolidObject) assists[0], 0, 0);
			}
			break;
		case 7:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				applyTextLayout(data, 1, 1);
				ShapeObject[] assists = data.getAssistObjects();
				if (assists == null || assists.length == 0) {
					continue;
				}
				applyTextLayout((SolidObject) assists[0], 0, 0);
			}
			break;
		case 23:
		case 24:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				applyTextLayout(data, 1, 1);
				ShapeObject[] assists = data.getAssistObjects();
				if (assists == null || assists.length == 0) {
					continue;
				}
				applyTextLayout((SolidObject) assists[0], 0, 1);
			}
			break;
		case 9:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				if(shape.isLayoutFromLeftToRight()){
					applyTextLayout(data, 2, 0);
				}else{
					applyTextLayout(data, 0, 1);
				}
				ShapeObject[] assists = data.getAssistObjects();
				// Only the second assistant is laid out, and only when the node has exactly two;
				// this type never touches the first.
				if (assists == null || assists.length != 2) {
					continue;
				}
				applyTextLayout((SolidObject) assists[1], 0, 0);
			}
			break;
		case 10:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				applyTextLayout(data, 0, 1);
				ShapeObject[] assists = data.getAssistObjects();
				if (assists == null || assists.length == 0) {
					continue;
				}
				applyTextLayout((SolidObject) assists[0], 0, 0);
			}
			break;
		case 11:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				applyTextLayout(data, 1, 1);
				// After the layout call, all four text margins of the node are set to zero.
				applyTextMargins(data, 0, 0, 0, 0);
				ShapeObject[] assists = data.getAssistObjects();
				if (assists == null || assists.length == 0) {
					continue;
				}
				for (int j = 0, infos = assists.length; j < infos; j++) {
					temp = (SolidObject) assists[j];
					if (temp.getIsMultipleText()) {
						applyTextLayout(temp, 0, 0);
					} else {
						applyTextLayout(temp, 0, 1);
					}
				}
			}
			break;
		case 14:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				// Unlike most cases, the direction comes from each node's own flag, and the indent
				// follows it: 2 goes with alignment 2, and 3 goes with alignment 0.
				if(data.isLayoutFromLeftToRight()){
					applyTextLayout(data, 2, 0);
					applyTextIndent(data, 2);					
				}else{
					applyTextLayout(data, 0, 0);
					applyTextIndent(data, 3);
				}
				applyTextMargins(data, 0, 0, 0, 0);
				ShapeObject[] assists = data.getAssistObjects();
				if (assists == null || assists.length == 0) {
					continue;
				}
				temp = (SolidObject) assists[0];
				// The first assistant is laid out only when its node type is 4.
				if(temp.getSmartArt_NodeType()==4){
					applyTextLayout(temp, 0, 0);
				}
			}
			break;
		case 15:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				applyTextLayout(data, 1, 1);
				ShapeObject[] assists = data.getAssistObjects();
				if (assists == null || assists.length == 0) {
					continue;
				}
				for (int j = 0, infos = assists.length; j < infos; j++) {
					temp = (SolidObject) assists[j];
					if (temp.getIsMultipleText()) {
						applyTextLayout(temp, 0, 0);
					} else {
						applyTextLayout(temp, 1, 1);
					}
				}
			}
			break;
		case 17:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				if (data.getIsMultipleText()) {
					applyTextLayout(data, 0, 3);
				} else {
					applyTextLayout(data, 1, 1);
				}
			}
			break;
		case 18:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				if (data.getIsMultipleText()) {
					applyTextLayout(data, 0, 0);
				} else {
					applyTextLayout(data, 0, 1);
				}
			}
			break;
		case 19:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				if (data.getIsMultipleText()) {
					applyTextLayout(data, 0, 0);
				} else {
					applyTextLayout(data, 0, 1);
				}
			}
			break;
		case 20:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				if (data.getIsMultipleText()) {
					applyTextLayout(data, 0, 0);
				} else {
					applyTextLayout(data, 1, 1);
				}
			}
			break;
		case 21:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				if (data.getIsMultipleText()) {
					applyTextLayout(data, 0, 0);
				} else {
					applyTextLayout(data, 1, 1);
				}
			}
			break;
		case 32:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				if (data.getIsMultipleText()) {
					applyTextLayout(data, 0, 0);
				} else {
					applyTextLayout(data, 1, 1);
				}
			}
			break;
		case 43:
		case 113:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				if (data.getIsMultipleText()) {
					applyTextLayout(data, 0, 0);
				} else {
					applyTextLayout(data, 1, 1);
				}
			}
			break;
		case 71:
		case 56:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				// Types 71 and 56 share a loop. Type 71 lays out only the node, by direction; type
				// 56 also lays out the first assistant and zeroes its margins.
				if(smartArt_Type == 71){
					if(shape.isLayoutFromLeftToRight()){
						applyTextLayout(data, 0, 1);
					}else{
						applyTextLayout(data, 2, 1);
					}
				}else{
					applyTextLayout(data, 0, 1);
					ShapeObject[] assists = data.getAssistObjects();
					if (assists == null || assists.length < 1) {
						continue;
					}
					temp = (SolidObject) assists[0];
					applyTextLayout(temp, 1, 1);
					applyTextMargins(temp, 0, 0, 0, 0);
				}
			}
			break;
		case 48:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				// Even and odd node indexes get different layout types. For example, single-line
				// text gets (1, 2) at index 0 and (1, 0) at index 1. Multi-line text gets type 5
				// at even indexes and type 3 at odd ones.
				if (i % 2 == 0) {
					if (data.getIsMultipleText()) {
						applyTextLayout(data, 0, 5);
					} else {
						applyTextLayout(data, 1, 2);
					}
				} else {
					if (data.getIsMultipleText()) {
						applyTextLayout(data, 0, 3);
					} else {
						applyTextLayout(data, 1, 0);
					}
				}
			}
			break;
		case 26:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				applyTextLayout(data, 1, 1);
				ShapeObject[] assists = data.getAssistObjects();
				if (assists == null || assists.length == 0) {
					continue;
				}
				applyTextLayout((SolidObject) assists[0], 0, 0);
			}
			break;
		case 28:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				applyTextLayout(data, 2, 1);
				applyTextIndent(data, 2);
				ShapeObject[] assists = data.getAssistObjects();
				if (assists == null || assists.length == 0) {
					continue;
				}
				applyTextLayout((SolidObject) assists[0], 0, 0);
			}
			break;
		case 27:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				if (data.getIsMultipleText()) {
					applyTextLayout(data, 0, 0);
				} else {
					applyTextLayout(data, 1, 1);
				}
			}
			break;
		case 29:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				applyTextLayout(data, 1, 1);
				// This type reads the node's employee objects, not its assistants, and lays out
				// each of them.
				ShapeObject[] assists = data.getEmployeeObjects();
				if (assists == null || assists.length == 0) {
					continue;
				}
				for (int j = 0, infos = assists.length; j < infos; j++) {
					temp = (SolidObject) assists[j];
					if (temp.getIsMultipleText()) {
						applyTextLayout(temp, 0, 0);
					} else {
						applyTextLayout(temp, 1, 1);
					}
				}
			}
			break;
		case 30:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				applyTextLayout(data, 1, 1);
				ShapeObject[] assists = data.getAssistObjects();
				if (assists == null || assists.length == 0) {
					continue;
				}
				for (int j = 0, infos = assists.length; j < infos; j++) {
					temp = (SolidObject) assists[j];
					if (temp.getIsMultipleText()) {
						applyTextLayout(temp, 0, 0);
					} else {
						applyTextLayout(temp, 1, 1);
					}
				}
			}
			break;
		case 74:
		case 65:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				if (data.getIsMultipleText()) {
					applyTextLayout(data, 0, 1);
				} else {
					applyTextLayout(data, 1, 1);
				}
				ShapeObject[] assists = data.getAssistObjects();
				if (assists == null || assists.length == 0) {
					continue;
				}
				// Margins are zeroed before the layout call here; types 79, 37 and 59 do it after.
				temp = (SolidObject) assists[0];
				applyTextMargins(temp, 0, 0, 0, 0);
				applyTextLayout(temp, 1, 1);
			}
			break;
		case 41:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				if (data.getIsMultipleText()) {
					applyTextLayout(data, 0, 0);
				} else {
					applyTextLayout(data, 1, 1);
				}
				ShapeObject[] assists = data.getAssistObjects();
				if (assists == null || assists.length < 2) {
					continue;
				}
				// Only the second assistant is laid out and has its margins zeroed; nodes with
				// fewer than two assistants skip this step.
				temp = (SolidObject) assists[1];
				applyTextLayout(temp, 1, 1);
				applyTextMargins(temp, 0, 0, 0, 0);
			}
			break;
		case 79:
		case 37:
		case 59:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				if (data.getIsMultipleText()) {
					applyTextLayout(data, 0, 0);
				} else {
					applyTextLayout(data, 1, 1);
				}
				ShapeObject[] assists = data.getAssistObjects();
				if (assists == null || assists.length == 0) {
					continue;
				}
				temp = (SolidObject) assists[0];
				applyTextLayout(temp, 1, 1);
				applyTextMargins(temp, 0, 0, 0, 0);
			}
			break;
		case 122:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				applyTextLayout(data, 1, 1);
				// Besides the node itself, only its first employee object is laid out.
				ShapeObject[] asistants = data.getEmployeeObjects();
				if (asistants == null || asistants.length == 0) {
					continue;
				}
				temp = (SolidObject) asistants[0];
				if (temp.getIsMultipleText()) {
					applyTextLayout(temp, 0, 1);
				} else {
					applyTextLayout(temp, 1, 1);
				}
			}
			break;
		case 114:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				applyTextLayout(data, 1, 1);
				ShapeObject[] asst = data.getAssistObjects();
				if (asst == null || asst.length == 0) {
					continue;
				}
				// all assistants are laid out alike: as multi-line text if any of them is
				boolean isText = false;
				// For example, with three assistants of which only the second is multi-line, the
				// loop stops at j = 1 and all three get (0, 0).
				for (int j = 0, asstLen = asst.length; j < asstLen; j++) {
					if (((SolidObject) asst[j]).getIsMultipleText()) {
						isText = true;
						break;
					}
				}
				if (isText) {
					for (ShapeObject child : asst) {
						applyTextLayout(((SolidObject) child), 0, 0);
					}
				} else {
					for (ShapeObject child : asst) {
						applyTextLayout(((SolidObject) child), 1, 1);
					}
				}
			}
			break;
		case 83:
		case 84:
		case 85:
			// only the first node is laid out
			data = (SolidObject) nodes[0];
			// Reading entry 0 depends on the empty check at the top of the method.
			applyTextLayout(data, 1, 1);
			ShapeObject[] asst = data.getAssistObjects();
			if (asst == null || asst.length == 0) {
				// Returning here ends the method just as break would, since nothing follows the
				// switch.
				return;
			}
			for (int j = 0, asstLen = asst.length; j < asstLen; j++) {
				temp = ((SolidObject) asst[j]);
				if (temp.getIsMultipleText()) {
					applyTextLayout(temp, 0, 1);
				} else {
					applyTextLayout(temp, 1, 1);
				}
				// Each assistant may hold assistants of its own. Only the first of those is laid
				// out, and its margins are set to zero.
				ShapeObject[] insides = temp.getAssistObjects();
				if (insides == null || insides.length == 0) {
					continue;
				}
				assist = ((SolidObject) insides[0]);
				applyTextMargins(assist, 0, 0, 0, 0);
				applyTextLayout(assist, 1, 1);
			}
			break;
		case 86:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				applyTextLayout(data, 1, 1);
				// Reuses the asst variable declared in the shared switch scope by the case above;
				// it is assigned afresh for each node.
				asst = data.getAssistObjects();
				if (asst == null || asst.length == 0) {
					continue;
				}
				applyTextLayout(((SolidObject) asst[0]), 0, 0);
			}
			break;
		case 127:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				applyTextLayout(data, 1, 1);
				applyTextMargins(data, 0, 0, 0, 0);
				ShapeObject[] assists = data.getAssistObjects();
				// At least two assistants are needed, and only the second one gets a layout.
				if (assists == null || assists.length < 2) {
					continue;
				}
				temp = (SolidObject) assists[1];
				applyTextLayout(temp, 0, 1);
			}
			break;
		case 105:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				if (data.getIsMultipleText()) {
					applyTextLayout(data, 0, 1);
				} else {
					applyTextLayout(data, 1, 1);
				}
			}
			break;
		case 116:
		case 117:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				applyTextLayout(data, 1, 1);
				ShapeObject[] assists = data.getAssistObjects();
				if (assists == null || assists.length == 0) {
					continue;
				}
				temp = (SolidObject) assists[0];
				// Types 116 and 117 differ only in the assistant's layout type, 1 versus 0.
				if (116 == smartArt_Type) {
					applyTextLayout(temp, 0, 1);
				} else if (117 == smartArt_Type) {
					applyTextLayout(temp, 0, 0);
				}
			}
			break;
		case 1:
		case 50:
		case 60:
		case 61:
		case 72:
		case 73:
		case 115:
		case 123:
		case 124:
		case 125:
		case 126:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				if (data.getIsMultipleText()) {
					// In this group, multi-line nodes take layout type 1 for types 123, 124 and
					// 125 and type 0 for the others; single-line nodes always get (1, 1).
					if (123 == smartArt_Type || 124 == smartArt_Type || 125 == smartArt_Type) {
						applyTextLayout(data, 0, 1);
					} else {
						applyTextLayout(data, 0, 0);
					}
				} else {
					applyTextLayout(data, 1, 1);
				}
			}
			break;
		case 46:
			for (int i = 0; i < len; i++) {
				data = (SolidObject) nodes[i];
				applyTextLayout(data, 1, 1);
				applyTextMargins(data, 0, 0, 0, 0);
				ShapeObject[] assists = data.getAssistObjects();
				if (assists == null || assists.length == 0) {
					continue;
				}
				temp = (SolidObject) assists[0];
				// The first assistant's shape gets fixed adjust values at indexes 0 and 1 before
				// its text is laid out.
				temp.getShapeByPointer().setAdj(0, 12000);
				temp.getShapeByPointer().setAdj(1, 3000);
				if (temp.getIsMultipleText()) {
					applyTextLayout(temp, 0, 1);
				} else {
					applyTextLayout(temp, 1, 1);
				}
			}
			break;
		case 47:
			for (int i = 0; i < len; i++) {
				// For this type the nodes themselves get no layout; only their first assistant and
				// the assistants of their employees do.
				asst = ((SolidObject) nodes[i]).getAssistObjects();
				if (asst == null || asst.length == 0) {
					continue;
				}
				temp = (SolidObject) asst[0];
				if(shape.isLayoutFromLeftToRight()){
					applyTextLayout(temp, 0, 1);
				}else{
					applyTextLayout(temp, 2, 1);
				}
				ShapeObject[] employee = ((SolidObject) nodes[i]).getEmployeeObjects();
				if (employee == null || employee.length == 0) {
					continue;
				}
				for (ShapeObject child : employee) {
					// For each employee, the first assistant's alignment mirrors that of the
					// node's assistant. A second assistant, when present, uses layout type 0.
					ShapeObject[] sp = ((SolidObject) child).getAssistObjects();
					if (sp == null || sp.length == 0) {
						continue;
					}
					temp = (SolidObject) sp[0];
					if(shape.isLayoutFromLeftToRight()){
						applyTextLayout(temp, 2, 1);	
					}else{
						applyTextLayout(temp, 0, 1);
					}
					if (sp.length < 2) {
						continue;
					}
					temp = (SolidObject) sp[1];
					if(shape.isLayoutFromLeftToRight()){
						applyTextLayout(temp, 0, 0);	
					}else{
						applyTextLayout(temp, 2, 0);
					}
				}
			}
			break;
		default:
			// Unlisted types leave every node untouched.
			return;
		}
	}

	/**
	 * Stores the given indent value in the text attributes of the shape.
	 */
	private static void applyTextIndent(ShapeObject shape, int value) {
		// The library returned by the helper replaces the shape's current one.
		shape.setTextAttLib(TextAttrUtil.setTextIndent(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), value));
	}

	/**
	 * Sets the text margins of the shape: top, bottom, left, right.
	 */
	private static void applyTextMargins(ShapeObject shape, float top, float bottom, float left, float right) {
		// Each setter reads the library written by the line before, so the four updates build on
		// one another. Every caller in this document passes zeros.
		shape.setTextAttLib(TextAttrUtil.setMarginTop(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), top));
		shape.setTextAttLib(TextAttrUtil.setMarginBottom(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), bottom));
		shape.setTextAttLib(TextAttrUtil.setMarginLeft(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), left));
		shape.setTextAttLib(TextAttrUtil.setMarginRight(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), right));
	}

	/**
	 * Turns the text flag on for every direct child, then off again for some SmartArt types.
	 */
	public static void applyDefaultTextAttributes(ShapeObject shape) {
		ShapeObject[] child = shape.getDirectChild();
		if (child == null || child.length == 0) {
			return;
		}
		for (int i = 0, len = child.length; i < len; i++) {
			// Every direct child first gets auto-fit set to true.
			child[i].setTextAttLib(TextAttrUtil.setAutoFit(child[i].getShareAttLib(), child[i].getTextAttRow(), child[i].getTextAttLib(), true));
		}
		int smartArt_Type = shape.getSmartArt_Type();
		// For these sixteen types, the loop below sets auto-fit back to false, so their children
		// end with false; all other types keep true.
		if (smartArt_Type == 2
				|| smartArt_Type == 16
				|| smartArt_Type == 21
				|| smartArt_Type == 27
				|| smartArt_Type == 30
				|| smartArt_Type == 50
				|| smartArt_Type == 59
				|| smartArt_Type == 86
				|| smartArt_Type == 105
				|| smartArt_Type == 114
				|| smartArt_Type == 23
				|| smartArt_Type == 24
				|| smartArt_Type == 72
				|| smartArt_Type == 73
				|| smartArt_Type == 116
				|| smartArt_Type == 117
		) {
			for (int i = 0, len = child.length; i < len; i++) {
				child[i].setTextAttLib(TextAttrUtil.setAutoFit(child[i].getShareAttLib(), child[i].getTextAttRow(), child[i].getTextAttLib(), false));
			}
		}
	}

}
