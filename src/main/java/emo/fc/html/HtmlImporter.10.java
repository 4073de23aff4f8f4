package emo.fc.html;

import com.android.java.awt.Color;
import text.chars.CharCodes;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.ui.labels2.DocumentLabels;
import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageKit;
import emo.commonkit.image.PictureUtil;
import emo.commonkit.number.TextUtil;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.doors.DoorsSheet;
import emo.fc.biff.FontSizeUtils;
import emo.frame.shape.FcShapeLayout;
import emo.commonkit.BitFlags;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.wp.control.TextObject;

import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.sax.IProcessor;

public class HtmlImporter implements IProcessor, HtmlImportHandler {

    private static final String UTF8 = "UTF8";
    private boolean formatFlag;
    private int rowStep, currentRow, colIndex2;
    private SpreadsheetBook book;
    private Worksheet sheet;
    private DoorsSheet auxSheet;
    private Vector<Worksheet> sheets;
    private int sheetCount;

    private Hashtable<String, DCellAttr> styleCache = new java.util.Hashtable<String, DCellAttr>();
    private Vector<String> classList = new Vector<String>();
    private HtmlContext context;
    private String currentClass;
    private String cellText;

    private Vector<String> texts;
    private Vector<AttributeSet2> cellStyles;
    private IntList cellProperties;

	private boolean hasShapes;
	private boolean cancelled2;

	private Vector<SheetFormula> cellObjects2;
	private ShapeObject[][] cellObjects;
	private StringBuffer textBuffer;

    private void importImage(Element attr) {
        String imageName = attr.attributeValue("src", true);
        String value = attr.attributeValue("width", true);
        float width = 0;
        int pos = -1;
        
        if (HtmlUtils.isNotEmpty(value)) {
			// Only the part before the first space is parsed as the width.
			if ((pos = value.indexOf(' ')) != -1) {
				value = value.substring(0, pos);
			}
			width = parseLength(value);
			width *= Units.scale;
		}

		value = attr.attributeValue("height", true);
		float height = 0;
		if (HtmlUtils.isNotEmpty(value)) {
			height = parseLength(value);
			height *= Units.scale;
		}

        try {
            Picture pic = new Picture();
			ShapeObject shape = new SolidObject(auxSheet, pic,
					75, null, null);
            shape.setFCReadFlag(true);
            shape.setLockRatio(1);
            pic.setISheet(auxSheet);
            shape.setCellPosition(1);
            String fileName = null;
            String url = null;
            if (imageName != null && !imageName.equals("")) {
				if (context.isArchive() || context.localResources) {
					fileName = context.getResourceLoader().resolvePath(imageName);
				} else {
					try {
						if (this.context.useSourceUrl) {
							// 网络图片处理
							if (this.context.webSource) {
								// A root-relative source resolves against the host of the page
								// URL. Any other source resolves against the page URL cut at its
								// last '/'.
								if (imageName.startsWith("/")) {
									url = "http://" + new URL(this.context.sourceUrl).getHost();
									imageName = imageName.substring(1);
								} else {
									url = this.context.sourceUrl;
									url = url.substring(0, url.lastIndexOf('/'));
								}
							}
							if (url == null) {
								url = this.context.sourceUrl;
							}
						} else {
							// Without a source URL, currentClass serves as the base for resolving
							// the image.
							url = currentClass;
						}

						URL file = HtmlUtils.resolveUrl(url, imageName,
								this.context.webSource);

						// Only "http:" URLs are fetched to a local copy, so that getPath below
						// yields a file path.
						if (file.toString().startsWith("http:")) {
							file = context.downloadToLocal(file);
						}
						fileName = file.getPath();
					} catch (Exception e) {
						// A resolution or download failure stores a marker name instead of
						// throwing, so one bad image doesn't stop the table import.
						fileName = "null_text";
					}
				}
				fileName = ImageKit.getFormatPath(fileName);
				File file = new File(fileName);
				// A missing or zero-length file becomes an empty placeholder picture. Any size not
				// given in the markup defaults to 24.3 in each direction.
				if (!file.exists() || file.length() == 0) {
					// 设置图片为空图片
					pic.setImagePath("null_text");
					if (width == 0)
						width = 24.3f;
					if (height == 0)
						height = 24.3f;
					shape.setStartEnd(0, 0, width, height);
				} else {

					pic.setImagePath(fileName);
					if (width != 0 && height != 0) {
						shape.setStartEnd(0, 0, width, height);
					} else {
						try { // 注意：宽高比的逻辑处理
							if (width == 0 && height == 0) {
								IMetedata metedata = PictureUtil
										.getPictureService().getMetedata(fileName);
								shape.setStartEnd(0, 0, metedata.getWidth() * 12700,
										metedata.getHeight() * 12700);
							} else if (width == 0) {
								IMetedata metedata = PictureUtil
										.getPictureService().getMetedata(fileName);
								int w_ = metedata.getWidth();
								int h_ = metedata.getHeight();
								w_ *= 12700;
								h_ *= 12700;
								if (h_ != 0) {
									// Keeps the picture's own aspect ratio. With a 200x100 picture
									// and height 100, width = 2540000 * 100 / 1270000 = 200. When
									// the picture height is 0, no bounds are set here.
									width = (float) w_ * height / h_;
									shape.setStartEnd(0, 0, width, height);
								}
							} else {
								IMetedata metedata = PictureUtil
										.getPictureService().getMetedata(fileName);
								int w_ = metedata.getWidth();
								int h_ = metedata.getHeight();
								w_ *= 12700;
								h_ *= 12700;
								if (w_ != 0) {
									// Same ratio rule the other way: with a 200x100 picture and
									// width 50, height = 1270000 * 50 / 2540000 = 25. When the
									// picture width is 0, no bounds are set.
									height = (float) h_ * width / w_;
									shape.setStartEnd(0, 0, width, height);
								}
							}
						} catch (Exception e) {
						}
					}
				}
			} else {
				pic.setImagePath("null_text");
			}

            shape.setLineOtherLib(FillPaintKit.setFlagInt(
					auxSheet.getParent().getSharedAttrLib(), shape.getFillAttRow(),
					shape.getLineOtherLib(), false));
            shape.setFillAttLib(FillPaintKit
					.setFlagInt(auxSheet.getParent().getSharedAttrLib(),
							shape.getFillAttRow(), shape.getFillAttLib(), false));
            
            // The picture is anchored at the current import cursor, with end row and column set to
            // 0.
            shape.setStartRow(currentRow);
			shape.setStartColumn(colIndex2);
			shape.setEndRow(0);
			shape.setEndColumn(0);
			shape.setSSRC(false);

			if (!hasShapes) {
				hasShapes = true;
			}
			SSShapeObjectManager manager = (SSShapeObjectManager) sheet
					.getShapeModel();
			manager.addObjectWithEdit(shape, false);
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    private void importTable(Node node) throws Exception {
		if (node.getNodeType() != 1) {
			return;
		}
		Element current = (Element) node;
		// 获取所有子节点
		List children = current.content(false);
		if (children == null) {
			return;
		}
		// The cursor (row, column, row step) is saved here and restored at the end, so a nested
		// table leaves the outer cursor where it was.
		int firstRow, firstCol, step;
		firstRow = this.currentRow;
		firstCol = this.colIndex2;
		step = this.rowStep;
		Node child;
		String name;
		int i = 0;
		while (i < children.size()) {
			child = (Node) children.get(i);
			name = child.getName();
			if ("TR".equals(name)) {
				// Every row starts again at the table's first column. After each row, the row
				// index moves on by rowStep, which parsing that row may have set.
				this.colIndex2 = firstCol;
				// Rows placed directly under the table take their attributes from the table
				// element. Rows inside TBODY go through parseTableRow.
				DCellAttr tableAttr = readCellAttrs(current);
				parseNode(child, tableAttr, false);
				this.currentRow += this.rowStep;
				this.cancelled2 = true;
			} else if ("TBODY".equals(name)) {
				Element tbody = (Element) child;
				List trs = tbody.elements();
				if (trs != null) {
					int trCount = trs.size();
					for (int j = 0; j < trCount; j++) {
						child = (Node) trs.get(j);
						if ("TR".equals(child.getName())) {
							this.colIndex2 = firstCol;
							parseTableRow(child, false);
							this.currentRow += this.rowStep;
							this.cancelled2 = true;
						}
					}
				}
			}
			i++;
		}
		this.texts.clear();
		this.cellStyles.clear();
		this.currentRow = firstRow;
		this.colIndex2 = firstCol;
		this.rowStep = step;
	}

    
    private int errorCodeOf(String val) {
        int dataType = -1;
        // Only 4 to 7 character values starting with '*' or '#' are examined. Each exact length
        // check allows one leading character only, e.g. "#N/A" gives 9 but "##N/A" gives -1.
        // Anything else returns -1.
        if (val != null && val.length() <= 7 && val.length() >= 4 && (val.charAt(0) == '*' || val.charAt(0) == '#')) {
            val = TextUtil.normalize(val);
            val = val.toUpperCase();
            if (val.endsWith("VALUE!")) {
                dataType = val.length() == 7 ? 7 : -1;
            } else if (val.endsWith("NAME?")) {
                dataType = val.length() == 6 ? 11 : -1;
            } else if (val.endsWith("DIV/0!")) {
                dataType = val.length() == 7 ? 8 : -1;
            } else if (val.endsWith("N/A")) {
                dataType = val.length() == 4 ? 9 : -1;
            } else if (val.endsWith("NULL!")) {
                dataType = val.length() == 6 ? 10 : -1;
            } else if (val.endsWith("NUM!")) {
                dataType = val.length() == 5 ? 12 : -1;
            } else if (val.endsWith("REF!")) {
                dataType = val.length() == 5 ? 13 : -1;
            }
        }
        return dataType;
    }

    private DCellAttr readCellAttrs(Element element) {
        return parseCellAttrs(element, null);
    }

	private static AttributeSet2 createCharAttrSet(DCellAttr attr, Document2 doc) {
		// A null attr gives an empty set. Italic, bold and strike are always written, even as
		// false, so they override inherited values.
		ESimpleAttributeSet as = new ESimpleAttributeSet(CharCodes.emptyShorts);
		if (attr == null) {
			return as;
		}
		STAttrStyleManager styleManager = doc.getAttributeStyleManager();
		float size = attr.size;
		if (size > 0.0f) {
			styleManager.setFontSize(as, FontSizeUtils.toFontSize(size));
		}
		if (attr.isItalic) {
			styleManager.setItalic(as, true);
		} else {
			styleManager.setItalic(as, false);
		}
		if (attr.hasDelLine && attr.delLineType == 1) {
			styleManager.setStrikeType(as, 1);
		} else {
			styleManager.setStrikeType(as, 0);
		}
		Color fontColor;
		// Without an explicit foreground flag, the font color is set to null, not left unset.
		if (!attr.hasFGround || (fontColor = attr.fontColor) == null) {
			fontColor = null;
		}
		styleManager.setFontColor(as, fontColor);
		if (attr.isBold) {
			styleManager.setBold(as, true);
		} else {
			styleManager.setBold(as, false);
		}
		if (attr.hasSupSub) {
			styleManager.setScriptType(as, attr.supSub);
		}
		if (attr.hasUType) {
			styleManager.setUnderlineType(as, attr.underLineType);
			if (attr.hasUColor) {
				styleManager.setUnderlineColor(as, attr.underLineColor);
			}
		}
		if (attr.hasEnName) {
			styleManager.setLatinName(as, attr.enname);
		}
		return as;
	}

	private void applyStrikeAttr(DCellAttr cellattr, Object attribute) {
        // Only "single" marks strike-through. Any other value leaves cellattr unchanged.
        if ("single".equals(attribute)) {
            cellattr.hasDelLine = true;
            cellattr.delLineType = 1;
        }
    }

    private float defaultFontSize() {
        float size = 10;
        // A "style0" entry in the cache takes priority. Otherwise the default is 10 for UTF-8
        // (either spelling) and 11 for any other encoding, including null.
        if (this.styleCache.get("style0") != null) {
            size = this.styleCache.get("style0").size;
        } else {
            String encoding = this.context.encoding;
            if (!"UTF-8".equalsIgnoreCase(encoding) && !UTF8.equalsIgnoreCase(encoding)) {
                size = 11;
            } else {
                size = 10;
            }
        }
        return size;
    }

    public int getSheetIndex() {
		return sheetCount;
	}
	
	public Vector<String> getSheetNames() {
		return classList;
	}

	// 创建超链接model
    public HyperLink createHyperLink(int type, DoorsSheet sheet, String href, String title,
            String filename) {
		// A null or blank href yields no link.
		if (href == null || href.trim().length() < 1) {
			return null;
		}
		HyperLink link = new HyperLink();
		// For types 3 and 28 the link belongs to the main sheet and gets bookmark targets below.
		// All other types stay on the given sheet.
		link.setSheet(type == 3 ||
				type == 28 ? sheet.getMainSheet() : sheet);
		int linkType;
		href = BitFlags.decodeUrl(href);
		if (href.startsWith("file:///")) {
			href = href.substring(8);
		}
		String dc = href.toLowerCase();
		SpreadsheetBook book = sheet.getParent().getSpreadsheetBook();
		if (dc.startsWith("http:")
				|| dc.startsWith("www.")
				|| dc.startsWith("ftp://")
				|| dc.startsWith("news:")) {
			linkType = 0;
		} else if (dc.startsWith("mailto:")) {
			linkType = 3;
		} else if (dc.charAt(0) == '#') {
			href = href.substring(1);
			if (href.startsWith("range") || href.startsWith("RANGE")) {
				// "#range...!A1" keeps only the part after '!'.
				href = href.substring(href.indexOf("!") + 1);
			}
			linkType = 1;
		} else if (dc.indexOf("#range") >= 0) {
			// The part before "#range" names a sheet file. It is mapped to the book's sheet name
			// by searching the imported names from last to first. The book's sheet numbers start
			// at 1, hence n + 1.
			dc = href.substring(0, dc.indexOf("#range"));
			// 重命名的工作表为获取到真实的名称
			for (int n = this.classList.size() - 1; n >= 0; n--) {
				String sheetName = this.classList.elementAt(n);
				if (sheetName.indexOf(dc) >= 0) {
					dc = book.getSheetName(n + 1);
					break;
				}
			}
			// Names that contain a space after the first character are quoted, e.g. 'Sheet 2'!A1.
			if (dc.indexOf(' ') > 0) {
				dc = "'" + dc + "'";
			}
			int u = href.lastIndexOf("!");
			if (u >= 0) {
				href = dc.concat(href.substring(u));
			}
			linkType = 1;
		} else if (dc.indexOf('#') >= 0) {
			int hashPos = dc.indexOf('#');
			// 重命名的工作表为获取到真实的名称
			dc = href.substring(0, hashPos);
			for (int n = this.classList.size() - 1; n >= 0; n--) {
				String sheetName = this.classList.elementAt(n);
				if (sheetName.indexOf(dc) >= 0) {
					dc = book.getSheetName(n + 1);
					break;
				}
			}
			if (dc.indexOf(' ') > 0) {
				dc = "'" + dc + "'";
			}
			int u = href.lastIndexOf("!");
			if (u >= 0) {
				href = dc.concat(href.substring(u));
			} else {
				// With no '!', only the text after '#' is kept as the target.
				href = href.substring(hashPos + 1);
			}
			linkType = 1;
		} else {
			linkType = 2;
		}

		if (linkType == 1
				&& (type == 3
				|| type == 28)) {
			if (href.equalsIgnoreCase("_Top")) {
				link.setWPTarget(0);
				link.setWPType(0);
				link.setWPBookmarkName(href);
				href = DocumentLabels.topDocument;
			} else {
				if (href.startsWith("_")) {
					// A name starting with "_HLK" in any case is rewritten as "_Hlk". The leading
					// underscore is then dropped from the shown target.
					if (href.toUpperCase().startsWith("_HLK")) {
						href = "_Hlk" + href.substring(4);
					}
					link.setWPTarget(1);
					link.setWPType(1);
					link.setWPBookmarkName(href);
					href = href.substring(1);
				} else {
					link.setWPTarget(2);
					link.setWPType(2);
					link.setWPBookmarkName(href);
				}
			}
			// filename must be non-null here. Its last extension is stripped to get the source
			// book name.
			int bookNameEnd = filename.lastIndexOf(".");
			link.setSourceBookName(bookNameEnd > 0 ? filename.substring(0, bookNameEnd) : filename);
		}
		link.setHyperlink(linkType, href);
		if (title != null) {
			link.setTipText(title);
		}

		if (type != 3
				&& type != 28) {
			link.setHyperlinkType(0);
			if (linkType == 1) {
				link.setIsEditable(true);
			}
		} else {
			if (linkType == 1) {
				link.setWPSheetID(sheet.getMainSheet().getID());
			} else {
				link.setIsEditable(true);
			}
			link.setHyperlinkType(1);
		}

		return link;
	}

    protected void importRichText(Element fontElems, TextObject txt, DoorsSheet sheet) {
        List children = fontElems.content(false);
        if (children == null) {
            return;
        }
        Document2 doc = TextControl.getInstance().getTextEditor(sheet, 12).getDocument();
        Element2 charElem;
        DCellAttr cellattr;
        Node node;
        Vector<Element2> elements = new Vector<Element2>();
        // The first element is always the paragraph. So fewer than 2 elements means no font run
        // was found, and the text is left untouched.
        elements.addElement(ElementFactory.createParagraph(doc, null, 0L, 0L));
        int count = children.size();
		for (int i = 0; i < count; i++) {
			node = (Node) children.get(i);
			String name = node.getName();
			if ("font".equalsIgnoreCase(name) && node.getNodeType() == 1) {
				Element element = (Element) node;
				List contents = element.content(false);
				if (contents != null) {
					this.textBuffer.setLength(0);
					cellattr = getStyleAttr(element.attributeValue("class", true));
					// A font without a class attribute takes its attributes from the element
					// itself.
					if (element.attributeValue("class", true) == null) {
						cellattr = HtmlUtils.readFontAttr(node);
					}
					StringBuffer v = this.textBuffer;
					appendRichText(contents, v, cellattr, false);
					this.textBuffer = v;
					if (textBuffer.length() == 0) {
						continue;
					}
					String string;
					// Only when this font is the last child of all does a trailing NUL get dropped
					// and '\r' get added to end the paragraph. If the last child is not a font, no
					// '\r' is added.
					if (i == count - 1) {
						if (textBuffer.charAt(textBuffer.length() - 1) == 0) {
							textBuffer.delete(textBuffer.length() - 1, textBuffer.length());
						}
						textBuffer.append('\r');
					}
					string = textBuffer.toString();
					charElem = ElementFactory.createLeaf(doc, createCharAttrSet(cellattr, doc), string.toCharArray());
				} else {
					// A font with no content still adds a run holding a single '\r'.
					this.textBuffer.setLength(0);
					cellattr = getStyleAttr(element.attributeValue("class", true));
					textBuffer.append('\r');
					String string = textBuffer.toString();
					charElem = ElementFactory.createLeaf(doc, createCharAttrSet(cellattr, doc), string.toCharArray());
				}
				elements.addElement(charElem);
			}
		}
		int cellCount = elements.size();
        if (cellCount < 2) {
            return;
        }
        Element2[][] root = new Element2[1][cellCount];
        for (int i = 0; i < cellCount; i++) {
            root[0][i] = elements.get(i);
        }
        txt.setEditingRange(ElementFactory.createTextRange(12, doc, sheet, root), null);
    }

	public SpreadsheetBook getBook() {
		return this.book;
	}

}
