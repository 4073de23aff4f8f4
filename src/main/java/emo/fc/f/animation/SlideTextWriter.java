package emo.fc.f.animation;

import emo.fc.ppt.animation.ShapeKindCheck;

import app.convert.RandomAccessStream;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import app.editor.EditHandler;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.solid.ListLevel;
import app.util.StoragePaths;

import com.android.java.awt.Color;

import emo.commonkit.CommonFiles;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontUtil;
import emo.commonobj.CustomShowList;
import emo.commonobj.IntList;
import emo.commonobj.pg.ActionInfo;
import emo.commonobj.pg.CustomShow;
import emo.commonobj.pg.SlideLayout;
import emo.commonpg.PGRenderUtils;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.doors.undo.ECompoundEdit;
import emo.frame.shape.ShapeContext;
import emo.frame.shape.SoundShapeWriter;
import emo.commonkit.BitFlags;
import emo.graphics.function.GraphicsMediator;
import emo.interfacekit.table.TableUtils;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.pg.undo.PUndoManager;
import emo.pg.view.PresentationView;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import emo.wp.control.TextObject;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.ParagraphTextUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * The fields carry state between its methods: writeSlideText and writeSlidePlaceholder replace
 * writer and slide for each object, while fontNameList and stringTable keep growing across calls,
 * so an index handed out earlier still names the same entry later, until dispose clears them.
 */
public class SlideTextWriter {
	private Presentation presentation;

	private ShapeContext shapeHandle;
	private File file;
	/**
	 * Document read for sheets of type 0: the presentation's outline document, or a new WPDocument
	 * when the presentation has none. The attribute style manager and the field offsets are also
	 * taken from it.
	 */
	protected WPDocument outlineDoc;
	protected WPStyleManager attrManager;
	private DoorsSheet parentSheet;
	private DoorsSheet auxSheet;
	private DoorsSheet auxDocSheet;
	/**
	 * Text document of the auxiliary sheet, used for sheets of type 1 and by getTableStyle.
	 */
	private WPDocument auxDoc;
	private SlideWriter writer;
	/**
	 * Fields listed in row 64 of the auxiliary sheet, keyed by their start offset in outlineDoc;
	 * convertFields probes each offset of a field-marked cell against it. Stays null when that row
	 * has no columns.
	 */
	private HashMap<Long, Field> fieldsByOffset;
	/**
	 * Hyperlink runs of the current text, each an int[5] in the layout commented in
	 * writeParagraphs, with -1 for an absent id; bounds count characters from the start of the
	 * written text. Cleared before each writeParagraphs and read by writeHyperlinks.
	 */
	private Vector<int[]> hyperlinkRanges;
	/**
	 * The ShapeInfo made by the latest writeHyperlinkAction; the same object is appended to
	 * context.animationGroups.
	 */
	private ShapeInfo lastAction;
	/**
	 * Font names in first-use order; a font is written as its index in this list, handed out by
	 * addFontName.
	 */
	protected ArrayList<String> fontNameList = new ArrayList<>();
	/**
	 * Bullet picture paths without duplicates, created on the first addString; bullet vectors hold
	 * indexes into it.
	 */
	protected Vector<String> stringTable;
	private AnimationEffectWriter context;
	/**
	 * Sheet whose rows are measured and read while writing; writeObject sets it to the element's
	 * sheet and convertFields switches it to copySheet.
	 */
	private DoorsSheet sheet;
	/**
	 * Scratch sheet that convertFields copies the element's rows into, so field placeholders are
	 * written without touching the source rows.
	 */
	private DoorsSheet copySheet;
	private WPDocument doc;
	/**
	 * Range being written: either the caller's element or a ComposeElement over copySheet made by
	 * writeObject.
	 */
	private ComposeElement element;
	/**
	 * hasAttr is recomputed by writeObject for each object and forces the rewrite path; isOutline
	 * records whether the source sheet had type 0 and selects which copy sheet is used.
	 */
	private boolean hasAttr, isOutline;
	/**
	 * Start offsets of the outlineDoc ranges that contain a field; only whether a key exists is
	 * tested, the stored value is always 1.
	 */
	private HashMap<Long, Integer> fieldStartOffsets;
	/**
	 * True when row 65 of the auxiliary sheet has columns; only then does writeObject ask the
	 * comment handler about comments in a range.
	 */
	private boolean hasCommentHandler;
	private BasicSlide slide;
	/**
	 * When true, writeCharFormat writes the style's font size for runs without their own size
	 * instead of 0. writeSlideText sets it; writeSlidePlaceholder sets it only for mapped
	 * placeholder type 7.
	 */
	private boolean inheritSize;
	/**
	 * When set, every written paragraph and run length is 1, the character record is skipped and
	 * only the first text cell of each row gets a run.
	 */
	private boolean defaultNote;
	/**
	 * 0, 1 or 2 from setParaMode; only 2 changes the output, writing paragraph levels in place of
	 * formatting runs, hyperlinks and tabs.
	 */
	private int paraMode;
	/**
	 * Indents scaled by 8, set by setIndents and read by the next writeShapeExtra call;
	 * writeParaFormat leaves them untouched when a paragraph has no indent attribute, so the
	 * previous paragraph's values are written again.
	 */
	private float firstIndent, leftIndent;
	/**
	 * Flat lists of int pairs. ctrlPositions holds (run length, language code) for writeLanguage,
	 * where 0 marks plain text and -1 a field in the header language; ctrlTypes holds (output
	 * position, type) for writeControlData, a negative type naming a field kind and a non-negative
	 * one a format id.
	 */
	private IntList ctrlPositions, ctrlTypes;
	/**
	 * Set whenever a numbered list, bullet character or picture bullet is found; writeCharFormat
	 * and writeLevelStyle read it, and callers can read it after collectBullets or
	 * writeLevelStyle.
	 */
	public boolean hasBullets;
	
    /**
     * Captures the presentation's documents and the parent sheet's auxiliary sheet, builds the
     * field maps and, when comments exist, ends an edit in progress on an object of type 23.
     */
    public SlideTextWriter(AnimationEffectWriter context, Presentation pg, ShapeContext shapeContext, File file, DoorsSheet parentSheet){
    	this.context = context;
    	this.presentation = pg;
    	this.shapeHandle = shapeContext;
    	this.file = file;
    	// A presentation without an outline document gets a fresh WPDocument on the parent sheet;
    	// attrManager is then read from whichever document is used.
    	this.outlineDoc = (WPDocument)pg.getOutlineDoc();
    	if(this.outlineDoc==null){
    		this.outlineDoc = new WPDocument(parentSheet, 8);
    	}
    	this.attrManager = (WPStyleManager)this.outlineDoc.getAttributeStyleManager();
    	this.parentSheet = parentSheet;
    	this.auxSheet = parentSheet.getAuxSheet();
    	this.auxDoc = (WPDocument)TextControl.getInstance().getTextEditor(auxSheet, 14).getDocument();
    	// initFieldMaps reads auxSheet and outlineDoc, so it has to follow their assignment.
    	this.initFieldMaps();
    	this.hasCommentHandler = this.auxSheet.getColumnCount(65) > 0;
    	if(hasCommentHandler){
       	 	GraphicsMediator mediator = this.presentation.getMediator();
       	 	if(mediator!=null){
       	 		EditHandler handler = mediator.getView();
       	 		if(handler != null){
			        ShapeObject so = handler.getEditObject();
			        // Only an edit object of type 23 is stopped; any other edit in progress is
			        // left running.
			        if(so != null && so.getObjectType() == 23){
			        	handler.stopEdit();
			        }
       	 		}
       	 	}
        }
    }
    
    /**
     * Writes record 0xFA1 in two passes over the element's paragraph rows: first one paragraph run
     * per row (length, level, paragraph format), then one character run per text cell, merging
     * neighbouring cells with the same action and link ids into hyperlinkRanges. The header goes
     * out with length 0 and is back-patched by writeRecordLength(pos). When ranges is not null,
     * writeParaFormat adds one bullet entry per paragraph to it.
     */
    private void writeParagraphs(Vector ranges, boolean part) throws IOException {
    	DoorsSheet sheet = this.element.getSheet();
		int start = this.element.getStartParaRow(null);
		int end = this.element.getEndParaRow(null);
		int pos = this.writer.getPosition();
		this.writer.writeRecordHeader(0, 0, 0xFA1, 0);
		for (int i = start; i < end; i++) {
			ParagraphElement paragraph = (ParagraphElement)sheet.getCellObjectForFC(i, 0);
			if (paragraph != null) {
				// Length is counted by ShapeKindCheck on this.sheet, which after convertFields is
				// the copy sheet; default notes force it to 1.
				long len = defaultNote ? 1L : ShapeKindCheck.getTextLength(i, this.sheet);
				this.writer.writeInt32((int)len);
				int level = this.attrManager.getParaLevel(paragraph);
				// Stored levels above 0 are shifted down one and capped at 4: 1 gives 0, 3 gives
				// 2, 7 gives 4; 0 stays 0.
				if (level > 0) {
					--level;
					level = level > 4 ? 4 : level;
				}
				this.writer.writeShortField(level);
				int style = this.attrManager.getBasedStyle(paragraph);
				// Paragraphs without a based style use style 1; that style's attributes from row
				// 50 of the auxiliary sheet are the base the formats are compared with.
				if (style <= 0) {
					style = 1;
				}
				ESimpleAttributeSet attrs = new ESimpleAttributeSet((short[])auxSheet.getCellObjectForFC(50, style));
				// The first text cell of the row is passed as the reference size for bullet size
				// ratios.
				writeParaFormat(this.writer, paragraph, ranges, attrs, part, (Text)sheet.getCellObjectForFC(i, 1));
			}
		}
		
		// each range: start, end, action id, second action id, hyperlink id
		int offset = 0;
		// num is the running character position in the written text and supplies the hyperlink
		// range bounds.
		int num = 0;
		// The range being built; all -1 means no range is open.
		int[] r = new int[] { -1, -1, -1, -1, -1 };
		for (int i = start; i < end; i++) {
			ParagraphElement paragraph = (ParagraphElement)sheet.getCellObjectForFC(i, 0);
			if (paragraph != null) {
				this.attrManager.getParaLevel(paragraph);
				int style = this.attrManager.getBasedStyle(paragraph);
				if(style <= 0){
					style = 1;
				}
				ESimpleAttributeSet attrs = new ESimpleAttributeSet((short[])auxSheet.getCellObjectForFC(50, style));
				int colCount = this.sheet.getRowDataLength(i);
				// Default notes format only column 1, matching the single character written per
				// paragraph.
				if (this.defaultNote && colCount > 2) {
					colCount = 2;
				}
				for (int col = 1; col < colCount; col++) {
					Text text = (Text)sheet.getCellObjectForFC(i, col);
					if (text != null) {
						long len = this.defaultNote ? 1L : text.getLength(null);
						this.writer.writeInt32((int)len);
						// offset grows by 1024 per paragraph and reaches the flag words only while
						// hasBullets is set.
						this.writeCharFormat(this.writer, text, attrs, offset);
						int action = this.attrManager.getAttribute(text.getOtherAttr(), 32727);
						int action2 = this.attrManager.getAttribute(text.getOtherAttr(), 32726);
						int link = this.attrManager.getAttribute(text.getOtherAttr(), 32728);
						// An id counts as present when it is non-negative and not
						// Integer.MAX_VALUE.
						if ((action >= 0 && action != Integer.MAX_VALUE)
								|| (action2 >= 0 && action2 != Integer.MAX_VALUE)
								|| (link >= 0 && link != Integer.MAX_VALUE)) {
							if (this.hyperlinkRanges == null) {
								this.hyperlinkRanges = new Vector<>();
							}
							// Extends the open range when the ids match and it ends where this
							// cell starts. Example: cells of length 3 and 4 both with action 5
							// give r = {0, 3, 5, -1, -1} and then {0, 7, 5, -1, -1}, a single
							// range.
							if (action == r[2] && action2 == r[3] && link == r[4] && num == r[1]) {
								num = (int)(num + len);
								r[1] = num;
							} else {
								// Different ids close the open range if it held any id, and a new
								// range starts at num.
								if (r[2] != -1 || r[3] != -1 || r[4] != -1) {
									this.hyperlinkRanges.add(r);
									r = new int[] { -1, -1, -1, -1, -1 };
								}
								r[0] = num;
								num = (int)(num + len);
								r[1] = num;
								if (action >= 0 && action != Integer.MAX_VALUE) {
									r[2] = action;
								}
								if (action2 >= 0 && action2 != Integer.MAX_VALUE) {
									r[3] = action2;
								}
								if (link >= 0 && link != Integer.MAX_VALUE) {
									r[4] = link;
								}
							}
						} else {
							// A cell without ids ends any open range; its characters still advance
							// num.
							if (r[2] != -1 || r[3] != -1 || r[4] != -1) {
								this.hyperlinkRanges.add(r);
								r = new int[] { -1, -1, -1, -1, -1 };
							}
							num = (int)(num + len);
						}
					}
				}
				// Advances once per row that has a paragraph element, even when the row has no
				// text cells.
				offset += 1024;
			}
		}
		
		// Flushes the range still open after the last cell.
		if (r[2] != -1 || r[3] != -1 || r[4] != -1) {
			this.hyperlinkRanges.add(r);
		}
		this.writer.writeRecordLength(pos);
    }
    
    /**
     * Copies the element's rows into copySheet and rewrites the copy so each field occupies one
     * '*' character, filling ctrlPositions and ctrlTypes on the way; writeObject then writes from
     * the copy. offset is the position in doc, position the position in the written text where
     * each replaced field counts as one character, and runStart the doc offset where the current
     * plain run began.
     */
    private void convertFields(){
    	int start = this.element.getStartRow();
    	int end = this.element.getEndRow();
    	// Rows from start to end inclusive; column 0 (the paragraph element) is shared, and text
    	// cells are cloned with their shared attribute index re-registered under the copy sheet's
    	// ID.
    	for (; start <= end; start++) {
    		int cnt = this.sheet.getColumnCount(start);
    		for (int i = 0; i < cnt; i++) {
    			if (i == 0) {
    				copySheet.setCellObjectForFC(start, i, sheet.getCellObjectForFC(start, i));
    			} else {
    				Text text = (Text)sheet.getCellObjectForFC(start, i);
    				if (text != null) {
    					char[] chars = text.copyChars();
    					Text copy = (Text)text.clone();
    					copy.setText(chars);
    					copy.setSharedAttrIndex(sheet.getParent().getSharedAttrLib(), text.getSharedAttrIndex(), sheet.getID(), copySheet.getID());
    					copySheet.setCellObjectForFC(start, i, copy);
    				}
    			}
    		}
    	}
    	// From here every read and edit goes to the copy.
    	this.sheet = this.copySheet;
    	int startPara = this.element.getStartParaRow(null);
    	int endPara = this.element.getEndParaRow(null);
    	long offset = this.element.getStartOffset(this.doc);
    	// triples of row, column and number of following cells to remove
    	IntList ranges = new IntList();
    	// fieldCode gathers a field's code text across cells until the field's end offset is
    	// reached.
    	StringBuffer fieldCode = null;
    	Field field = null;
    	long position = 0L;
    	for (; startPara < endPara; startPara++) {
    		int colCount = this.sheet.getColumnCount(startPara);
    		long runStart = offset;
    		for (int col = 1; col < colCount; col++) {
    			Text text = (Text)sheet.getCellObjectForFC(startPara, col);
    			if (text != null) {
    				int fieldType = this.attrManager.getPGFieldType(text);
    				// A PG field type is any value other than Integer.MIN_VALUE and 0.
    				if (fieldType != Integer.MIN_VALUE && fieldType != 0) {
    					// Plain text since runStart is flushed as a (length, 0) language pair
    					// before the field's own pair.
    					if (offset != runStart) {
    						this.ctrlPositions.add((int)(offset - runStart));
    						this.ctrlPositions.add(0);
    					}
    					// Pair (1, -1) is a one-character run in the header language, as
    					// writeLanguage writes it. Example: "ab", a page field, then "c" give
    					// ctrlPositions (2,0) (1,-1) (1,0) and ctrlTypes (2, -type).
    					this.ctrlPositions.add(1);
    					this.ctrlPositions.add(-1);
    					this.ctrlTypes.add((int)position);
    					this.ctrlTypes.add(-fieldType);
    					// Triple (row, col, 0): this cell becomes '*' and no following cell is
    					// removed.
    					ranges.add(startPara);
    					ranges.add(col);
    					ranges.add(0);
    					position += 1L;
    					offset += text.getLength(null);
    					runStart = offset;
    				} else {
    					// Ordinary fields can span several cells; the first cell that covers a
    					// registered field start begins it.
    					if (this.attrManager.isField(text)) {
    						if (fieldCode == null) {
    							fieldCode = new StringBuffer();
    						}
    						fieldCode.append(text.getText());
    						long length = offset + text.getLength(null);
    						// Every offset covered by the cell is looked up, so a field starting
    						// inside the cell is found too.
    						for (long fieldOffset = offset; fieldOffset < length; fieldOffset += 1L) {
    							field = this.fieldsByOffset.get(fieldOffset);
    							if (field != null) {
    								break;
    							}
    						}
    						if (field != null) {
    							if (offset != runStart) {
    								this.ctrlPositions.add((int)(offset - runStart));
    								this.ctrlPositions.add(0);
    							}
    							// Only the length half of the field's language pair is added here;
    							// ctrlPositions is then handed to parseDateFormatId, and the
    							// type-17 branch below treats the entry at size()-2 as this
    							// length.
    							this.ctrlPositions.add(1);
    							this.ctrlTypes.add((int)position);
    							position += 1L;
    							long endOffset = field.getEndOffset(this.doc);
    							int next = col + 1;
    							// Walks following cells until the accumulated offset reaches the
    							// field end. On an exact hit the cells after col up to next-1 are
    							// removed; on overshoot the last cell added lies past the field,
    							// so it is subtracted again and one cell fewer is removed.
    							// Example: a field at 10..16 over cells 1..3 of lengths 2, 3 and 1
    							// ends with the triple (row, 1, 2).
    							while (next < colCount) {
    								offset += text.getLength(null);
    								if (offset == endOffset) {
    									this.ctrlTypes.add(ShapeKindCheck.parseDateFormatId(fieldCode.toString(), this.ctrlPositions));
    									fieldCode.setLength(0);
    									ranges.add(startPara);
    									ranges.add(col);
    									ranges.add(next - col - 1);
    									// next-- leaves col on the field's last cell, so the for
    									// loop resumes at the cell after it.
    									next--;
    									break;
    								}
    								if (offset <= endOffset) {
    									text = (Text)sheet.getCellObjectForFC(startPara, next);
    									fieldCode.append(text.getText());
    									next++;
    									continue;
    								}
    								this.ctrlTypes.add(ShapeKindCheck.parseDateFormatId(fieldCode.toString(), this.ctrlPositions));
    								fieldCode.setLength(0);
    								ranges.add(startPara);
    								ranges.add(col);
    								ranges.add(next - col - 2);
    								// Steps back so the cell that crossed the field end is scanned
    								// again as ordinary text.
    								next -= 2;
    								offset -= text.getLength(null);
    								break;
    							}
    							// Tests whether the pair just completed has type 17. In that case
    							// the pair and its queued triple are dropped, the cell gets the
    							// visible text and the field's other cells are deleted at once, so
    							// colCount shrinks and position grows by the shown length minus
    							// the one already counted.
    							if (this.ctrlTypes.size() % 2 == 0 && this.ctrlTypes.peek() == 17) {
    								// a format .ppt has no index for: the shown text, no field record (as replaceFields)
    								ESegment seg = ParagraphTextUtil.getVisibleSegment(this.doc, field.getStartOffset(this.doc), endOffset - field.getStartOffset(this.doc));
    								char[] shown = (seg == null ? "" : seg.toString()).toCharArray();
    								this.ctrlTypes.setSize(this.ctrlTypes.size() - 2);
    								this.ctrlPositions.set(this.ctrlPositions.size() - 2, shown.length);
    								position += shown.length - 1;
    								((Text)sheet.getCellObjectForFC(startPara, col)).setText(shown);
    								ranges.setSize(ranges.size() - 3);
    								sheet.delCellValueForWP(startPara, col + 1, next - col);
    								colCount -= next - col;
    								next = col;
    							}
    							// The next plain run starts right after the field.
    							runStart = offset;
    							col = next;
    						}
    						continue;
    					}
    					long length = text.getLength(null);
    					position += length;
    					offset += length;
    				}
    			}
    		}
    		// Trailing plain text of the paragraph becomes a (length, 0) pair.
    		long rest = offset - runStart;
    		if (rest > 0L) {
    			this.ctrlPositions.add((int)rest);
    			this.ctrlPositions.add(0);
    		}
    	}
    	// The second pass applies the queued triples in order: each named cell becomes '*' and the
    	// field's remaining cells are deleted. Example: triples (2,1,2) and (2,5,0) turn cell 1
    	// into '*', delete cells 2 and 3, then use cell 5 - 2 = 3.
    	int cnt = ranges.size() / 3;
    	char[] star = new char[]{'*'};
    	int row = 0;
    	// columns already removed in the current row shift the later indexes
    	int removed = 0;
    	for (int l = 0; l < cnt; l++) {
    		int idx = 3 * l;
    		// Triples were queued in scan order, so the column shift only carries over within one
    		// row.
    		if (row != ranges.get(idx)) {
    			removed = 0;
    		}
    		row = ranges.get(idx);
    		int col = ranges.get(idx + 1) - removed;
    		((Text)sheet.getCellObjectForFC(row, col)).setText(star);
    		int delCount = ranges.get(idx + 2);
    		sheet.delCellValueForWP(row, col + 1, delCount);
    		removed += delCount;
    	}
    }
    
    /**
     * Writes the records of one text object: record 4000 with the characters unless defaultNote,
     * then either paragraph levels (paraMode 2) or formatting runs, followed by control, language,
     * hyperlink and tab records as the collected data requires. part forces alignment into every
     * paragraph and suppresses record 4010; b suppresses tabs.
     */
    private void writeParagraphRecords(ComposeElement element, boolean part, Vector ranges, boolean b) throws IOException {
    	if(!defaultNote){
        	int start = this.writer.getPosition();
            this.writer.writeRecordHeader(0, 0, 4000, 0);

            // Characters come from the element's own sheet, which is copySheet after
            // convertFields.
            int pos2 = this.element.getStartParaRow(null);
            int pos3 = this.element.getEndParaRow(null);
            DoorsSheet ss = this.element.getSheet();
            for (int i = pos2; i < pos3; i++) {
            	int cnt = ss.getRowDataLength(i);
            	for (int j = 1; j < cnt; j++) {
            		Text text = (Text)ElementUtil.getObject(ss, i, j);
            		if (text != null) {
            			char[] chars = text.copyChars();
            			if (chars != null && chars.length > 0) {
            				// the last paragraph mark of the range is not written
            				if (j == cnt - 1 && i == pos3 - 1) {
            					// Copies all but the final character of the range's last cell.
            					char[] trimmed = new char[chars.length - 1];
            					for (int l = 0; l < trimmed.length; ++l) {
            						trimmed[l] = chars[l];
            					}
            					chars = trimmed;
            				} else if (chars[chars.length - 1] == 10) {
            					chars[chars.length - 1] = 13;
            				}
            				this.writer.writeChars(chars, 2);
            			}
            		}
            	}
            }
            // When the position moved only 8 bytes from start, nothing followed the header;
            // writeOffsetValue finishes that case instead of writeRecordLength.
            if ((this.writer.getPosition() - start) == 8) {
                this.writer.writeOffsetValue(start);
            } else {
                this.writer.writeRecordLength(start);
            }
        }
    	
    	// Mode 2 writes levels through writeParaLevels and skips formatting runs, hyperlinks and
    	// tabs; the control and language records still follow.
    	if(this.paraMode == 2){
    		this.writeParaLevels();
    		if(this.ctrlTypes != null){
        		this.writeControlData();
        	}
    		if(this.ctrlPositions != null && this.ctrlPositions.size() > 0){
        		this.writeLanguage();
        	}
    	}else{
    		// Old ranges are dropped because writeParagraphs rebuilds the list for this object.
    		if(this.hyperlinkRanges != null){
            	this.hyperlinkRanges.clear();
            }
            this.writeParagraphs(ranges, part);
            // ctrlTypes stays null until writeObject has taken its rewrite path once.
            if(this.ctrlTypes != null){
            	this.writeControlData();
            }
            if(this.ctrlPositions != null && this.ctrlPositions.size() > 0){
            	this.writeLanguage();
            }else{
        		// Without language pairs, record 4010 carries the element's length and a zero;
        		// default notes and part calls skip it.
        		if(!defaultNote && !part){
            		int start = this.writer.getPosition();
        			this.writer.writeRecordHeader(0, 0, 4010, 0);
        			this.writer.writeInt32((int)this.element.getLength(this.doc));
        			this.writer.writeInt32(0);
        			this.writer.writeRecordLength(start);
            	}
        	}
            if(this.hyperlinkRanges != null && this.hyperlinkRanges.size() > 0){
            	this.writeHyperlinks();
            }
            if(!b){
            	writeTabs(element, writer.getOutput());
            }
    	}
    }
    
    /**
     * Picks the source document by sheet type (0 outline, 1 auxiliary; any other type writes
     * nothing) and decides whether the text must be rewritten first: when its range starts at a
     * field, holds comments on a model-type-4 slide, or belongs to slide model types 0–3 or
     * placeholder types 6–9. Otherwise the element is written as it is. The rewrite happens in the
     * live document under an undo collection when a text object and view exist, or else on a copy
     * through convertFields.
     */
    private void writeObject(TextObject to, ComposeElement element, int ptype, boolean part, Vector ranges, boolean b) throws IOException {
    	ComposeElement target = element;
		this.sheet = element.getSheet();
		int type = element.getSheet().getType();
		if(type == 0) {
			this.isOutline = true;
			this.doc = this.outlineDoc;
		}else if(type == 1) {
			this.isOutline = false;
			this.doc = this.auxDoc;
		}else{
			return;
		}
		long startOffset = element.getStartOffset(this.doc);
		long endOffset = element.getEndOffset(this.doc);
    	boolean field = this.fieldStartOffsets != null && this.fieldStartOffsets.get(startOffset) != null;
		boolean comment = this.hasCommentHandler && this.slide.getModelType() == 4 && ((CommentHandler)this.doc.getHandler(3)).hasComment(startOffset, endOffset);
		this.hasAttr = this.slide.getModelType() == 0
				|| this.slide.getModelType() == 1 
				|| this.slide.getModelType() == 3 
				|| this.slide.getModelType() == 2 
				|| ptype == 6 
				|| ptype == 8 
				|| ptype == 7 
				|| ptype == 9;
		if(!field && !this.hasAttr && !comment){
			this.element = element;
		} else {
			PresentationView pv = this.presentation.getPresentationView();
			// Both lists are emptied so pairs from an earlier object are not written again.
			if(this.ctrlTypes == null){
				this.ctrlTypes = new IntList();
			}else{
				this.ctrlTypes.clear();
			}
			if(this.ctrlPositions == null){
				this.ctrlPositions = new IntList();
			}else{
				this.ctrlPositions.clear();
			}
			this.element = element;
			if(to != null && pv != null) {
				Document2 rangeDoc = to.getEWord().getDocument();
				DoorsSheet ppsheet = this.parentSheet;
				// The protection flag is raised for the edits and lowered in finally, also when
				// writing throws.
				ppsheet.setProtectMustSave(true);
				PUndoManager undoManager = null;
				boolean y = pv == null;
				if (y) {
					undoManager = new PUndoManager(this.presentation);
				}else{
					undoManager = pv.getUndoManager();
				}
				try {
					// Everything up to endCollectEdit, including the comment deletion, is gathered
					// into one compound edit of mode 2.
					undoManager.startCollectEdit(2);
					if (comment) {
						((CommentHandler)this.doc.getHandler(3)).deleteComment(startOffset, endOffset, true);
					}
					if (field || this.hasAttr) {
						this.replaceFields(element);
					}
					this.writeParagraphRecords(element, part, ranges, b);
					
					// the field replacements were only needed for writing, so they are undone
					ECompoundEdit edit = undoManager.endCollectEdit(2);
					edit.undo();
					edit.die();
					// The view is pointed back at the document captured before the edits and laid
					// out again.
					to.getView().setDocument(rangeDoc);
					to.getView().relayout();
					
				} finally {
					ppsheet.setProtectMustSave(false);
				}
				// Only a manager created here is disposed; one taken from the view stays with it.
				if (y) {
					undoManager.dispose();
				}
				// The live path has written everything, so the copy path below is skipped.
				return;
			}
			// Created on first need and reused afterwards; dispose releases it.
			if(this.auxDocSheet == null){
            	this.auxDocSheet = this.auxSheet.getParent().createSheet(15, AttrUtil.getSheetAppType(15), 0);
            }
            // Outline text is copied into the created sheet itself, auxiliary text into that
            // sheet's own auxiliary sheet.
            this.copySheet = this.isOutline ? this.auxDocSheet : this.auxDocSheet.getAuxSheet();
            this.element = new ComposeElement();
            this.element.setSheet(this.copySheet);
            // The new element keeps the original's row, column and paragraph bounds and
            // attributes; only its sheet differs, so convertFields can address the same rows.
            this.element.set(element.getStartRow(), element.getStartColumn(), element.getEndRow(), element.getEndColumn());
            this.element.setStartParaRow(element.getStartParaRow(null));
            this.element.setAttrsID(element.getAttrsID(), null);
            this.element.setEndParaRow(element.getEndParaRow(null));
            this.element.setElementType((short)350);
            this.convertFields();
			target = this.element;
		}
		this.writeParagraphRecords(target, part, ranges, b);
    }
    
    /**
     * Placeholder types 13–18 at a layout position of 0 or more give 1; types 1, 2, 3, 5 and 10
     * give 2; anything else gives 0. Example: type 15 at position -1 falls through to 0.
     */
    private void setParaMode(int ptype, int idx){
    	if((ptype == 14
    			|| ptype == 13
    			|| ptype == 18
    			|| ptype == 17
    			|| ptype == 15
    			|| ptype == 16) && idx >= 0){
    		this.paraMode = 1;
    	}else if(ptype == 1 || ptype == 2 || ptype == 3 || ptype == 10 || ptype == 5){
    		this.paraMode = 2;
    	}else{
    		this.paraMode = 0;
    	}
    }
    
    /**
     * Maps the stored Chinese alignment: 1 to 2, 0 to 1, 3 to 3, anything else to 0.
     */
    private int mapAlignType(int type) {
        switch (type) {
            case 1: {
                type = 2;
                break;
            }
            case 0: {
                type = 1;
                break;
            }
            case 3: {
                type = 3;
                break;
            }
            default: {
                type = 0;
            }
        }
        return type;
    }
    
    /**
     * Combines bits: bold 0x1, italic 0x2, underline 0x4, shadow 0x10, tag1 0x20, emboss 0x200.
     * Example: bold and underline give 5.
     */
    private int buildStyleFlags(boolean isBold, boolean isItalic, boolean isShadow, boolean isEmboss, boolean isUnderline, boolean tag1, boolean tag2) {
        int i = isBold ? 1 : 0;
        if (isItalic) {
        	i |= 2;
        }
        if (isShadow) {
        	i |= 0x10;
        }
        if (isEmboss) {
        	i |= 0x200;
        }
        if (isUnderline) {
        	i |= 4;
        }
        return tag1 ? i | 0x20 : i;
    }
    
    /**
     * Returns line spacing as written: types 0, 1 and 2 give 100, 150 and 200; type 5 gives value
     * × 100; type 4 gives 65536 − value × 8; type 3 does the same unless attrs is null or value is
     * below attrs' font size, which gives 100; other types give 100. Example: type 4 with 12 gives
     * 65440, type 3 with 10 under font size 12 gives 100.
     */
    private float lineSpaceValue(int type, float value, AttributeSet2 attrs) {
        switch (type) {
            case 0: {
                value = 100.0f;
                break;
            }
            case 1: {
                value = 150.0f;
                break;
            }
            case 2: {
                value = 200.0f;
                break;
            }
            case 3: {
                if(attrs == null){
                	value = 100.0f;
            		break;
            	}else if (value < (int)this.attrManager.getFontSize(attrs)) {
                    value = 100.0f;
                    break;
                }
                value = 65536.0f - value * 8.0f;
                break;
            }
            default: {
                if (type == 5) {
                    value *= 100.0f;
                    break;
                }
                if (type != 4) {
                    value = 100.0f;
                    break;
                }
                value = 65536.0f - value * 8.0f;
            }
        }
        return value;
    }
    
    /**
     * Scales by 8 into firstIndent and leftIndent. flag 0 sets both to f; flag 1 sets first line f
     * and left f + b; any other flag sets left f and first line f + b. Example: f 10, b 5, flag 1
     * give 80 and 120.
     */
    private void setIndents(float f, int flag, float b) {
        if (flag == 0) {
            this.leftIndent = f * 8.0f;
            this.firstIndent = f * 8.0f;
        } else if (flag == 1) {
            this.firstIndent = f * 8.0f;
            this.leftIndent = (f + b) * 8.0f;
        } else {
            this.leftIndent = f * 8.0f;
            this.firstIndent = (f + b) * 8.0f;
        }
    }
    
    /**
     * Bit 1 for controlStartEnd, bit 2 when English wrap is not allowed, bit 4 for overflow.
     * Example: true, false, true give 7.
     */
    private int buildParaFlags(boolean controlStartEnd, boolean allowEnglishWrap, boolean allowOverflow, boolean bool) {
        int flag = controlStartEnd ? 1 : 0;
        if (!allowEnglishWrap) {
        	flag |= 2;
        }
        return allowOverflow ? flag | 4 : flag;
    }
    
    /**
     * Scheme colours 0–7 go into result[3]; otherwise the RGB colour fills result[0..2] with -2 in
     * result[3]. Returns false only when there is neither a scheme nor a colour, which still
     * leaves result[3] at -2.
     */
    private boolean fillFontColor(AttributeSet2 attrs, byte[] result) {
        boolean flag;
        int scheme = this.attrManager.getFontColorScheme(attrs);
        if (scheme >= 0 && scheme <= 7) {
            result[3] = (byte)scheme;
            flag = true;
        } else {
            Color color = this.attrManager.getFontColor(attrs);
            if (color != null) {
                result[0] = (byte)color.getRed();
                result[1] = (byte)color.getGreen();
                result[2] = (byte)color.getBlue();
                result[3] = -2;
                flag = true;
            } else {
                result[3] = -2;
                flag = false;
            }
        }
        return flag;
    }
    
    /**
     * Called from the constructor. A field is kept only when outlineDoc has a root at its start
     * offset; the enclosing range's start then goes into fieldStartOffsets and the field itself
     * into fieldsByOffset.
     */
    private void initFieldMaps() {
    	int columnCount = this.auxSheet.getColumnCount(64);
		if (columnCount > 0) {
			this.fieldsByOffset = new HashMap<Long, Field>();
			this.fieldStartOffsets = new HashMap<Long, Integer> ();
			for (int col = 0; col < columnCount; ++col) {
				Field field = (Field)this.auxSheet.getCellObjectForFC(64, col);
				if (field != null) {
					long offset = field.getStartOffset(this.outlineDoc);
					if (this.outlineDoc.getRoot(offset) != null) {
						fieldStartOffsets.put(this.outlineDoc.getRange(offset).getStartOffset(this.outlineDoc), 1);
						fieldsByOffset.put(offset, field);
					}
				}
			}
		}
    }
    
    /**
     * Returns the index of fontName in fontNameList, appending it the first time; -1 for null or
     * empty names and after dispose. Example: "A", "B", "A" give 0, 1, 0.
     */
    private int addFontName(String fontName) {
        int pos;
        if ((fontName != null) && (fontName.length() != 0) && (this.fontNameList != null)) {
            if ((pos = this.fontNameList.indexOf(fontName)) == -1) {
                this.fontNameList.add(fontName);
                pos = this.fontNameList.size() - 1;
            }
        } else {
        	pos = -1;
        }
        return pos;
    }
    
	/**
	 * Records one level's indents for writeTabs: bit position+3 of flags with slot temp[position]
	 * gets the first value, bit position+8 with slot temp[position+5] the second, both scaled by
	 * 8. A zero result is stored as -1, because writeTabs reads 0 as an empty slot.
	 */
	private int writeIndentTabs(int position, ParagraphElement paragraph, IntList temp, int flags) {
        int pos1;
        float leftBoder = this.attrManager.getParaLeftIndent(paragraph);
        if (leftBoder < 0.0f) {
            leftBoder = 0.0f;
        }
        int specialType = this.attrManager.getParaSpecialIndentType(paragraph);
        // The special value is measured from the left indent; unless the special type is 1 the two
        // values then swap. Example: left 10 and special 5 give 80 and 120 before any swap.
        float specialBoder = this.attrManager.getParaSpecialIndentValue(paragraph) + leftBoder;
        if (specialType != 1) {
            float tmp;
            tmp = leftBoder;
            leftBoder = specialBoder;
            specialBoder = tmp;
        }
        pos1 = position + 3;
        flags = BitFlags.setBit(flags, pos1, true);
        int leftTab = (int)(leftBoder * 8.0f);
        temp.set(pos1 - 3, leftTab == 0 ? -1 : leftTab);
        int specialTab = (int)(specialBoder * 8.0f);
        pos1 += 5;
        flags = BitFlags.setBit(flags, pos1, true);
        temp.set(pos1 - 3, specialTab == 0 ? -1 : specialTab);
        return flags;
    }
    
	/**
	 * For each range writes up to two actions. The first comes from the action id (row 29) or, if
	 * that is absent, from the link id (row 30) through buildActionInfo, with instance 0; the
	 * second action id is written with instance 1. Each written action is followed by an action
	 * position record with the range's start and end. The link id is ignored whenever an action id
	 * is set.
	 */
	private void writeHyperlinks() throws IOException {
        int cnt = this.hyperlinkRanges.size();
        int i = 0;

        while (i < cnt) {
            int a = this.hyperlinkRanges.get(i)[2];

            ActionInfo action;
            HyperLink link;
            if (a != -1) {
                action = (ActionInfo)auxSheet.getCellObjectForFC(29, this.hyperlinkRanges.get(i)[2]);
                if (action != null) {
                    link = action.getHyperLink();
                    writeHyperlinkAction(action, 0, writer, link);
                    writeActionPosition(writer, 0, this.hyperlinkRanges.get(i)[0], this.hyperlinkRanges.get(i)[1]);
                }
            } else if (this.hyperlinkRanges.get(i)[4] != -1) {
                link = (HyperLink)auxSheet.getCellObjectForFC(30, this.hyperlinkRanges.get(i)[4]);
                action = PGRenderUtils.buildActionInfo(auxSheet, link);
                if (action != null) {
                    writeHyperlinkAction(action, 0, writer, link);
                    writeActionPosition(writer, 0, this.hyperlinkRanges.get(i)[0], this.hyperlinkRanges.get(i)[1]);
                }
            }

            if (this.hyperlinkRanges.get(i)[3] != -1) {
                action = (ActionInfo)auxSheet.getCellObjectForFC(29, this.hyperlinkRanges.get(i)[3]);
                if (action != null) {
                    link = action.getHyperLink();
                    writeHyperlinkAction(action, 1, writer, link);
                    writeActionPosition(writer, 1, this.hyperlinkRanges.get(i)[0], this.hyperlinkRanges.get(i)[1]);
                }
            }

            ++i;
        }
    }
    
    /**
     * Writes record 0xFA2 with one (length, level) entry per paragraph row, levels shifted and
     * capped as in writeParagraphs; paraMode 2 uses it in place of writeParagraphs.
     */
    private void writeParaLevels() throws IOException {
    	int pos = this.writer.getPosition();
		this.writer.writeRecordHeader(0, 0, 0xFA2, 0);
		int start = this.element.getStartParaRow(null);
		int end = this.element.getEndParaRow(null);
		DoorsSheet sheet = this.element.getSheet();
		int i = start;
		if(i < end){
			ParagraphElement para;
			while (true) {
				para = (ParagraphElement)sheet.getCellObjectForFC(i, 0);
				// Length is measured on this.sheet, as in writeParagraphs.
				long len = ShapeKindCheck.getTextLength(i, this.sheet);
				this.writer.writeInt32((int)len);
				int level = this.attrManager.getParaLevel(para.getAttributes());
				if (level > 0 && (--level > 4)) {
					level = 4;
				}
				this.writer.writeShortAt(level);
				++i;
				if(i >= end){
					break;
				}
			} 
		}
		this.writer.writeRecordLength(pos);
    }
    
	/**
	 * Writes one record per (position, type) pair of ctrlTypes; type holds the position's four
	 * bytes, lowest first. A non-negative type gives record 4087 of 8 bytes: the position, then
	 * the type in the low byte. A negative type picks the record: -1 gives 4090, -2 4088, -3 4056,
	 * -4 4089, others 4090, each holding only the position. Example: (5, -2) writes 4088 with
	 * bytes 05 00 00 00. The list is empty afterwards.
	 */
	private void writeControlData() throws IOException {
    	int fieldType = 0;
    	int pos2 = 0;
		int cnt = this.ctrlTypes.size();
		byte[] type = new byte[4];
		byte[] value = new byte[4];
		for (int i = 0; i < cnt / 2; i++) {
			// entries are consumed from the front of the list
			pos2 = this.ctrlTypes.get(1);
			for (int b = 0; b < 4; b++) {
				type[b] = (byte)(this.ctrlTypes.get(0) >> 8 * b);
			}
			if (pos2 >= 0) {
				this.writer.writeRecordHeader(0, 0, 4087, 8);
				value[0] = (byte)pos2;
				this.writer.writeBytes(type);
				this.writer.writeBytes(value);
			} else {
				switch (-pos2) {
				case 1: {
					fieldType = 4090;
					this.writer.writeRecordHeader(0, 0, fieldType, 4);
					break;
				}
				case 2: {
					fieldType = 4088;
					this.writer.writeRecordHeader(0, 0, fieldType, 4);
					break;
				}
				case 3: {
					fieldType = 4056;
					this.writer.writeRecordHeader(0, 0, fieldType, 4);
					break;
				}
				case 4: {
					fieldType = 4089;
					this.writer.writeRecordHeader(0, 0, fieldType, 4);
					break;
				}
				default: {
					fieldType = 4090;
					this.writer.writeRecordHeader(0, 0, fieldType, 4);
				}
				}
				this.writer.writeBytes(type);
			}
			this.ctrlTypes.remove(0);
			this.ctrlTypes.remove(0);
		}
		this.ctrlTypes.clear();
    }
    
    /**
     * Rewrites fields in the live document: a PG field cell becomes "*" and an ordinary field
     * becomes "*" or, for format 17, its visible text, each with its control and language pairs.
     * After the first replacement it calls itself and scans again from the start, because the rows
     * have shifted; each call replaces one field and the last finds none. len counts characters of
     * the rewritten text, so ctrlTypes positions are offsets in the final text.
     */
    private void replaceFields(ComposeElement element) {
        FieldHandler fieldHandler = (FieldHandler)this.doc.getHandler(4);
        int startRow = element.getStartParaRow(null);
        int endRow = element.getEndParaRow(null);
        long offset = element.getStartOffset(this.doc);
        long len = 0L;

        for (int i = startRow; i < endRow; i++) {
        	int rowCount = this.sheet.getRowDataLength(i);
        	for (int col = 1; col < rowCount; col++) {
        		Text cellText = (Text)sheet.getCellObjectForFC(i, col);
        		if (cellText != null) {
        			int style = attrManager.getPGFieldType(cellText);
        			char[] chars = cellText.getChars();
        			String replacement = "*";
        			// Cells that are not PG fields, and single newline or carriage-return cells
        			// even when typed, take this branch, so they are never replaced.
        			if (style == Integer.MIN_VALUE || style == 0 || (chars.length == 1 && ('\n'  == chars[0] || '\r' == chars[0]))) {
        				Field field;
        				if (!this.attrManager.isField(cellText) || (field = fieldHandler.getOutsideField(offset)) == null) {
        					long length = cellText.getLength(null);
        					len += length;
        					offset += length;
        					// At the range's last cell the text after the latest control becomes a
        					// (length, 0) pair: len − lastPosition − 1, the one being the
        					// control's own character. Example: a control at 3 and a total of 10
        					// give a run of 6.
        					if (i == endRow - 1 && col == rowCount - 1) {
        						int posCount = this.ctrlTypes.size();
        						if ((posCount / 2) > 0) {
        							int offset2 = (int)len;
        							posCount -= 2;
        							if ((offset2 - this.ctrlTypes.get(posCount) - 1) > 0) {
        								this.ctrlPositions.add(offset2 - this.ctrlTypes.get(posCount) - 1);
        								this.ctrlPositions.add(0);
        							}
        						}
        					}
        					continue;
        				}
        				long fieldStart = field.getStartOffset(this.doc);
        				long fieldEnd = field.getEndOffset(this.doc);
        				// The last entry of ctrlPositions, present after parseDateFormatId has
        				// been handed the list, is taken off and becomes the language code of the
        				// field's pair.
        				int formatId = ShapeKindCheck.parseDateFormatId(FieldUtility.getFieldCode(this.doc, field), this.ctrlPositions);
        				int pos = this.ctrlPositions.get(this.ctrlPositions.size() - 1);
        				this.ctrlPositions.remove(this.ctrlPositions.size() - 1);
        				// Format 17 fields get their visible text and no control pair.
        				if (formatId == 17) {
        					ESegment seg = ParagraphTextUtil.getVisibleSegment(this.doc, fieldStart, fieldEnd - fieldStart);
        					replacement = seg == null ? "" : seg.toString();
        				} else {
        					// Text since the previous control, or since the range start when there
        					// is none, is flushed as a plain pair first.
        					int posCount = this.ctrlTypes.size();
        					if ((posCount / 2) > 0) {
        						int offset2 = (int)len;
        						posCount -= 2;
        						if ((offset2 - this.ctrlTypes.get(posCount) - 1) > 0) {
        							this.ctrlPositions.add(offset2 - this.ctrlTypes.get(posCount) - 1);
        							this.ctrlPositions.add(0);
        						}
        					} else {
        						int offset2 = (int)len;
        						if (offset2 > 0) {
        							this.ctrlPositions.add(offset2);
        							this.ctrlPositions.add(0);
        						}
        					}
        					this.ctrlPositions.add(1);
        					this.ctrlPositions.add(pos);
        					this.ctrlTypes.add((int)len);
        					this.ctrlTypes.add(formatId);
        				}
        				// The replacement keeps the cell's merged attributes with the field flag
        				// cleared, so the next scan treats it as plain text.
        				ESimpleAttributeSet set = new ESimpleAttributeSet();
        				set.setAttributes(AttributeUtil.mergeAttributes(cellText.getAttributes(this.doc), cellText.getOthers()));
        				attrManager.setIsField(set, false);
        				this.doc.replaceForFC(fieldStart, fieldEnd - fieldStart, replacement, set);
        			} else {
        				int posCount = this.ctrlTypes.size();
        				if ((posCount / 2) > 0) {
        					int offset2 = (int)len;
        					posCount -= 2;
        					if ((offset2 - this.ctrlTypes.get(posCount) - 1) > 0) {
        						this.ctrlPositions.add(offset2 - this.ctrlTypes.get(posCount) - 1);
        						this.ctrlPositions.add(0);
        					}
        				} else {
        					int offset2 = (int)len;
        					if (offset2 > 0) {
        						this.ctrlPositions.add(offset2);
        						this.ctrlPositions.add(0);
        					}
        				}
        				this.ctrlPositions.add(1);
        				this.ctrlPositions.add(-1);
        				this.ctrlTypes.add((int)len);
        				this.ctrlTypes.add(-style);
        				// The "*" keeps the cell's attributes; its PG field type is then reset to
        				// Integer.MIN_VALUE so the next scan sees plain text.
        				this.doc.replaceForFC(offset, cellText.length(), "*", cellText);
        				ESimpleAttributeSet tmp = new ESimpleAttributeSet();
        				attrManager.setPGFieldType(tmp, Integer.MIN_VALUE);
        				this.doc.setLeafAttributes(offset, 1, tmp);
        			}
        			// the document changed, so scanning starts over
        			this.replaceFields(element);
        			return;
        		}
        	}
        }
    }
    
    /**
     * Writes record 0xFAA from the (length, code) pairs of ctrlPositions, consuming them from the
     * front. Code 0 writes 1 and a zero short; -1 writes 6 and the header language id, or just 1
     * when that id maps to 0, then a zero short; any other code writes 7, a zero short, the code
     * and 1033.
     */
    private void writeLanguage() throws IOException {
		int cnt = this.ctrlPositions.size() / 2;
		if(cnt > 0){
			int start = this.writer.getPosition();
			this.writer.writeRecordHeader(0, 0, 0xFAA, 0);
			int code = 0;
			while (cnt-- > 0) {
				int pos = this.ctrlPositions.get(0);
				code = this.ctrlPositions.get(1);
				this.ctrlPositions.remove(0);
				this.ctrlPositions.remove(0);
				this.writer.writeInt32(pos);
				if (code != 0) {
					if (code == -1) {
						int i;
						// The header language comes from the slide itself for model type 3, from
						// the note master for model type 2 when it exists, and from the
						// presentation otherwise.
						if (this.slide.getModelType() == 3) {
							i = this.slide.getHeaderLanuageFormat();
						} else if (this.slide.getModelType() == 2 && this.presentation.getNoteMaster() != null) {
							i = this.presentation.getNoteMaster().getHeaderLanuageFormat();
						} else {
							i = this.presentation.getHeaderLanuageFormat();
						}
						i = ShapeKindCheck.getLangIdForCode(i);
						if (i != 0) {
							this.writer.writeInt32(6);
							this.writer.writeShortAt(i);
						} else {
							this.writer.writeInt32(1);
						}
						this.writer.writeShortAt(0);
					} else {
						this.writer.writeInt32(7);
						this.writer.writeShortAt(0);
						this.writer.writeShortAt(code);
						this.writer.writeShortAt(1033);
					}
				} else {
					this.writer.writeInt32(1);
					this.writer.writeShortAt(0);
				}
			} 
			this.writer.writeRecordLength(start);
		}
    }
    
    /**
     * Entry point for a shape's text: resets paraMode and defaultNote, writes record 3999 with the
     * mapped placeholder type, then writes with part true (alignment in every paragraph, no record
     * 4010), no bullet vector and tabs enabled. inheritSize is set so runs without their own size
     * carry the style's size. obj's data must be a TextObject or null.
     */
    public void writeSlideText(RandomAccessStream ras, ComposeElement element, ShapeObject  obj, BasicSlide slide) throws IOException {
    	this.slide = slide;
    	this.writer = new SlideWriter(ras);
    	paraMode = 0;
    	defaultNote = false;
    	this.writer.writeRecordHeader(0, 0, 3999, 4);
    	int placeholderType = mapPlaceHolderType(slide, obj.getPlaceHolderType(), obj.getLayoutPosition());
    	this.writer.writeSizedValue(placeholderType, 4);
    	this.inheritSize = true;
    	this.writeObject((TextObject)obj.getDataByPointer(), element, obj.getPlaceHolderType(), true, null , false);
    }
    
    /**
     * Entry point for a placeholder: sets defaultNote and paraMode, writes record 3999 with the
     * mapped type, adds that type to ranges (9 for instance 2) and writes the text object's range.
     * ranges then receives one bullet entry per paragraph after that value, and part arrives in
     * writeParagraphRecords as the flag that suppresses tabs.
     */
    public void writeSlidePlaceholder(RandomAccessStream ras, BasicSlide slide, ShapeObject so, int instance, Vector ranges, boolean part) throws IOException {
		this.writer = new SlideWriter(ras);
		this.slide = slide;
		int ptype = so.getPlaceHolderType();
		// Only placeholder type 12 reads defaultNote from the slide: a note page asks its slide, a
		// model-type-4 slide answers itself; for other model types the previous value stays.
		if(ptype == 12){
			Slide s = null;
            if (slide.getModelType() == 5) {
                s = ((NotePage)slide).getSlide();
                this.defaultNote = s.isDefaultNote();
            } else if (slide.getModelType() == 4) {
                this.defaultNote = ((Slide)slide).isDefaultNote();
            }
		}else{
			this.defaultNote = false;
		}
		int idx = so.getLayoutPosition();
		this.setParaMode(ptype, idx);
		this.writer.writeRecordHeader(0, 0, 3999, 4);
		// Together with the next step, inheritSize ends true exactly when the mapped type is 7.
		if(this.inheritSize){
			this.inheritSize = false;
		}
		
		int p2 = mapPlaceHolderType(slide, ptype, idx);
		if(p2 == 7){
			this.inheritSize = true;
		}
		
		writer.writeSizedValue(p2, 4);
		if(ranges != null){
			ranges.add(instance == 2 ? Integer.valueOf(9) : Integer.valueOf(p2));
		}
		
		TextObject to = (TextObject)so.getDataByPointer();
		if(to != null){
			ComposeElement element = to.getRange();
			// With no range only the header has been written.
			if(element == null){
				return;
			}
			this.writeObject(to, element, ptype, false, ranges, part);
		}
    }
    
    /**
     * Maps a placeholder type and layout position to the written type. Type 0 maps positions
     * -8..-5 to 8..5, -4 to 2, -3 to 1, -2 to 0 and anything else to 4. Types 18 and 19, and 14
     * except at position -9, give 7 on a model-type-4 slide whose layout has two bodies and 1
     * otherwise. Example: type 3 gives 6, type 14 at -9 gives 4.
     */
    public int mapPlaceHolderType(BasicSlide slide, int ptype, int layoutPosition){
    	int holderType = 0;
    	switch (ptype) {
		case 0: 
			switch (layoutPosition) {
			case -8:
				holderType = 8;
				break;
			case -7:
				holderType = 7;
				break;
			case -6:
				holderType = 6;
				break;
			case -5:
				holderType = 5;
				break;
			case -4:
				holderType = 2;
				break;
			case -3:
				holderType = 1;
				break;
			case -2:
				holderType = 0;
				break;
			default:
				holderType = 4;
			}
			break;
		case 1: 
		case 13: 
		case 17: 
			holderType = 0;
			break;
		case 2: 
			holderType = 1;
			break;
		case 3: 
		case 15: 
			holderType = 6;
			break;
		case 5: 
		case 12: 
			holderType = 2;
			break;
		case 10: 
		case 16: 
			holderType = 5;
			break;
		case 18: 
		case 19: 
			holderType = slide.getModelType() == 4 && slide.getSlideLayout().isTwoBodyLayout() ? 7 : 1;
			break;
		case 14: 
			holderType = layoutPosition == -9 ? 4 : (slide.getModelType() == 4 && slide.getSlideLayout().isTwoBodyLayout() ? 7 : 1);
			break;
		default: 
			holderType = 4;
    	}
    	return holderType;
    }
    
    /**
     * Writes a tab and indent record for the element when anything needs it. For each level the
     * first paragraph met fills its slot through writeIndentTabs (levels 0 and 1 share slot 0, 2–4
     * use slots 1–3, 5–8 slot 4), and bits 3–7 of flags mark the filled slots. The default tab and
     * the tab stops come from the first paragraph only. Nothing is written when flags stay 0.
     */
    public void writeTabs(ComposeElement element, RandomAccessStream ras) throws IOException {
		if(element != null){
			// indents per level: 0..4 first line, 5..9 left
			IntList list = new IntList(10);
			for (int i = 0; i < 10; ++i) {
				list.add(0);
			}
			int startParaRow = element.getStartParaRow(null);
			int endParaRow = element.getEndParaRow(null);
			int flags = 0;
			for (int j = startParaRow; j < endParaRow; j++) {
				ParagraphElement paragraph = (ParagraphElement)element.getSheet().getCellObjectForFC(j, 0);
				if (paragraph != null) {
					int level = this.attrManager.getParaLevel(paragraph);
					if (level != 0 && level != 1) {
						if (level == 2) {
							if (!BitFlags.isBitSet(flags, 4)) {
								flags = this.writeIndentTabs(1, paragraph, list, flags);
							}
						} else if (level == 3) {
							if (!BitFlags.isBitSet(flags, 5)) {
								flags = this.writeIndentTabs(2, paragraph, list, flags);
							}
						} else if (level == 4) {
							if (!BitFlags.isBitSet(flags, 6)) {
								flags = this.writeIndentTabs(3, paragraph, list, flags);
							}
						} else if (level >= 5 && level <= 8 && !BitFlags.isBitSet(flags, 7)) {
							flags = this.writeIndentTabs(4, paragraph, list, flags);
						}
					} else if (!BitFlags.isBitSet(flags, 3)) {
						flags = this.writeIndentTabs(0, paragraph, list, flags);
					}
				}
			}
			ParagraphElement paragraph = (ParagraphElement)element.getSheet().getCellObjectForFC(startParaRow, 0);
			if (paragraph != null) {
				float defaultTab = this.attrManager.getDocTab(paragraph);
				// Bit 0 is set only when the default tab differs from 72.
				if (defaultTab != 72.0F) {
					flags = BitFlags.setBit(flags, 0, true);
				}
				int level = 0;
				short[] tabStops = this.attrManager.getTabset(paragraph);
				if (tabStops != null && tabStops.length > 0) {
					flags = BitFlags.setBit(flags, 2, true);
					// Tab stops come in groups of three shorts, so a 6-entry array gives 2 stops.
					level = tabStops.length / 3;
				}
				if (flags != 0) {
					// The record begins with 0 and 4006 passed to skipTo, then four zero bytes at
					// pos that are back-patched with the count of bytes after them.
					ras.skipTo(0);
					ras.skipTo(4006);
					int pos = ras.getPosition();
					ras.fillByte(4, (byte) 0);
					ras.skipBytes(flags);
					if (BitFlags.isBitSet(flags, 0)) {
						ras.skipTo((int)(defaultTab * 8.0f));
					}
					if (level > 0) {
						ras.skipTo(level);
						for (int j2 = 0; j2 < level; j2++) {
							// Each stop writes its position scaled by 8 and its type, clamped to 0
							// when outside 0..3.
							ras.skipTo((int)(AttributeUtil.getTabPosition(tabStops, j2) * 8.0f));
							int k = AttributeUtil.getTabType(tabStops, j2);
							k = k < 0 || k > 3 ? 0 : k;
							ras.skipTo(k);
						}
					}
					int j;
					// Each filled slot writes its two stored values; -1 stands for a real zero and
					// is written as 0.
					if (BitFlags.isBitSet(flags, 3)) {
						j = list.get(0);
						if (j != 0) {
							if (j == -1) {
								j = 0;
							}
							ras.skipTo(j);
						}
						j = list.get(5);
						if (j != 0) {
							if (j == -1) {
								j = 0;
							}
							ras.skipTo(j);
						}
					}
					if (BitFlags.isBitSet(flags, 4)) {
						j = list.get(1);
						if (j != 0) {
							if (j == -1) {
								j = 0;
							}
							ras.skipTo(j);
						}
						j = list.get(6);
						if (j != 0) {
							if (j == -1) {
								j = 0;
							}
							ras.skipTo(j);
						}
					}
					if (BitFlags.isBitSet(flags, 5)) {
						j = list.get(2);
						if (j != 0) {
							if (j == -1) {
								j = 0;
							}
							ras.skipTo(j);
						}
						j = list.get(7);
						if (j != 0) {
							if (j == -1) {
								j = 0;
							}
							ras.skipTo(j);
						}
					}
					if (BitFlags.isBitSet(flags, 6)) {
						j = list.get(3);
						if (j != 0) {
							if (j == -1) {
								j = 0;
							}
							ras.skipTo(j);
						}
						j = list.get(8);
						if (j != 0) {
							if (j == -1) {
								j = 0;
							}
							ras.skipTo(j);
						}
					}
					if (BitFlags.isBitSet(flags, 7)) {
						j = list.get(4);
						if (j != 0) {
							if (j == -1) {
								j = 0;
							}
							ras.skipTo(j);
						}
						j = list.get(9);
						if (j != 0) {
							if (j == -1) {
								j = 0;
							}
							ras.skipTo(j);
						}
					}
					ras.writeIntAt(pos, ras.getPosition() - pos - 4);
				}
			}
		}

	}
    
    /**
     * Writes the tab record for a text object's range.
     */
    public void writeObjectTabs(TextObject to, RandomAccessStream ras) throws IOException {
    	this.writeTabs(to.getRange(), ras);
    }
    
    /**
     * Writes record 0xFA3 with the level as instance and one or more styles, each a bullet and
     * paragraph part followed by a character part. Styles come from row 50 of the auxiliary sheet:
     * level 0 one at placeHolderIndex+9; 1 five at placeHolderIndex+10..14; 2 styles 10..14; 4
     * styles 1..5; 5 five at placeHolderIndex+1..5 compared with +10..14, each preceded by its
     * number; 6 one at placeHolderIndex compared with +9; 7 and 8 an empty body. Other levels
     * write only the header. imageArr is emptied when no bullet is found.
     */
    public void writeLevelStyle(SlideWriter writer, int level, Vector imageArr, int placeHolderIndex) throws IOException {
    	this.hasBullets = false;
		int startPosition = writer.getPosition();
		writer.writeRecordHeader(level, 0, 0xFA3, 0);
		ESimpleAttributeSet set;
		switch (level) {
		case 0: {
			// The leading short is the number of styles that follow.
			writer.writeShortField(1);
			set = this.getStyleSet(placeHolderIndex + 9);
			this.writeBulletStyle(writer, set, imageArr);
			this.writeCharStyle(writer, set, false, null);
			break;
		}
		case 2: {
			writer.writeShortField(5);
			int i = 1;

			do {
				set = this.getStyleSet(i + 9);
				this.writeBulletStyle(writer, set, imageArr);
				this.writeCharStyle(writer, set, false, null);
				++i;
			} while (i < 6);
			break;
		}
		case 1: {
			writer.writeShortField(5);
			level = 0;
			do {
				set = this.getStyleSet(placeHolderIndex + 10 + level);
				this.writeBulletStyle(writer, set, imageArr);
				this.writeCharStyle(writer, set, false, null);
				++level;
			} while (level < 5);
			break;
		}
		case 4: {
			writer.writeShortField(5);
			level = 1;
			do {
				set = this.getStyleSet(level);
				this.writeBulletStyle(writer, set, imageArr);
				this.writeCharStyle(writer, set, false, null);
				++level;
			} while (level < 6);
			break;
		}
		case 5: {
			writer.writeShortField(5);
			level = 0;
			do {
				writer.writeShortField(level);
				set = this.getStyleSet(placeHolderIndex + 1 + level);
				this.writeBulletStyle(writer, set, imageArr);
				this.writeCharStyle(writer, set, true, this.getStyleSet(placeHolderIndex + 10 + level));
				++level;
			} while (level < 5);
			break;
		}
		case 6: {
			writer.writeShortField(1);
			writer.writeShortField(0);
			set = this.getStyleSet(placeHolderIndex);
			this.writeBulletStyle(writer, set, imageArr);
			this.writeCharStyle(writer, set, true, this.getStyleSet(placeHolderIndex + 9));
			break;
		}
		case 7: {
			writer.writeBytes(new byte[0]);
			break;
		}
		case 8: {
			writer.writeBytes(new byte[0]);
		}
		}
		if (!this.hasBullets && imageArr != null) {
			imageArr.removeAllElements();
		}
		writer.writeRecordLength(startPosition);
    }
    
    /**
     * Writes container 4082 (instance offset) holding atom 4083: index and nextActionIndex as 4
     * bytes each, then actionType, a zero byte, flag0, flag1 and flag2, plus a text atom of
     * instance 2 when content is not empty. writeHyperlinkAction passes the sound id as index, the
     * serial as nextActionIndex, the jump as flag0, the flag bits as flag1 and the option as
     * flag2.
     */
    public void writeHyperlinkRecord(SlideWriter writer, int offset, int index, int nextActionIndex, int actionType, int flag0, int flag1, int flag2, String content) throws IOException {
	    int startPosition = writer.getPosition();
	    writer.writeRecordHeader(offset, 15, 4082, 0);
	    writer.writeRecordHeader(0, 0, 4083, 16);
	    writer.writeSizedValue(index, 4);
	    writer.writeSizedValue(nextActionIndex, 4);
	    writer.writeSizedValue(actionType, 1);
	    writer.writeSizedValue(0, 1);
	    writer.writeSizedValue(flag0, 1);
	    writer.writeSizedValue(flag1, 1);
	    writer.writeSizedValue(flag2, 1);
	    writer.writeBytes(new byte[3]); // the atom's unused bytes, zero-filled to its length (16)
	    if (content.length() != 0) {
	        writer.writeTextAtom(2, content);
	    }
	    writer.writeRecordLength(startPosition);
	}
    
    /**
     * Writes record 0xFDF (instance value1) with two 4-byte values; writeHyperlinks passes a
     * range's start and end character positions.
     */
    public void writeActionPosition(SlideWriter writer, int value1, int value2, int value3) throws IOException {
    	writer.writeRecordHeader(value1, 0, 0xFDF, 8);
    	writer.writeSizedValue(value2, 4);
    	writer.writeSizedValue(value3, 4);
    }
    
    /**
     * Releases sheets, documents and collections; only auxDocSheet and shapeHandle are disposed,
     * the rest are dropped. Afterwards the write methods cannot run, since writer, attrManager and
     * the documents are null.
     */
    public void dispose() {
    	if (this.auxDocSheet != null) {
    		this.auxDocSheet.dispose();
    		this.auxDocSheet = null;
    	}
    	if (this.auxDoc != null) {
    		this.auxDoc = null;
    	}
    	if (this.outlineDoc != null) {
    		this.outlineDoc = null;
    	}
    	if (this.doc != null) {
    		this.doc = null;
    	}
    	if (this.fontNameList != null) {
    		this.fontNameList.clear();
    		this.fontNameList = null;
    	}
    	if (this.element != null) {
    		this.element = null;
    	}
    	if (this.fieldsByOffset != null) {
    		this.fieldsByOffset.clear();
    		this.fieldsByOffset = null;
    	}
    	if (this.ctrlTypes != null) {
    		this.ctrlTypes.clear();
    		this.ctrlTypes = null;
    	}
    	if (this.ctrlPositions != null) {
    		this.ctrlPositions.clear();
    		this.ctrlPositions = null;
    	}
    	if (this.fieldStartOffsets != null) {
    		this.fieldStartOffsets.clear();
    		this.fieldStartOffsets = null;
    	}
    	if (this.hyperlinkRanges != null) {
    		this.hyperlinkRanges.clear();
    		this.hyperlinkRanges = null;
    	}
    	
    	if (this.lastAction != null) {
    		this.lastAction = null;
    	}
    	
    	this.context = null;
    	this.presentation = null;
    	this.attrManager = null;
    	this.auxSheet = null;
    	this.writer = null;
    	this.element = null;
    	this.sheet = null; 
    	this.copySheet = null;
    	this.auxDocSheet = null; 
    	this.doc = null;
    	
    	if (shapeHandle != null) {
    		shapeHandle.dispose();
    		shapeHandle = null;
    	}
    	if (stringTable != null) {
			stringTable.clear();
			stringTable = null;
		}
    	
    	file = null;
    	
		slide = null;
    	
    }
    
    /**
     * Returns the index of content in stringTable, creating the table on first use and appending
     * new strings; -1 for null. Example: "a", "b", "a" give 0, 1, 0.
     */
    public int addString(String content) {
        int cnt;
        int stringId = -1;
        if (content != null)
        {
            if (this.stringTable == null) 
            {
                this.stringTable = new Vector<>();
                this.stringTable.add(content);
                stringId = 0;
            }
            else
            {
                cnt = this.stringTable.indexOf(content);
                if (cnt != -1) {
                    stringId = cnt;
                } else {
                    this.stringTable.add(content);
                    stringId = this.stringTable.size() - 1;
                }
            }
        }
        return stringId;
    }
    
    /**
     * Style attributes at column idx of row 50 of the auxiliary sheet; a missing style gives an
     * empty set rather than null.
     */
    public ESimpleAttributeSet getStyleSet(int idx) {
		short[] value = (short[])this.auxSheet.getCellObjectForFC(50, idx);
		return value != null ? new ESimpleAttributeSet(value) : new ESimpleAttributeSet();
	}
    
    /**
     * Looks up the paragraph at the range's first paragraph row in the auxiliary sheet and returns
     * the table TableUtils finds or creates for it; null when the object, its range or that
     * paragraph is missing.
     */
    public Table getTableStyle(TextObject to) {
    	Table table = null;
		if(to != null){
			ComposeElement range = to.getRange();
			if(range != null){
				DoorsSheet sheet = this.auxSheet;
				ParagraphElement paragraph = (ParagraphElement)sheet.getCellObjectForFC(range.getStartParaRow(null), 0);
				if(paragraph != null){
					table = TableUtils.getOrCreateTable(paragraph, this.auxDoc);
				}
			}
		}
		
		return table;
    }
    
    /**
     * Counts the first 8 layout slots whose holder type passes either PGRenderUtils placeholder
     * test.
     */
    public int countTextHolders(SlideLayout sl) {
    	int count = 0;
    	for (int i = 0; i < 8; ++i) {
    		int type = sl.getHolderType(i);
    		if (PGRenderUtils.isOddPlaceholderType(type) || PGRenderUtils.isEvenPlaceholderType(type)) {
    			++count;
    		}
    	}
    	return count;
    }
    
    /**
     * Turns an action into a hyperlink record plus a ShapeInfo appended to
     * context.animationGroups. Stored action types and options are remapped to written ones, a
     * target string is chosen, and sound and highlight add flag bits. link is the record's
     * instance and the ShapeInfo's spare: writeHyperlinks passes 0 for the first action and 1 for
     * the second.
     */
    public void writeHyperlinkAction(ActionInfo action, int link, SlideWriter writer, HyperLink hyperlink) throws IOException {
		int actionType = action.getActionType();
		String caption = "";
		int slideIndex;
		String note;
		int jump;
		String target;
		int slideId;
		int actionOption;
		int serial;
		boolean visible;
		if (actionType != 0) {
			if(hyperlink == null){
				hyperlink = action.getHyperLink();
			}
			// A serial is drawn for every non-empty action even when it is later zeroed, so drawn
			// serials can skip numbers in the records.
			serial = this.context.nextSerial();
			actionOption = action.getActionOption();
			// The target is the hyperlink's address relative to this.file's name, falling back to
			// the action string when that is missing or empty.
			if (hyperlink == null || (target = hyperlink.getRelativeAddress(this.file.getName())) == null
					|| target.length() == 0) {
				target = action.getActionString();
			}
			// Option 11 with a hyperlink of index 1 and type 2 is narrowed by the hyperlink's PG
			// type: 2 takes its action index, 0 becomes 7, 1 becomes 6. Without a hyperlink the
			// action becomes empty.
			if (actionType == 1 && actionOption == 11) {
				if (hyperlink != null) {
					int hyperlinkIndex = hyperlink.getHyperlinkIndex();
					int hyperlinkType = hyperlink.getHyperlinkType();
					if(hyperlinkIndex == 1 && hyperlinkType == 2){
						int pgType = hyperlink.getPGType();
						if(pgType == 2){
							actionOption = hyperlink.getActionIndex();
						}else if(pgType == 0){
							actionOption = 7;
						}else if(pgType == 1){
							actionOption = 6;
						}
					}
				} else {
					actionType = 0;
					actionOption = 0;
				}
			}
			slideIndex = 0;
			jump = 0;
			slideId = 0;
			// Type 1 options: 0–3 become type 3 with jump 1–4; 4 and 5 type 3 with jump 5 and 6
			// and option 255; 6 a custom show as type 7; 7–11 type 4. Outside type 1, type 2 keeps
			// its type with option 255, 3 becomes type 1 with option 0, and 4 becomes type 6 with
			// option 255.
			if (actionType == 1) {
				switch (actionOption) {
				case 0: {
					actionType = 3;
					jump = 1;
					break;
				}
				case 1: {
					actionType = 3;
					jump = 2;
					break;
				}
				case 2: {
					actionType = 3;
					jump = 3;
					break;
				}
				case 3: {
					actionType = 3;
					jump = 4;
					break;
				}
				case 4: {
					actionType = 3;
					jump = 5;
					actionOption = 255;
					break;
				}
				case 5: {
					actionType = 3;
					jump = 6;
					actionOption = 255;
					break;
				}
				case 6: {
					actionType = 7;
					CustomShowList customList = this.presentation.getCustomList();
					if (customList != null) {
						// The custom show is found by the target name; its first slide gives id
						// and index, while a show without slides gives id -1.
						CustomShow show = customList.findByName(target);
						if (show != null) {
							int[] slideIds = show.getSlideID();
							if (slideIds != null && slideIds.length > 0) {
								slideId = slideIds[0];
								slideIndex = this.presentation.getSlideIndex(slideId);
							} else {
								slideId = -1;
							}
						}
					}
					break;
				}
				case 7: {
					actionType = 4;
					slideId = action.getSlideID();
					// The slide id comes from the action, else from the hyperlink; an id with no
					// slide index resets both to 0.
					if (slideId == -1 && hyperlink != null) {
						slideId = hyperlink.getSlideID();
					}
					if (slideId != -1) {
						slideIndex = this.presentation.getSlideIndex(slideId);
						if (slideIndex == -1) {
							slideIndex = 0;
							slideId = 0;
						}
					}
					break;
				}
				case 8: {
					actionType = 4;
					if (hyperlink != null && hyperlink.getHyperlinkIndex() == 3) {
						// Example: target "a@b" becomes "mailto:a@b" for hyperlink index 3.
						target = "mailto:" + target;
					}
					break;
				}
				case 9: {
					actionType = 4;
					if (target != null && target.length() > 3) {
						String prefix = target.substring(0, 3);
						if (!prefix.equalsIgnoreCase("") && !prefix.equalsIgnoreCase("ftp")) {
							actionOption = 10;
						} else {
							actionOption = 8;
						}
					} else {
						actionOption = 10;
					}
					break;
				}
				case 10: {
					actionType = 4;
					actionOption = 9;
					int j = target.lastIndexOf("");
					if (j != -1) {
						target = target.substring(0, j + 4);
					}
					break;
				}
				case 11: {
					if (hyperlink != null) {
						actionType = 4;
						if (hyperlink.getHyperlinkIndex() == 3) {
							target = "mailto:" + target;
							actionOption = 8;
						} else {
							actionOption = 10;
						}
					}
					break;
				}
				default:
					break;
				}
			} else if (actionType == 2) {
				actionOption = 255;
			} else if (actionType == 3) {
				actionOption = 0;
				actionType = 1;
			} else if (actionType == 4) {
				actionType = 6;
				actionOption = 255;
			}
			// Types 2 and 6 are never visible; option 255 also hides the action further down.
			visible = actionType != 2 && actionType != 6;
			// note keeps the target for type 2 and for type 4 with options 7, 8 or 10; caption
			// keeps it for types 2 and 7 and becomes the record's text.
			if (actionType == 2 || (actionType == 4 && (actionOption == 7 || actionOption == 8 || actionOption == 10))) {
				note = target;
			} else {
				note = "";
			}
			if (actionType == 2 || actionType == 7) {
				caption = target;
			}
			// Type 2 and option 255 write serial 0.
			if (actionType == 2 || actionOption == 255) {
				serial = 0;
			}
		} else {
			target = "";
			note = "";
			caption = "";
			slideId = 0;
			visible = false;
			jump = 0;
			actionOption = 0;
			serial = 0;
			slideIndex = 0;
		}

		if (actionOption == 255 || actionType == 2) {
			visible = false;
		}

		int soundId;
		int hasSound;
		int flags;
		// Sound option 1 sets flag bit 1 with sound id 0; any other option registers the sound
		// path with the context's SoundShapeWriter and uses the id it returns.
		if (action.isPlaySound()) {
			int soundOption = action.getSoundOption();
			if (soundOption == 1) {
				flags = BitFlags.setBit(0, 1, true);
				soundId = 0;
			} else {
				SoundShapeWriter sw = this.context.getLayout();
				sw.setSound(soundOption, action.getSoundPath(), this.shapeHandle);
				soundId = sw.getSoundId();
				flags = 0;
			}
			hasSound = 1;
		} else {
			flags = 0;
			hasSound = 0;
			soundId = 0;
		}

		int highlight;
		// Highlighting sets flag bit 0.
		if (action.isHighLight()) {
			highlight = 1;
			flags = BitFlags.setBit(flags, 0, true);
		} else {
			highlight = 0;
		}

		int recordSerial;
		int recordType;
		int recordOption;
		// An action with no type, sound or highlight gives a zeroed record with option 255.
		if (actionType == 0 && hasSound == 0 && highlight == 0) {
			soundId = 0;
			recordSerial = 0;
			recordType = 0;
			jump = 0;
			flags = 0;
			recordOption = 255;
		} else {
			recordSerial = serial;
			recordType = actionType;
			recordOption = actionOption;
		}

		writeHyperlinkRecord(writer, link, soundId, recordSerial, recordType, jump, flags, recordOption, caption);
		(this.lastAction = new ShapeInfo()).setSpare(link);
		// The ShapeInfo holds the type as width, option as height, target as text, slide id as
		// offset, slide index as size, plus note, visibility and, as length, the serial, which the
		// empty-record case does not reset.
		this.lastAction.setWidth(actionType);
		this.lastAction.setHeight(actionOption);
		this.lastAction.setText(target);
		this.lastAction.setOffset(slideId);
		this.lastAction.setSize(slideIndex);
		this.lastAction.setSpareIndex(0);
		this.lastAction.setNote(note);
		this.lastAction.setVisible(visible);
		this.lastAction.setLength(serial);

		if (this.context.animationGroups == null) {
			this.context.animationGroups = new Vector<>();
		}

		this.context.animationGroups.add(this.lastAction);
    }
    
    /**
     * Fills bullets with one entry per paragraph row without writing anything: {numbering code,
     * start at} for numbered or character levels, a stringTable index for picture bullets whose
     * image exists, -4 for a picture bullet with no image or a bullet only the paragraph style
     * defines, and -1 otherwise. The vector is cleared when no paragraph has a bullet. this.doc is
     * set from the sheet type; other types keep the previous doc.
     */
    public void collectBullets(Vector bullets, ComposeElement element) {
		DoorsSheet elementSheet = element.getSheet();
		int type = elementSheet.getType();
		if(type == 0) {
			this.doc = this.outlineDoc;
		} else if(type == 1) {
			this.doc = this.auxDoc;
		}
		
		int start = element.getStartParaRow(this.doc);
		int end = element.getEndParaRow(this.doc);
		this.hasBullets = false;
		DoorsSheet docAuxSheet = this.doc.getAuxSheet();
		for (int i = start; i < end; i++) {
			ParagraphElement paragraph = (ParagraphElement)elementSheet.getCellObjectForFC(i, 0);
			Integer state;
			if(AttributeUtil.hasAttribute(paragraph, -10, this.doc) && !this.attrManager.isHideBulletNumber(paragraph)){
				int bulletRow = this.attrManager.getBNIndex(paragraph);
				int bulletIndex = this.attrManager.getBNLevel(paragraph);
				bulletIndex = bulletIndex < 0 ? 0 : bulletIndex;
				// List levels sit in row level+53 (negative levels count as 0), at the
				// bullet-index column of the document's auxiliary sheet.
				bulletIndex += 53;
				ListLevel bulletLevel = (ListLevel)docAuxSheet.getCellObjectForFC(bulletIndex, bulletRow);
				if (bulletLevel != null) {
					byte numbertype = bulletLevel.getNumberType();
					// Number types 23 and -1 are the non-numbered cases handled below.
					if (numbertype != 23 && numbertype != -1) {
						this.hasBullets = true;
						bullets.add(new int[] { ShapeKindCheck.getNumberingCode((short)bulletLevel.getNumberType(), bulletLevel.getBulletChars()), bulletLevel.getStartAt() });
						continue;
					}
					if (!bulletLevel.isPictureBullet()) {
						bullets.add(Integer.valueOf(-1));
						if (!AttributeUtil.hasAttribute(paragraph, -307, this.doc)){
							continue;
						}
						// the paragraph style may still define a visible bullet
						short[] styleAttrs = (short[])auxSheet.getCellObjectForFC(50, attrManager.getBasedStyle(paragraph));
						if(styleAttrs == null){
							continue;
						}
						ESimpleAttributeSet oldAttr = new ESimpleAttributeSet(styleAttrs);
						if (!AttributeUtil.hasAttribute(oldAttr, -10, this.doc) || attrManager.isHideBulletNumber(oldAttr)) {
							continue;
						}
						bulletRow = attrManager.getBNIndex(oldAttr);
						bulletIndex = attrManager.getBNLevel(oldAttr);
						bulletIndex = bulletIndex < 0 ? 0 : bulletIndex;
						bulletIndex += 53;
						// The style fallback reads its list level from this.auxSheet, not from the
						// document's auxiliary sheet.
						ListLevel styleLevel = (ListLevel)auxSheet.getCellObjectForFC(bulletIndex, bulletRow);
						if(styleLevel == null){
							continue;
						}
						numbertype = styleLevel.getNumberType();
						if ((numbertype == 23 || numbertype == -1) && !styleLevel.isPictureBullet()) {
							continue;
						}
						// The -1 just added is replaced by -4.
						bullets.remove(bullets.size() - 1);
						bullets.add(Integer.valueOf(-4));
						this.hasBullets = true;
						continue;
					}
					String uid = bulletLevel.getPicturePath();
					if (BNUtility.getBulletImage(uid, bulletLevel.isAbsolutePath()) == null) {
						state = -4;
					} else {
						uid = CommonFiles.getFileName(uid);
						if (!bulletLevel.isAbsolutePath()) {
							// Relative paths are resolved against StoragePaths type 7, and a file
							// that does not exist is located again through resolvePicturePath.
							uid = StoragePaths.getPathByType(7) + uid;
						}
						if (uid != null) {
							if (!PictureStreamUtil.fileExists(uid)) {
								uid = PictureStreamUtil.resolvePicturePath(bulletLevel, 2);
							}
							bullets.add(Integer.valueOf(addString(uid)));
							this.hasBullets = true;
							continue;
						}
						state = -1;
					}
				} else {
					state = -1;
				}
			}else{
				state = -1;
			}
			bullets.add(state);
		}
		
		if (!this.hasBullets) {
			bullets.clear();
		}
    }
    
    /**
     * Writes one character run's properties. flags marks what the run sets: the bold, italic,
     * shadow, emboss and underline bits only when the value differs from oldAttrs, the font, size,
     * colour, script and font-flag bits whenever the attribute is present; styleFlags holds the
     * values. Returns the written size. Example: a bold run over a non-bold style sets flag bit 0
     * and styleFlags 1.
     */
    public int writeCharFormat(SlideWriter writer, AttributeSet2 attrs, AttributeSet2 oldAttrs, int offset) throws IOException {
		int scriptOffset = 0;
		int flags = 0;
		boolean isBold = false;
		boolean isItalic = false;
		boolean isShadow = false;
		boolean isEmboss = false;
		boolean isUnderline = false;
		boolean b6 = false;
		if (AttributeUtil.hasAttribute(attrs, -306, this.outlineDoc)) {
			isBold = this.attrManager.isBold(attrs);
			if (isBold != this.attrManager.isBold(oldAttrs)) {
				flags = BitFlags.setBit(flags, 0, true);
			}
		}
		if (AttributeUtil.hasAttribute(attrs, -305, this.outlineDoc)) {
			isItalic = this.attrManager.isItalic(attrs);
			if (isItalic != this.attrManager.isItalic(oldAttrs)) {
				flags = BitFlags.setBit(flags, 1, true);
			}
		}
		if (AttributeUtil.hasAttribute(attrs, -296, this.outlineDoc) || AttributeUtil.hasAttribute(attrs, -511, this.outlineDoc)) {
			isShadow = this.attrManager.isShadow(attrs);
			if (isShadow != this.attrManager.isShadow(oldAttrs)) {
				flags = BitFlags.setBit(flags, 4, true);
			}
		}
		if (AttributeUtil.hasAttribute(attrs, -296, this.outlineDoc)) {
			isEmboss = this.attrManager.isEmboss(attrs);
			if (isEmboss != this.attrManager.isEmboss(oldAttrs)) {
				flags = BitFlags.setBit(flags, 9, true);
			}
		}
		if (AttributeUtil.hasAttribute(attrs, -301, this.outlineDoc)) {
			int underline = this.attrManager.getUnderlineType(attrs);
			isUnderline = underline != 0 && underline != -1;
			if (underline != this.attrManager.getUnderlineType(oldAttrs)) {
				flags = BitFlags.setBit(flags, 2, true);
			}
		}
		// Bit 0 of the run's font flag attribute sets bit 5 and the 0x20 style bit.
		if(AttributeUtil.hasAttribute(attrs, -481, this.outlineDoc) && BitFlags.isBitSet(this.attrManager.getText_22font_flag(attrs), 0)) {
			flags = BitFlags.setBit(flags, 5, true);
			b6 = true;
		}
		int styleFlags = buildStyleFlags(isBold, isItalic, isShadow, isEmboss, isUnderline, b6, false);
		// Adds the per-paragraph offset from writeParagraphs, a multiple of 1024, to both words
		// only while hasBullets is set.
		if (this.hasBullets) {
			flags += offset;
			styleFlags += offset;
		}
		int latinID = 0;
		if (AttributeUtil.hasAttribute(attrs, 106, this.outlineDoc)) {
			latinID = addFontName(this.attrManager.getLatinName(attrs));
			flags = BitFlags.setBit(flags, 16, true);
		}
		int asiaID = 0;
		if (AttributeUtil.hasAttribute(attrs, 107, this.outlineDoc)) {
			asiaID = addFontName(this.attrManager.getAsiaName(attrs));
			flags = BitFlags.setBit(flags, 21, true);
		}
		int complextextID = 0;
		if (AttributeUtil.hasAttribute(attrs, 108, this.outlineDoc)) {
			float as_size = 0.0F;
			float com_size = 0.0F;
			if(AttributeUtil.hasAttribute(attrs, -304, this.outlineDoc)){
				as_size = this.attrManager.getFontSize(attrs);
			} else {
				as_size = this.attrManager.getFontSize(oldAttrs);
			}
			
			if(AttributeUtil.hasAttribute(attrs, -302, this.outlineDoc)){
				com_size = this.attrManager.getFontSizeComplexText(attrs);
			} else {
				com_size = this.attrManager.getFontSizeComplexText(oldAttrs);
			}
			
			// The complex-script font is the run's complex font when its Asian and complex sizes
			// match, otherwise its Latin font; each size falls back to oldAttrs when the run has
			// none.
			String auxName = (as_size == com_size) ? this.attrManager.getComplexTextName(attrs) : this.attrManager.getLatinName(attrs);
			complextextID = addFontName(auxName);
			flags = BitFlags.setBit(flags, 22, true);
		}
		int symbolID = 0;
		if (AttributeUtil.hasAttribute(attrs, 109, this.outlineDoc)) {
			symbolID = addFontName(this.attrManager.getReplaceFontName(attrs));
			flags = BitFlags.setBit(flags, 23, true);
		}
		int sizeValue;
		// Size is the run's own with bit 17, else with inheritSize the style's with bit 17, else 0
		// without the bit.
		if (AttributeUtil.hasAttribute(attrs, -304, this.outlineDoc)) {
			sizeValue = (int)this.attrManager.getFontSize(attrs);
			flags = BitFlags.setBit(flags, 17, true);
		} else if (!this.inheritSize) {
			sizeValue = 0;
		} else {
			sizeValue = (int)this.attrManager.getFontSize(oldAttrs);
			flags = BitFlags.setBit(flags, 17, true);
		}
		byte[] value = new byte[4];
		// Bit 18 is set only when a colour attribute is present and fillFontColor found a value.
		if ((AttributeUtil.hasAttribute(attrs, -303, this.outlineDoc) || AttributeUtil.hasAttribute(attrs, -7, this.outlineDoc)) && fillFontColor(attrs, value)) {
			flags = BitFlags.setBit(flags, 18, true);
		}
		if (AttributeUtil.hasAttribute(attrs, -297, this.outlineDoc)) {
			// Script type 1 writes 30 and type 2 writes -25; bit 19 is set only for those two.
			int script = this.attrManager.getScriptType(attrs);
			if (script == 1) {
				scriptOffset = 30;
			} else if (script == 2) {
				scriptOffset = -25;
			}
			if (scriptOffset != 0) {
				flags = BitFlags.setBit(flags, 19, true);
			}
		}
		writer.writeShapeProperties(styleFlags, latinID, asiaID, complextextID, symbolID, sizeValue, value, scriptOffset, false, flags);
		
		return sizeValue;
    }
    
    /**
     * Writes one paragraph's properties through writeShapeExtra: the bullet part from the
     * referenced list level, then alignment, spacing, indents, Chinese alignment, line-break flags
     * and direction, each flagged in groupFlags only when present. attrs is the paragraph, attrs2
     * its style, oldAttrs its first text cell. When bullets is not null every path adds exactly
     * one entry, which keeps the vector aligned with the paragraphs.
     */
    public void writeParaFormat(SlideWriter writer, AttributeSet2 attrs, Vector bullets, AttributeSet2 attrs2, boolean b, AttributeSet2 oldAttrs) throws IOException {
    	int groupFlags = 0;
    	int bulletFlags = 0;
    	int fontID = 0;
    	short bulletChar = 0;
		int fontSize = 0;
    	byte[] color = new byte[4];
    	int bnLevel = this.attrManager.getBNLevel(attrs);
		if(bnLevel >= 0 && !this.attrManager.isHideBulletNumber(attrs)){
			if(AttributeUtil.hasAttribute(attrs, -10, this.outlineDoc)){
				if(bnLevel >= 0){
	    			groupFlags = BitFlags.setBit(groupFlags, 0, true);
	    	    	int bnIndex = this.attrManager.getBNIndex(attrs);
	    	    	// The list level sits at row bnLevel+53, column bnIndex, of the auxiliary
	    	    	// sheet.
	    	    	ListLevel listLevel = (ListLevel)auxSheet.getCellObjectForFC(bnLevel + 53, bnIndex);
	    	    	if(listLevel != null && !attrManager.isHideBulletNumber(attrs)){
	    	    		bulletFlags = BitFlags.setBit(bulletFlags, 0, true);
	    	    	}else if(bullets != null){
	    	    		bullets.add(Integer.valueOf(-1));
	    	    		if(listLevel != null && attrManager.isHideBulletNumber(attrs)){
	    	    			listLevel = null;
	    	    		}
	    	    	}
					
					if(listLevel != null){
						byte type = listLevel.getNumberType();
						// A level without bullet characters uses 8226.
						if(listLevel.getBulletChars().length == 0){
							bulletChar = (short)8226;
						}else{
							bulletChar = (short)listLevel.getBulletChars()[0];
						}
	    	    		groupFlags = BitFlags.setBit(groupFlags, 7, true);
	    	    		groupFlags = BitFlags.setBit(groupFlags, 4, true);
	    	    		bulletFlags = BitFlags.setBit(bulletFlags, 1, true);

		    	    	if(listLevel.getFontAttributes() != null){
		    	    		ESimpleAttributeSet bnAttrSet = new ESimpleAttributeSet(listLevel.getFontAttributes());
		    	    		// The bullet's font follows its character: Asian characters take the
		    	    		// Asian font, complex ones the complex font, others the Latin font;
		    	    		// without a Latin font attribute the font bit is cleared and id 0
		    	    		// written.
		    	    		if(FontUtil.isAsianChar((char)bulletChar, false, 65)){
		    	    			fontID = this.addFontName(this.attrManager.getAsiaName(bnAttrSet));
		    	    		}else if(FontUtil.isComplexChar((char)bulletChar)){
		    	    			fontID = this.addFontName(this.attrManager.getComplexTextName(bnAttrSet));
		    				}else if(!AttributeUtil.hasAttribute(bnAttrSet, 106, this.outlineDoc)){
		    					bulletFlags = BitFlags.setBit(bulletFlags, 1, false);
		    					fontID = 0;
		    				}else{
		    					fontID = this.addFontName(this.attrManager.getLatinName(bnAttrSet));
		    				}
		    	    		
		    	    		groupFlags = BitFlags.setBit(groupFlags, 6, true);
		    	    		groupFlags = BitFlags.setBit(groupFlags, 3, true);
		    	    		bulletFlags = BitFlags.setBit(bulletFlags, 3, true);
		    	    		// Size is a percentage: picture bullets use their size percent; a
		    	    		// bullet font size is divided by the paragraph's size, so 18 over 24
		    	    		// gives 75; otherwise the size percent; negative percents keep 100.
		    	    		fontSize = 100;
		    	    		if(listLevel.isPictureBullet()){
		    	    			int percent = listLevel.getSizePercent();
		    	    			if(percent >= 0){
		    	    				fontSize = percent;
		    	    			}
		    	    		}else if(AttributeUtil.hasAttribute(bnAttrSet, -304, this.outlineDoc)){
		    	    			fontSize = (int)(this.attrManager.getFontSize(bnAttrSet) / this.attrManager.getFontSize(oldAttrs, attrs) * 100F);
		    	    		}else{
		    	    			int percent = listLevel.getSizePercent();
		    	    			if(percent >= 0){
		    	    				fontSize = percent;
		    	    			}
		    	    		}

		    	    		if((AttributeUtil.hasAttribute(bnAttrSet, -7, this.outlineDoc) || AttributeUtil.hasAttribute(bnAttrSet, -303, this.outlineDoc)) && this.fillFontColor(bnAttrSet, color)){
		    	    			groupFlags = BitFlags.setBit(groupFlags, 5, true);
		    	    			bulletFlags = BitFlags.setBit(bulletFlags, 2, true);
			    			} 
		    	    	}else{
		    				// Without bullet font attributes the paragraph's Latin font is used
		    				// with size 0.
		    				fontID = addFontName(attrManager.getLatinName(attrs));
		    				fontSize = 0;
		    	    	}
						
	    				groupFlags = BitFlags.setBit(groupFlags, 2, true);
	    				groupFlags = BitFlags.setBit(groupFlags, 1, true);
	    				
	    				// Entry kinds match collectBullets; a level that is neither numbered nor a
	    				// picture still sets hasBullets when the style's list level is numbered or
	    				// a picture.
	    				if(type != 23 && type != -1){
	    					if(bullets != null){
	        					this.hasBullets = true;
	        					bullets.add(new int[]{ShapeKindCheck.getNumberingCode((short)listLevel.getNumberType(), listLevel.getBulletChars()), listLevel.getStartAt()});
	    					}
	    				}else if(bullets != null && listLevel.isPictureBullet()){
	    					String uid = CommonFiles.getFileName(listLevel.getPicturePath());
	    					if(!listLevel.isAbsolutePath()){
	    						uid = StoragePaths.getPathByType(7) + uid;	
	    					}
	    					if(uid != null && uid.length() != 0 && BNUtility.getBulletImage(uid, true) != null){
	    						String path = !PictureStreamUtil.fileExists(uid) ? PictureStreamUtil.resolvePicturePath(listLevel, 2) : uid;
	    						this.hasBullets = true;
	    						bullets.add(Integer.valueOf(addString(path)));
	    					}else{
	    						bullets.add(Integer.valueOf(-1));
	    					}
	    				}else if(bullets != null){
	    					int styleIndex = this.attrManager.getBNIndex(attrs2);
	    					int styleLevel = this.attrManager.getBNLevel(attrs2);
	    					styleLevel = styleLevel < 0 ? 0 : styleLevel;
	    					ListLevel styleBullet = (ListLevel)auxSheet.getCellObjectForFC(styleLevel + 53, styleIndex);
	    					if(styleBullet != null){
	    						byte styleType = styleBullet.getNumberType();
	    						if(styleBullet.isPictureBullet() || styleType != 23 && styleType != -1){
	    							this.hasBullets = true;
	    						}
	    					}
	    					bullets.add(Integer.valueOf(-1));
	    				}
					}
	    		}else if(bullets != null){
	    			bullets.add(Integer.valueOf(-1));
	    		}
			}else if(bullets != null){
				// Without the bullet attribute the style decides: -3 when its level is a picture
				// bullet, else -1.
				if(!attrManager.isHideBulletNumber(attrs2)){
					int styleIndex = this.attrManager.getBNIndex(attrs2);
					int styleLevel = this.attrManager.getBNLevel(attrs2);
					styleLevel = styleLevel < 0 ? 0 : styleLevel;
					ListLevel styleBullet = (ListLevel)auxSheet.getCellObjectForFC(styleLevel + 53, styleIndex);
					if(styleBullet != null && styleBullet.isPictureBullet()){
						bullets.add(Integer.valueOf(-3));
					}else{
						bullets.add(Integer.valueOf(-1));
					}
				}else{
					bullets.add(Integer.valueOf(-1));
				}
			}
		}else{
			groupFlags = BitFlags.setBit(groupFlags, 0, true);
			if(bullets != null){
				bullets.add(Integer.valueOf(-1));
			}
		}
		
		int align = 0;
		// Alignment is always written when b is true.
		if(b || AttributeUtil.hasAttribute(attrs, -329, this.outlineDoc)){
			align = this.attrManager.getParaAlignType(attrs);
			groupFlags = BitFlags.setBit(groupFlags, 11, true);
		}
		
		float spaceValue = 0.0F;
		if(AttributeUtil.hasAttribute(attrs, -322, this.outlineDoc) || AttributeUtil.hasAttribute(attrs, -321, this.outlineDoc)){
			// attrs2 supplies the font size that line spacing type 3 compares against.
			spaceValue = lineSpaceValue(this.attrManager.getParaLineSpaceType(attrs), this.attrManager.getParaLineSpaceValue(attrs), attrs2);
			groupFlags = BitFlags.setBit(groupFlags, 12, true);
		}
		
		float leftEm = 0.0F;
		if (AttributeUtil.hasAttribute(attrs, -324, this.outlineDoc)) {
			leftEm = this.attrManager.getParaBeforeSpace(attrs);
			// Spacing by character is scaled by 100, otherwise written as 65536 − value × 8, so 6
			// gives 65488.
			leftEm = this.attrManager.isParaBeforeSpaceByChar(attrs) ? leftEm * 100.0F : 65536.0F - leftEm * 8.0F;
			groupFlags = BitFlags.setBit(groupFlags, 13, true);
		}
		float rightEm = 0.0F;
		if (AttributeUtil.hasAttribute(attrs, -323, this.outlineDoc)) {
			rightEm = this.attrManager.getParaAfterSpace(attrs);
			rightEm = this.attrManager.isParaAfterSpaceByChar(attrs) ? rightEm * 100.0F : 65536.0F - rightEm * 8.0F;
			groupFlags = BitFlags.setBit(groupFlags, 14, true);
		}
		// Indents are set only with an indent attribute; otherwise firstIndent and leftIndent from
		// the previous call are written.
		if (AttributeUtil.hasAttribute(attrs, -327, this.outlineDoc) || AttributeUtil.hasAttribute(attrs, -325, this.outlineDoc)) {
			this.setIndents(Math.max(this.attrManager.getParaLeftIndent(attrs), 0.0F), this.attrManager.getParaSpecialIndentType(attrs), this.attrManager.getParaSpecialIndentValue(attrs));
			groupFlags = BitFlags.setBit(groupFlags, 8, true);
			groupFlags = BitFlags.setBit(groupFlags, 10, true);
		}
		
		int cnAlign = 0;
		if (AttributeUtil.hasAttribute(attrs, -317, this.outlineDoc)) {
			cnAlign = this.attrManager.getChineseAlignType(attrs);
			cnAlign = this.mapAlignType(cnAlign);
			groupFlags = BitFlags.setBit(groupFlags, 16, true);
		}
		boolean controlStartEnd = this.attrManager.isControlStartEndChar(attrs);
		boolean allowEnglishWrap = this.attrManager.isAllowEnglishNewLineInWord(attrs);
		boolean allowOverflow = this.attrManager.isAllowPunctuationOverflow(attrs);
		boolean controlChanged = controlStartEnd != this.attrManager.isControlStartEndChar(attrs2);
		boolean wrapChanged = allowEnglishWrap != this.attrManager.isAllowEnglishNewLineInWord(attrs2);
		boolean overflowChanged = allowOverflow != this.attrManager.isAllowPunctuationOverflow(attrs2);
		// The three line-break bits are set together when any one value differs from the style;
		// the values always go into paraFlags.
		if (controlChanged || wrapChanged || overflowChanged) {
			groupFlags = BitFlags.setBit(groupFlags, 17, true);
			groupFlags = BitFlags.setBit(groupFlags, 18, true);
			groupFlags = BitFlags.setBit(groupFlags, 19, true);
		}
		int paraFlags = this.buildParaFlags(controlStartEnd, allowEnglishWrap, allowOverflow, false);
		short direction = 0;
		if (AttributeUtil.hasAttribute(attrs, -8, this.outlineDoc)) {
			groupFlags = BitFlags.setBit(groupFlags, 21, true);
			direction = (short)this.attrManager.getDirection(attrs);
		}
		
		writer.writeShapeExtra(bulletFlags, bulletChar, fontID, fontSize, color, align, (int)spaceValue, (int)leftEm, (int)rightEm, (int)this.firstIndent, (int)this.leftIndent, cnAlign, paraFlags, direction, groupFlags);
    }
    
    /**
     * Writes a style's character properties. The bold, italic, shadow and emboss bits follow the
     * values when b is false; with b true each also needs its attribute present and a value that
     * differs from oldAttrs. The underline, font, size, colour and script bits are always set, so
     * those values are always written. Returns the font size.
     */
    public int writeCharStyle(SlideWriter writer, AttributeSet2 attrs, boolean b, AttributeSet2 oldAttrs) throws IOException {
		int groupFlags = 0;
		boolean bold = this.attrManager.isBold(attrs);
		if (b ? (AttributeUtil.hasAttribute(attrs, -306, this.outlineDoc) && bold != this.attrManager.isBold(oldAttrs)) : bold) {
			groupFlags = BitFlags.setBit(groupFlags, 0, true);
		}
	    boolean isItalic = this.attrManager.isItalic(attrs);
	    if (b ? (AttributeUtil.hasAttribute(attrs, -305, this.outlineDoc) && isItalic != this.attrManager.isItalic(oldAttrs)) : isItalic) {
	    	groupFlags = BitFlags.setBit(groupFlags, 1, true);
		}
		boolean isShadow = this.attrManager.isShadow(attrs);
		if (b ? ((AttributeUtil.hasAttribute(attrs, -296, this.outlineDoc) || AttributeUtil.hasAttribute(attrs, -511, this.outlineDoc)) && isShadow != this.attrManager.isShadow(oldAttrs)) : isShadow) {
			groupFlags = BitFlags.setBit(groupFlags, 4, true);
		}
		boolean isEmboss = this.attrManager.isEmboss(attrs);
		if (b ? (AttributeUtil.hasAttribute(attrs, -296, this.outlineDoc) && isEmboss != this.attrManager.isEmboss(oldAttrs)) : isEmboss) {
			groupFlags = BitFlags.setBit(groupFlags, 9, true);
		}
		int type = this.attrManager.getUnderlineType(attrs);
		boolean isUnderline = type != 0 && type != -1;
		groupFlags = BitFlags.setBit(groupFlags, 2, true);

		int styleFlags = this.buildStyleFlags(bold, isItalic, isShadow, isEmboss, isUnderline, false, true);
		groupFlags = BitFlags.setBit(groupFlags, 16, true);
		groupFlags = BitFlags.setBit(groupFlags, 21, true);
		int asize = (int)this.attrManager.getFontSize(attrs);
		groupFlags = BitFlags.setBit(groupFlags, 17, true);
		byte[] color = new byte[4];
		this.fillFontColor(attrs, color);
		groupFlags = BitFlags.setBit(groupFlags, 18, true);
		int script = this.attrManager.getScriptType(attrs);
		int scriptOffset = 0;
		switch (script) {
		case 1: {
			scriptOffset = 30;
			break;
		}
		case 2: {
			scriptOffset = -25;
		}
		}
		groupFlags = BitFlags.setBit(groupFlags, 19, true);
		int temp = 0;
		// A complex font id is added when the style has a complex font of matching size or its
		// Asian font has one specific name; otherwise id 0 is written.
		if((AttributeUtil.hasAttribute(attrs, 108, this.outlineDoc) && attrManager.getFontSize(attrs) == attrManager.getFontSizeComplexText(attrs))
				|| "MS PGothic".equals(this.attrManager.getAsiaName(attrs))) {
			temp = this.addFontName(this.attrManager.getComplexTextName(attrs));
			groupFlags = BitFlags.setBit(groupFlags, 22, true);
		}
		
		writer.writeShapeProperties(styleFlags, this.addFontName(this.attrManager.getLatinName(attrs)), this.addFontName(this.attrManager.getAsiaName(attrs)), temp, 0, asize, color, scriptOffset, true, groupFlags);
		
		return asize;
    }
    
    /**
     * Writes a style's paragraph and bullet properties like writeParaFormat, but with every
     * property bit set. bullets must not be null whenever the style references a list level, since
     * an entry is then added without a check; without a list level nothing is added.
     */
    public void writeBulletStyle(SlideWriter writer, AttributeSet2 attrs, Vector bullets) throws IOException {
    	int flags1 = BitFlags.setBit(0, 0, true);
		byte[] color = new byte[4];
		int bnIndex = this.attrManager.getBNIndex(attrs);
		int bnLevel = this.attrManager.getBNLevel(attrs);
		ListLevel ll = null;
		if (bnLevel >= 0) {
			ll = (ListLevel)auxSheet.getCellObjectForFC(bnLevel + 53, bnIndex);
		}
		int bulletFlags = ll != null && !this.attrManager.isHideBulletNumber(attrs) ? 1 : 0;
		int fontSize;
		int fontID;
		short bulletChar;
		if (ll != null) {
			byte numbertype = ll.getNumberType();
			bulletChar = ll.getBulletChars().length == 0 ? (short)8226 : (short)ll.getBulletChars()[0];
			flags1 = BitFlags.setBit(flags1, 7, true);
			flags1 = BitFlags.setBit(flags1, 4, true);
			if (ll.getFontAttributes() != null) {
				ESimpleAttributeSet attrSet = new ESimpleAttributeSet(ll.getFontAttributes());
				if (AttributeUtil.hasAttribute(attrSet, 106, this.outlineDoc)) {
					bulletFlags = BitFlags.setBit(bulletFlags, 1, true);
					fontID = this.addFontName(this.attrManager.getLatinName(attrSet));
				} else {
					fontID = 0;
				}
				flags1 = BitFlags.setBit(flags1, 6, true);
				flags1 = BitFlags.setBit(flags1, 3, true);
				bulletFlags = BitFlags.setBit(bulletFlags, 3, true);
				if (AttributeUtil.hasAttribute(attrSet, -304, this.outlineDoc)) {
					// Bullet size is a percentage of the style's size, or the level's size
					// percent, with 100 for a negative percent.
					fontSize = (int)(this.attrManager.getFontSize(attrSet) / this.attrManager.getFontSize(attrs) * 100.0f);
				} else {
					fontSize = ll.getSizePercent();
					if (fontSize < 0) {
						fontSize = 100;
					}
				}
				// A scheme colour attribute writes only the scheme index; an RGB attribute goes
				// through fillFontColor.
				if (AttributeUtil.hasAttribute(attrSet, -7, this.outlineDoc)) {
					color[3] = (byte)this.attrManager.getFontColorScheme(attrSet);
					flags1 = BitFlags.setBit(flags1, 5, true);
					bulletFlags = BitFlags.setBit(bulletFlags, 2, true);
				} else if (AttributeUtil.hasAttribute(attrSet, -303, this.outlineDoc)) {
					this.fillFontColor(attrSet, color);
					flags1 = BitFlags.setBit(flags1, 5, true);
					bulletFlags = BitFlags.setBit(bulletFlags, 2, true);
				}
			} else {
				fontID = this.addFontName(this.attrManager.getLatinName(attrs));
				fontSize = 100;
			}
			flags1 = BitFlags.setBit(flags1, 2, true);
			flags1 = BitFlags.setBit(flags1, 1, true);
			if (numbertype != 23 && numbertype != -1) {
				this.hasBullets = true;
				bullets.add(new int[] { ShapeKindCheck.getNumberingCode((short)ll.getNumberType(), ll.getBulletChars()), ll.getStartAt() });
			} else if (ll.isPictureBullet()) {
				String uid = CommonFiles.getFileName(ll.getPicturePath());
				if (!ll.isAbsolutePath()) {
					uid = StoragePaths.getPathByType(7) + uid;
				}
				if (uid != null && uid.length() != 0) {
					String path = !PictureStreamUtil.fileExists(uid) ? PictureStreamUtil.resolvePicturePath(ll, 2) : uid;
					this.hasBullets = true;
					bullets.add(Integer.valueOf(this.addString(path)));
				} else {
					bullets.add(Integer.valueOf(-1));
				}
			} else {
				bullets.add(Integer.valueOf(-1));
			}
		} else {
			bulletChar = 0;
			fontID = 0;
			fontSize = 100;
		}

		int asia_align = this.attrManager.getParaAlignType(attrs);
		int conditionFlags = BitFlags.setBit(flags1, 11, true);
		// With null attrs, spacing type 3 always gives 100.
		float asia_spacevalue = this.lineSpaceValue(this.attrManager.getParaLineSpaceType(attrs), this.attrManager.getParaLineSpaceValue(attrs), null);
		conditionFlags = BitFlags.setBit(conditionFlags, 12, true);
		float asia_spacebefore = this.attrManager.getParaBeforeSpace(attrs);
		asia_spacebefore = this.attrManager.isParaBeforeSpaceByChar(attrs) ? asia_spacebefore * 100.0f : 65536.0f - asia_spacebefore * 8.0f;
		conditionFlags = BitFlags.setBit(conditionFlags, 13, true);
		float asia_spaceafter = this.attrManager.getParaAfterSpace(attrs);
		asia_spaceafter = this.attrManager.isParaAfterSpaceByChar(attrs) ? asia_spaceafter * 100.0f : 65536.0f - asia_spaceafter * 8.0f;
		conditionFlags = BitFlags.setBit(conditionFlags, 14, true);
		float asia_indent = this.attrManager.getParaLeftIndent(attrs);
		if (asia_indent < 0.0f) {
			asia_indent = 0.0f;
		}
		int asia_indentType = this.attrManager.getParaSpecialIndentType(attrs);
		float asia_indentValue = this.attrManager.getParaSpecialIndentValue(attrs);
		this.setIndents(asia_indent, asia_indentType, asia_indentValue);
		conditionFlags = BitFlags.setBit(conditionFlags, 8, true);
		conditionFlags = BitFlags.setBit(conditionFlags, 10, true);
		int middleAlign = this.attrManager.getChineseAlignType(attrs);
		middleAlign = this.mapAlignType(middleAlign);
		conditionFlags = BitFlags.setBit(conditionFlags, 16, true);

		boolean tag1 = this.attrManager.isControlStartEndChar(attrs);

		boolean tag2 = this.attrManager.isAllowEnglishNewLineInWord(attrs);

		boolean tag3 = this.attrManager.isAllowPunctuationOverflow(attrs);

		int flags2 = this.buildParaFlags(tag1, tag2, tag3, true);

		conditionFlags = BitFlags.setBit(conditionFlags, 17, true);
		conditionFlags = BitFlags.setBit(conditionFlags, 18, true);
		conditionFlags = BitFlags.setBit(conditionFlags, 19, true);
		conditionFlags = BitFlags.setBit(conditionFlags, 21, true);
		short widthCJK = (short)this.attrManager.getDirection(attrs);
		writer.writeShapeExtra(bulletFlags, bulletChar, fontID, fontSize, color, asia_align, (int)asia_spacevalue, (int)asia_spacebefore, (int)asia_spaceafter, (int)this.firstIndent, (int)this.leftIndent, middleAlign, flags2, widthCJK, conditionFlags);
    }
    
    /**
     * Writes container 0xFC8 (instance 2) holding atom 0xFD2 (instance 3) with a mode. The mode is
     * 1 when always is false and 0 when always is true and the outline document has no custom
     * first characters. It is 2 when it has them, followed by text atoms of instance 0 and 1 for
     * the non-empty start and end punctuation strings.
     */
    protected void writePunctuation(SlideWriter writer, boolean always) throws IOException {
		int start = writer.getPosition();
		writer.writeRecordHeader(2, 15, 0xFC8, 0);
		writer.writeRecordHeader(3, 0, 0xFD2, 4);
		if (always) {
			if (this.attrManager.isFirstCharCustom(this.outlineDoc)) {
				writer.writeInt32(2);
				
				String text = this.attrManager.getStartPunctuation(this.outlineDoc);
				if (text != null && text.length() > 0) {
					writer.writeTextAtom(0, text);
				}
				
				text = this.attrManager.getEndPunctuation(this.outlineDoc);
				if (text != null && text.length() > 0) {
					writer.writeTextAtom(1, text);
				}
			} else {
				writer.writeInt32(0);
			}
		} else {
			writer.writeInt32(1);
		}
		
		writer.writeRecordLength(start);
    }
    
}
