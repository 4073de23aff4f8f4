package emo.doors;

import java.io.Serializable;

/**
 * Plain holder of font properties. Defaults are charset 0, fTrueType 1, prq 2, family 1 and weight
 * 400.
 */
public class FontInfo implements Serializable {

	private String fontName; // 字体

	private String substituteFontName; // 替代字体

	private int chs = 0; // 字符集

	private byte fTrueType = 1;

	private byte prq = 2;

	/**
	 * panose and both range arrays are stored and returned as the same reference, with no copy. A
	 * caller that changes one changes this object.
	 */
	private byte[] panose;

	private int[] unicodeRange; // unicode范围

	private int[] codePageRange; // codepage范围

	private byte fontFamilyID = 1; // 字体系列编号

	private short wWeight = 400; // 字体的粗细

	private byte ixchszalt;

	/**
	 * Only the name is set here. The substitute name, panose and both ranges stay null until their
	 * setters are called.
	 */
	public FontInfo(String fontName) {
		super();
		this.fontName = fontName;
	}

	/**
	 * @return the chs
	 */
	public int getChs() {
		return chs;
	}

	/**
	 * @return the codePageRange
	 */
	public int[] getCodePageRange() {
		// This may be null, and it is the stored array itself.
		return codePageRange;
	}

	/**
	 * @return the fTrueType
	 */
	public byte getFTrueType() {
		return fTrueType;
	}

	/**
	 * @return the fontFamilyID
	 */
	public byte getFontFamilyID() {
		return fontFamilyID;
	}

	/**
	 * @return the fontName
	 */
	public String getFontName() {
		return fontName;
	}

	/**
	 * @return the ixchszalt
	 */
	public byte getIxchszalt() {
		return ixchszalt;
	}

	/**
	 * @return the panose
	 */
	public byte[] getPanose() {
		// This may be null, and it is the stored array itself.
		return panose;
	}

	/**
	 * @return the prq
	 */
	public byte getPrq() {
		return prq;
	}

	public String getSubstituteFontName() {
		return substituteFontName;
	}

	/**
	 * @return the unicodeRange
	 */
	public int[] getUnicodeRange() {
		// This may be null, and it is the stored array itself.
		return unicodeRange;
	}

	/**
	 * @return the wWeight
	 */
	public short getWWeight() {
		return wWeight;
	}

	/**
	 * @param chs
	 *            the chs to set
	 */
	public void setChs(int chs) {
		this.chs = chs;
	}

	/**
	 * @param codePageRange
	 *            the codePageRange to set
	 */
	public void setCodePageRange(int[] codePageRange) {
		this.codePageRange = codePageRange;
	}

	/**
	 * @param trueType
	 *            the fTrueType to set
	 */
	public void setFTrueType(byte trueType) {
		fTrueType = trueType;
	}

	/**
	 * @param fontFamilyID
	 *            the fontFamilyID to set 默认为1
	 */
	public void setFontFamilyID(byte fontFamilyID) {
		this.fontFamilyID = fontFamilyID;
	}

	/**
	 * @param fontName
	 *            the fontName to set
	 */
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	/**
	 * @param ixchszalt
	 *            the ixchszalt to set
	 */
	public void setIxchszalt(byte ixchszalt) {
		this.ixchszalt = ixchszalt;
	}

	/**
	 * @param panose
	 *            the panose to set
	 */
	public void setPanose(byte[] panose) {
		this.panose = panose;
	}

	/**
	 * @param prq
	 *            the prq to set
	 */
	public void setPrq(byte prq) {
		this.prq = prq;
	}

	public void setSubstituteFontName(String fontName) {
		substituteFontName = fontName;
	}

	/**
	 * @param unicodeRange
	 *            the unicodeRange to set
	 */
	public void setUnicodeRange(int[] unicodeRange) {
		this.unicodeRange = unicodeRange;
	}

	/**
	 * @param weight
	 *            the wWeight to set 默认为400
	 */
	public void setWWeight(short weight) {
		wWeight = weight;
	}
}
