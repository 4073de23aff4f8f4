package emo.fc.html;

import com.android.java.awt.Color;
import com.android.java.awt.ImageSource2;
import app.editor.ShapeObject;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import app.solid.PinYinInfo;
import app.util.StoragePaths;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.font.FontUtil;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.image.PictureUtil;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.frame.shape.FcShapeLayout;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;
import text.chars.TextConstants;

/**
 * WPHtml导出
 */
public class HtmlExporter2
{
	private Vector<Element2> footnoteElements = new Vector<Element2>();
	private Vector<Element2> pendingShapes = new Vector<Element2>();
	private boolean closed;
	private WPStyleManager styleHelper;
	private HtmlWriter fileHelper;
	private CharsetEncoder charsetEncoder = Charset.forName(TextConstants.fileEncoding).newEncoder();

	private boolean fixedLayout;
	private Vector<Long> bookmarkStarts;
	private Element bodyElement;
	private int cellIndex;
	private WPDocument document;
	private boolean recordFlowPosition;
	private Vector<Long> bookmarkEnds;

	private ExportContext exportContext;
    private boolean listOpen;
	private Vector<ShapeObject> annotations;
	private int footnoteCount;
	private boolean paragraphOpen;
	private Vector<String> fieldNames;
	private IntList buffer;
	protected boolean escapeText;
	private Vector<Long> rangeStarts;
	private Vector<Long> rangeEnds;
	private TreeSet<Long> sortedOffsets;
	private IntList attrCache;
	private IntList elementAttrCache;
	private DoorsSheet table;

	private void writeListStyles()
    {
		int listCount = this.table.getColumnCount(52);
        if(listCount > 0) {
        	// A new map replaces any earlier one on each call, and it stays unset when there are
        	// no lists.
        	this.exportContext.listIdMap = new Hashtable<>();
        }
		for(int li = 0; li < listCount; li++)
        {
            BulletCellObject co = (BulletCellObject)this.table.getCellObjectForFC(52, li);
            if(co != null)
            {
                String face;
                String lfoSuffix = null;
                int id = co.getBaseListIndex();
                // A negative base index marks a list that gets its own "@list lN" rule. A list
                // with a base index instead reuses the base's level names with an lfo suffix, and
                // it needs listIdMap, which exists whenever listCount > 0.
                if(id < 0)
                {
                    String iid = "@list l" + li;
                    face = iid + ":level";
					Element le = this.bodyElement.addSpeicalElement(iid, (short) 20);
                    le.addAttribute("mso-list-id", Integer.toString(co.getListId()));
                    if(co.getListType() != 0)
                        le.addAttribute("mso-list-type", "hybrid");
                    le.addAttribute("mso-list-template-ids", Integer.toString(co.getTemplateId()));
                } else
                {
                    face = "@list l" + id + ":level";
                    IntList list = null;
                    if(this.exportContext.listIdMap.containsKey(id))
                    	list = this.exportContext.listIdMap.get(id);
                    else
                    	list = new IntList();

                    list.add(co.getListId());
                    // The lfo number is the count of overrides recorded for this base list, plus
                    // one. The first override of base 3 gives " lfo2" and the second gives "
                    // lfo3".
                    int lfo = list.size() + 1;
                    lfoSuffix = " lfo" + lfo;
                    this.exportContext.listIdMap.put(id, list);
                }

				// A single-level list writes only its first level.
				int listLevels = 9;
                if(co.isSingleLevel())
					listLevels = 1;

                for(int i = 0; i < listLevels; i++)
                {
                    ListLevel level = (ListLevel)this.table.getCellObjectForFC(i + 53, li);
                    if(level != null)
                    {
                        // Names look like "@list l0:level1", or "@list l3:level2 lfo2" for an
                        // override.
                        String levelName = face + (i + 1);
                        if(id >= 0)
                            levelName = levelName + lfoSuffix;
                        Element le = this.bodyElement.addSpeicalElement(levelName, (short) 20);
                        DefaultIValue style = new DefaultIValue(true);
                        style.setEscapeText(false);
                        style.setQuoteStrategy(2);
                        try
                        {
                            int start = level.getStartAt();
                            // A start value of -1 or 1 is not written.
                            if(start != -1 && start != 1)
                                style.addAttribute("mso-level-start-at", Integer.toString(start));
                            // An override that does not restart numbering continues the base
                            // list's count.
                            if(id > -1 && !co.isRestartNumbering())
                                style.addAttribute("mso-level-numbering", "continue");
                            boolean isImgec = level.isPictureBullet();
                            if(isImgec)
                            {
                                style.addAttribute("mso-level-number-format", "image");
                                String picName = level.getPicturePath();
                                if(picName != null && picName.length() > 0)
                                { //如果存在 PicturePath
                                    String path;
                                    if(!level.isAbsolutePath())
                                    { //如果不是绝对路径
                                        path = StoragePaths.getDefaultPath().concat(picName); //标准路径
                                    } else
                                    {
                                        path = picName;
                                    }

                                    // If the file is not at the expected path, the path is
                                    // resolved again from the level before copying.
                                    if(!PictureStreamUtil.fileExists(path))
                                    { //判断文件是否存在
										path = PictureStreamUtil.resolvePicturePath(level, 2);
                                    }
									String imageStr = this.fileHelper.copyPicture(path, false);
                                    if(imageStr != null && imageStr.length() > 0)
                                    {
                                        this.fileHelper.addFile(imageStr);
                                        imageStr = this.fileHelper.urlPrefix.concat(imageStr);
                                        StringBuffer stringBuffer = new StringBuffer(imageStr);
                                        int j = 0;
                                        // 路径中单独的分隔符补成双分隔符
                                        while(j + 2 < stringBuffer.length())
                                        {
                                            int end = j + 1;
                                            String bondary = File.separator;
                                            if(bondary.equalsIgnoreCase(stringBuffer.substring(j, end)) && !bondary.equalsIgnoreCase(stringBuffer.substring(end, j + 2)))
                                            {
                                                stringBuffer.insert(end, bondary);
                                                j = end;
                                            }
                                            j++;
                                        }
                                        imageStr = stringBuffer.toString();
                                        style.addAttribute("list-style-image", "url(\"" + imageStr + "\")");
                                        if(this.exportContext.bulletImageMap == null)
                                        	this.exportContext.bulletImageMap = new Hashtable<>();
                                        IMetedata metedata = PictureUtil.getPictureService().getMetedata(path);
                                        // Only the bulletImageMap entry switches to the jpg URL,
                                        // and only if the conversion succeeds. The
                                        // list-style-image added above keeps the copied file's
                                        // URL.
                                        if(metedata != null && "png".equalsIgnoreCase(metedata.getSuffix()[0]))
                                        {
                                                //将png项目符号图片转换为jpg
                                                ImageSource2 isrc = BNUtility.getBulletImage(picName, level.isAbsolutePath());
                                                if(isrc != null)
                                                {
                                                    String jpgPath = this.fileHelper.createFileName(this.fileHelper.imageDirectory, ".jpg");
                                                    if(ImageToFile.imageToFile(isrc, jpgPath, 0))
                                                    {
                                                        int k = jpgPath.lastIndexOf(File.separator);
                                                        String jpgName = jpgPath.substring(k + 1);
                                                        this.fileHelper.addFile(jpgName);
                                                        imageStr = this.fileHelper.urlPrefix.concat(jpgName);
                                                    }
                                                }
                                        }

                                        // The key is the picture path as stored in the level, not
                                        // the resolved path.
                                        this.exportContext.bulletImageMap.put(picName, imageStr);
                                    }
                                }

                            } else
                            {
								byte type = level.getNumberFormat();
                                if(type != 0)
                                { //自动编号
                                    String format = this.exportContext.getNumberFormatName(type);
                                    // An empty format name is written as "none".
                                    if("".equals(format))
                                        style.addAttribute("mso-level-number-format", "none");
                                    else
                                        style.addAttribute("mso-level-number-format", format);
                                }
                            }

                            boolean nxt = level.hasRestartLevel();
                            if(nxt)
                            {
                                int l = level.getRestartLevel();
                                // The restart level is stored 0-based and written 1-based. It is
                                // only written when it is below the current level, so index 0 on
                                // level index 2 gives "level1".
                                if(l < i)
                                {
                                    l++;
                                    style.addAttribute("mso-level-reset-level", "level" + l);
                                }
                            } else
                            if(i != 0)
                                style.addAttribute("mso-level-reset-level", "level1");
                            int sid = level.getStyleIndex();
                            if(sid != -1)
                            {
                                String sname = this.styleHelper.getStyleName(sid);
                                if(sname != null)
                                    style.addAttribute("mso-level-style-link", "\"" + sname + "\"");
                            }
                            boolean legal = level.isLegalFormat();
                            if(legal)
                                style.addAttribute("mso-level-legal-format", "yes");
                            byte suffix = level.getSuffix();
                            if(suffix != 0)
                            {
                                String s = "none";
                                if(suffix == 1)
                                    s = "space";
                                style.addAttribute("mso-level-suffix", s);
                            }
                            char text[] = level.getLevelText();
                            if(text != null)
                            {
                                StringBuffer sb = new StringBuffer();
                                int k = 0;
                                for(int size = text.length; k < size; k++)
                                    if(text[k] >= 0 && text[k] <= '\b')
                                        sb.append((new StringBuilder()).append("%").append(text[k] + 1).toString());
                                    else
                                        sb.append(text[k]);

                                style.addAttribute("mso-level-text", (new StringBuilder()).append("\"").append(DefaultIValue.escapeAttributeEntities(sb.toString(), true, this.charsetEncoder)).append("\"").toString());
                            }
                            String name = "mso-level-tab-stop";
                            String value = "yes";
                            // A legacy level writes "mso-level-legacy: yes" in place of a tab
                            // stop.
                            if(!level.isLegacy())
                                value = Float.toString(level.getTabStop()) + "pt";
                            else
                                name = "mso-level-legacy";
                            style.addAttribute(name, value);
							byte position = level.getAlignment();
                            String fix = "right";
                            // Alignment 0 is left, 1 is center, and any other value is right.
                            if(position == 0)
                                fix = "left";
                            else
                            if(position == 1)
                                fix = "center";
                            style.addAttribute("mso-level-number-position", fix);
                            style.addAttribute("margin-left", Float.toString(level.getLeftIndent()) + "pt");
                            // text-indent is relative to margin-left. A text position of 18pt with
                            // a 36pt left indent gives -18pt.
                            style.addAttribute("text-indent", Float.toString(level.getTextIndentPosition() - level.getLeftIndent()) + "pt");
							short[] arr = level.getCharAttributes();
                            if(arr != null && arr.length > 0)
                            {
                                ESimpleAttributeSet pro = new ESimpleAttributeSet(arr);
                                boolean asian = false;
                                // Whether the level's text attributes are Asian is decided from
                                // the first character of the level text only.
                                if(text != null && text.length > 0)
                                    asian = FontUtil.isAsianChar(text[0]);
                                this.exportContext.writeTextAttributes(pro, null, style, true, true, asian, false);
                            }
                        }catch(Exception e) {
                        	FcShapeLayout.logException(e);
                        }finally {
                            // This runs in finally, so a level element always gets its style
                            // attribute, even if an exception left the style only partly filled.
                            le.add(new CompoundAttribute("style", style));
                        }
                    }
                }

            }
        }
    }
	
	/**
	 * Writes text with a ruby annotation: the base text, then the ruby text in rt, wrapped in rp
	 * parentheses.
	 */
	private void writeRuby(Element parent, AttributeSet2 attrs, String text)
    {
        try
        {
        	SharedAttrLib shared = ElementUtil.getSharedAttrLib(this.document);

			PinYinInfo rth = this.styleHelper.getPinYin(attrs);
            String pinyin = rth.getRubyText();
			int align = rth.getAlignment();
            Color rubyColor = rth.getColor(shared);
            AttributeSet2 fallbackAttrs;
			// With no ruby color of its own, the ruby text takes the run's font color, using the
			// fallback attributes when they are set.
			if(rubyColor == null)
            {
                fallbackAttrs = this.exportContext.fallbackAttributes;
                if(fallbackAttrs != null)
                    rubyColor = this.styleHelper.getFontColor(attrs, fallbackAttrs);
                else
                    rubyColor = this.styleHelper.getFontColor(attrs);
            }
            String name = rth.getFontName(shared);
            float size = rth.getFontSize(shared);
            // Alignment 1 is left, 2 is right, and anything else is center.
            String s = "center";
            if(align == 1)
                s = "left";
            else
            if(align == 2)
                s = "right";
            Element fe = this.addStyledElement(parent, attrs, true, false);
            // In a right-to-left context, the wrapper is forced to left-to-right.
            if(this.exportContext.rightToLeft)
                fe.addAttribute("dir", "ltr");
            Element ruby = fe.addElement("RUBY");
            DefaultIValue style = new DefaultIValue();
            style.addAttribute("ruby-align", s);
            ruby.add(new CompoundAttribute("style", style));
            ruby.addText(text, false);
            ruby.addElement("rp").addText("(", false);
            Element rt = ruby.addElement("rt");
            style = new DefaultIValue();
            style.setQuoteStrategy(2);
            fallbackAttrs = this.exportContext.fallbackAttributes;
            // Font size is only written when it differs from the run's own size.
            if(this.styleHelper.getFontSize(attrs, fallbackAttrs) != size)
                style.addAttribute("font-size", String.valueOf(size) + "pt");
            style.addAttribute("font-family", name);
            fallbackAttrs = this.exportContext.fallbackAttributes;
            // A bold run has its ruby text set back to normal weight.
            if(this.styleHelper.isBold(attrs, fallbackAttrs))
                style.addAttribute("font-weight", "normal");
            this.exportContext.addUsedFont(name);
            String color = HtmlUtils.toHexColor(rubyColor, "windowtext");
            style.addAttribute("color", color);
            rt.add(new CompoundAttribute("style", style));
            rt.addText(pinyin, false);
            ruby.addElement("rp").addText(")", false);
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}
}
