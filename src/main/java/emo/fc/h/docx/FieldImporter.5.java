package emo.fc.h.docx;

import emo.fc.h.docx.AttrDefaults;
import app.convert.BuildPolicy;
import emo.commonkit.font.FontInfo;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.h.effect.DrawingConverter;
import emo.fc.f.writer.LayoutLimits;
import emo.fc.ParagraphProperties;
import emo.fc.rtf.StyleState;
import emo.fc.LayoutEngine;
import emo.fc.html.ElementRecord;
import emo.frame.shape.ShapeUtil;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.SheetHelper;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class FieldImporter implements BuildPolicy
{
	private SheetHelper sheetHelper;
	private int tableDepth;
	private TextRunAttr context;
	private int sectionIndex;
	private DrawingConverter altContentState;
	protected DoorsSheet bodyStream;
	private int columnIndex;
	private Vector<BasicRange> ranges;
	protected WPDocument document;
	protected WPStyleManager attrBuilder;
	protected SharedAttrLib docContext;
	private LayoutLimits fontMap;
	private boolean fieldPending;
	private boolean inShape;
	protected long offset;
	private boolean choiceHandled;
	private boolean rowPending;
	protected boolean inSection;
	private DocumentThread loaderThread;
	protected PropertyParser propertyParser;
	protected DrawingContext commentHandler;
	private int stackDepth;
	protected LayoutEngine editView;
	private ElementRecord currentField;
	protected StyleState attrHolder = new StyleState();
	protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(AttrDefaults.CONTEXT);
	private Hashtable<String, FontInfo> fontTable = new Hashtable<String, FontInfo>();
	private IntList columnEnds = new IntList();
	private IntList rowEnds = new IntList();
	private Vector<Sheet> sheets = new Vector<Sheet>();
	private IntList cellEnds = new IntList();
	private Vector<IntList> nestedLists = new Vector<IntList>();
	private ArrayList<int[]> offsetPairs = new ArrayList<int[]>();
	/**
	 * Equal to 5L << 60.
	 */
	protected long secondaryBaseOffset = 5764607523034234880L;
	private Vector<ElementRecord> elementList = new Vector<ElementRecord>();
	private Vector<Field> fieldStack = new Vector<Field>();
	private Hashtable<String, Long> namedOffsets = new Hashtable<String, Long>();
	private Hashtable<String, Integer> namedIndexes = new Hashtable<String, Integer>();
	private IntList cellBits = new IntList();
	private Vector<String> oleLinks = new Vector<String>();
	private Vector<String> pendingNames = new Vector<String>();
	protected long fieldFlags = 0L;
	/**
	 * Equal to 1L << 60.
	 */
	protected long primaryBaseOffset = 1152921504606846976L;
	protected int bodyIndex = 111;
	protected int noteIndex = 111;
	protected int defaultLevelM = 111;
	private ParagraphProperties fieldState = new ParagraphProperties();
	private String docName;
	private boolean loadFinished;

	// Loads the document in the background at the lowest priority.
	private class DocumentThread extends Thread
	{
		/**
		 * Priority 1 is Thread.MIN_PRIORITY.
		 */
		DocumentThread()
		{
			setPriority(1);
			setName("DocumentThread");
		}

		@Override
		public void run()
		{
			// Both flags are set only after importDocument returns. An exception thrown out of it
			// ends the thread with neither flag set.
			FieldImporter.this.importDocument();
			FieldImporter.this.loaded = true;
			FieldImporter.this.setLoadFinished(true);
		}
	}

	/**
	 * Returns 0 for null or empty text.
	 */
	private int countChar(char target, String text)
	{
		if(text == null || text.length() == 0)
			return 0;
		int len = text.length();
		int i = 0;
		int sum = 0;
		for(; i < len; ++i)
		{
			if(target == text.charAt(i))
				++sum;
		}
		return sum;
	}

	// Turns a MACROBUTTON field into a CUSTOM field whose result is the button's display text.
	private void parseMacroButton()
	{
		try
		{
			int size = this.currentField.names.size();
			if(size > 0)
			{
				String instr = "";
				for(int i = 0; i < size; i++)
				{
					instr = instr + this.currentField.names.elementAt(i);
				}
				int start = instr.toUpperCase().indexOf("MACROBUTTON");
				if(start >= 0)
				{
					// Skip the 11 characters of "MACROBUTTON". For the instruction "MACROBUTTON
					// Go Click here", start becomes 11, spaces is 2, nameStart is 13 and nameEnd
					// is 15, which is the offset just past "Go".
					start += 11;
					String rest = instr.substring(start);
					int spaces = 0;
					while(spaces < rest.length() && rest.charAt(spaces) == ' ')
					{
						spaces++;
					}
					int nameStart = start + spaces;
					String trimmed = rest.trim();
					int spaceIdx = trimmed.indexOf(" ");
					int nameEnd;
					if(spaceIdx < 0)
						nameEnd = nameStart + trimmed.length();
					else
						nameEnd = nameStart + spaceIdx;

					ESimpleAttributeSet textAttrs = null;
					StringBuffer buffer = new StringBuffer();
					int total = 0;
					boolean first = true;
					// The pieces are walked again with a running total of their lengths. The first
					// piece that crosses nameEnd gives only its part after the macro name. Every
					// later piece is appended whole.
					for(int i = 0; i < size; i++)
					{
						String piece = this.currentField.names.elementAt(i);
						total += piece.length();
						if(total > nameEnd)
						{
							if(first)
							{
								// count is at least 1 here, because total > nameEnd. In the
								// example above, a single 26-character piece gives count 11, the
								// tail " Click here" and the text "Click here".
								int count = total - nameEnd;
								String tail = piece.substring(piece.length() - count);
								int skip = 0;
								// Stops at count, so a tail made only of spaces gives an empty
								// text instead of reading past the end.
								while(tail.charAt(skip) == ' ' && ++skip < count)
								{
								}
								String text = tail.substring(skip).trim();
								if(text.toUpperCase().startsWith("\\* MERGEFORMAT"))
									text = text.substring(14).trim();
								if(text.length() > 0)
								{
									textAttrs = this.currentField.attributeSets.elementAt(i);
									buffer.append(text);
								}
								first = false;
							}
							else
							{
								if(piece.toUpperCase().startsWith("\\* MERGEFORMAT"))
									piece = piece.substring(14).trim();
								if(piece.length() > 0)
								{
									textAttrs = this.currentField.attributeSets.elementAt(i);
									buffer.append(piece);
								}
							}
						}
					}
					// textAttrs ends up as the attribute set of the last non-empty piece appended,
					// and that set formats the whole result.
					if(buffer.length() > 0 && textAttrs != null)
					{
						// Each field part gets its own copy of the saved attributes, so markField
						// does not leak field or hidden flags into text that follows. currentAttrs
						// is restored at the end.
						ESimpleAttributeSet saved = currentAttrs.copyAttributes();
						ElementRecord rec = this.currentField;
						// Field begin (19), separator (20) and end are emitted in that order. Each
						// record offset is taken before its field character is inserted.
						rec.charType = 19;
						rec.startOffset = offset;
						rec.fieldType = 126;
						insertFieldChar(0);
						markField(currentAttrs = saved.copyAttributes(), 0);
						String code = "CUSTOM \"" + buffer.toString() + "\" \\* MERGEFORMAT";
						insertText(currentAttrs, code);
						rec = this.currentField;
						rec.charType = 20;
						rec.separatorOffset = offset;
						currentAttrs = saved.copyAttributes();
						insertFieldChar(1);
						markField(textAttrs, 1);
						insertText(textAttrs, buffer.toString());
						this.currentField.endOffset = offset;
						currentAttrs = saved.copyAttributes();
						insertFieldChar(2);
						closeField();
						currentAttrs = saved;
					}
				}
			}
		}
		catch(Exception e)
		{
			ShapeUtil.printException(e);
		}
	}

	// Appends text to the ruby hint (mode 1) or to the ruby base (mode 2).
	private void appendRubyText(ESimpleAttributeSet attrs, String text)
	{
		TextRunAttr ruby = context;
		int mode = ruby.mode;
		if(mode == 1)
		{
			String hint = ruby.hint;
			if(hint == null)
			{
				ruby.hint = text;
				ruby.hintAttrs = attrs;
			}
			else
				ruby.hint = hint.concat(text);
		}
		else if(mode == 2)
		{
			String value = ruby.value;
			if(value == null)
			{
				ruby.value = text;
				ruby.paraAttrs = attrs;
			}
			else
				ruby.value = value.concat(text);
		}
	}

	/**
	 * Returns null when no field is open.
	 */
	private Field peekField()
	{
		int size = fieldStack.size();
		if(size > 0)
			return fieldStack.elementAt(size - 1);
		return null;
	}

	/**
	 * Matches case-insensitively. An unknown or null family gives 0.
	 */
	private byte getFontFamily(String family)
	{
		if("roman".equalsIgnoreCase(family))
			return 1;
		if("swiss".equalsIgnoreCase(family))
			return 2;
		if("modern".equalsIgnoreCase(family))
			return 3;
		if("script".equalsIgnoreCase(family))
			return 4;
		if("decorative".equalsIgnoreCase(family))
			return 5;
		return 0;
	}

	private void parseRowProperties(Element element, TableRowInfo row)
	{
		List list = element.content();
		if(list != null)
		{
			int size = list.size();
			for(int i = 0; i < size; i++)
			{
				Node node = (Node)list.get(i);
				// Type 1 is an element node. Text and other nodes are skipped.
				if(node.getNodeType() == 1)
				{
					String name = node.getName();
					Element child = (Element)node;
					if("trPr".equalsIgnoreCase(name))
						parseRowAttributes(child, row);
					else if("tcPr".equalsIgnoreCase(name))
						parseCellProperties(child, row.cellAttr);
				}
			}
		}
	}

	/**
	 * Layout, painting, undo, events and all other interactive features are switched off, so edits
	 * made during import only change the model.
	 */
	private void createLayout()
	{
		editView = new LayoutEngine();
		editView.init(document, docContext, bodyStream.getID(), 0);
		editView.setLayoutEnabled(false);
		editView.setPaintEnabled(false);
		editView.setUndoEnabled(false);
		editView.setEventsEnabled(false);
		editView.setSpellCheckEnabled(false);
		editView.setAutoFormatEnabled(false);
		editView.setTrackChanges(false);
		editView.setNotifyEnabled(false);
		editView.setCaretEnabled(false);
		editView.setScrollEnabled(false);
		editView.setSelectionEnabled(false);
	}

	// Maps the hash code of a name to an internal token id; 4094 if the name is not known.
	private int mapTokenCode(int stringHash)
	{
		// Only the hash is compared, so any string with the same hash maps to the same id. Names
		// that differ only in a last character that is one apart have hashes that are one apart,
		// which is why the cases run in steps of 1. Ids 92, 93 and 105 are never returned.
		switch(stringHash)
		{
			case -1955878649:
				return 0;
			case -209712749:
				return 1;
			case -209712748:
				return 2;
			case -209712747:
				return 3;
			case -209712746:
				return 4;
			case -209712745:
				return 5;
			case -209712744:
				return 6;
			case -209712743:
				return 7;
			case -209712742:
				return 8;
			case -209712741:
				return 9;
			case 1943289955:
				return 10;
			case 1943289956:
				return 11;
			case 1943289957:
				return 12;
			case 1943289958:
				return 13;
			case 1943289959:
				return 14;
			case 1943289960:
				return 15;
			case 1943289961:
				return 16;
			case 1943289962:
				return 17;
			case 1943289963:
				return 18;
			case 110531417:
				return 19;
			case 110531418:
				return 20;
			case 110531419:
				return 21;
			case 110531420:
				return 22;
			case 110531421:
				return 23;
			case 110531422:
				return 24;
			case 110531423:
				return 25;
			case 110531424:
				return 26;
			case 110531425:
				return 27;
			case 1938994693:
				return 28;
			case 89897965:
				return 29;
			case 1796730750:
				return 30;
			case -1221270899:
				return 31;
			case -1268861541:
				return 32;
			case 1476612276:
				return 33;
			case 552573414:
				return 34;
			case -970783656:
				return 35;
			case -1246070876:
				return 36;
			case 1971923840:
				return 37;
			case -699268981:
				return 38;
			case -1532207206:
				return 39;
			case 318339317:
				return 40;
			case -1235111430:
				return 41;
			case -565790152:
				return 42;
			case -692393440:
				return 43;
			case 2097346794:
				return 44;
			case 103652300:
				return 45;
			case -1124846296:
				return 46;
			case 2368702:
				return 47;
			case 651518660:
				return 48;
			case 995088651:
				return 49;
			case -2018643632:
				return 50;
			case -2018643631:
				return 51;
			case -2018643630:
				return 52;
			case -2018643629:
				return 53;
			case -955791914:
				return 54;
			case -955791913:
				return 55;
			case -955791912:
				return 56;
			case -955791911:
				return 57;
			case -1497512355:
				return 58;
			case -1497512354:
				return 59;
			case -1497512353:
				return 60;
			case -1497512352:
				return 61;
			case 80818744:
				return 62;
			case -1763773291:
				return 63;
			case -1217415016:
				return 64;
			case -1930765344:
				return 65;
			case -1097120533:
				return 66;
			case -130371167:
				return 67;
			case -178273815:
				return 68;
			case 477556667:
				return 69;
			case 477556668:
				return 70;
			case 477556669:
				return 71;
			case 477556670:
				return 72;
			case -1316668154:
				return 73;
			case -1995853768:
				return 74;
			case 762651192:
				return 75;
			case 2122702:
				return 76;
			case -415399567:
				return 77;
			case 232975683:
				return 78;
			case -1504271404:
				return 79;
			case -2065843651:
				return 80;
			case -2065843650:
				return 81;
			case -732638861:
				return 82;
			case -732638860:
				return 83;
			case -1074097888:
				return 84;
			case -1539704762:
				return 85;
			case -597939690:
				return 86;
			case -1808112969:
				return 87;
			case 1253996956:
				return 88;
			case -1310467881:
				return 89;
			case -1338885629:
				return 90;
			case 1542251511:
				return 91;
			case -1215538364:
				return 94;
			case -1653724626:
				return 95;
			case -1637944225:
				return 96;
			case 905253068:
				return 97;
			case 905258338:
				return 98;
			case 1066631432:
				return 99;
			case -1809176356:
				return 100;
			case 455768046:
				return 101;
			case -1479679009:
				return 102;
			case 1686875106:
				return 103;
			case 732465009:
				return 104;
			case 2073378107:
				return 106;
			case -1167798594:
				return 153;
		}

		return 4094;
	}

	// Marks the attributes as field text; field codes (part 0) are always hidden.
	private void markField(ESimpleAttributeSet attrs, int part)
	{
		attrBuilder.setIsField(attrs, true);
		// Field results (part 1) are hidden only when hideFieldResults() is true.
		if(part == 0 || hideFieldResults())
			attrBuilder.setFieldHidden(attrs, true);
	}

	// Dispatches a WordprocessingML element by its local name; unhandled elements have their children read.
	private void parseElement(Element element)
	{
		try
		{
			String name = element.getName();
			int length = name.length();
			String text;
			if(length == 1)
			{
				if("p".equalsIgnoreCase(name))
				{
					readElements(element);
					// Inside a table the pending field flag is cleared before the paragraph ends.
					if(fieldPending && tableDepth > 0)
						fieldPending = false;
					endParagraph();
					return;
				}
				if("r".equalsIgnoreCase(name))
				{
					beginRun();
					readElements(element);
					endRun();
					return;
				}
				if("t".equalsIgnoreCase(name))
				{
					text = element.getText();
					appendText(text);
					return;
				}
			}
			else if(length == 2)
			{
				// The ruby mode is set and the children are then read by the final readElements.
				// Text that follows goes to the hint (1) or the base (2).
				if("rt".equalsIgnoreCase(name))
				{
					context.mode = 1;
				}
				else
				{
					if("br".equalsIgnoreCase(name))
					{
						parseBreak(element);
						return;
					}
					if("cr".equalsIgnoreCase(name))
					{
						// A carriage return element is imported as '\n'.
						text = String.valueOf('\n');
						appendText(text);
						return;
					}
				}
			}
			else if(length == 3)
			{
				if("tbl".equalsIgnoreCase(name))
				{
					parseTable(element);
					return;
				}
				if("pPr".equalsIgnoreCase(name))
				{
					StyleState state = attrHolder;
					state.limits = propertyParser.parseParagraphProperties(element, state.baseAttrs, null, false, tableDepth > 0);
					if(!hasParagraphFlag())
					{
						LayoutEngine layout = propertyParser.layout;
						if(layout.getIntAttribute(layout, -10) != -1)
							setParagraphFlag(true);
					}
					state = attrHolder;
					state.paragraphData = propertyParser.paragraphData;
					// Keeps the parsed paragraph limits while a field is pending inside a table.
					if(fieldPending && tableDepth > 0)
						fontMap = state.limits;
					return;
				}
				if("del".equalsIgnoreCase(name))
				{
					beginRevision(element, 2);
					// Deleted (2) and inserted (1) content is read between beginRevision and
					// endRevision, so the revision covers exactly the children.
					readElements(element);
					endRevision();
					return;
				}
				if("ins".equalsIgnoreCase(name))
				{
					beginRevision(element, 1);
					readElements(element);
					endRevision();
					return;
				}
				if("rPr".equalsIgnoreCase(name))
				{
					propertyParser.parseRunProperties(element, currentAttrs, false);
					return;
				}
				if("tab".equalsIgnoreCase(name))
				{
					text = "\t";
					appendText(text);
					return;
				}
				if("sym".equalsIgnoreCase(name))
				{
					parseSymbol(element);
					return;
				}
			}
			else if(length == 4)
			{
				if("pict".equalsIgnoreCase(name))
				{
					if(skipPicture())
						return;
					parseDrawing(element);
					return;
				}
				if("ruby".equalsIgnoreCase(name))
				{
					// context is non-null only while a ruby element is read, so rubyPr outside a
					// ruby is ignored.
					context = new TextRunAttr();
					readElements(element);
					importFieldText();
					context = null;
					return;
				}
				if("ptab".equalsIgnoreCase(name))
				{
					parsePositionalTab(element);
					return;
				}
			}
			else if(length == 6)
			{
				if("object".equalsIgnoreCase(name))
				{
					parseDrawing(element);
					return;
				}
				if("sectPr".equalsIgnoreCase(name))
				{
					parseSection(element);
					return;
				}
				if("rubyPr".equalsIgnoreCase(name))
				{
					if(context != null)
						parseRubyProperties(element);
					return;
				}
				if("ffData".equalsIgnoreCase(name))
				{
					// ffData and fldData attach to the innermost open field record and make it the
					// current field. They are ignored when no field is open.
					int depth = this.stackDepth;
					if(depth <= 0)
						return;
					ElementRecord rec = elementList.elementAt(depth - 1);
					currentField = rec;
					rec.formData = element;
					return;
				}
			}
			else if(length == 7)
			{
				// There is no return here, so the children of fldChar are read afterwards by the
				// final readElements.
				if("fldChar".equalsIgnoreCase(name))
				{
					handleFieldChar(element);
				}
				else
				{
					if("drawing".equalsIgnoreCase(name))
					{
						parseDrawing(element);
						return;
					}
					// Deleted text and deleted field code are read like ordinary text. The
					// enclosing del element marks them.
					if("delText".equalsIgnoreCase(name))
					{
						text = element.getText();
						appendText(text);
						return;
					}
					if("permEnd".equalsIgnoreCase(name))
					{
						handlePermission(1, element);
						return;
					}
					if("fldData".equalsIgnoreCase(name))
					{
						int depth = this.stackDepth;
						if(depth <= 0)
							return;
						ElementRecord rec = elementList.elementAt(depth - 1);
						currentField = rec;
						rec.formData = element;
						return;
					}
				}
			}
			else if(length == 8)
			{
				if("rubyBase".equalsIgnoreCase(name))
					context.mode = 2;
			}
			else if(length == 9)
			{
				if("fldSimple".equalsIgnoreCase(name))
				{
					beginSimpleField();
					parseFieldInstr(element);
					endSimpleField();
					return;
				}
				if("instrText".equalsIgnoreCase(name))
				{
					text = element.getText();
					appendText(text);
					return;
				}
				if("hyperlink".equalsIgnoreCase(name))
				{
					// endHyperlink runs only when beginHyperlink accepted the element.
					if(beginHyperlink(element))
					{
						readElements(element);
						endHyperlink();
					}
					return;
				}
				if("permStart".equalsIgnoreCase(name))
				{
					handlePermission(0, element);
					return;
				}
			}
			else if(length == 10)
			{
				if("endnoteRef".equalsIgnoreCase(name))
				{
					commentHandler.handleReference(element, 41);
					return;
				}
				if("softHyphen".equalsIgnoreCase(name))
				{
					text = "\u001f";
					appendText(text);
					return;
				}
			}
			else if(length == 11)
			{
				if("footnoteRef".equalsIgnoreCase(name))
				{
					commentHandler.handleReference(element, 11);
					return;
				}
				if("bookmarkEnd".equalsIgnoreCase(name))
				{
					handleBookmark(1, element);
					return;
				}
			}
			else if(length != 5)
			{
				if("commentRangeStart".equalsIgnoreCase(name))
				{
					commentHandler.handleReference(element, 31);
					return;
				}
				if("commentRangeEnd".equalsIgnoreCase(name))
				{
					commentHandler.handleReference(element, 32);
					return;
				}
				if("commentReference".equalsIgnoreCase(name))
				{
					commentHandler.handleReference(element, 30);
					return;
				}
				if("footnoteReference".equalsIgnoreCase(name))
				{
					commentHandler.handleReference(element, 10);
					return;
				}
				if("endnoteReference".equalsIgnoreCase(name))
				{
					commentHandler.handleReference(element, 40);
					return;
				}
				if("bookmarkStart".equalsIgnoreCase(name))
				{
					handleBookmark(0, element);
					return;
				}
				if("noBreakHyphen".equalsIgnoreCase(name))
				{
					text = "\u001e";
					appendText(text);
					return;
				}
				if("AlternateContent".equalsIgnoreCase(name))
				{
					inShape = true;
					// Each AlternateContent starts with no choice handled. The converter's flag is
					// cleared afterwards so the next block is not affected.
					choiceHandled = false;
					readElements(element);
					inShape = false;
					DrawingConverter converter = this.altContentState;
					if(converter != null)
						converter.alternateHandled = false;
					return;
				}
				if("delInstrText".equalsIgnoreCase(name))
				{
					text = element.getText();
					appendText(text);
					return;
				}
			}
			// Reached by every element without a handler, and by rt, rubyBase and fldChar after
			// their own step.
			readElements(element);
		}
		catch(Exception e)
		{
			// A failure is printed and swallowed. The rest of this element is skipped and the
			// caller goes on with the next sibling.
			ShapeUtil.printException(e);
		}
	}

	private void setLoadFinished(boolean finished)
	{
		this.loadFinished = finished;
		// Keeps the field state's flag in step with this one.
		fieldState.setLoadFinished(finished);
	}
}
