package orge.dom4j.tree;

import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;

import orge.dom4j.Attribute;
import orge.dom4j.io.IValue;

public class DefaultIValue implements IValue {
	private static StringBuffer buffer = new StringBuffer();
	private static StringBuffer entityBuffer = new StringBuffer();
	private ArrayList list;
	private int quoteStrategy = 0;
	// 是否需要对属性值进行转义
	private boolean escapeText = true;
	// 属性默认换行
	private boolean isAddLineBreak = true;
	private boolean isCSS = false;

	/**
	 * <p>
	 * This will create an empty attribute list
	 * </p>
	 */
	public DefaultIValue() {
		this(6);
	}

	/**
	 * <p>
	 * This will escape the entities of the input string.
	 * </p>
	 * 
	 * @param value is the String to escape.
	 * @return the input String with the entities escaped.
	 */
	public static String escapeAttributeEntities(String value) {
		return escapeAttributeEntities(value, false);
	}

	@Override
	public void addAttribute(String name, String value) {
		list.add(new DefaultAttribute(name, value));
	}

	/**
	 * <p>
	 * This will return the value of this, as it could be added to an Element with
	 * addAttribute().
	 * </p>
	 */
	@Override
	public String getValue() {
		return getValue(null);
	}

	@Override
	public void remove(int index) {
		list.remove(index);
	}

	/**
	 * <p>
	 * This will create an empty attribute list with the specified size
	 * </p>
	 */
	public DefaultIValue(int size) {
		this.createList(size);
	}

	/**
	 * <p>
	 * This will escape the entities of the input string.
	 * </p>
	 * 
	 * @param text is the String to escape.
	 * @return the input String with the entities escaped.
	 */
	public static String escapeAttributeEntities(String text, CharsetEncoder encoder) {
		return escapeAttributeEntities(text, false, encoder);
	}

	@Override
	public void addAttribute(Attribute attribute) {
		list.add(attribute);
	}

	/**
	 * <p>
	 * This will return the value of this, as it could be added to an Element with
	 * addAttribute().
	 * </p>
	 */
	@Override
	public String getValue(CharsetEncoder encoder) {
		// The output is wrapped in single quotes unless in CSS mode, with ";\n" between pairs. Two
		// attributes a=1 and b="x y" under strategy 0 give 'a:1;\nb:"x y"'.
		buffer.setLength(0);
		if (!this.isCSS()) {
			buffer.append('\'');
		}
		int count = list.size();

		for (int i = 0; i < count; i++) {
			if (i != 0) {
				buffer.append(';');
				buffer.append('\n');
			}

			Attribute attribute = getAttribute(i);
			String name = attribute.getName();
			String value = attribute.getValue();
			if (this.isEscapeText() && value != null && value.length() > 0)
				value = escapeAttributeEntities(value, encoder);
			// An empty value is written as two double quotes. A null value skips escaping and is
			// appended as "null".
			if (value != null && value.length() == 0)
				value = "\"\"";
			if (name != null && name.length() > 0) {
				buffer.append(name);
				buffer.append(':');
			}

			boolean quote;
			// 1 always quotes, 0 quotes only values holding whitespace, and 2 never quotes.
			if (quoteStrategy == 1)
				quote = true;
			else if (quoteStrategy == 0)
				quote = !isOneWord(value);
			else
				quote = false;

			if (quote) {
				buffer.append('"');
			}

			buffer.append(value);
			if (quote) {
				buffer.append('"');
			}
			// In CSS mode the last pair also ends with ';'. An empty list gives an empty string.
			if (this.isCSS && i == count - 1) {
				buffer.append(';');
			}
		}
		if (!this.isCSS()) {
			buffer.append('\'');
		}
		return buffer.toString();
	}

	@Override
	public void remove(Attribute attribute) {
		list.remove(attribute);
	}

	public DefaultIValue(DefaultIValue out) {
		this.createList(6);
		if (out != null) {
			// The clones are added from first to last, so the copy keeps the source order.
			// Only the list is copied; the flags keep their defaults.
			for (int idx = 0; idx < out.list.size(); idx++) {
				Attribute aque = (Attribute) out.list.get(idx);
				addAttribute((Attribute) aque.clone());
			}
		}
	}

	/**
	 * <p>
	 * This will escape the entities of the input string.
	 * </p>
	 * 
	 * @param text is the String to escape.
	 * @return the input String with the entities escaped.
	 */
	public static String escapeAttributeEntities(String text, boolean includeSQuotes) {
		return escapeAttributeEntities(text, includeSQuotes, null);
	}

	public DefaultIValue(boolean isCSS) {
		this.createList(6);
		this.isCSS = isCSS;
	}

	/*
	 * This will escape the entities of the input string.
	 * 
	 * @param text is the String to escape.
	 * @param includeSQuotes if set, ';', '@', '[', '\\' and ']' are escaped too and
	 * brackets are always left as they are; otherwise round, curly and angle
	 * brackets are escaped only when they are unbalanced in the text.
	 * @return the input String with the entities escaped.
	 */
	public static String escapeAttributeEntities(String text, boolean includeSQuotes, CharsetEncoder encoder) {
		// The buffer is shared by all calls and cleared first. getValue builds its text in a
		// separate buffer while it calls this method, so the two buffers must stay separate.
		entityBuffer.setLength(0);
		boolean allowSpecialInText = true;
		boolean allowCurliesInText = true;
		boolean allowAngleInText = true;
		int length = text.length();
		// Brackets are counted only when includeSQuotes is false. A kind of bracket whose opening
		// and closing counts differ is escaped everywhere in the text, e.g. "a(b" becomes
		// "a\40;b".
		if (!includeSQuotes) {
			int countRoundLeft = 0;
			int countRoundRight = 0;
			int countCurlyLeft = 0;
			int countCurlyRight = 0;
			int countAngleLeft = 0;
			int countAngleRight = 0;
			char currChar;
			for (int i = 0; i < length; i++) {
				currChar = text.charAt(i);
				if (currChar == '(') {
					countRoundLeft += 1;
				} else if (currChar == ')') {
					countRoundRight += 1;
				} else if (currChar == '{') {
					countCurlyLeft += 1;
				} else if (currChar == '}') {
					countCurlyRight += 1;
				} else if (currChar == '<') {
					countAngleLeft += 1;
				} else if (currChar == '>') {
					countAngleRight += 1;
				}
			}
			if (countRoundLeft != countRoundRight) {
				allowSpecialInText = false;
			}
			if (countCurlyLeft != countCurlyRight) {
				allowCurliesInText = false;
			}
			if (countAngleLeft != countAngleRight) {
				allowAngleInText = false;
			}
		}

		// last is the start of text not yet copied. The char array is made only once a first
		// replacement is found.
		int last = 0;
		char[] chars = null;
		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			String replacement = null;
			switch (c) {
			case '\t':
			case '\n':
			case '\r':
				// whitespace control characters are kept as they are
				break;
			case ';':
			case '@':
				if (includeSQuotes) {
					replacement = "\\" + c;
				}
				break;
			case '{':
			case '}':
				if (!allowCurliesInText)
					replacement = "\\" + (int) c + ';';
				break;
			case '\'':
				// Both quote kinds are always escaped, so a value cannot end the quotes getValue
				// puts around it.
				replacement = "\\0027";
				break;
			case '"':
				replacement = "\\0022";
				break;
			case '(':
			case ')':
				if (!allowSpecialInText)
					replacement = "\\" + (int) c + ';';
				break;

			case '[':
			case '\\':
			case ']':
				if (includeSQuotes) {
					replacement = "\\" + c;
				}
				break;

			case '<':
			case '>':
				if (!allowAngleInText)
					replacement = "\\" + (int) c + ';';
				break;

			case '&':
				// '&' is always escaped as "\38;", whatever the flags.
				replacement = "\\" + (int) c + ';';
				break;

			default:
				// Control characters below 0x20 other than tab, newline and CR, and chars from
				// 0x80 to 0x100, are escaped. So are chars the encoder cannot encode or, with no
				// encoder, chars in the fixed ranges. The output is hex, e.g. 0xe9 becomes "\e9",
				// and 0xF041 becomes "\41".
				if (c < 0x20 || (c > 0x7f && c <= 0x100) || (encoder != null && !encoder.canEncode(c))
						|| (encoder == null && ((c >= 0xa1a4 && c <= 0xfe75) || c > 0xfa00
								|| (c >= 0xa0 && c <= 0xff) || (c >= 0x100 && c <= 0x17f)
								|| (c >= 0x18f && c <= 0x1ff) || c == 0x259 || (c >= 0x2c6 && c <= 0x2dd)
								|| (c >= 0x300 && c <= 0x323) || (c >= 0x37e && c <= 0x3ce)
								|| (c >= 0x401 && c <= 0x4e9) || (c >= 0x5b0 && c <= 0x5c3)
								|| (c >= 0x5d0 && c <= 0x5f3) || (c >= 0x60c && c <= 0x652)
								|| (c >= 0x653 && c <= 0x6fe) || (c >= 0x1e80 && c <= 0x1ef9)
								|| (c >= 0x200c && c <= 0x206f) || c == 0x207f || (c >= 0x20a3 && c <= 0x20ac)
								|| c == 0x2105 || (c >= 0x2113 && c <= 0x212e) || (c >= 0x2153 && c <= 0x215e)
								|| (c >= 0x2190 && c <= 0x21a8) || (c >= 0x2202 && c <= 0x2265)
								|| (c >= 0x2302 && c <= 0x2321) || (c >= 0x2500 && c <= 0x256c)
								|| (c >= 0x2580 && c <= 0x2593) || (c >= 0x25a0 && c <= 0x25e6)
								|| (c >= 0x263a && c <= 0x266b) || (c >= 0xe801 && c <= 0xf031)
								|| (c >= 0xfb01 && c <= 0xfb4f) || (c >= 0xfb50 && c <= 0xfdf2)
								|| (c >= 0xfe80 && c <= 0xfefc) || (c >= 0x3000 && c <= 0x33d5)
								|| (c >= 0xfe30 && c <= 0xfe4f) || (c >= 0xfe50 && c <= 0xfe6b)
								|| (c >= 0xff01 && c <= 0xffe5)))) {
					// 私有区字符 0xF020-0xF0FF 以减去 0xF000 后的编码输出
					if (c >= 0xF020 && c <= 0xF0FF)
						replacement = "\\" + Integer.toHexString(c - 0xF000);
					else
						replacement = "\\" + Integer.toHexString(c);
				}
				break;
			}
			if (replacement != null) {
				if (chars == null) {
					chars = text.toCharArray();
				}
				entityBuffer.append(chars, last, i - last);
				entityBuffer.append(replacement);
				last = i + 1;
			}
		}
		// last stays 0 only when nothing was replaced, so the input itself is returned.
		if (last == 0) {
			return text;
		}
		if (last < length) {
			if (chars == null) {
				chars = text.toCharArray();
			}
			entityBuffer.append(chars, last, length - last);
		}
		return entityBuffer.toString();
	}

	/**
	 * <p>
	 * This creates an ArrayList for the list member with the given size
	 * </p>
	 */
	private void createList(int size) {
		this.list = new ArrayList(size);
	}

	/**
	 * <p>
	 * This takes the value and determine if it is one word (true) or contains spaces
	 * (false).
	 * </p>
	 * 
	 * @param value is the input String.
	 * @return boolean if it is a single word.
	 */
	public static boolean isOneWord(String value) {
		// A null or empty value counts as one word, so strategy 0 leaves it unquoted.
		if (value != null && value.length() > 0) {
			int length = value.length();
			for (int i = 0; i < length; i++) {
				if (Character.isWhitespace(value.charAt(i))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * After this the list is null, and any later call that uses it throws NullPointerException.
	 */
	public void dispose() {
		this.list.clear();
		this.list = null;
	}

	@Override
	public boolean equals(Object ob) {
		if (ob == this) {
			return true;
		}
		if (ob instanceof DefaultIValue) {
			DefaultIValue other = (DefaultIValue) ob;
			// Only the list and the quote strategy take part. The escape, CSS and line-break flags
			// do not.
			return other.list.equals(list) && quoteStrategy == other.quoteStrategy;
		}
		return false;
	}

	@Override
	public Attribute getAttribute(int index) {
		return (Attribute) list.get(index);
	}

	@Override
	public int getQuoteStrategy() {
		return quoteStrategy;
	}

	public boolean isAddLineBreak() {
		return isAddLineBreak;
	}

	@Override
	public boolean isCSS() {
		return isCSS;
	}

	@Override
	public boolean isEscapeText() {
		return escapeText;
	}

	public void removeAttribute(String name) {
		if (name == null)
			return;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Attribute attr = (Attribute) list.get(i);
			// Only the first attribute with this name is removed.
			if (attr.getName().equals(name)) {
				list.remove(i);
				break;
			}
		}
	}

	@Override
	public void replaceAttribute(String name, String value) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Attribute attr = (Attribute) list.get(i);
			// The first attribute with this name is updated in place and keeps its position. If
			// none matches, a new one is appended.
			if (attr.getName().equals(name)) {
				attr.setValue(value);
				return;
			}
		}
		addAttribute(name, value);
	}

	public void setAddLineBreak(boolean isAddLineBreak) {
		this.isAddLineBreak = isAddLineBreak;
	}

	@Override
	public void setCSS(boolean isCSS) {
		this.isCSS = isCSS;
	}

	@Override
	public void setEscapeText(boolean escapeText) {
		this.escapeText = escapeText;
	}

	@Override
	public void setQuoteStrategy(int quoteStrategy) {
		// Only 0, 1 and 2 are accepted.
		if (quoteStrategy > 2 || quoteStrategy < 0)
			throw new IllegalArgumentException(
					"参数只允许为ADD_QUOTE_NONE；ADD_QUOTE_IFNECESSARY；ADD_QUOTE_ALWAYS；" + quoteStrategy);
		this.quoteStrategy = quoteStrategy;
	}

	@Override
	public int size() {
		return list.size();
	}

	/** Give us a string version of this object. */
	@Override
	public String toString() {
		return this.getValue();
	}

}
