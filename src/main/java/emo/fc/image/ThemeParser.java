/*
 * Reads one theme part from an ImportContext into lookup tables. It keeps the twelve scheme colors
 * as Color values, major and minor fonts keyed by script or slot name, and the fill, line, effect
 * and background-fill style elements as nodes. The constructors call load, which walks
 * themeElements into the color, font and format scheme readers. The three-argument constructor
 * merges a base theme first, so sections present in the part replace the base's wholesale while
 * absent ones keep it. clone copies the collections shallowly and clear releases everything.
 */
package emo.fc.image;

import com.android.java.awt.Color;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import emo.fc.html.HtmlUtils;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class ThemeParser {
	
	private String colorSchemeName;
	/**
	 * Scheme slot name as written in the part, such as "accent1", mapped to its parsed color; null
	 * until a clrScheme is read.
	 */
	private HashMap<String, Color> colors;
	private Vector<Element> fillStyles;
	private String fontSchemeName;
	/**
	 * Keyed by the script attribute when present, else by the slot element name such as "latin".
	 */
	private HashMap<String, String> majorFonts;
	private HashMap<String, String> minorFonts;
	private Vector<Element> lineStyles;
	private Vector<Element> effectStyles;
	private Vector<Element> bgFillStyles;
	private String formatSchemeName;
	/**
	 * Source of the part XML; load reads partName through it.
	 */
	private ImportContext source;
	private String partName;
	private String themeName;
	
	public ThemeParser() {
		
	}
	
	public ThemeParser(ImportContext source,String partName) {
		this.source = source;
		this.partName = partName;
		load();
	}
	
	/**
	 * Merge runs before load, so the part's own schemes overwrite copy's values; the style vectors
	 * taken from copy are shared by reference.
	 */
	public ThemeParser(ImportContext source,String partName, ThemeParser copy) {
		merge(copy);
		this.source = source;
		this.partName = partName;
		load();
	}
	
	/**
	 * srgbClr gives the hex value directly; sysClr "window" is forced to "FFFFFF", and any other
	 * system color uses its lastClr, so val="windowText" lastClr="000000" gives "000000". With
	 * neither child, or no value, nothing is stored. colors must already exist, which
	 * readColorScheme ensures.
	 */
	private void parseColor(String colorName, Element colorNode){
        String val = null;
        //srgbClr
        Element e = (Element)HtmlUtils.findChildNode(colorNode, "srgbClr");
        if (e != null) {
            val = e.attributeValue("val");
        }else if ((e = (Element)HtmlUtils.findChildNode(colorNode, "sysClr")) != null) {
            String sysClr = e.attributeValue("val");
            if (HtmlUtils.isNotEmpty(sysClr) && sysClr.equals("window")) {
                val = "FFFFFF";
            }else {
                val = e.attributeValue("lastClr");
            }
        }
        if (val != null) {
        		colors.put(colorName, CellAttrUtil.parseColor(val));
        }
    }
	
	/**
	 * Entries without a typeface are skipped. A font with script="Jpan" is stored under "Jpan" and
	 * an untagged latin one under "latin"; a later entry with the same key overwrites the earlier
	 * one.
	 */
	private void parseFont(String fontname, Element node, boolean major){
        String font = node.attributeValue("typeface");
        if (HtmlUtils.isNotEmpty(font)){
            String lang = node.attributeValue("script");
            String key;
            if (HtmlUtils.isNotEmpty(lang)){
                key = lang;
            }else{
                key = fontname;
            }
            HashMap<String, String> map = major ? majorFonts : minorFonts;
            map.put(key, font);
        }
    }
	
	/**
	 * Keeps only element children (node type 1) in document order, skipping text and comments; a
	 * fresh vector replaces any merged one, and the other style readers work the same way.
	 */
	private void readBgFillStyles(Element element) {
        List children = element.content();
        if (children != null) {
        		bgFillStyles = new Vector<>();
            int len = children.size();
            for (int i = 0; i < len; i++) {
                Node child = (Node)children.get(i);
                if (child.getNodeType() == 1) {
                    	bgFillStyles.addElement((Element)child);
                }
            }
        }
    }
	
	/**
	 * Replaces colors with a new map, which drops any colors merged from a base theme.
	 */
	private void readColorScheme(Element scheme){
        this.colorSchemeName = scheme.attributeValue("name");
        List children = scheme.content();
        if (children != null){
        		this.colors = new HashMap<>();
            int len = children.size();
            for (int i = 0; i < len; i++){
                Node node = (Node)children.get(i);
                if (node.getNodeType() == 1){
                    Element child = (Element)node;
                    String name = child.getName();
                    // Only the twelve scheme slots are parsed, matched case-insensitively; any
                    // other child is ignored.
                    if ("dk1".equalsIgnoreCase(name) || "lt1".equalsIgnoreCase(name) || "dk2".equalsIgnoreCase(name) || "lt2".equalsIgnoreCase(name) || "accent1".equalsIgnoreCase(name) || "accent2".equalsIgnoreCase(name) || "accent3".equalsIgnoreCase(name) || "accent4".equalsIgnoreCase(name) || "accent5".equalsIgnoreCase(name) || "accent6".equalsIgnoreCase(name) || "hlink".equalsIgnoreCase(name) || "folHlink".equalsIgnoreCase(name)){
                        this.parseColor(name, child);
                    }
                }
            }
        }
    }
	
	private void readEffectStyles(Element element){
        List children = element.content();
        if (children != null){
            this.effectStyles = new Vector<>();
            int len = children.size();
            for (int i = 0; i < len; i++){
                Node node = (Node)children.get(i);
                if (node.getNodeType() == 1){
                    Element child = (Element)node;
                    this.effectStyles.addElement(child);
                }
            }
        }
    }
	
	private void readFillStyles(Element element) {
        List children = element.content();
        if (children != null) {
            fillStyles = new Vector<>();
            int len = children.size();
            for (int i = 0; i < len; i++) {
                Node child = (Node)children.get(i);
                if (child.getNodeType() == 1) {
                    this.fillStyles.addElement((Element)child);
                }
            }
        }
    }
	
	/**
	 * Each style list goes to its own reader; a list missing from the part leaves the earlier
	 * vector, possibly merged, in place.
	 */
	private void readFormatScheme(Element scheme) {
        List children = scheme.content();
        if (children != null) {
            int len = children.size();
            for (int i = 0; i < len; i++) {
                Node node = (Node)children.get(i);
                if (node.getNodeType() == 1) {
                    Element child = (Element)node;
                    String name = child.getName();
                    if ("fillStyleLst".equalsIgnoreCase(name)) {
                        readFillStyles(child);
                    }else if ("lnStyleLst".equalsIgnoreCase(name)) {
                        readLineStyles(child);
                    }else if ("effectStyleLst".equalsIgnoreCase(name)) {
                        readEffectStyles(child);
                    }else if ("bgFillStyleLst".equalsIgnoreCase(name)) {
                        readBgFillStyles(child);
                    }
                }
            }
        }
    }
	
	/**
	 * Only font, latin, ea and cs children are stored; other children are ignored.
	 */
	private void readFonts(Element element,boolean major){
        List children = element.content();
        if (children != null){
            int len = children.size();
            for (int i = 0; i < len; i++){
                Node node = (Node)children.get(i);
                if (node.getNodeType() == 1){
                    Element child = (Element)node;
                    String name = child.getName();
                    if ("font".equalsIgnoreCase(name) || "latin".equalsIgnoreCase(name) || "ea".equalsIgnoreCase(name) || "cs".equalsIgnoreCase(name)){
                        parseFont(name, child, major);
                    }
                }
            }
        }
    }
	
	/**
	 * Both font maps are created anew, so merged fonts are lost once the part has a fontScheme,
	 * even if it lacks majorFont or minorFont.
	 */
	private void readFontScheme(Element scheme){
        this.fontSchemeName = scheme.attributeValue("name");
        List children = scheme.content();
        if (children != null){
        		this.majorFonts = new HashMap<>();
        		this.minorFonts = new HashMap<>();
            int len = children.size();
            for (int i = 0; i < len; i++){
                Node node = (Node)children.get(i);
                if (node.getNodeType() == 1){
                    Element child = (Element)node;
                    String name = child.getName();
                    if ("majorFont".equalsIgnoreCase(name)){
                        this.readFonts(child, true);
                    }else if ("minorFont".equalsIgnoreCase(name)){
                        this.readFonts(child, false);
                    }
                }
            }
        }
    }
	
	private void readLineStyles(Element element) {
        List children = element.content();
        if (children != null) {
        		lineStyles = new Vector<>();
            int len = children.size();
            for (int i = 0; i < len; i++) {
                Node child = (Node)children.get(i);
                if (child.getNodeType() == 1) {
                    this.lineStyles.addElement((Element)child);
                }
            }
        }
    }
	
	/**
	 * Copies maps and vectors one level deep: the copy can add or remove entries on its own, but
	 * Color and Element objects are shared, and source is not copied.
	 */
	@Override
	public ThemeParser clone(){
		ThemeParser copy = new ThemeParser();
		copy.colors = this.colors == null ? null : (HashMap<String, Color>)this.colors.clone();
		copy.colorSchemeName = this.colorSchemeName;
		copy.partName = this.partName;
		copy.formatSchemeName = this.formatSchemeName;
		copy.fontSchemeName = this.fontSchemeName;
		copy.majorFonts = this.majorFonts == null ? null : (HashMap<String, String>)this.majorFonts.clone();
		copy.minorFonts = this.minorFonts == null ? null : (HashMap<String, String>)this.minorFonts.clone();
		copy.bgFillStyles = this.bgFillStyles == null ? null : (Vector<Element>)this.bgFillStyles.clone();
		copy.fillStyles = this.fillStyles == null ? null : (Vector<Element>)this.fillStyles.clone();
		copy.lineStyles = this.lineStyles == null ? null : (Vector<Element>)this.lineStyles.clone();
		copy.effectStyles = this.effectStyles == null ? null : (Vector<Element>)this.effectStyles.clone();
		copy.themeName = themeName;
		return copy;
	}
	
	/**
	 * Empties and drops every collection and nulls the source and names, after which the getters
	 * return null. Emptying the vectors also empties vectors that another parser received from
	 * this one through merge.
	 */
	protected void clear() {
		partName = null;
		source = null;
		colorSchemeName = null;
		fontSchemeName = null;
		formatSchemeName = null;
		themeName = null;
		if (colors != null) {
			colors.clear();
			colors = null;
		}
		if (majorFonts != null) {
			majorFonts.clear();
			majorFonts = null;
		}
		if (minorFonts != null) {
			minorFonts.clear();
			minorFonts = null;
		}
		if (fillStyles != null) {
			fillStyles.clear();
			fillStyles = null;
		}
		if (lineStyles != null) {
			lineStyles.clear();
			lineStyles = null;
		}
		if (effectStyles != null) {
			effectStyles.clear();
			effectStyles = null;
		}
		if (bgFillStyles != null) {
			bgFillStyles.clear();
			bgFillStyles = null;
		}
	}
	
	public Vector<Element> getBgFillStyles() {
		return bgFillStyles;
	}

	/**
	 * Returns null both when no color scheme was read and when the slot is absent.
	 */
	public Color getColor(String colorName){
        if (this.colors == null){
            return null;
        }
        return this.colors.get(colorName);
    }
	
	public Vector<Element> getEffectStyles(){
        return this.effectStyles;
    }
	
	public Vector<Element> getFillStyles() {
		return this.fillStyles;
	}

	/**
	 * bigFont picks the major map, otherwise the minor one; name is a script tag or slot name as
	 * stored by parseFont, for example getFont("latin", true).
	 */
	public String getFont(String name,boolean bigFont){
        HashMap<String, String> map;
        if (bigFont){
            if (this.majorFonts == null){
                return null;
            }
            map = this.majorFonts;
        }else{
            if (this.minorFonts == null){
                return null;
            }
            map = this.minorFonts;
        }
        return map.get(name);
    }
	
	public Vector<Element> getLineStyles(){
        return this.lineStyles;
    }
	
	public String getThemeName(){
        return this.themeName;
    }

	public String getPartName() {
		return partName;
	}

	/**
	 * Style vectors and names are taken by reference when set in themeParser. Colors and fonts are
	 * copied entry by entry into this parser's own maps, overwriting equal keys. themeParser must
	 * not be null.
	 */
	public void merge(ThemeParser themeParser) {
		if (themeParser.fillStyles != null)
			this.fillStyles = themeParser.fillStyles;
		if (themeParser.lineStyles != null)
			this.lineStyles = themeParser.lineStyles;
		if (themeParser.bgFillStyles != null)
			this.bgFillStyles = themeParser.bgFillStyles;
		if (themeParser.colorSchemeName != null)
			this.colorSchemeName = themeParser.colorSchemeName;
		if (themeParser.fontSchemeName != null)
			this.fontSchemeName = themeParser.fontSchemeName;
		if (themeParser.formatSchemeName != null)
			this.formatSchemeName = themeParser.formatSchemeName;
		if (themeParser.themeName != null)
			this.themeName = themeParser.themeName;
		if (themeParser.colors != null) {
			if (colors == null)
				colors = new HashMap<>();
			Iterator<String> iter = themeParser.colors.keySet().iterator();
			while (iter.hasNext()) {
				String next = iter.next();
				colors.put(next, themeParser.colors.get(next));
			}
		}

		if (themeParser.majorFonts != null) {
			if (majorFonts == null)
				majorFonts = new HashMap<>();
			Iterator<String> iter = themeParser.majorFonts.keySet().iterator();
			while (iter.hasNext()) {
				String next = iter.next();
				majorFonts.put(next, themeParser.majorFonts.get(next));
			}
		}

		if (themeParser.minorFonts != null) {
			if (minorFonts == null)
				minorFonts = new HashMap<>();
			Iterator<String> iter = themeParser.minorFonts.keySet().iterator();
			while (iter.hasNext()) {
				String next = iter.next();
				minorFonts.put(next, themeParser.minorFonts.get(next));
			}
		}
	}

	/**
	 * Returns quietly when the part cannot be read; themeElements is looked up under the root and
	 * falls back to the root itself. Any exception is printed and swallowed, which keeps whatever
	 * was parsed before it.
	 */
	protected void load(){
        try{
            Element theme = source.readPart(partName);
            if (theme == null){
                return;
            }
            themeName = theme.attributeValue("name");
            Node themeElements = HtmlUtils.findChildNode(theme, "themeElements");
            if (themeElements == null){
            		themeElements = theme;
            }
            Node child = HtmlUtils.findChildNode(themeElements, "clrScheme");
            if (child != null){
                readColorScheme((Element)child);
            }
            child = HtmlUtils.findChildNode(themeElements, "fontScheme");
            if (child != null){
                readFontScheme((Element)child);
            }
            child = HtmlUtils.findChildNode(themeElements, "fmtScheme");
            if (child != null){
                readFormatScheme((Element)child);
            }
        }catch(Exception e){
        		e.printStackTrace();
        }
    }
}
