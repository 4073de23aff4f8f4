package emo.fc.filter.docx;

import text.chars.CharCodes;
import app.convert.BuildPolicy;
import doc.model.api.Element2;
import app.ui.labels2.DocumentLabels;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontInfo;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.fc.html.ElementRecord;
import emo.fc.filter.PartReader;
import emo.fc.filter.ResourceMap;
import emo.fc.ParagraphProperties;
import emo.fc.rtf.StyleState;
import emo.fc.table.BookmarkSupport;
import emo.fc.CellState;
import emo.fc.LayoutEngine;
import emo.frame.shape.FcShapeLayout;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.spreadsheet.WorkBook;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.AttributeBuilder;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.pastelink.PasteLinkHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.ElementHandler;
import orge.dom4j.ElementPath;
import orge.dom4j.Node;
import orge.dom4j.io.ESAXReader;

/**
 * 读取 Word .docx 的核心，负责 document.xml 解析。
 */
public class BaseExporter implements BuildPolicy {
    protected WPDocument document;
    protected SheetView commentHandler;
    protected LayoutEngine editView;
    protected AttributeBuilder attrBuilder;
    protected ResourceMap imageMap;

    private int firstBodyOffset;
    private int lastIndex;
    protected boolean inSection;
    protected CellHelper helper;
    private boolean inParagraph;
    private boolean inTable;

    private IntList cellBits = new IntList();
    /**
     * Holds bookmark ids. Bookmarks with these ids get type 7 in buildBookmarks.
     */
    private Vector<String> pendingNames = new Vector<String>();
    protected int bodyIndex = 111;
    private int baseStyleIndex;

    private Hashtable<String, FontInfo> fontCache = new Hashtable<String, FontInfo>();


    private Vector<String> oleLinks = new Vector<String>();

    private DoorsWorkbook doorsBook;
    private WorkBook workBook;
    protected DoorsSheet bodyStream;
    protected DoorsSheet cellObjectHost;
    private Vector<Boolean> boldStates = new Vector<Boolean>();
    private Vector<Boolean> stateFlags = new Vector<Boolean>();
    protected StyleState attrHolder = new StyleState();

    private Vector<DCellAttr> cellAttrs = new Vector<DCellAttr>();
    /**
     * Used as a stack of open revision ranges, with the last element on top.
     */
    private ArrayList<int[]> offsetPairs = new ArrayList<int[]>();
    private boolean enabledFlag = false;

    protected int columnIndex;
    protected long fallbackOffset;
    protected long defaultOffset = 5764607523034234880L;

    protected int colorIndex = 251;

    protected CellState cellPadding = new CellState();

    // Bookmark相关
    private Vector<String> bookmarkIds = new Vector<String>();
	private Vector<String> bookmarkNames = new Vector<String>();
    private Hashtable<String, Long> bookmarkStarts = new Hashtable<String, Long>();
    private Hashtable<String, Long> bookmarkEnds = new Hashtable<String, Long>();

    private ElementRecord currentField;
    // Hyperlink
    private Vector<HyperLink> hyperLinks = new Vector<HyperLink>();
    private IntList linkIndex = new IntList();
    private int currentLinkIndex;
    private HyperLink hyperLink;

    // PasteLink
    private Vector<String> linkNames = new Vector<String>();
    private Vector<Long> linkCellIds = new Vector<Long>();
    private Vector<Long> linkPositions = new Vector<Long>();
    private Hashtable<String, Integer> intMap = new Hashtable<String, Integer>();
    private IntList linkIndexA = new IntList();

    protected int defaultLevel = 111;
    protected long buildPosition = 2305843009213693952L;
    protected long defaultBits = 3458764513820540928L;

    private ParagraphProperties paragraphProperties = new ParagraphProperties();

    public PartReader partReader;

    /**
     * Each handler reads its element when the element closes, so body content is built in document
     * order. Any failure while opening or parsing the part returns null.
     */
    private Element loadDocumentRoot(String docPath) {
        try {
            HashMap<String, ElementHandler> handlers = new HashMap<String, ElementHandler>();

            // Paragraph
            handlers.put("/document/body/p/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                	readElements(path.getCurrent());
                    writeParagraphEnd();
                    // lastIndex counts body paragraphs. When not building everything, it goes back
                    // to 0 once it passes firstBodyOffset.
                    lastIndex++;
                    if (!isBuildAll() && lastIndex > firstBodyOffset) {
                        lastIndex = 0;
                    }
                    return true;
                }
            });
            // Section properties
            handlers.put("/document/body/sectPr/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readHelperElement(path.getCurrent());
                    return true;
                }
            });
            // Table
            handlers.put("/document/body/tbl/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    importTable(path.getCurrent());
                    return true;
                }
            });
            // Bookmark start
            handlers.put("/document/body/bookmarkStart/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    // Body bookmark start and end use kind 0 and 1 in the same call.
                    registerStyle(0, path.getCurrent());
                    return true;
                }
            });
            // Bookmark end
            handlers.put("/document/body/bookmarkEnd/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    registerStyle(1, path.getCurrent());
                    return true;
                }
            });
            // Insertion (修订追踪)
            handlers.put("/document/body/ins/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    // Insertions use type 1 and deletions type 2. The pair pushed here has to stay
                    // on top while the children are read, then popRange removes it.
                    addStyleArray(path.getCurrent(), 1);
                    readElements(path.getCurrent());
                    popRange();
                    return true;
                }
            });
            // Deletion (修订追踪)
            handlers.put("/document/body/del/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    addStyleArray(path.getCurrent(), 2);
                    readElements(path.getCurrent());
                    popRange();
                    return true;
                }
            });
            // Comment range start
            handlers.put("/document/body/commentRangeStart/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    // Comment starts use 31 and comment ends use 32, so the two marks can be
                    // paired later.
                    commentHandler.addCommentMark(path.getCurrent(), 31);
                    return true;
                }
            });
            // Comment range end
            handlers.put("/document/body/commentRangeEnd/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    commentHandler.addCommentMark(path.getCurrent(), 32);
                    return true;
                }
            });
            // Custom XML block
            handlers.put("/document/body/customXml/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // SDT block
            handlers.put("/document/body/sdt/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // Proofing error
            handlers.put("/document/body/proofErr/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // Permission start
            handlers.put("/document/body/permStart/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    // Permission ranges go through addBookmark, with 0 for the start and 1 for the
                    // end.
                    addBookmark(0, path.getCurrent());
                    return true;
                }
            });
            // Permission end
            handlers.put("/document/body/permEnd/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    addBookmark(1, path.getCurrent());
                    return true;
                }
            });
            // Move from range start (修订追踪)
            handlers.put("/document/body/moveFromRangeStart/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // Move from range end (修订追踪)
            handlers.put("/document/body/moveFromRangeEnd/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // Move to range start (修订追踪)
            handlers.put("/document/body/moveToRangeStart/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // Move to range end (修订追踪)
            handlers.put("/document/body/moveToRangeEnd/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // CustomXml insertion range start (修订追踪)
            handlers.put("/document/body/customXmlInsRangeStart/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // CustomXml insertion range end (修订追踪)
            handlers.put("/document/body/customXmlInsRangeEnd/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // CustomXml deletion range start (修订追踪)
            handlers.put("/document/body/customXmlDelRangeStart/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // CustomXml deletion range end (修订追踪)
            handlers.put("/document/body/customXmlDelRangeEnd/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // CustomXml move from range start (修订追踪)
            handlers.put("/document/body/customXmlMoveFromRangeStart/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // CustomXml move from range end (修订追踪)
            handlers.put("/document/body/customXmlMoveFromRangeEnd/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // CustomXml move to range start (修订追踪)
            handlers.put("/document/body/customXmlMoveToRangeStart/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // CustomXml move to range end (修订追踪)
            handlers.put("/document/body/customXmlMoveToRangeEnd/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // Move from (修订追踪)
            handlers.put("/document/body/moveFrom/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // Move to (修订追踪)
            handlers.put("/document/body/moveTo/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // OMath paragraph (数学公式段落)
            handlers.put("/document/body/oMathPara/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // OMath (数学公式)
            handlers.put("/document/body/oMath/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // AltChunk (内嵌其他格式)
            handlers.put("/document/body/altChunk/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });

            return new ESAXReader().read(partReader.openStream(docPath), handlers).getRootElement();
        } catch (Exception ex) {
        	return null;
        }
    }

    private void collectCells(Element parent, int rowIdx, RowContext rowObj, boolean isHeader, Vector<Long> rangeEnds, DCellAttr rowAttr) {
        List<?> children = parent.content();
        if (children == null) return;
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Node child = (Node) children.get(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) continue;
            String tag = child.getName();
            Element cellEl = (Element) child;
            // Tags match ignoring case. Nodes that are not elements are skipped before this test.
            if ("TC".equalsIgnoreCase(tag)) {
                // One entry is added to rangeEnds before each cell is parsed, so entry n matches
                // the n-th TC found in document order.
                long rangeEnd = inParagraph ? fallbackOffset : defaultOffset;
                rangeEnds.addElement(Long.valueOf(rangeEnd));
                parseTableCell(cellEl, rowIdx, rowObj, isHeader, rowAttr);
            } else {
                collectCells(cellEl, rowIdx, rowObj, isHeader, rangeEnds, rowAttr);
            }
        }
    }

    /**
     * Only font children of the root are parsed, and the order of the table is kept.
     */
    private void readFontTable(String fontPath) {
        try {
            Element fontsRoot = partReader.readRoot(fontPath);
            // A part whose root is not fonts is ignored. Errors are logged, and fonts read before
            // the error are kept.
            if (!"fonts".equalsIgnoreCase(fontsRoot.getName())) return;
            List<?> children = fontsRoot.content();
            if (children == null) return;
            int count = children.size();
            for (int i = 0; i < count; i++) {
                Node child = (Node) children.get(i);
                String tag = child.getName();
                if (child.getNodeType() != Node.ELEMENT_NODE) continue;
                if (!"font".equalsIgnoreCase(tag)) continue;
                parseFontElement((Element) child);
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    /**
     * An empty stack is left as it is, so an extra pop does nothing.
     */
    private void popRange() {
        if (offsetPairs.size() > 0) {
            offsetPairs.remove(offsetPairs.size() - 1);
        }
    }

    private Vector<Bookmark> buildBookmarks() {
        try {
            int count = bookmarkIds.size();
            if (count > 0) {
                Vector<Bookmark> bookmarks = new Vector<Bookmark>();
                for (int i = 0; i < count; i++) {
                    String id = bookmarkIds.elementAt(i);
                    String name = (String) bookmarkNames.elementAt(i);
                    boolean skip;
                    // A bookmark named OLE_LINK is kept only while its name is still listed in
                    // oleLinks. Every equal entry is removed on a match, so a second bookmark with
                    // the same name finds no entry and is dropped.
                    if (name.startsWith("OLE_LINK")) {
                        // OLE_LINK 书签只保留仍被引用的
                        skip = true;
                        int n = 0;
                        while (n < oleLinks.size()) {
                            String link = (String) oleLinks.elementAt(n);
                            if (name.equals(link)) {
                                skip = false;
                                oleLinks.removeElementAt(n);
                            } else {
                                n++;
                            }
                        }
                        if (skip) continue;
                    } else if (name.equals("_GoBack")) {
                        if (bookmarkStarts.containsKey(id) && bookmarkEnds.containsKey(id)) {
                            document.setHasOldDocDot(true);
                            long start = ((Long) bookmarkStarts.get(id)).longValue();
                            document.setOldDocDot(start);
                            long end = ((Long) bookmarkEnds.get(id)).longValue();
                            document.setOldDocMark(end);
                            continue;
                        }
                    }
                    if (name == null || !bookmarkStarts.containsKey(id) || !bookmarkEnds.containsKey(id)) continue;
                    long start = ((Long) bookmarkStarts.get(id)).longValue();
                    long end = ((Long) bookmarkEnds.get(id)).longValue();
                    // A reversed range, or one whose ends are not in the same block, collapses to
                    // an empty range at start.
                    if (start > end) {
                        end = start;
                    } else if (!isSameBlock(start, end)) {
                        end = start;
                    }
                    Bookmark bookmark = new Bookmark();
                    bookmark.setName(name);
                    // Ids listed in pendingNames always get type 7, whatever their name says.
                    if (pendingNames.contains(id)) {
                        bookmark.setType(7);
                    } else {
                        bookmark.setType(BookmarkSupport.getBookmarkType(name));
                    }
                    bookmark.setStart(cellPadding.toDocumentOffset(start, false));
                    bookmark.setEnd(cellPadding.toDocumentOffset(end, false));
                    bookmarks.add(bookmark);
                }
                // The vector can come back empty when every entry was skipped. Null is returned
                // when no ids were collected or when any step threw.
                return bookmarks;
            }
        } catch (Exception ex) {
        }
        return null;
    }

    private void applyHeaderFooter(int startIndex) {
        // Load flag 2 is set before headers and 7 before footers, so each group is read under its
        // own flag.
        appendTextFlagLoad(2);
        Vector<String[]> refs = helper.headerRefs;
        // Without header references, three default header ranges are added, but only when slot 0
        // is empty. This keeps any header already set.
        if (refs == null) {
            ComposeElement headerCell = (ComposeElement) bodyStream.getCellObjectForFC(102, 0);
            if (headerCell == null) {
                applyRange(true, 102, 0);
                applyRange(true, 102, 1);
                applyRange(true, 102, 2);
            }
        } else {
            applyRefs(refs, true, startIndex);
        }
        appendTextFlagLoad(7);
        Vector<String[]> refs2 = helper.footerRefs;
        if (refs2 == null) {
            ComposeElement footerCell = (ComposeElement) bodyStream.getCellObjectForFC(103, 0);
            if (footerCell == null) {
                applyRange(false, 103, 0);
                applyRange(false, 103, 1);
                applyRange(false, 103, 2);
            }
        } else {
            applyRefs(refs2, false, startIndex);
        }
    }

    private void writeTextRuns() {
        int size = currentField.texts.size();
        if (size > 0) {
            // The braces use copies of the first run's attributes, so hiding them leaves that
            // run's own set unchanged. The runs themselves are hidden in place. attributes needs
            // at least as many entries as texts.
            ESimpleAttributeSet attrs = ((ESimpleAttributeSet) currentField.attributes.elementAt(0)).copyAttributes();
            attrBuilder.setHidden(attrs, true);
            // The field code is written as hidden text between braces, so it does not show as
            // normal content.
            appendText(attrs, "{");
            for (int i = 0; i < size; i++) {
                ESimpleAttributeSet runAttrs = (ESimpleAttributeSet) currentField.attributes.elementAt(i);
                attrBuilder.setHidden(runAttrs, true);
                appendText(runAttrs, (String) currentField.texts.elementAt(i));
            }
            attrs = ((ESimpleAttributeSet) currentField.attributes.elementAt(0)).copyAttributes();
            attrBuilder.setHidden(attrs, true);
            appendText(attrs, "}");
        }
    }

    private void applyRangeMarks() {
        try {
            int size = linkNames.size();
            // linkNames, linkCellIds, linkPositions and cellBits are read by the same index. If
            // their sizes differ, no link range is added at all.
            if (size != linkCellIds.size()) return;
            if (size != linkPositions.size()) return;
            if (size != cellBits.size()) return;
            String name = null;
            PasteLinkHandler handler = (PasteLinkHandler) document.getHandler(1);
            for (int i = 0; i < size; i++) {
                String rangeName = (String) linkNames.elementAt(i);
                int sheetIdx = bookmarkNames.size();
                // The compare ignores case, and when several bookmarks match, the last one found
                // sets the id.
                for (int k = 0; k < sheetIdx; k++) {
                    String bName = (String) bookmarkNames.elementAt(k);
                    if (bName.equalsIgnoreCase(rangeName)) {
                        name = (String) bookmarkIds.elementAt(k);
                    }
                }
                if (name == null) continue;
                long startPos, endPos;
                if (bookmarkStarts.get(name) != null) {
                    startPos = ((Long) bookmarkStarts.get(name)).longValue();
                } else {
                    startPos = -1;
                }
                if (bookmarkEnds.get(name) != null) {
                    endPos = ((Long) bookmarkEnds.get(name)).longValue();
                } else {
                    endPos = -1;
                }
                // The bookmark needs both a start and an end, with start strictly below end. The
                // cell range must also be non-empty and must not start below zero.
                if (startPos <= -1 || startPos >= endPos) continue;
                long cellStart = linkCellIds.elementAt(i);
                long cellEnd = linkPositions.elementAt(i);
                int startCol = linkIndexA.get(i);
                int endCol = cellBits.get(i);
                if (cellStart >= cellEnd) continue;
                if (cellStart < 0) continue;
                // A range name missing from intMap is passed on with index -1.
                int linkIdx = -1;
                if (intMap != null && intMap.get(rangeName) != null) {
                    linkIdx = ((Integer) intMap.get(rangeName)).intValue();
                }
                handler.addLinkRange(linkIdx, startPos, endPos, startCol, endCol, cellStart, cellEnd);
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    private void applyRefs(Vector<String[]> refs, boolean isHeader, int offset) {
        // Each section takes three consecutive rows in sheet 102 or 103, so starting at section
        // offset puts rowIdx at offset * 3. For example, offset 2 starts at row 6.
        int rowIdx = offset * 3;
        int sheetId = isHeader ? 102 : 103;
        int refCount = refs.size();
        // The loop starts at offset, so rows for sections before it are not touched here.
        for (int i = offset; i < refCount; i++) {
            String[] section = (String[]) refs.get(i);
            if (section == null) {
                // A null entry for the first section gets three default ranges, but only if slot 0
                // is still empty. A null entry for a later section only skips its three rows.
                if (i == 0) {
                    ComposeElement existing = (ComposeElement) bodyStream.getCellObjectForFC(sheetId, 0);
                    if (existing == null) {
                        applyRange(isHeader, sheetId, rowIdx);
                        rowIdx++;
                        applyRange(isHeader, sheetId, rowIdx);
                        rowIdx++;
                        applyRange(isHeader, sheetId, rowIdx);
                        rowIdx++;
                    }
                } else {
                    rowIdx += 3;
                }
            } else {
                for (int j = 0; j < 3; j++) {
                    int level;
                    if (isHeader) {
                        level = defaultLevel;
                    } else {
                        level = bodyIndex;
                    }
                    String ref = section[j];
                    if (ref != null) {
                        Element elem = partReader.readRoot(ref);
                        if (elem != null) {
                            // imageMap is replaced before reading the part, so images in the part
                            // are looked up in that part's own resources and not in the body's.
                            imageMap = partReader.readResources(ref);
                            readElements(elem);
                        }
                    }
                    // The level is set to defaultLevel or bodyIndex just above, so this compare
                    // decides between a new header or footer cell and the default-range path.
                    // Every branch advances rowIdx by exactly one, which keeps each section at
                    // three rows.
                    if (isHeader && level < defaultLevel || !isHeader && level < bodyIndex) {
                        WPDocument doc = document;
                        Element2 newCell;
                        if (isHeader) {
                            newCell = TextUtils2.newHeader(doc, level, defaultLevel);
                        } else {
                            newCell = TextUtils2.newFooter(doc, level, bodyIndex);
                        }
                        setCellObject(newCell, sheetId, rowIdx, bodyStream);
                        rowIdx++;
                    } else if (i == 0) {
                        applyRange(isHeader, sheetId, rowIdx);
                        rowIdx++;
                    } else {
                        rowIdx++;
                    }
                }
            }
        }
    }

    private void applyDocProtection() {
        // Protection mode 4 is set only when protection is present and enforced.
        if (helper.hasProtection && helper.protectionEnforced) {
            ESimpleAttributeSet attrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
            attrBuilder.setDocProtectMode(attrs, 4);
            document.setDocAttributes(attrs);
        }
        // The docFC attribute is applied in a separate set, independent of protection.
        if (helper.docFC) {
            ESimpleAttributeSet attrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
            attrBuilder.setDocFC(attrs, true);
            document.setDocAttributes(attrs);
        }
    }

    private void setHyperlink(int linkType, String path, String tip) {
        hyperLink = new HyperLink();
        hyperLink.setSheet(bodyStream);
        hyperLink.setWPSheetID(bodyStream.getID());
        // Only type 1 links are treated as bookmark targets, and the path must not be null for
        // them.
        if (linkType == 1) {
            // _Top points to the start of the document, so the displayed path is replaced by the
            // top-of-document label.
            if (path.equalsIgnoreCase("_Top")) {
                hyperLink.setWPTarget(0);
                hyperLink.setWPType(0);
                hyperLink.setWPBookmarkName(path);
                path = DocumentLabels.topDocument;
            } else if (path.startsWith("_")) {
                hyperLink.setWPTarget(1);
                hyperLink.setWPType(1);
                hyperLink.setWPBookmarkName(path);
                path = path.substring(1);
            } else {
                hyperLink.setWPTarget(2);
                hyperLink.setWPType(2);
                hyperLink.setWPBookmarkName(path);
            }
            hyperLink.setHyperlinkType(1);
        }
        hyperLink.setHyperlink(linkType, path);
        if (tip != null && tip.length() > 0) {
            hyperLink.setTipText(tip);
        }
        // Only links that are not bookmark links are marked editable.
        if (linkType != 1) {
            hyperLink.setIsEditable(true);
        }
        hyperLink.setIsTextFieldEditable(true);
        // The link goes into the next free column of row 30. Its index is added to linkIndex at
        // the same position as the link in hyperLinks.
        currentLinkIndex = cellObjectHost.getColumnCount(30);
        cellObjectHost.setCellObjectForFC(30, currentLinkIndex, hyperLink);
        hyperLinks.add(hyperLink);
        linkIndex.add(currentLinkIndex);
    }

    private void writeParagraphEnd() {
        // Inside a table no paragraph mark is written here.
        if (inTable) return;
        // The base style is set only when the paragraph does not already carry attribute -307, so
        // an explicit style is not overwritten.
        if (!AttributeUtil.containsAttribute(attrHolder.paragraphAttrs, -307, document)) {
            attrBuilder.setBasedStyle(attrHolder.paragraphAttrs, baseStyleIndex);
        }
        ESimpleAttributeSet paraAttr = attrHolder.textAttrs;
        // 12 为分页符，10 为段落结束符
        char ch = (char) ((columnIndex == 0 && helper.sectionBreakPending) ? 12 : 10);
        appendText(paraAttr, String.valueOf(ch));
        // State is saved after the paragraph mark is written and before the section flush. The
        // pending flag is cleared first, so one break flushes only once.
        saveState();
        if (helper.sectionBreakPending) {
            helper.sectionBreakPending = false;
            flushSection();
        }
    }
}
