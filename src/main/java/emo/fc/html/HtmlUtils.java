/*
 * Static helpers for reading and writing HTML and CSS values. They parse colours (names, "#hex"
 * and "rgb(...)"), turn CSS lengths into points, split value lists, resolve relative links against
 * a base document, copy exported files, prune a folder's filelist.xml, build HyperLink objects
 * from hrefs, and read font attributes from DOM nodes. Colour text flows from parseColor through
 * the ColorUtil name tables into parseHexColor. Number lists flow from parseFloatListAs through
 * splitChar into parseNumber or parseCssLength. The class keeps no mutable state; its only fields
 * are two constant tables used for hex output.
 */
package emo.fc.html;

import android.net.Uri;

import com.android.java.awt.Color;
import com.syrotro.utils.ClipboardUtils;

import emo.commonkit.number.NumberUtil;
import app.convert.RandomAccessStream;
import text.chars.TextConstants;
import app.ui.labels2.DocumentLabels;
import emo.commonkit.CommonFiles;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.doors.DoorsSheet;
import emo.ebeans.Theme;
import emo.fc.export.ValueParser;
import emo.fc.biff.FontSizeUtils;
import emo.commonkit.BitFlags;
import emo.fc.table.BookmarkSupport;
import emo.main.MainApp;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import orge.dom4j.Branch;
import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.HTMLParser;
import orge.html.css.WStyleSheet;

public class HtmlUtils
{
	/**
	 * Uppercase digits, so toHexColor writes "#FF0A00" rather than lowercase.
	 */
	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Nibble shifts for a 32-bit int, most significant first; appendHexByte, the only reader here,
	 * uses just the last two entries (4 and 0).
	 */
	private static final int BYTE_SHIFTS[] = { 28, 24, 20, 16, 12, 8, 4, 0 };

	public static String firstToken(String str)
	{
		if (isNotEmpty(str))
		{
			// Only a space at index 1 or later cuts the string, so " a b" comes back unchanged.
			int idx = str.indexOf(" ");

			if (idx > 0)
			{
				str = str.substring(0, idx);
			}
		}
		return str;
	}

	/**
	 * Uses the first run of hex digits anywhere in the text, so "#abc" and "color:abc" give the
	 * same result; returns null when there is no hex digit or Color.decode rejects the built "0x"
	 * string.
	 */
	public static Color parseHexColor(String str)
	{
		int i;
		int size = str.length();

		// 找到数字起始位置
		for (i = 0; i < size; i++)
		{
			char ch = str.charAt(i);
			if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'F')
					|| (ch >= 'a' && ch <= 'f'))
			{
				break;
			}
		}

		int startIndex = i;
		// 在数字以后开始寻找非数字字符
		for (; i < size; i++)
		{
			char ch = str.charAt(i);
			if (!(ch >= '0' && ch <= '9') && !(ch >= 'A' && ch <= 'F')
					&& !(ch >= 'a' && ch <= 'f'))
			{
				break;
			}
		}

		if (i == startIndex)
		{
			return null;
		}

		StringBuffer sb = new StringBuffer();
		sb.append("0x"); // $NON-NLS-1$

		int hexLen = i - startIndex;
		// Six digits are used as they are; three are the CSS short form and each is doubled, so
		// "abc" becomes "0xaabbcc".
		if (hexLen == 6)
		{
			str = str.substring(startIndex, i);
			sb.append(str);
		}
		else if (hexLen == 3)
		{
			sb.append(str.charAt(startIndex));
			sb.append(str.charAt(startIndex));
			sb.append(str.charAt(startIndex + 1));
			sb.append(str.charAt(startIndex + 1));
			sb.append(str.charAt(startIndex + 2));
			sb.append(str.charAt(startIndex + 2));
		}
		else
		{
			// 默认只取前6个
			if (hexLen > 6)
			{
				str = str.substring(startIndex, startIndex + 6);
			}
			sb.append(str);
		}

		try
		{
			return Color.decode(sb.toString());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/**
	 * An empty token between two separators, or after a trailing one, is stored as defaultChar so
	 * positions are kept: splitChar("a  b", ' ', ' ') gives ["a", " ", "b"].
	 */
	private static void addToken(StringBuffer sb, Vector<String> v,
			char defaultChar)
	{
		if (sb.length() == 0)
		{
			sb.append(defaultChar);
		}
		v.addElement(sb.toString());
		sb.setLength(0);
	}

	/**
	 * Unlike splitWords, spaces inside parentheses do not split, so "rgb(1, 2, 3) red" stays two
	 * tokens.
	 */
	public static String[] splitSpaces(String sp)
	{
		return splitTokens(sp, ' ', ' ');
	}

	public static String[] splitWords(String sp)
	{
		return splitChar(sp, ' ', ' ');
	}

	/**
	 * Returns null for null or empty input. Otherwise the result has one more entry than there are
	 * separators, because the final token is always added when the end is reached.
	 */
	public static String[] splitChar(String sp, char token, char defaultChar)
	{
		if (sp == null)
		{
			return null;
		}

		int size = sp.length();
		if (size == 0)
		{
			return null;
		}

		StringBuffer sb = new StringBuffer();
		Vector<String> v = new Vector<String>();
		int i = 0;
		while (true)
		{
			char ch = sp.charAt(i);
			if (ch == token)
			{
				addToken(sb, v, defaultChar);
			}
			else
			{
				sb.append(ch);
			}
			i++;
			if (i == size)
			{
				addToken(sb, v, defaultChar);
				break;
			}
		}
		String[] words = new String[v.size()];
		v.copyInto(words);
		v.clear();
		return words;
	}

	/**
	 * Writes only the low byte of each channel as two hex digits, so a channel of 10 becomes "0A";
	 * alpha is dropped, and a null colour returns defaultColor unchanged.
	 */
	protected static String toHexColor(Color color, String defaultColor)
	{
		if (color != null)
		{
			StringBuffer sb = new StringBuffer();
			sb.append('#');
			appendHexByte(sb, color.getRed());
			appendHexByte(sb, color.getGreen());
			appendHexByte(sb, color.getBlue());
			return sb.toString();
		}
		else
		{
			return defaultColor;
		}
	}

	private static void appendHexByte(StringBuffer sb, int b)
	{
		// Starting at index 6 selects shifts 4 and 0: the high and low nibble of the byte.
		int i = 6;
		while (i < 8)
		{
			sb.append(HEX_DIGITS[b >> BYTE_SHIFTS[i] & 0x0f]);
			i++;
		}
	}

	// 四舍五入至 Half
	public static float roundToHalf(float n)
	{
		// The added 0.1 moves the step up to the next half from .25 to .2: 1.2 gives 2.4 + 0.1 =
		// 2.5, rounded to 3, so 1.5; 1.1 gives 2.3, rounded to 2, so 1.0.
		double nf = n * 2 + 0.1;
		long ni = Math.round(nf);
		return (float) ni / 2;
	}

	/**
	 * offset is an in/out cursor so repeated calls walk one string. The method skips to the first
	 * '-', digit or '.', reads an optional sign, digits and fraction, scales a '%' value to 0-255
	 * and clamps. For "rgb(50%,10,300)": 50% gives 127, then 10, then 300 clamped to 255.
	 */
	private static int parseColorComponent(String rgb, int offset[])
	{
		int l = rgb.length();
		int i = offset[0];
		for (; i < l; i++)
		{
			char ch = rgb.charAt(i);
			if (ch == '-' || Character.isDigit(ch) || ch == '.')
			{
				break;
			}
		}

		int startIndex = i;
		if (i < l && rgb.charAt(i) == '-')
		{
			i++;
		}

		while (i < l && Character.isDigit(rgb.charAt(i)))
		{
			i++;
		}

		if (i < l && rgb.charAt(i) == '.')
		{
			i++;
			while (i < l && Character.isDigit(rgb.charAt(i)))
			{
				i++;
			}
		}

		if (startIndex != i)
		{
			try
			{
				float rcn = Float.parseFloat(rgb.substring(startIndex, i));
				if (i < l && rgb.charAt(i) == '%')
				{
					i++;
					rcn = rcn * 255 / 100;
				}
				offset[0] = i;
				return Math.min(255, Math.max(0, (int) rcn));
			}
			catch (NumberFormatException ex)
			{
			}
		}
		offset[0] = i;
		return 0;
	}

	public static Color parseRgbColor(String rgbColor)
	{
		// Start at 4 to skip "rgb("; components that cannot be found come back as 0 rather than
		// failing.
		int offset[] = { 4 };
		int red = parseColorComponent(rgbColor, offset);
		int green = parseColorComponent(rgbColor, offset);
		int blue = parseColorComponent(rgbColor, offset);
		return new Color(red, green, blue);
	}

	public static boolean isNumeric(String str)
	{
		if (str != null && !"".equals(str))
		{
			// Only unsigned decimals match: "12" and "3.5" do, "-1", ".5" and "1e3" do not.
			return str.matches("^[0-9]+(\\.[0-9]+)?$");
		}
		else
		{
			return false;
		}
	}

	public static String[] splitTokens(String sp, char token, char defaultChar)
	{
		if (sp == null)
		{
			return null;
		}

		int size = sp.length();
		if (size == 0)
		{
			return null;
		}

		StringBuffer sb = new StringBuffer();
		Vector<String> v = new Vector<String>();
		boolean blnFlag = true;
		int i = 0;
		while (true)
		{
			char ch = sp.charAt(i);
			// blnFlag is cleared by '(' and set again by the first ')', so nesting is not tracked.
			if (blnFlag && ch == token)
			{
				addToken(sb, v, defaultChar);
			}
			else
			{
				if (ch == '(')
				{
					blnFlag = false;
				}
				else if (ch == ')')
				{
					blnFlag = true;
				}
				sb.append(ch);
			}
			i++;
			if (i == size)
			{
				addToken(sb, v, defaultChar);
				break;
			}
		}
		String[] words = new String[v.size()];
		v.copyInto(words);
		v.clear();
		return words;
	}

	public static float[] parseFloats(String sp, char token, float defaultValue)
	{
		// Passing '0' as the fill makes an empty field parse as 0 rather than use defaultValue.
		String values[] = splitChar(sp, token, '0');
		if (values == null)
		{
			return null;
		}

		int size = values.length;
		float fss[] = new float[size];
		for (int i = 0; i < size; i++)
		{
			fss[i] = NumberUtil2.parseFloat(values[i], defaultValue);
		}
		return fss;
	}

	public static float parseNumber(String t, float defaultValue)
	{
		if (t == null)
		{
			return defaultValue;
		}

		int l = t.length();
		if (l == 0)
		{
			return defaultValue;
		}

		int i = 0;
		while (i < l)
		{
			char ch = t.charAt(i);
			if (ch >= '0' && ch <= '9')
			{
				break;
			}
			i++;
		}

		int dp = t.indexOf('.');
		// The number starts at a '.' only when that '.' is the first in the string and sits just
		// before the first digit, so ".5em" reads as 0.5; otherwise it starts at the first digit.
		if (dp == -1 || i != dp + 1)
		{
			dp = i;
		}

		// 结束位置
		int e = i;
		while (i < l)
		{
			char ch = t.charAt(i);

			if ((ch >= '0' && ch <= '9') || ch == '.')
			{
				e = i + 1;
			}
			else
			{
				break;
			}
			i++;
		}

		// No digit was found, so there is nothing to parse.
		if (e == dp)
		{
			return defaultValue;
		}
		String numStr = t.substring(dp, e);
		float f = NumberUtil2.parseFloat(numStr, 0);

		// 判断是否负数
		if (dp > 0 && t.charAt(dp - 1) == '-')
		{
			f = -f;
		}

		return f;
	}

	public static float parseCssLength(String t)
	{
		return parseCssLengthOr(t, 0);
	}

	/**
	 * The result is in points. A value with no unit or with "px" is divided by
	 * Units.pixelsPerPoint. Any unit not listed below, "pt" included, is returned as read. Any
	 * exception yields defaultValue.
	 */
	public static float parseCssLengthOr(String t, float defaultValue)
	{
		if (t == null)
		{
			return defaultValue;
		}

		try
		{
			int l = t.length();
			if (l == 0)
			{
				return defaultValue;
			}

			int i = 0;
			while (i < l)
			{
				char ch = t.charAt(i);

				if (ch >= '0' && ch <= '9')
				{
					break;
				}

				i++;
			}

			int dp = t.indexOf('.');
			if (dp == -1 || i != dp + 1)
			{
				dp = i;
			}

			// 结束位置
			int e = i;
			while (i < l)
			{
				char ch = t.charAt(i);
				if ((ch >= '0' && ch <= '9') || ch == '.')
				{
					e = i + 1;
				}
				else
				{
					break;
				}
				i++;
			}

			if (e == dp)
			{
				return defaultValue;
			}

			String numStr = t.substring(dp, e);
			float f = NumberUtil2.parseFloat(numStr, 0);

			int ui = 0;
			// Everything after the digits, trimmed, is the unit, and it may begin with an
			// exponent.
			String us = t.substring(i).trim();

			// 判断是否负数
			if (dp > 0 && t.charAt(dp - 1) == '-')
			{
				f = -f;
			}
			// An exponent is read only when the rest holds more than two characters, starting with
			// 'e', or with 'E' and a sign: "1e2px" leaves "e2px", multiplies by 10^2 and keeps
			// "px" as the unit.
			if (us.length() > 2)
			{
				char sChar = us.charAt(1);
				char fChar = us.charAt(0);
				if (fChar == 'e' || (fChar == 'E' && (sChar == '-' || sChar == '+')))
				{
					StringBuffer sb = new StringBuffer();
					boolean blnFlag = false;
					for (i = 1; i < us.length(); i++)
					{
						char cChar = us.charAt(i);
						if (cChar >= '0' && cChar <= '9')
						{
							sb.append(cChar);
						}
						else if (cChar == '-')
						{
							blnFlag = true;
						}
						else if (cChar != '+')
						{
							ui = i;
							break;
						}
					}
					if (sb.length() > 0)
					{
						numStr = sb.toString();
						double l2 = NumberUtil2.parseFloat(numStr, 0);
						if (blnFlag)
						{
							l2 = -l2;
						}
						l2 = Math.pow(10, l2);
						f = (float) (f * l2);
						us = us.substring(ui);
					}
				}
			}

			// 根据单位判断
			if (us.equalsIgnoreCase("px") || us.equalsIgnoreCase(""))
			{ //$NON-NLS-1$ //$NON-NLS-2$
				f = f / Units.pixelsPerPoint;
			}
			else if (us.equalsIgnoreCase("pc") || us.equalsIgnoreCase("em"))
			{
				// Both units are taken as 12 points, so "2em" gives 24 whatever the surrounding
				// font size.
				f = f * 12;
			}
			else if (us.equalsIgnoreCase("in"))
			{
				f = f * 72; // inche是尺寸单位（1inche = 72 point）
			}
			else if (us.equalsIgnoreCase("cm"))
			{
				// For example "2.54cm" gives 2.54 * 72 / 2.54 = 72 points.
				f = f * 72;
				f = f / 2.54f;
			}
			else if (us.equalsIgnoreCase("mm"))
			{
				f = f * 72;
				f = f / 25.40f;
			}
			else if (us.equalsIgnoreCase("emu"))
			{
				// 12700 EMU make one point.
				f = f / 12700f;
			}

			return f;
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}

	public static URL resolveUrl(String baseUrl, String relUrl,
			boolean isPlugins) throws Exception
	{
		if (relUrl == null || relUrl.length() == 0)
		{
			return null;
		}
		if (baseUrl != null && !relUrl.startsWith("http:/")
				&& !relUrl.startsWith("file:/") && !relUrl.startsWith("ftp:/"))
		{
			StringBuffer sb;
			int i;
			String bu;
			if (relUrl.startsWith("../"))
			{
				bu = baseUrl;
				// Each "../" drops the last '/' segment of the base, unless that '/' belongs to a
				// "//", and also drops one trailing backslash.
				do
				{
					if (bu.lastIndexOf('/') > 0
							&& bu.charAt(bu.lastIndexOf('/') - 1) != '/')
						bu = bu.substring(0, bu.lastIndexOf('/'));
					if (bu.lastIndexOf('\\') > 0
							&& bu.lastIndexOf('\\') == bu.length() - 1)
						bu = bu.substring(0, bu.lastIndexOf('\\'));
					relUrl = relUrl.substring(3);
				}
				while (relUrl.startsWith("../"));
			}
			else if (relUrl.length() > 1 && relUrl.charAt(1) == ':')
			{
				return new URL("file:///" + relUrl);
			}
			else
			{
				if (relUrl.startsWith("content://"))
				{ // android兼容端路径问题
					// A content URI is used only if it maps to a local file that exists; otherwise
					// it is joined to the base like any other name.
					String pathFromUri = ClipboardUtils.getPathFromUri(MainApp.getInstance().getContext(), Uri.parse(relUrl));
					if (pathFromUri != null && new File(pathFromUri).exists())
						return new File(pathFromUri).toURL();
				}
				bu = baseUrl;
			}
			// When isPlugins is set, a local copy found by ExportPaths takes precedence over the
			// joined URL.
			if (isPlugins)
			{
				String path = ExportPaths
						.findLocalPath(bu + File.separator + relUrl, false, true);
				if (path != null)
				{
					return new File(path).toURL();
				}
			}
			sb = new StringBuffer();
			// For web bases the last path segment, normally the page name, is removed to get its
			// directory.
			if (bu.startsWith("http://") || bu.startsWith("ftp://"))
			{
				i = bu.lastIndexOf('/');
				bu = bu.substring(0, i);
			}
			else if (Theme.osType != 1)
			{
				if (bu.startsWith("file:///"))
				{
					bu = bu.substring(8);
				}
				else if (bu.startsWith("file://"))
				{
					bu = bu.substring(7);
					if (Theme.osType == 0 && !bu.startsWith("\\"))
					{
						bu = "\\\\".concat(bu);
					}
				}
				// The charAt(1) test needs a base of at least two characters left after the prefix
				// strip.
				if (bu.charAt(1) == ':')
				{ // C:\...
					sb.append("file:/");
				}
				else if (bu.startsWith("\\\\") && Theme.osType == 0)
				{
					sb.append("file:///");
				}
				// The later of '\' and '/' marks the end of the directory part.
				if (bu.lastIndexOf('\\') > bu.lastIndexOf('/'))
				{
					i = bu.lastIndexOf('\\');
				}
				else
				{
					i = bu.lastIndexOf('/');
				}
				if (i != -1)
				{
					bu = bu.substring(0, i);
				}
			}
			else
			{
				sb.append("file:");
				if (bu.contains("/"))
				{ // android格式兼容
					i = bu.lastIndexOf('/');
					bu = bu.substring(0, i);
				}
			}

			if (relUrl.startsWith(".."))
			{
				// The cut uses File.separator, which fails when the base holds no such separator.
				bu = bu.substring(0, bu.lastIndexOf(File.separator));
				relUrl = relUrl.substring(2);
			}
			else if (relUrl.charAt(0) == '.')
			{
				relUrl = relUrl.substring(1);
			}
			else if (bu.startsWith("http://"))
			{
				relUrl = "/".concat(relUrl);
			}
			else
			{
				if (Theme.osType == 1)
				{
					relUrl = "/".concat(relUrl);
				}
				else if (Theme.osType == 0)
				{
					relUrl = "\\".concat(relUrl);
				}
			}
			sb.append(bu);
			sb.append(relUrl);
			if (isPlugins)
			{
				String path = ExportPaths.findRealPath(sb.toString());
				if (path != null)
				{
					return new File(path).toURL();
				}
			}

			URL temp = new URL(sb.toString());

			return temp;
		}
		else
		{
			return new URL(relUrl);
		}
	}

	/**
	 * Returns dstURL when the copy succeeds and srcURL when anything fails, so a caller can use
	 * the result as the path to link to either way.
	 */
	public static String copyFile(String srcURL, String dstURL,
			boolean isPlugins)
	{
		RandomAccessStream reader = null;
		RandomAccessStream writer = null;
		try
		{
			reader = BitFlags.openStream(srcURL, "r",
					isPlugins); //$NON-NLS-1$
			writer = BitFlags.openStream(dstURL, "rw",
					isPlugins); //$NON-NLS-1$
			CommonFiles.copyStream(reader, writer, reader.getLength());
			reader.close();
			writer.close();
			return dstURL;
		}
		catch (Exception e)
		{
			closeQuietly(reader);
			closeQuietly(writer);
			return srcURL;
		}
	}

	private static void closeQuietly(RandomAccessStream s)
	{
		if (s != null)
		{
			try
			{
				s.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	public static int lastSeparatorIndex(String str)
	{
		// The platform separator is looked for first; '/' and '\' are tried only when it is
		// absent, so the index is not always the rightmost separator of either kind.
		int idx = str.lastIndexOf(File.separatorChar);
		if (idx == -1)
		{
			idx = str.lastIndexOf('/');
		}
		if (idx == -1)
		{
			idx = str.lastIndexOf('\\');
		}
		return idx;
	}

	/**
	 * Marks the files named by the FILE entries of filelist.xml in the output directory as stale
	 * (ExportContext2.writeTo deletes those the new export does not list again: a page opened from
	 * the folder links its pictures there), then deletes the list itself. Returns quietly when the
	 * directory or the list is missing, and swallows every exception.
	 */
	public static void cleanFileList(ExportContext2 writHtml)
	{
		try
		{
			if (!new File(writHtml.outputDir).exists())
			{
				return;
			}

			writHtml.exporting = true;

			// init is called only when the context has no directory yet, so an already prepared
			// context is not reset.
			if (writHtml.directory == null)
			{
				writHtml.init();
			}

			String resources = writHtml.outputDir + File.separator
					+ "filelist.xml";

			if (!new File(resources).exists())
			{
				return;
			}

			Document doc = new HTMLParser().parse(resources);
			Branch numref = (Branch) doc.getRootElement();
			if (numref == null)
			{
				return;
			}
			java.util.List<Node> list = numref.content();
			if (!hasItems(list))
			{
				return;
			}

			int size = list.size();
			String name;
			for (int i = 0; i < size; i++)
			{
				Node node = list.get(i);
				if (node.getNodeType() == Node.ELEMENT_NODE)
				{
					Element ele = (Element) node;
					name = ele.getName();
					if (isNotEmpty(name) && "FILE".equals(name))
					{
						String fileName = ele.attributeValue("href", true);
						// The list itself is skipped here because it is deleted after the loop.
						if (!"filelist.xml".equals(fileName))
						{
							fileName = writHtml.outputDir + File.separator
									+ fileName;
							File numFile = new File(fileName);
							// Only regular files that resolve inside the output directory are
							// marked, so an href that climbs out of the directory with ".." is
							// left alone.
							if (numFile.exists() && numFile.isFile()
									&& isInsideDir(new File(writHtml.outputDir), numFile))
							{
								// The raw href, relative to the output directory, is recorded
								// rather than the joined path.
								writHtml.addStaleFile(ele.attributeValue("href", true));
							}

						}
					}
				}
			}
			// The parsed document is disposed before the file it came from is deleted.
			doc.dispose();

			File numref1 = new File(resources);
			if (numref1.exists())
			{
				numref1.delete();
			}
		}
		catch (Exception e)
		{}
	}

	/**
	 * Both sides are canonical, so ".." and links are resolved first. The appended separator stops
	 * a sibling such as "/out2/x" from matching the directory "/out".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator))
		{
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	public static int packArgb(byte a, byte r, byte g, byte b)
	{
		// Masking with 0xff stops sign extension, so a byte of 0x80 adds 128, not -128. The
		// shifted fields do not overlap, so '+' acts as a bitwise OR.
		return ((a & 0xff) << 24) + ((r & 0xff) << 16) + ((g & 0xff) << 8)
				+ (b & 0xff);
	}

	/**
	 * A "#" word anywhere in the value wins; otherwise "rgb(r,g,b)" is parsed, or the first word
	 * is looked up as a colour name. Any text not matched by name still goes to parseHexColor.
	 */
	public static Color parseColor(String value)
	{
		if (value == null || value.length() == 0)
		{
			return null;
		}

		int size;
		int i = 0;
		int pos;
		boolean isHex = false;
		StringTokenizer tok = new StringTokenizer(value);
		String colorName;
		while (tok.hasMoreTokens())
		{
			colorName = tok.nextToken();
			if (colorName.startsWith("#"))
			{
				isHex = true;
				value = colorName;
				break;
			}
		}
		value = value.toLowerCase();
		if (isHex == false)
		{
			if (value.indexOf("rgb") == 0)
			{
				if (value.indexOf('(') == 3)
				{
					pos = value.indexOf(')');
					// Below index 9 the parentheses cannot hold three values and two commas.
					if (pos > 8)
					{ // rgb(xxx,yy,yy)
						String rgb = value.substring(4, pos);
						pos = rgb.indexOf(',');
						if (pos > 0)
						{
							String r = rgb.substring(0, pos).trim();
							if (r.length() > 0)
							{ // has r value
								rgb = rgb.substring(pos + 1);
								pos = rgb.indexOf(',');
								if (pos > 0)
								{
									String g = rgb.substring(0, pos).trim();
									if (g.length() > 0)
									{ // has g value
										String b = rgb.substring(pos + 1)
												.trim();
										if (b.length() > 0)
										{
											// Each component is read as an integer with 0 as
											// fallback; unlike parseRgbColor, percentages and
											// clamping are not handled here.
											return new Color(NumberUtil2.parseInt(r,
													0), NumberUtil2.parseInt(g, 0),
													NumberUtil2.parseInt(b, 0));
										}
									}
								}
							}
						}
					}
				}
				return null;
			}

			pos = value.indexOf(' ');
			if (pos < value.length() && pos > 0)
			{
				value = value.substring(0, pos);
			}
			// A leading space gives an index of 0; it is dropped and the "pure" check below can
			// then cut at the next space.
			if (pos == 0)
			{
				value = value.substring(1);
			}
			pos = value.indexOf(' ');
			if (value.endsWith("pure") && pos < value.length() && pos > 0)
			{
				value = value.substring(0, pos);
			}
		}

		int index = -1;
		size = ColorUtil.colorNames.length;
		for (i = 0; i < size; i++)
		{
			if (value.equals(ColorUtil.colorNames[i]))
			{
				index = i;
				break;
			}
		}
		if (index >= 0 && index < ColorUtil.colorHexValues.length)
		{
			// i equals index here because the loop stopped at the match.
			colorName = ColorUtil.colorHexValues[i];
			if (colorName != null)
			{
				value = colorName;
			}
		}
		return parseHexColor(value);
	}

	/**
	 * The last character, whatever it is, is dropped before parsing, so this reads text written by
	 * formatSuffixed, which appends "Z".
	 */
	public static long parseSuffixedLong(String num)
	{
		if (!isNotEmpty(num))
		{
			return 0;
		}

		return BookmarkSupport.parseLong(num.substring(0, num.length() - 1));
	}

	public static String formatSuffixed(long num)
	{
		String v = BookmarkSupport.formatLong(num);
		if (isNotEmpty(v))
		{
			return v.concat("Z"); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Lists are checked in a fixed order, date then float then boolean, so a type in several lists
	 * takes the first code.
	 */
	public static int getTypeIndex(String type)
	{
		if (ValueParser.indexOf(TextConstants.dateTypes,
				type) != -1)
		{
			return 1;
		}
		if (ValueParser.indexOf(TextConstants.floatType,
				type) != -1)
		{
			return 2;
		}
		if (ValueParser.indexOf(
				TextConstants.booleanType, type) != -1)
		{
			return 3;
		}
		return 0;
	}

	/**
	 * A "pt" value is returned as it is, and a "cm" value is converted to points by NumberUtil.cmToUnits.
	 * Any other suffix gives 0.
	 */
	public static float parseLengthPoints(String v)
	{
		// Suffixes are matched case-sensitively, so "12PT" gives 0.
		if (v.endsWith("pt"))
		{
			return NumberUtil2
					.parseFloat(v.substring(0, v.length() - 2), 0);
		}
		if (v.endsWith("cm"))
		{
			return (float) NumberUtil.cmToUnits(NumberUtil2.parseFloat(v.substring(0, v.length() - 2),
					0));
		}
		return 0;

	}

	/**
	 * Only the first space-delimited word of params is used. expType becomes 0 for web links, 3
	 * for mailto, 1 for in-document targets marked by '#' and 2 for anything else. Flags 3 and 28
	 * attach the link to the main sheet and fill in the bookmark fields.
	 */
	public static HyperLink createHyperLink(int flag, DoorsSheet worksheet,
			String params, String tipText, String soureBook)
	{
		int expType;

		if (params == null || params.trim().length() < 1)
		{
			return null;
		}
		int idx = 0;
		if (params.indexOf(" ") != -1)
		{
			idx = params.indexOf(" ");
			params = params.substring(0, idx);
		}

		HyperLink link = new HyperLink();

		DoorsSheet linkSheet = worksheet;
		if (flag == 3 || flag == 28)
		{
			linkSheet = worksheet.getMainSheet();
		}

		link.setSheet(linkSheet); // 设置超链接所在sheet
		params = BitFlags.decodeUrl(params);

		if (params.startsWith("file:///"))
		{
			params = params.substring(8);
		}

		String param2 = params.toLowerCase();

		worksheet.getParent().refreshBook();

		if (param2.startsWith("http:") || param2.startsWith("www.")
				|| param2.startsWith("ftp://") || param2.startsWith("news:"))
		{
			expType = 0;
		}
		else if (param2.startsWith("mailto:"))
		{
			expType = 3;
		}
		else
		{
			char ch = param2.charAt(0);
			if (ch == '#')
			{
				expType = 1;

				params = params.substring(1);

				// For "#range1!A1" the part before '!' is replaced, giving the sheet name followed
				// by "!A1".
				if ((params.startsWith("range") || params.startsWith("RANGE"))
						&& params.indexOf("!") >= 0)
				{
					idx = params.indexOf("!");
					String temp = params.substring(idx);
					// 将范围前缀替换为sheet的名称
					Object sObject = worksheet.getCellObjectForFC(201, 2);
					String sname = sObject.toString();
					params = sname + temp;
				}

			}
			else
			{
				idx = param2.indexOf("#range");

				if (idx >= 0)
				{
					expType = 1;

					// "book.xls#range2!B3" becomes "book.xls!B3"; with no '!' the text is left as
					// it was.
					String newParams = params.substring(0, idx);
					idx = params.lastIndexOf("!");
					if (idx >= 0)
					{
						newParams = newParams + params.substring(idx);
						params = newParams;
					}
				}
				else if (param2.indexOf('#') >= 0)
				{ // 非url，即非范围
					expType = 1;

					String newParams = params.substring(0, param2.indexOf('#'));

					idx = params.lastIndexOf("!");
					if (idx >= 0)
					{
						newParams = newParams + params.substring(idx);
						params = newParams;
					}
					else
					{
						// With a '#' but no '!', only the fragment is kept, so "page.htm#top"
						// becomes "top".
						params = params.substring(param2.indexOf('#') + 1);
					}
				}
				else
				{
					expType = 2;
				}

			}

		}

		if (expType == 1
				&& (flag == 3 || flag == 28))
		{

			// "_Top" is target 0 and the shown text becomes DocumentLabels.topDocument. Other
			// names that start with '_' are bookmarks; an "_HLK" prefix is written as "_Hlk" and
			// the shown text drops the underscore. All remaining names are target 2.
			if (params.equalsIgnoreCase("_Top"))
			{
				link.setWPTarget(0);
				link.setWPType(0);
				link.setWPBookmarkName(params);
				params = DocumentLabels.topDocument;
			}
			else if (params.startsWith("_"))
			{
				if (params.toUpperCase().startsWith("_HLK"))
				{
					params = "_Hlk" + params.substring(4);
				}
				link.setWPTarget(1);
				link.setWPType(1);
				link.setWPBookmarkName(params);
				params = params.substring(1);
			}
			else
			{
				link.setWPTarget(2);
				link.setWPType(2);
				link.setWPBookmarkName(params);
			}

			// The source book name is stored without its extension: "report.doc" becomes "report".
			int k = soureBook.lastIndexOf(".");
			if (k > 0)
			{
				soureBook = soureBook.substring(0, k);
			}
			link.setSourceBookName(soureBook);
		}
		link.setHyperlink(expType, params);

		if (tipText != null)
		{
			link.setTipText(tipText);
		}

		if (flag == 3 || flag == 28)
		{
			if (expType == 1)
			{
				link.setWPSheetID(worksheet.getMainSheet().getID());
			}
			else
			{
				link.setIsEditable(true);
			}
			link.setHyperlinkType(1);
		}
		else
		{
			link.setHyperlinkType(0);
			if (expType == 1)
			{
				link.setIsEditable(true);
			}
		}
		return link;
	}
	
	public static float[] parseFloatList(String rgb)
	{
		return parseFloatListBy(rgb, ' ');
	}
	
	public static float[] parseFloatListBy(String v, char token)
	{
		return parseFloatListAs(v, token, false);
	}
	
	/**
	 * Empty fields become " ", which both parsers turn into 0 because they find no digits.
	 */
	public static float[] parseFloatListAs(String v, char token, boolean isLength)
	{
		String s[] = splitChar(v, token, ' ');
		if (s == null)
			return null;
		int l = s.length;		
		float f[] = new float[l];
		for (int i = 0; i < l; i++)
		{
			if (isLength == false)
			{
				f[i] = parseNumber(s[i], 0);
			}
			else
			{
				f[i] = parseCssLength(s[i]);
			}
		}
		return f;
	}
	
	/**
	 * Reads the digit run at the end of the text: "Sheet12" gives 12 and "123" gives 123. It
	 * returns -1 when the text is empty, ends in a non-digit, or the number overflows an int. A
	 * leading '-' is not part of the run.
	 */
	protected static int parseTrailingInt(String text)
	{
		try
		{
			int end = text.length();
			int start = end;
			while (start > 0)
			{
				char c = text.charAt(start - 1);
				// The whole string is digits, so the run starts at index 0.
				if (start == 1 && (c >= '0' && c <= '9'))
				{
					return Integer.valueOf(text.substring(start - 1));
				}
				if (c >= '0' && c <= '9')
				{
					start--;
				}
				else if (start != end)
				{
					return Integer.valueOf(text.substring(start));
				}
				else
				{
					return -1;
				}
			}
			
		}
		catch (Exception ex)
		{
		}
		return -1;
	}

	protected static boolean isDigits(String v)
	{
		if (v == null || v.length() == 0)
			return false;
		int l = v.length();
		char ch;
		for (int i = 0; i < l; i++)
		{
			ch = v.charAt(i);
			// Only ASCII digits count; signs, points and other Unicode digits make the result
			// false.
			if (ch < '0' || ch > '9')
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 是否有数据。
	 */
	public static boolean hasItems(List list) {
		return list != null && list.size() > 0;
	}
	
	/**
	 * 字串是否不空。
	 */
	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}
	
	/**
	 * True only for a SPAN element whose STYLE attribute sets attr to a non-empty value. A null
	 * value accepts any setting; otherwise the match ignores case.
	 */
	public static boolean matchesSpanStyle(Node node, String attr, String value, WStyleSheet wcss) {
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			Element element = (Element) node;
			String n1 = element.attributeValue("STYLE", true);
			
			if ("SPAN".equals(element.getName()) && isNotEmpty(n1)) {
				String v2 = (String) wcss.getDeclaration(n1).getAttribute(attr);

				if (isNotEmpty(v2) && (value == null || value.equalsIgnoreCase(v2))) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Only direct children are searched, and the first name match, ignoring case, wins. Nodes
	 * without a name never match.
	 */
	public static Node findChildNode(Node element, String name) {
		Node child;
		if (element instanceof Branch) {
			Branch parent = (Branch) element;
			int l = parent.nodeCount();
			for (int i = 0; i < l; i++) {
				child = parent.node(i);
				if (name.equalsIgnoreCase(child.getName()))
					return child;
			}
		}
		return null;
	}
	
	/*
	 * 读取字体属性
	 */
	public static DCellAttr readFontAttr(Node dxNode)
	{
		DCellAttr fontAttr = new DCellAttr();

		if (dxNode != null && dxNode.getNodeType() == Node.ELEMENT_NODE)
		{
			Element child = (Element) dxNode;

			if (child.attributeValue("face") != null)
			{
				String fontFace = child.attributeValue("face");
				fontAttr.hasEnName = true;
				fontAttr.enname = fontFace;
			}

			// 设置字号size
			if (child.attributeValue("size") != null)
			{
				String size = null;
				if (child.attributeValue("size") != null
						&& child.attributeValue("size")
								.length() > 0)
				{
					// The size attribute is divided by 20, so 220 becomes "11.0"; an empty
					// attribute leaves size null, so the value comes from
					// ValueParser.valueOrDefault with 11.
					size = Float.toString((float) NumberUtil2.parseDouble(child
							.attributeValue("size")) / 20);
				}

				String temStr = ValueParser.valueOrDefault(size,
						11);
				fontAttr.hasSize = true;
				fontAttr.size = FontSizeUtils.parseFontSize(temStr);
			}

			// 设置字体颜色
			if (child.attributeValue("color") != null)
			{
				Color fontColor = parseColor(child
						.attributeValue("color"));
				fontAttr.hasFGround = true;
				fontAttr.fontColor = fontColor;
				// The font colour is copied to the underline only when this attribute object
				// already reports an underline type above 0.
				if (fontAttr.hasFGround && fontAttr.hasUType
						&& fontAttr.underLineType > 0)
				{// 下划线颜色

					fontAttr.hasUColor = true;
					fontAttr.underLineColor = fontColor;
				}
			}
		}

		return fontAttr;

	}

}
