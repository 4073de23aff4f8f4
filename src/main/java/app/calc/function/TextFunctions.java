/*
 * Implements the spreadsheet text functions. dispatch takes a function type code and its argument
 * tokens and routes them to a handler. Each handler converts its arguments through the evaluator
 * in helper, computes a result, and pushes it onto context as a string, number, boolean or error
 * code. When a conversion yields null or NaN, the handler returns without pushing anything itself.
 * The byte-based variants count any character above 127 as two bytes and every other character as
 * one.
 */
package app.calc.function;

import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.parser.token.CToken;
import emo.ss.filter.FormulaUtil;
import emo.commonkit.number.NumberFormatter;
import emo.commonkit.number.NumberUtil;
import emo.commonkit.number.TextUtil;
import app.formula.parser.FormulaParser2;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 文本函数
 */
public class TextFunctions {

	// 定义字符串最大长度
	public static int maxLength = 32767;
	/**
	 * Receives every pushed result. It also supplies the worksheet that textFormat needs to parse
	 * numeric strings.
	 */
	private app.calc.function.FormulaEvaluator2 context;
	/**
	 * Converts argument tokens into strings, doubles and raw values. It is read once from the
	 * context in the constructor.
	 */
	private app.calc.function.FormulaEvaluator helper;

	/**
	 * helper is taken from context.tokenResolver here, so a context must have its resolver set
	 * before this object is built.
	 */
	TextFunctions(app.calc.function.FormulaEvaluator2 context) {
		this.context = context;
		this.helper = context.tokenResolver;
	}

	/**
	 * 按字节数截断字符串
	 */
	private void truncateToBytes(String str, double len) {
		// Returns the longest prefix whose byte count fits in len, padded with one space when a
		// double-byte character had to be cut. For "a中b" with len 2: a reaches 1 byte, 中 reaches 3
		// and b reaches 4, so the prefix is "a", which gets a space and becomes "a ".
		String newStr = null;
		int oldLen = str.length();
		if (oldLen == 0) {
			putString(str);
			return;
		}

		int byteLen = byteLength(str);
		if ((int) len >= byteLen) {
			putString(str);
			return;
		}

		// nSubLen counts characters while the running byte total stays within len. Because the
		// total only grows, no character after the first overflow is counted.
		int nByte = 0;
		int nSubLen = 0;
		for (int i = 0; i < oldLen; i++) {
			if (str.charAt(i) > 127) {
				nByte += 2;
			} else {
				nByte++;
			}

			if (nByte <= (int) len) {
				nSubLen++;
			}
		}
		newStr = str.substring(0, nSubLen);

		// The prefix falls short only when the next character was double-byte and straddled the
		// limit, so the space fills the half that was dropped.
		if ((int) len > byteLength(newStr)) {
			newStr = newStr.concat(" ");
		}
		putString(newStr);
	}

	/**
	 * Type 673 pushes the character count. Any other type pushes the byte count.
	 */
	private void lengthOf(ArrayList<CToken> args, short type) {
		// 取一个参数
		CToken token1 = args.get(0);
		String string = toStringValue(token1);
		if (string == null) {
			return;
		}
		putNumber(type == 673 ? string.length() : byteLength(string));
	}

	/**
	 * For example, "ab中" gives 1 + 1 + 2 = 4.
	 */
	private int byteLength(String str) {
		int textlength = str.length();
		int length = 0;
		for (int i = 0; i < textlength; i++) {
			if (str.charAt(i) > 127) {
				length += 2;
			} else {
				length++;
			}
		}
		return length;
	}

	private void changeCase(ArrayList<CToken> args, short type) {
		// 取一个参数
		CToken token1 = args.get(0);
		String string = toStringValue(token1);
		if (string == null) {
			return;
		}
		// Type 675 lower-cases and any other type upper-cases, using the default locale.
		putString(type == 675 ? string.toLowerCase() : string.toUpperCase());
	}

	/**
	 * 取字符串子串
	 */
	private String midString(String string, double m, double n) {
		// m is the 1-based start and n the character count, both already floored and non-negative.
		// For "hello" with m=2 and n=3, am=4 and substring(1,4) gives "ell". With m=5 and n=10 the
		// end clamps to 5, giving "o".
		double strlen = string.length();

		if (m > strlen || n == 0.0d)
			return "";

		// am is the 1-based index of the last requested character.
		double am = n + m - 1;
		return string.substring((int) m - 1, (int) (am > strlen ? strlen : am));
	}

	private void mid(ArrayList<CToken> args, short whichType) {
		// 取3个参数

		// 取第一个参数,转为字符串
		CToken token1 = args.get(0);
		String string = toStringValue(token1);
		if (string == null) {
			return;
		}

		// 取第二个参数,转为数值
		CToken token2 = args.get(1);
		double start = toDouble(token2);
		if (Double.isNaN(start)) {
			return;
		}

		// 取第三个参数,转为数值
		CToken token3 = args.get(2);
		double nbChars = toDouble(token3);
		if (Double.isNaN(nbChars)) {
			return;
		}

		// The start must be at least 1 and the count non-negative, and both must stay below 2^31
		// so the later int casts cannot overflow. Anything else pushes error 7.
		if (start < 1.0d || start >= 2.147483648E9 || nbChars < 0 || nbChars >= 2.147483648E9) {
			putError((short) 7);
			return;
		}

		// 向下取整
		start = Math.floor(start);
		nbChars = Math.floor(nbChars);

		// Type 676 slices by characters. Any other type slices by bytes.
		String result = whichType == 676 ? midString(string, start, nbChars)
												: midByte(string, start, nbChars);
		putString(result);
	}


	/**
	 * 按字节取子串 (MIDB)
	 */
	private String midByte(String text, double m, double n) {
		// m is the 1-based starting byte and n the byte count. For "中ab" with m=2 and n=3, the
		// second half of 中 becomes a leading space and the result is " ab".
		if (n == 0.0)
			return "";

		// A start past the last byte yields an empty string.
		double aBytes = byteLength(text);
		if (aBytes < m)
			return "";

		// 当指定的字符数，超过实际数据的字符数时，将返回所有字符
		if (aBytes < m + n) {
			// Clamps n so the range ends on the last byte. In the example, 2+3 exceeds 4 bytes, so
			// n becomes 3.
			n = aBytes - m + 1;
		}

		String prepositive;
		String result;
		int len = text.length();
		// begin counts whole characters skipped, counts tracks bytes consumed and offset counts
		// the characters kept.
		int i = 0, begin = 0, counts = 0, offset = 0;
		// 移动起始游标
		for (; i < len; i++) {
			// Stops once m-1 bytes have been passed. If the start fell inside a double-byte
			// character, that character is skipped whole and one byte of n is treated as already
			// used.
			if (counts >= (m - 1)) {
				// 起始位置落在双字节字符中间时，记为已占一个字节
				if (counts > (m - 1)) {
					counts = 1;
				} else {
					counts = 0;
				}
				break;
			}
			begin++;
			if (text.charAt(i) > 127) {
				counts += 2;
			} else {
				counts++;
			}
		}

		//移动结尾游标
		for (int k = begin; k < len; k++) {

			//一个双字节字符记为2个字节
			if (text.charAt(k) > 127) {
				// Adds characters until n bytes are covered. A character that would overshoot is
				// taken back by the decrement below.
				counts += 2;
			} else {
				counts++;
			}
			offset++;

			if (counts >= n) {
				if (counts > n) {
					offset--;
				}
				break;
			}
		}
		// prepositive holds the whole characters lying inside the byte range. The checks below pad
		// it with spaces for the half characters cut at either end.
		prepositive = text.substring(begin, offset + begin);

		double resultbyteCount = byteLength(prepositive);//显示当前中间截取字符串的字节数
		double textlength = n;//设置最低显示的字符个数,num_bytes

		if (resultbyteCount == textlength) {
			return prepositive;
		}

		// ab is the byte count of everything before begin. When ab+1 equals m the start was
		// aligned, so only the tail lost a half character.
		double ab = byteLength((begin > 0) ? text.substring(0, begin) : "");
		if ((ab + 1) == m) {
			return prepositive + " ";
		}

		// An n of 1 or 2 that is not matched exactly returns that many spaces.
		if (textlength == 1) {
			return " ";
		}

		if (textlength == 2) {
			return "  ";
		}

		// The leading space stands for the cut second half at the start. A trailing space is added
		// if the result is still one byte short.
		result = " " + prepositive;
		if (textlength == byteLength(result)) {
			return result;
		} else {
			return result + " ";
		}
	}

	/**
	 * Matches pattern case-insensitively in text from the 1-based position, with '?' as a
	 * one-character wildcard and '~' escaping the next character. Returns the 1-based match
	 * position, or -1 when there is no match.
	 */
	private int findPattern(String pattern, String text, int position) {
		text = text.substring(position - 1).toLowerCase();
		// The sentinel character gives a trailing '~' a following character to read. It is
		// stripped again after unescaping.
		pattern = pattern.concat("a");
		int point = 0;
		int pLen = pattern.length();
		// Records the 1-based indexes of escaped '?' characters in the unescaped pattern. Each
		// escape uses two pattern characters, so pLen/2+1 slots are enough, and a 0 entry marks
		// the end of the used slots.
		int[] position2 = new int[pLen / 2 + 1];
		String pattern2 = "";
		for (int m = 0; m < pLen; m++) {
			if (pattern.charAt(m) == '~') {
				m++;
				pattern2 = pattern2.concat(String.valueOf(pattern.charAt(m)));
				if (pattern.charAt(m) == '?') {
					// For "a~?c" the unescaped pattern is "a?c" with 2 recorded here. That '?'
					// then matches only a literal '?', so "xa?c" matches at 2 but "xabc" does not.
					position2[point] = pattern2.length();
					point++;
				}
			} else {
				pattern2 = pattern2.concat(String.valueOf(pattern.charAt(m)));
			}
		}
		pattern = pattern2.substring(0, pattern2.length() - 1);

		pattern = pattern.toLowerCase();
		// An empty pattern matches at the start position itself.
		if (pattern.equals("")) {
			return position;
		}
		if (text.length() < pattern.length()) {
			return -1;
		}
		for (int i = 0; i < text.length() - pattern.length() + 1; i++) {
			if (pattern.charAt(0) == text.charAt(i) || pattern.charAt(0) == '?') {

				int count = 0;
				for (int j = 0; j < pattern.length(); j++) {

					// On a mismatch with an escaped '?', the decrement cancels the increment
					// below. The count then falls short and the candidate is rejected.
					if (pattern.charAt(j) != text.charAt(j + i)) {
						if (pattern.charAt(j) == '?') {
							for (int m = 0; m < position2.length; m++) {
								if (position2[m] == 0)
									break;
								if (j == position2[m] - 1) {
									if (text.charAt(j + i) == '?') {
										break;
									}
									count--;
									break;
								}
							}
						} else {
							// Any other mismatch skips the increment, so the count stays below the
							// pattern length.
							continue;
						}
					}

					count++;

				}
				// A candidate succeeds only when every pattern character was counted. i is
				// relative to the substring, so position is added back.
				if (count == pattern.length()) {
					return i + position;
				}
			}
		}
		return -1;
	}

	/**
	 * Both arguments must be non-negative, and the normalized digit count must be 1 to 3, or error
	 * 12 is pushed. Error 7 is pushed when the formatter returns null.
	 */
	private void formatNumber(ArrayList<CToken> args) {
		// 取两个参数
		CToken token1 = args.get(0);
		double value = toDouble(token1);
		if (Double.isNaN(value))
			return;

		CToken token2 = args.get(1);
		double digits = toDouble(token2);
		if (Double.isNaN(digits))
			return;

		if (value < 0 || digits < 0) {
			putError((short) 12);
			return;
		}

		value = CriteriaMatcher.normalizeNumber(value);
		digits = CriteriaMatcher.toIndex(digits);
		if (digits < 1 || digits > 3) {
			putError((short) 12);
			return;
		}

		String result = NumberFormatter.formatRounded(value, (int) digits);
		if (result == null) {
			putError((short) 7);
			return;
		}

		putString(result);
	}

	/**
	 * Lower-cases the text, then upper-cases the first letter of each run of ASCII or full-width
	 * letters. "hello wORLD" becomes "Hello World", and "2nd" becomes "2Nd".
	 */
	private String toProperCase(String str) {
		// 空串
		if (str.equals(""))
			return "";

		int length;
		int ch;
		StringBuilder sb = new StringBuilder();
		int begin;
		str = str.toLowerCase();
		length = str.length();

		// Each pass collects one word plus the non-letter that ends it. The outer increment then
		// steps past that non-letter.
		for (int i = 0; i < length; i++) {
			ch = 0;
			begin = i;
			StringBuilder singleStr = new StringBuilder();

			while (true) {
				if (i >= length) {
					// At the end of the text, i is reset to the last index read so that the outer
					// increment ends the loop.
					i = begin;
					break;
				}
				ch = str.charAt(i);

				// 支持全角字母
				if (ch < 65339 && ch > 65312)
					ch = (char) (ch + 32);

				singleStr.append((char) ch);

				// 遇到非字母时结束当前单词
				if ((ch < 97 || ch > 122) && (ch < 65345 || ch > 65370)) {
					// Full-width upper-case letters were already shifted by 32, so only the two
					// lower-case ranges count as letters here.
					break;
				}
				begin = i;
				i++;
			}

			String singleStrTmp = singleStr.toString();
			if (singleStrTmp.equals("")) {
				sb.append((char) ch);
				continue;
			}

			// Only an ASCII or full-width lower-case first character is shifted up by 32. A word
			// led by a non-letter such as "1" stays unchanged.
			ch = singleStrTmp.charAt(0);
			if (ch > 96 && ch < 123) {
				ch -= 32;
				singleStrTmp = new StringBuilder().append(String.valueOf((char) ch))
						.append(singleStrTmp.substring(1)).toString();
			} else if (ch > 65344 && ch < 65371) {
				ch -= 32;
				singleStrTmp = new StringBuilder().append(String.valueOf((char) ch))
						.append(singleStrTmp.substring(1)).toString();
			}
			sb.append(singleStrTmp);
		}

		return sb.toString();
	}

	private void proper(ArrayList<CToken> args) {
		// 取一个参数
		CToken token1 = args.get(0);
		String string = toStringValue(token1);
		if (string == null) {
			return;
		}
		putString(toProperCase(string));
	}

	/**
	 * 将布尔压入堆栈
	 */
	private void putBoolean(boolean value) {
		context.pushBoolean(value);
	}

	private void putError(short errCode) {
		context.pushError(errCode);
	}

	/**
	 * Numbers go through the checked push. Strings, booleans and errors use the plain pushes.
	 */
	private void putNumber(double number) {
		context.pushNumberChecked(number);
	}

	private void putString(String string) {
		context.pushString(string);
	}

	/**
	 * start is 1-based and number is clamped to the characters remaining. For "abcdef" with start
	 * 3, number 2 and "XY", the result is "ab" + "XY" + "ef". A start past the end appends
	 * replace.
	 */
	private String replaceChars(String originalString, int start, int number, String replace) {
		if (start > originalString.length()) {
			return originalString + replace;
		}

		number = number > originalString.length() - start + 1 ?
				originalString.length() - start + 1 : number;

		return originalString.substring(0, start - 1) + replace + originalString
				.substring(start + number - 1);
	}

	private void replaceCommand(ArrayList<CToken> args, short type) {
		// 取四个参数
		CToken token1 = args.get(0);
		String oldText = toStringValue(token1);
		if (oldText == null) {
			return;
		}

		CToken token2 = args.get(1);
		double start = toDouble(token2);
		if (Double.isNaN(start)) {
			return;
		}

		CToken token3 = args.get(2);
		double count = toDouble(token3);
		if (Double.isNaN(count)) {
			return;
		}

		CToken token4 = args.get(3);
		String newText = toStringValue(token4);
		if (newText == null) {
			return;
		}

		// The start must be from 1 to 32767 and the count non-negative, else error 7. Both are
		// floored before use.
		if (start < 1.0d || count < 0 || start >= 32768) {
			putError((short) 7);
			return;
		}

		// 向下取整
		start = Math.floor(start);
		count = Math.floor(count);

		// Type 679 replaces characters. Any other type replaces bytes.
		String result = type == 679 ?
				replaceChars(oldText, (int) start, (int) count, newText)
				:replaceBytes(oldText, (int) start, (int) count, newText);
		putString(result);
	}


	/**
	 * Replaces nbBytes bytes from the 1-based byte startNum. A double-byte character cut at either
	 * edge keeps its surviving half as a space. For "a中b" with startNum 3, nbBytes 1 and "X": the
	 * first byte of 中 stays as a space and its second byte is replaced, giving "a Xb".
	 */
	private String replaceBytes(String text, int startNum, int nbBytes, String replaceWith) {
		String textAfterReplace;
		String symbol, afterreplaceSymbol;
		afterreplaceSymbol = " ";
		int len = text.length();
		// counts holds the bytes in the current phase, and counts1 the bytes walked across both
		// phases. begin is the character index reached, and offset is the length of the prefix
		// that is kept.
		int i = 0, counts = 0, begin = 0, counts1 = 0, offset = 0;
		// 移动起始游标
		while (true) {
			if (i >= len) {
				symbol = "";
				break;
			}
			// Walks whole characters until startNum-1 bytes lie before begin.
			if (counts < startNum - 1) {
				if (i == len - 1) {
					offset = begin;
				}
				if (text.charAt(i) > 127) {
					counts += 2;
				} else {
					counts++;
				}
				begin++;
				if (text.charAt(i) > 127) {
					counts1 += 2;
				} else {
					counts1++;
				}
				i++;
				continue;
			}
			if (counts > startNum - 1) {
				// 起始位置落在双字节字符中间，用空格补齐
				offset = begin - 1;
				// The start landed inside a double-byte character. The prefix excludes that
				// character, its first half becomes this space, and one byte of the removal is
				// already used.
				symbol = " ";
				counts = 1;
			} else {
				offset = begin;
				symbol = "";
				counts = 0;
			}
			break;
		}

		// 移动结尾游标
		int k = begin;
		// nbChars counts the characters removed after begin.
		int nbChars = 0;
		while (true) {
			if (k < len) {
				if (counts < nbBytes) {
					// 一个双字节字符记为2个字节
					if (text.charAt(k) > 127) {
						counts += 2;
					} else {
						counts++;
					}

					if (text.charAt(k) > 127) {
						counts1 += 2;
					} else {
						counts1++;
					}
					nbChars++;
					k++;
					continue;
				}
				// The removal ended inside a double-byte character. That character is still
				// removed, and afterreplaceSymbol keeps a space for its second half.
				if (counts > nbBytes) {
					break;
				}
			}
			// The removal ended on a character boundary or at the end of the text, so no padding
			// follows the replacement.
			afterreplaceSymbol = "";
			break;
		}

		// start_num计算的字节数已经超过text中总字符数,则返回text与replace_text之和
		if (startNum > counts1 + nbChars) {
			// When the start is beyond what was walked, replaceWith is appended, or prepended when
			// startNum is 1.
			if (startNum != 1) {
				textAfterReplace = new StringBuilder().append(text)
						.append(replaceWith).toString();
			} else {
				textAfterReplace = new StringBuilder().append(replaceWith)
						.append(text).toString();
			}
		} else {
			// The result is the kept prefix, an optional leading pad, the replacement, an optional
			// trailing pad and the text after the removed characters.
			textAfterReplace = new StringBuilder().append(text.substring(0, offset))
					.append(symbol).append(replaceWith).append(afterreplaceSymbol)
					.append(text.substring(begin + nbChars)).toString();
		}
		return textAfterReplace;
	}

	private void repeatText(ArrayList<CToken> args) {
		// 取两个参数
		CToken token1 = args.get(0);
		String string = toStringValue(token1);
		if (string == null) {
			return;
		}

		CToken token2 = args.get(1);
		double number = toDouble(token2);
		if (Double.isNaN(number)) {
			return;
		}

		// The count is floored first, so 2.7 repeats twice. A negative count, or a text already
		// over maxLength, gives error 7.
		number = Math.floor(number);
		int strLen = string.length();
		if (number < 0 || strLen > maxLength) {
			putError((short) 7);
			return;
		}

		String newString;
		// A zero count or an empty text gives "" without the length check.
		if (number == 0 || strLen == 0) {
			newString = "";
		} else {
			// The product is computed in double, so a large count cannot overflow int before the
			// maxLength check. For example, "ab" with 3 gives "ababab".
			if ((strLen * number) > maxLength) {
				putError((short) 7);
				return;
			}

			StringBuilder result = new StringBuilder((int) number * strLen);
			for (int i = 0; i < number; i++) {
				result.append(string);
			}
			newString = result.toString();
		}
		putString(newString);
	}

	/**
	 * The count is clamped to the text length, so asking for more returns the whole text.
	 */
	private void rightText(String str, int index) {
		int length = str.length();
		int point = index > length ? length : index;
		putString(str.substring(length - point, length));
	}

	/**
	 * Takes the longest suffix within len bytes, prefixing a space when a double-byte character
	 * straddles the limit. For "中ab" with len 3, 中 would make 4 bytes, so the suffix is "ab",
	 * which becomes " ab".
	 */
	private void rightBytes(String str, int len) {
		int length = str.length(), nbBytes = 0;
		int pointTemp = length - 1, intbegin = 0;

		// intbegin counts the characters taken from the end. It is reduced by one when the
		// character just added overshoots len.
		for (; pointTemp >= 0;) {
			intbegin++;
			if (str.charAt(pointTemp) > 127) {
				nbBytes += 2;
			} else {
				nbBytes++;
			}
			if (nbBytes < len) {
				pointTemp--;
			} else if (nbBytes > len) {
				intbegin--;
				break;
			} else {
				break;
			}
		}
		// A text that already fits in len bytes is returned whole.
		if (byteLength(str) > len) {
			String strTemp = str.substring(length - intbegin, length);
			if (byteLength(strTemp) < len) {
				strTemp = " ".concat(strTemp);
			}
			putString(strTemp);
		} else {
			putString(str);
		}
	}

	/**
	 * 货币格式化, type为0时用人民币符号, 否则用美元符号.
	 */
	private void roundNumber(ArrayList<CToken> args, int type) {
		// 取两个参数
		CToken token1 = args.get(0);
		// The flag is true when a digits argument is present. Type 0 formats with the yuan sign
		// and any other type with the dollar sign.
		boolean four = args.size() == 2;

		CToken token2 = four ? args.get(1) : null;

		double numDouble = toDouble(token1);
		if (Double.isNaN(numDouble)) {
			return;
		}

		double digsDouble = 0;
		int digs = 0;
		if (four) {
			digsDouble = toDouble(token2);
			if (Double.isNaN(digsDouble)) {
				return;
			}
			// Digit counts above 127 give error 7.
			if (digsDouble > 127) {
				putError((short) 7);
				return;
			} else if (digsDouble < 0) { // 小于0,指四舍五入到小数点左侧
				// A negative digit count rounds to the left of the decimal point. If it exceeds
				// log10 of the magnitude, the number rounds away entirely: 1234 with -5 gives
				// "$0", and a zero value always takes this branch because log10(0) is negative
				// infinity.
				digs = (int) (-digsDouble);
				// 最大的几位,若超过最大位置就显示0
				if (digs > Math.log10(Math.abs(numDouble))) {
					putString(type == 0 ? "￥0" : "$0");
					return;
				}
				// After rounding to tens, hundreds and so on, no decimals are shown.
				numDouble = FunctionUtil.round(numDouble, digsDouble);
				if (type == 0) {
					putString(TextUtil.formatRmb(numDouble, 0));
				} else {
					putString(formatWithDecimals(numDouble, 0));// 美元符号
				}
				return;
			}
		}

		// Non-negative digits are passed on: truncated to int for yuan, as given for dollars.
		if (four) {
			if (type == 0) {
				digs = (int) digsDouble;
				putString(TextUtil.formatRmb(numDouble, digs));
			} else {
				putString(formatWithDecimals(numDouble, digsDouble));// 美元符号
			}
		} else {
			// Without a digits argument, yuan uses TextUtil's default digit count and dollars use
			// two decimals.
			if (type == 0) {
				digs = TextUtil.getDefaultDigits();
				putString(TextUtil.formatRmb(numDouble, digs));
			} else {
				putString(formatCurrency(numDouble));// 美元符号
			}
		}
	}

	/**
	 * Zero or negative places return the number unchanged, leaving rounding to the caller's own
	 * formatting.
	 */
	private double roundTo(double number, int decimalPlace) {
		if (decimalPlace <= 0)
			return number;
		double result = NumberUtil.round(number, decimalPlace);
		return result;
	}

	/**
	 * Wildcard search by character position. Unescaped '*' splits the pattern into segments that
	 * must match in order, and '?' and '~' are handled by findPattern. Pushes the 1-based position
	 * of the first segment, 1 when the pattern starts with '*', or error 7.
	 */
	private void searchPosition(String searchString, String originalString, int startNum) {
		// 参数无效
		if (originalString.equals("") || originalString.length() < startNum || startNum <= 0) {
			putError((short) 7);
			return;
		}

		// 查找空字符串时返回1
		if (searchString.equals("")) {
			// An empty search string always yields 1, whatever startNum is, once the other
			// arguments are valid.
			putNumber(1);
			return;
		}

		// The leading sentinel gives a '*' at index 0 a preceding character. It also stops the
		// tilde scan below before the index can go negative.
		String searchString2 = "a".concat(searchString);
		int num2 = 0;
		int len2 = searchString2.length();
		for (int i = 0; i < len2; i++) {
			if (searchString2.charAt(i) == '*') {
				if (searchString2.charAt(i - 1) != '~') {
					num2 = 1;
				}

				int tt;
				// Counts the tildes directly before the '*'. An even count means the '*' is not
				// escaped.
				for (tt = i - 1; searchString2.charAt(tt) == '~' && tt >= 0; tt--);
				if ((i - 1 - tt) % 2 == 0) {
					num2 = 1;
				}
			}
		}

		searchString2 = searchString2.substring(1);
		// Without an unescaped '*', a single findPattern call decides the result.
		if (num2 == 0) {
			int position = findPattern(searchString2, originalString, startNum);
			if (position == -1) {
				putError((short) 7);
				return;
			}
			putNumber(position);
			return;
		}

		String searchString3 = "";
		// 将重复的替换成一个*
		int len3 = searchString2.length();
		// Collapses each run of unescaped '*' into one. The first character is skipped here and
		// re-attached afterward so that i-1 stays valid.
		for (int i = 1; i < len3; i++) {
			if (searchString2.charAt(i) == '*' && searchString2.charAt(i - 1) != '~') {
				searchString3 = searchString3.concat("*");
				for (i++; i < searchString2.length(); i++) {
					if (searchString2.charAt(i) != '*') {
						i--;
						break;
					}
				}
			} else {
				searchString3 = searchString3 + String.valueOf(searchString2.charAt(i));
			}
		}
		searchString3 = String.valueOf(searchString2.charAt(0)).concat(searchString3);

		// A pattern that reduces to a lone '*' matches at 1.
		if (searchString3.equals("*")) {
			putNumber(1);
			return;
		}
		if ((searchString3.charAt(0) == '*') && (searchString3.charAt(1) == '*')) {
			searchString3 = searchString3.substring(1);
		}

		int length = searchString3.length();
		// Removes any doubled '*' left after an even run of tildes, so that no two unescaped stars
		// remain adjacent.
		for (int i = 0; i < length - 1; i++) {
			if (searchString3.charAt(i) == '*' && searchString3.charAt(i + 1) == '*') {
				int k;
				for (k = i - 1; k >= 0; k--) {
					if (searchString3.charAt(k) != '~')
						break;
				}
				if ((i - k - 1) % 2 == 0) {
					searchString3 = searchString3.substring(0, i).concat(searchString3.substring(i + 1));
					i--;
				}
			}
		}

		if (searchString3.equals("*")) {
			putNumber(1);
			return;
		}

		// 去掉开头的*
		String searchString4;
		// Leading and trailing unescaped stars add no constraint, so they are removed before
		// segmenting. searchString3 keeps the leading star for the final check.
		if (searchString3.charAt(0) == '*') {
			searchString4 = searchString3.substring(1);
		} else {
			searchString4 = searchString3;
		}

		// 去掉结尾未转义的*
		int last = searchString4.length() - 1;
		if (searchString4.charAt(last) == '*') {
			int k = searchString4.length() - 2;
			if (searchString4.charAt(k) != '~') {
				searchString4 = searchString4.substring(0, searchString4.length() - 1);
			} else {
				int j;
				// k-j is the number of tildes before the final '*'. An even count means the star
				// is unescaped and can be dropped.
				for (j = k; j >= 0 && searchString4.charAt(j) == '~'; j--);
				if ((k - j - 1) % 2 != 0) {
					searchString4 = searchString4.substring(0, last);
				}
			}
		}

		// starPos is the current '*', segmentStart begins the current segment, and myPos holds the
		// first segment's position. preLen and mfix are the length and position of the previous
		// match.
		int starPos = 0;
		int allnum = 0;
		boolean escaped = false;
		int preLen = 0;
		int segmentStart = 0;
		int mfix = 0;
		int myPos = 0;
		int nextFrom;
		// 按*分段依次匹配
		while (true) {
			nextFrom = starPos + 1;
			// nextFrom is at least 1, so any result of 0 or less means no further star exists.
			if (searchString4.indexOf("*", nextFrom) <= 0) {
				break;
			}
			starPos = searchString4.indexOf("*", nextFrom);
			int prev = starPos - 1;
			if (searchString4.charAt(prev) == '~') {
				int t;
				for (t = prev; t >= 0 && searchString4.charAt(t) == '~'; t--);
				// 前面有奇数个~时，该*被转义
				if ((prev - t - 1) % 2 == 0) {
					// An escaped '*' does not split the pattern. segmentStart is kept, so it stays
					// inside the next segment.
					escaped = true;
					continue;
				}
			}
			// Each segment is searched from just after the previous match. For "b*d" in "abcde",
			// "b" is found at 2 and "d" is searched from 3, found at 4, and 2 is pushed.
			String searchString6 = searchString4.substring(segmentStart, starPos);
			int splitpos = findPattern(searchString6, originalString, startNum);
			if (splitpos == -1) {
				putError((short) 7);
				return;
			}
			if (allnum == 0) {
				myPos = splitpos;
			}

			// A segment starting inside the previous match is rejected with error 7.
			if (splitpos - mfix < preLen) {
				putError((short) 7);
				return;
			}
			int segLen = searchString6.length();
			int s = 0;
			// s counts the characters that unescaping removes: one per "~~" pair and one per
			// leftover odd '~'. segLen-s is then the matched length.
			for (int p = 0; p < searchString6.length(); p++) {
				if (searchString6.charAt(p) == '~') {
					int q;
					for (q = p; q < searchString6.length() && searchString6.charAt(q) == '~'; q++);
					int tildes = q - p;
					s = s + tildes % 2 + tildes / 2;
					p = q - 1;
				}
			}

			allnum++;
			segmentStart = starPos + 1;
			preLen = segLen - s;
			mfix = splitpos;
			// The next segment must begin after this match.
			startNum = splitpos + preLen;
			escaped = false;
		}

		// Takes the text after the last splitting '*' as the final segment, keeping an escaped
		// star that was still pending.
		if (allnum != 0) {
			String rest = searchString4.substring(nextFrom);
			if (escaped) {
				searchString4 = searchString4.substring(segmentStart);
			} else {
				searchString4 = rest;
			}
		}

		int splitpos = findPattern(searchString4, originalString, startNum);
		if (splitpos == -1) {
			putError((short) 7);
			return;
		}
		// With no splitting star the final match is the answer. Otherwise the first segment's
		// position is.
		int result = allnum == 0 ? splitpos : myPos;

		if (splitpos - mfix < preLen) {
			putError((short) 7);
			return;
		}
		// A pattern that began with '*' matches from 1 once all its segments are found.
		if ((searchString3.charAt(0) == '*')) {
			putNumber(1);
			return;
		}
		putNumber(result);
	}


	/**
	 * 按字节位置查找字符串，支持通配符
	 */
	private void findText(String searchString, String originalString, int startNum) {
		// Wildcard search that takes and returns 1-based byte positions, comparing
		// case-insensitively.
		if (startNum < 1 || originalString.equals("")) {
			putError((short) 7);
			return;
		}

		// len1 is the text's byte length. A start beyond it gives error 7.
		int len = originalString.length();
		int len1 = 0;
		for (int i = 0; i < len; i++) {
			if (originalString.charAt(i) > 127) {
				len1 += 2;
			} else {
				len1++;
			}
		}

		if (startNum > len1) {
			putError((short) 7);
			return;
		}

		if (searchString.equals("") || searchString == "*") {
			putNumber(startNum);
			return;
		}

		// A lone '~' is searched literally: bytePos tracks the byte position of each character,
		// and the first '~' at or after startNum wins. The result stays -1 when none exists, which
		// fails the check below.
		if (searchString.equals("~")) {
			int result = -1;
			int bytePos = 1;
			for (int i = 0; i < len && result < 0; i++) {
				if (originalString.charAt(i) == '~' && bytePos >= startNum) {
					result = bytePos;
				}
				bytePos += originalString.charAt(i) > 127 ? 2 : 1;
			}
			if (result < startNum) {
				putError((short) 7);
				return;
			}
			putNumber(result);
			return;
		}

		// 将连续的*合并为一个
		for (int i = 0;;) {
			// Collapses each run of consecutive '*' into one, then resumes scanning after the run.
			int starPos = searchString.indexOf("*", i);
			if (starPos < 0 || starPos >= (searchString.length() - 1) || searchString.charAt(starPos + 1) != '*') {
				break;
			}
			int m = 0;
			int j;
			for (j = starPos; j < searchString.length() && searchString.charAt(j) == '*'; j++) {
				m++;
			}
			searchString = searchString.substring(0, starPos) + searchString.substring(j - 1, searchString.length());
			m--;
			i = j - m;
		}

		int nj = searchString.length();
		int ni = originalString.length();
		// Trailing stars are dropped unless escaped by '~'. A pattern made only of stars returns
		// startNum. nj tracks the trimmed pattern length.
		while (searchString.endsWith("*")) {
			// 若查找其全是*则直接将startNum返回
			if (searchString.length() <= 1) {
				putNumber(startNum);
				return;
			}
			String str = searchString.substring(searchString.length() - 2, searchString.length() - 1);
			if (str.equals("~")) {
				break;
			}
			searchString = searchString.substring(0, searchString.length() - 1);
			nj--;
		}

		// A lone '?' matches the character at startNum.
		if (searchString.startsWith("?") && searchString.length() == 1) {
			putNumber(startNum);
			return;
		}
		originalString = originalString.toLowerCase();
		searchString = searchString.toLowerCase();
		boolean isStar = false;
		// A leading '*' is dropped. isStar makes any later match report position 1.
		if (searchString.startsWith("*")) {
			searchString = searchString.substring(1, searchString.length());
			nj--;
			isStar = true;
		}

		// Converts the byte start into a 1-based character index, end. For "中ab" with startNum 3,
		// end is 2, the 'a' covering byte 3.
		int checkNum = 0;
		int end = 0;
		for (int i = 0; i < originalString.length(); i++) {
			if (originalString.charAt(i) > 127) {
				checkNum += 2; // 计算字节

				end++; // 计算实际字符数
				if (checkNum > startNum)
					break;
			} else {
				end++;
				checkNum++;
				if (checkNum >= startNum)
					break;
			}
		}

		int matchLen = nj;
		// 逐个起始位置尝试匹配
		for (int tempi = end - 1; tempi <= ni - matchLen; tempi++) {
			// nbCheck starts at 1 plus the number of double-byte characters before tempi. Adding a
			// character index to it gives a 1-based byte position.
			int nbCheck = 1;
			for (int k = 0; k < tempi; k++) {
				if (originalString.charAt(k) > 127) {
					nbCheck++;
				}
			}

			// matchLen minus nbBytesj always equals nj-1, the last index of the trimmed pattern,
			// whichever branch is taken.
			char chj = searchString.charAt(0);
			int nbBytesj;
			if (chj > 127) {
				matchLen = nj + 1;
				nbBytesj = 2;
			} else {
				matchLen = nj;
				nbBytesj = 1;
			}
			int tempj = 0;
			int preNbi = 0;
			boolean allSpace = true;
			int allSpacePos = 1;

			nextChar:
			for (int m = tempi; m < originalString.length(); m++) {
				char ch = originalString.charAt(m);
				if (ch > 127) {
					nbCheck++;
				}
				// '~' is skipped so that the following pattern character is compared literally.
				if (chj == '~') {
					tempj++;
					chj = searchString.charAt(tempj);
				}
				// For an unescaped '?', the pattern index advances past the run of '?' and the
				// loop moves on to the next text character.
				if ((chj == '?')
						&& (tempj == 0 || (searchString.charAt(tempj - 1) != '~'))) {
					if (searchString.length() == tempj + 1) {
						for (int p = 0; p < m; p++) {
							searchString.charAt(p);
						}
						if ((m - searchString.length() + 2 + end) >= startNum) { // 超过startNum
							putNumber(m - searchString.length() + end);
							return;
						}
						putNumber(-1);
						return;
					}
					while (true) {
						tempj++;
						chj = searchString.charAt(tempj);
						if (chj != '?' || tempj >= searchString.length() - 1) {
							continue nextChar;
						}
						m++;
					}
				}
				// An unescaped '*' that ends the pattern instead looks for a literal '*' in the
				// text and reports its position.
				if ((chj == '*') && (tempj == 0 || (searchString.charAt(tempj - 1) != '~'))) {
					tempj++;
					if (searchString.length() == tempj) { // *是最后一个字符
						int xinghao = originalString.indexOf("*");
						if (xinghao < 0) {
							putError((short) 7);
							return;
						}

						int qzfcount = 0;
						for (int n = 0; n < xinghao; n++) {
							if (searchString.charAt(n) > 127) {
								qzfcount++;
							}
						}

						if (end + xinghao >= (startNum - 1)) {
							putNumber(xinghao + 1 + qzfcount);
							return;
						}
						// 没有查找到数字则返回错误
						putError((short) 7);
						return;
					}
					chj = searchString.charAt(tempj);
				} else if (ch == chj) {
					// 记录第一个匹配字符的位置
					if (allSpace) {
						// The first matched character fixes the reported start: allSpacePos is its
						// character index, and preNbi is 1 plus the double-byte characters before
						// it.
						if (ch > 127) {
							preNbi = nbCheck - 1;
							allSpacePos = m;
						} else {
							allSpacePos = m;
							preNbi = nbCheck;
						}
						allSpace = false;
					}

					// The last pattern character has matched, so allSpacePos plus preNbi gives the
					// 1-based byte position of the match.
					if (tempj == matchLen - nbBytesj) {
						if (isStar) // 第一个字符为*
						{
							putNumber(1);
							return;
						}
						boolean flag = searchString.equals("*");
						// 上一个是双字节
						if (preNbi > 0) {
							putNumber((flag ? startNum + preNbi : allSpacePos + preNbi));
							return;
						}
						putNumber((flag ? startNum + nbCheck : allSpacePos + nbCheck));
						return;
					}
					// Each text character equal to the current pattern character advances the
					// pattern by one.
					tempj++;
					chj = searchString.charAt(tempj);
				}
			}
		}

		// 没有查找到数字则返回错误
		putError((short) 7);
	}

	/**
	 * Replaces every non-overlapping occurrence, scanning from the left. "abab" with "ab" → "xyz"
	 * gives "xyzxyz", and "aaa" with "aa" → "b" gives "ba".
	 */
	private String substitute(String oldStr, String str, String newStr) {
		// oldStr:被替换的旧字符串
		// str:被替换的子串
		// newStr:替换用的新字符串

		int strLen = oldStr.length();

		// Empty text gives "". An empty search string returns the text unchanged.
		if (strLen == 0) {
			return "";
		}

		int aStrLen = str.length();
		if (aStrLen == 0) {
			return oldStr;
		}

		int index = -1;
		int sum = 0;

		// After a hit, the scan resumes just past the match, so overlapping occurrences are not
		// counted.
		for (int i = 0; i < strLen; i++) {
			index = oldStr.indexOf(str, i);
			if (index >= 0) {
				sum++;
				i = index + aStrLen - 1;
			}
		}

		if (sum == 0) {
			return oldStr;
		}

		// A second pass records the start of each occurrence in the now-known-size array.
		int[] arLocIndex = new int[sum];
		sum = 0;
		for (int i = 0; i < strLen; i++) {
			index = oldStr.indexOf(str, i);
			if (index >= 0) {
				arLocIndex[sum++] = index;
				i = index + aStrLen - 1;
			}
		}

		int bStrLen = newStr.length();
		int aInc = (bStrLen - aStrLen);
		StringBuilder sbInfo = new StringBuilder(oldStr);

		for (int i = 0, length = arLocIndex.length; i < length; i++) {
			// Each earlier replacement shifts later indexes by the length difference. In the
			// "abab" example the second hit moves from 2 to 3.
			int aInIndex = arLocIndex[i] + i * aInc;
			sbInfo.replace(aInIndex, aInIndex + aStrLen, newStr);
		}

		return sbInfo.toString();
	}

	/**
	 * Maps full-width forms U+FF01 to U+FF5E to ASCII by subtracting 0xFEE0, and the ideographic
	 * space U+3000 to a space. For example, U+FF21 becomes 'A'.
	 */
	private String toHalfWidth(String str) {
		int strLen = str.length();
		int i = 0;
		StringBuilder sbStr = null;
		char ch, cn;
		while (i < strLen) {
			ch = str.charAt(i);
			if ((ch > 0xFF00) && (ch < 0xFF5F)) {
				cn = (char) (ch - 0xFEE0);
				// The builder is created only on the first change, so text without full-width
				// characters is returned as the same string.
				if (sbStr == null) {
					sbStr = new StringBuilder(str);
				}
				sbStr.setCharAt(i, cn);
			} else if (ch == 0x3000) {
				if (sbStr == null) {
					sbStr = new StringBuilder(str);
				}
				sbStr.setCharAt(i, (char) 0x0020);
			}

			i++;
		}

		if (sbStr != null) {
			str = sbStr.toString();
		}

		return str;
	}

	/**
	 * Replaces only the instanceNm-th non-overlapping occurrence. "a-b-c" with "-", "+" and 2
	 * gives "a-b+c". The text is returned unchanged if there are fewer occurrences.
	 */
	private String substituteNth(String text, String subStr, String newStr, long instanceNm) {
		if (text.length() == 0) {
			return "";
		}

		int nbStr = subStr.length();
		if (nbStr == 0) {
			return text;
		}

		int nIndex = 0;
		int nPos = 0;
		for (int i = 1; i <= instanceNm; i++) {
			nIndex = text.indexOf(subStr, nPos);
			if (nIndex < 0)
				return text;
			nPos = nIndex + nbStr;
		}

		String strHead = text.substring(0, nIndex);
		String strBottom = text.substring(nIndex + nbStr);
		String strResult = strHead.concat(newStr.concat(strBottom));

		return strResult;
	}

	private void halfWidthCommand(ArrayList<CToken> args) {
		// 取一个参数
		CToken token1 = args.get(0);
		String string = toStringValue(token1);
		if (string == null) {
			return;
		}
		String newString = string.length() > 0 ? toHalfWidth(string) : string;
		putString(newString);
	}

	private void substituteCommand(ArrayList<CToken> args) {
		// 取三个，四个参数
		int num = args.size();

		String text = toStringValue(args.get(0));
		if (text == null) {
			return;
		}
		String subStr = toStringValue(args.get(1));
		if (subStr == null) {
			return;
		}
		String newText = toStringValue(args.get(2));
		if (newText == null) {
			return;
		}

		String strResult = null;
		if (num == 4) {
			double instanceNm = toDouble(args.get(3));
			if (Double.isNaN(instanceNm)) {
				return;
			}
			// The instance number must be from 1 up to Integer.MAX_VALUE exclusive. The long cast
			// drops any fraction, so 2.9 selects the second occurrence.
			if (instanceNm < 1 || instanceNm >= Integer.MAX_VALUE) {
				putError((short) 7);
				return;
			}

			strResult = substituteNth(text, subStr, newText, (long) instanceNm);
		} else {
			strResult = substitute(text, subStr, newText);
		}

		putString(strResult);
	}

	/**
	 * Passes through error tokens and error values as their codes, returns string values as text,
	 * and pushes "" for numbers, booleans and any other value.
	 */
	private void textOrError(ArrayList<CToken> args) {
		CToken token1 = args.get(0);
		short token = token1.getType();
		if (FormulaUtil.isErrorToken(token)) {
			putError(token);
			return;
		}
		Object value = this.helper.evaluateValue(token1);
		if (value instanceof FormulaCommonError) {
			putError((short)((FormulaCommonError) value).getErrorType());
			return;
		}
		if (value instanceof String) {
			putString(toStringValue(token1));
			return;
		}
		putString("");
	}

	private void charCommand(ArrayList<CToken> args) {
		// 取一个参数
		CToken token1 = args.get(0);
		double number = toDouble(token1);
		if (Double.isNaN(number)) {
			return;
		}

		// Codes from 1 to 65535 are accepted. TextUtil.codeToChar may still reject a code by
		// returning NaN, which gives error 7.
		if (number < 1 || number >= 65536) {
			putError((short) 7);
			return;
		}

		number = TextUtil.codeToChar((int) number);
		if (Double.isNaN(number)) {
			putError((short) 7);
			return;
		}

		putString(String.valueOf((char) (int) number));
	}

	/**
	 * Formats a value with a format text. Booleans and strings that do not parse as numbers use
	 * the placeholder formatting. Numeric strings parsed against the sheet, and other values
	 * coerced to double, use number formatting.
	 */
	private void textFormat(ArrayList<CToken> args) {
		boolean isTextFormat = false;
		// 取两个参数
		CToken token1 = args.get(0);
		short token = token1.getType();

		if (FormulaUtil.isErrorToken(token)) {
			putError(token);
			return;
		}

		CToken token2 = args.get(1);
		String strText = null;
		double number = 0;
		Object value = this.helper.evaluateValue(token1);
		if (value instanceof Boolean) {
			isTextFormat = true;
		} else if (value instanceof String) {
			Worksheet sheet = context.getSheet();
			// String values are parsed with the sheet's settings. On success the string is
			// formatted as a number.
			double parsed = FormulaParser2.parseNumber((String)value, sheet);
			if (!Double.isNaN(parsed)) {
				number = parsed;
			} else {
				isTextFormat = true;
			}
		}
		if (isTextFormat) {
			strText = textOf(value);
			// 怀疑解析不正常 直接返回
			if (strText == null) {
				putError((short) 7);
				return;
			}
		} else if (!(value instanceof String)) {
			number = toNumberValue(value);
			if (Double.isNaN(number)) {
				return;
			}
		}
		String formatText = toStringValue(token2);
		if (formatText == null) {
			return;
		}

		String newString = null;
		if (isTextFormat) {
			newString = NumberFormatter.formatWithPlaceholder(strText, formatText);
		} else {
			newString = NumberFormatter.formatNumber(number, formatText);
		}

		if (newString == null) {
			putError((short) 7);
			return;
		}

		putString(newString);
	}

	private void cleanCommand(ArrayList<CToken> args) {
		// 取一个参数
		CToken token1 = args.get(0);
		String temp = toStringValue(token1);
		if (temp == null) {
			return;
		}

		String newTemp = removeControlChars(temp);

		putString(newTemp);
	}

	/**
	 * Removes leading and trailing space characters and shrinks each inner run to its first
	 * character. "  a   b  " becomes "a b". Tabs are not space characters for
	 * Character.isSpaceChar, so they are kept.
	 */
	private String trimSpaces(String string) {
		int begin = 0;
		int i = 0;
		int length = string.length();

		for (; i < length; i++)
			if (!Character.isSpaceChar(string.charAt(i)))
				break;
		begin = i;
		// 全是空格
		if (begin == length)
			return "";

		StringBuffer result = new StringBuffer(length - begin);
		for (; i < length;) {
			char ch = string.charAt(i++);
			if (!Character.isSpaceChar(ch)) {
				result.append(ch);
			} else {
				// Skips the rest of the run. If the text ends there, the run is trailing and is
				// dropped.
				for (; i < string.length(); i++) {
					if (!Character.isSpaceChar(string.charAt(i)))
						break;
				}
				// the last char
				if (i == string.length())
					break;
				else {
					// Keeps the first space of the run and the non-space character that ends it.
					result.append(ch);
					result.append(string.charAt(i++));
				}
			}
		}

		string = result.toString();
		return string;
	}

	/**
	 * Drops every ISO control character (U+0000 to U+001F and U+007F to U+009F). The original
	 * string is returned when nothing was dropped, and "" when nothing remains.
	 */
	private String removeControlChars(String str) {
		int length = str.length();
		int i;
		char ch;

		boolean isNormal = true;
		char[] array = null;
		int p = 0;
		for (i = 0; i < length; i++) {
			ch = str.charAt(i);
			if (!Character.isISOControl(ch)) {
				if (array == null) array = new char[length];
				array[p++] = ch;
			} else {
				isNormal = false;
			}
		}
		if (p == 0) str = "";
		else str = isNormal ? str : String.valueOf(array, 0, p);
		return str;
	}

	private void trimCommand(ArrayList<CToken> args) {
		CToken token1 = args.get(0);
		String temp = toStringValue(token1);
		if (temp == null) {
			return;
		}

		// 去除多余的空格
		String newTemp = trimSpaces(temp);

		putString(newTemp);
	}

	private void codeCommand(ArrayList<CToken> args) {
		CToken token1 = args.get(0);
		String temp = toStringValue(token1);
		if (temp == null) {
			return;
		}
		if (temp.length() == 0) {
			putError((short) 7);
			return;
		}
		// Only the first character's code is used.
		double value = TextUtil.charToCode(temp.charAt(0));
		putNumber(value);
	}

	private void valueCommand(ArrayList<CToken> args) {
		CToken token1 = args.get(0);
		short token = token1.getType();

		// value good or value bad
		if (FormulaUtil.isErrorToken(token)) {
			putError(token);
			return;
		}

		Object value = this.helper.evaluateValue(token1);
		// Booleans are rejected with error 7 rather than being coerced to a number.
		if (value instanceof Boolean) {
			putError((short) 7);
			return;
		}

		// String.trim strips characters up to U+0020 at both ends, so " 12 " converts to 12.
		if (value instanceof String) {
			value = ((String)value).trim();
		}

		double number = toNumberValue(value);
		if (Double.isNaN(number))
			return;
		else
			putNumber(number);
	}

	/*
	 * 字符串连接<string_1>,<string_2><string_3>.....<string_n>
	 */
	private void concatenate(ArrayList<CToken> args) {
		int num = args.size();

		// A first pass makes sure every argument converts. The first failure returns before any
		// text is built.
		for (int i = 0; i < num; i++) {
			String string = toStringValue(args.get(i));
			if (string == null) {
				return;
			}
		}

		StringBuffer sb = new StringBuffer();
		// The tokens are converted again here. The result is cut to maxLength, and the loop stops
		// once that length is reached.
		for (int i = 0; i < num; i++) {
			String str = toStringValue(args.get(i));
			sb.append(str);
			int length = sb.length();
			if (length < maxLength)
				continue;
			if (length > maxLength)
				sb.setLength(maxLength);
			break;
		}

		String newString = sb.toString();
		putString(newString);
	}

	private void fullWidthCommand(ArrayList<CToken> args) {
		// 取一个参数
		CToken token1 = args.get(0);
		String temp = toStringValue(token1);
		if (temp == null) {
			return;
		}

		String newTemp = toFullWidth(temp);

		putString(newTemp);
	}

	/**
	 * Rounds to two places and wraps negatives in parentheses: -1234.5 becomes "($1,234.50)". '$'
	 * is a literal in DecimalFormat patterns.
	 */
	private String formatCurrency(double num) {
		num = roundTo(num, 2);
		double value = num;
		DecimalFormat df = new DecimalFormat("$,##0.00;($,##0.00)");
		return df.format(value);
	}

	/**
	 * Dollar formatting with a given number of decimals. A negative count rounds left of the
	 * point, so 1234.5 with -2 gives rint(12.345)·100 = 1200, printed as "$1,200".
	 */
	private String formatWithDecimals(double num, double digs) {
		String numstr;
		int digits = (int) digs;
		int absDigits = (digits >= 0) ? digits : digits * (-1);

		if (digits < 0) {
			double rounded = Math.rint(Math.pow(10, digits) * num);
			num = rounded != 0 ? rounded * Math.pow(10, absDigits) : 0;
		}
		// Sized for 13 fixed chars, two '.' and absDigits zeros in each half.
		char[] numPattern = new char[absDigits * 2 + 15];
		int i = 0;
		numPattern[i++] = '$';
		numPattern[i++] = ',';
		numPattern[i++] = '#';
		numPattern[i++] = '#';
		numPattern[i++] = '0';
		// With 2 digits the pattern is "$,##0.00;($,##0.00)". Zero or negative digits omit the
		// decimal part.
		if (digits > 0) {
			numPattern[i++] = '.';
			for (int j = 0; j < digits; j++, i++) {
				numPattern[i] = '0';
			}
		}
		numPattern[i++] = ';';
		numPattern[i++] = '(';
		numPattern[i++] = '$';
		numPattern[i++] = ',';
		numPattern[i++] = '#';
		numPattern[i++] = '#';
		numPattern[i++] = '0';
		if (digits > 0) {
			numPattern[i++] = '.';
			for (int j = 0; j < digits; j++, i++) {
				numPattern[i] = '0';
			}
		}
		numPattern[i++] = ')';
		numstr = String.valueOf(numPattern, 0, i);

		DecimalFormat df = new DecimalFormat(numstr);
		// For digits above -4, the value is nudged away from zero by 10^-(digits+4). Under
		// DecimalFormat's default half-even rounding, 2.5 with 0 digits becomes 2.5001 and prints
		// "$3" instead of "$2".
		if (digits > -1 - 3) {
			if (num > 0) {
				num += Math.pow(10, -(digits + 4));
			} else if (num < 0) {
				num -= Math.pow(10, -(digits + 4));
			}
		}

		double value = roundTo(num, digits);
		return df.format(value);
	}

	private void exactCommand(ArrayList<CToken> args) {
		// 取两个参数
		CToken token1 = args.get(0);
		CToken token2 = args.get(1);

		// 取第一个参数
		String string1 = toStringValue(token1);
		if (string1 == null) {
			return;
		}

		// 取第二个参数
		String string2 = toStringValue(token2);
		if (string2 == null) {
			return;
		}

		// The comparison is case-sensitive.
		boolean result = string1.equals(string2);

		putBoolean(result);
	}

	/**
	 * Case-sensitive search without wildcards. "an" in "banana" from 3 searches from index 2,
	 * finds 3 and pushes 4.
	 */
	private void findFrom(String subString, String text, int number) {
		number = number - 1;
		int searchFrom = text.indexOf(subString, number);
		// For an empty subString, indexOf returns the text length when the start lies beyond the
		// text. That is below number, so error 7 is pushed.
		if (searchFrom < 0 || searchFrom < number) {
			putError((short) 7);
		} else {
			putNumber(searchFrom + 1);
		}
	}

	private void searchDispatch(ArrayList<CToken> args, int type) {
		// 取前两个参数，
		CToken token1 = args.get(0);
		CToken token2 = args.get(1);

		// 看看是否有第三个参数
		boolean has3rd = args.size() == 3;

		// 有则取出
		CToken token3 = has3rd ? args.get(2) : null;

		// 转换为字符串
		String subString = toStringValue(token1);
		if (subString == null) {
			return;
		}
		String text = toStringValue(token2);
		if (text == null) {
			return;
		}

		int number = 1;
		if (has3rd) {
			double startNum = toDouble(token3);
			if (Double.isNaN(startNum)) {
				return;
			}
			// The start is truncated to an int, so 0.5 becomes 0 and gives error 7.
			number = (int) startNum;
			if (number <= 0) {
				putError((short) 7);
				return;
			}
		}
		// Type 667 is a plain case-sensitive search, 668 a plain search with byte positions, 684 a
		// wildcard search by characters and 685 a wildcard search by bytes.
		switch (type) {
			case 667:
				findFrom(subString, text, number);
				break;
			case 668:
				searchText(subString, text, number);
				break;
			case 684:
				searchPosition(subString, text, number);
				break;
			case 685:
				findText(subString, text, number);
				break;
		}
	}

	/**
	 * 按字节位置查找子串
	 * @param searchString		要搜索的字符串参数
	 * @param originalString	被搜索的字符串参数
	 * @param startNum			开始搜索的具体开始位置
	 */
	private void searchText(final String searchString, String originalString, int startNum) {
		int orignLen = originalString.length();

		int bDouble = 0;

		// Converts the byte start into a 0-based character index: the first i where i plus the
		// preceding double-byte count reaches startNum-1.
		for (int i = 0; i < orignLen; i++) {
			if (i + bDouble >= startNum - 1) {
				startNum = i;
				break;
			}
			if (originalString.charAt(i) > 127) {
				bDouble++;
			}
		}

		// When the byte start lies past the text, the loop never breaks and the original number is
		// used as the character index.
		final int posIndex = originalString.indexOf(searchString, startNum);
		if (posIndex < 0) {
			putError((short) 7);
			return;
		}

		// Converts the found character index back into a 1-based byte position. "b" in "中ab" is at
		// index 2 after one double-byte character, so 4 is pushed.
		int num = 0;
		for (int i = 0; i < posIndex; i++) {
			if (originalString.charAt(i) > 127) {
				num++;
			}
		}

		putNumber(posIndex + num + 1);
	}

	/**
	 * 对数值进行含千位分隔符的格式化 例如：1234.56 返回 "1,234.56"
	 */
	private String formatGrouped(double m) {
		m = roundTo(m, 2);
		// For example, 1234.567 prints as "1,234.57".
		DecimalFormat df = new DecimalFormat(",##0.00;-,##0.00");
		double value = m;
		return df.format(value);
	}

	/**
	 *  * 提供一个自定义保留小数点位数的模式化数字格式. * n的赋值由下面具体的定义给出：
	 * 	n: 2.  ##Minimum Result: 0.00
	 * 	n: 5.  ##Minimum Result: 0.00000
	 *	n: -4. ##Minimum Result: 0
	 *	n:0.  ##Minimum Result: 0
	 */
	private String formatFixed(double m, double n) {
		// Uses grouping with ni decimals and a '-' prefix for negatives. With ni of -2, 1234.5
		// rounds to 1200 and prints "1,200". The array is sized for the fixed characters plus two
		// runs of up to |ni| zeros.
		int ni = (int) n;
		int ni2 = (ni >= 0) ? ni : ni * (-1);// n的绝对值
		char[] moudle = new char[3 + 2 + 1 * ni2 + 1 + 2 + 1 + 3 + 1 * ni2];
		int i = 0;
		if (ni < 0) {
			m = Math.rint(m * Math.pow(10, ni)) * Math.pow(10, ni2);
		}
		moudle[i++] = ',';
		moudle[i++] = '#';
		moudle[i++] = '#';
		moudle[i++] = '0';
		if (ni > 0) {
			moudle[i++] = '.';
			for (int j = 0; j < ni; j++, i++) {
				moudle[i] = '0';
			}
		}
		moudle[i++] = ';';
		moudle[i++] = '-';
		moudle[i++] = ',';
		moudle[i++] = '#';
		moudle[i++] = '#';
		moudle[i++] = '0';
		if (ni > 0) {
			moudle[i++] = '.';
			for (int j = 0; j < ni; j++, i++) {
				moudle[i] = '0';
			}
		}

		String stmp = String.valueOf(moudle, 0, i);
		DecimalFormat df = new DecimalFormat(stmp);
		// The same away-from-zero nudge as the dollar format, so exact halves round up in
		// magnitude.
		if (ni > -1 - 3) {
			if (m > 0) {
				m += Math.pow(10, -(ni + 4));
			} else if (m < 0) {
				m -= Math.pow(10, -(ni + 4));
			}
		}

		double value = roundTo(m, ni);
		return df.format(value);
	}

	/**
	 * Works like formatFixed, except that a nonzero k omits the grouping. 1234.5 with n 1 and k 1
	 * gives "1234.5".
	 */
	private String formatFixedOptional(double m, double n, double k) {
		int ni = (int) n;
		int ni2 = (ni >= 0) ? ni : ni * (-1);

		char[] num2 = new char[2 * ni2 + 12];
		int i = 0;
		if (ni < 0) {
			m = Math.rint(Math.pow(10, ni) * m) * Math.pow(10, ni2);
		}
		if (k == 0) {
			num2[i++] = ',';
			num2[i++] = '#';
			num2[i++] = '#';
		}
		num2[i++] = '0';
		if (ni > 0) {
			num2[i++] = '.';
			for (int j = 0; j < ni; j++, i++) {
				num2[i] = '0';
			}
		}
		num2[i++] = ';';
		num2[i++] = '-';
		if (k == 0) {
			num2[i++] = ',';
			num2[i++] = '#';
			num2[i++] = '#';
		}
		num2[i++] = '0';

		if (ni > 0) {
			num2[i++] = '.';
			for (int j = 0; j < ni; j++, i++) {
				num2[i] = '0';
			}
		}
		String stmp = String.valueOf(num2, 0, i);
		DecimalFormat df = new DecimalFormat(stmp);

		if (ni > -1 - 3) {
			if (m > 0) {
				m += Math.pow(10, -(ni + 4));
			} else if (m < 0) {
				m -= Math.pow(10, -(ni + 4));
			}
		}
		double value = roundTo(m, ni);
		return df.format(value);
	}

	/**
	 * 固定小数点数字的展示形式
	 */
	private void fixedCommand(ArrayList<CToken> args) {
		int num = args.size();

		double number = toDouble(args.get(0));
		if (Double.isNaN(number)) {
			return;
		}

		String newString = null;
		// The decimals argument is optional. Without it, the number gets grouping and two
		// decimals.
		if (num > 1) {
			double number2 = toDouble(args.get(1));
			if (Double.isNaN(number2)) {
				return;
			}
			if (num == 3) {
				double number3 = toNumber(args.get(2));
				if (Double.isNaN(number3)) {
					return;
				}
				// A decimals count above 127 gives error 7. A negative count that rounds away the
				// whole magnitude pushes "0": 99 with -2 is below 100.
				if (number2 > 127) {
					putError((short) 7);
					return;
				} else if (number2 < 0 && Math.abs(number) < Math.pow(10, Math.floor(-number2))) {
					putString("0");
					return;
				} else if (number2 > 0) {
					// A positive count is floored and a negative or zero count is ceiled, so the
					// fraction is truncated toward zero: -1.5 becomes -1.
					number2 = Math.floor(number2);
				} else {
					number2 = Math.ceil(number2);
				}
				newString = formatFixedOptional(number, number2, number3);
			} else {
				if (number2 > 127) {
					putError((short) 7);
					return;
				} else if (number2 < 0 && Math.abs(number) < Math.pow(10, Math.floor(-number2))) {
					putString("0");
					return;
				} else if (number2 > 0) {
					number2 = Math.floor(number2);
				} else {
					number2 = Math.ceil(number2);
				}
				newString = formatFixed(number, number2);
			}
		} else {
			newString = formatGrouped(number);
		}

		int strLength = newString.length();

		// Results longer than 255 characters give error 7.
		if (strLength > (int) 0xFF) {
			putError((short) 7);
			return;
		}

		putString(newString);

	}

	private double toNumber(CToken arg) {
		return helper.evaluateNumber(arg);
	}

	private double toDouble(CToken arg) {
		return helper.evaluateToDouble(arg);
	}

	private double toNumberValue(Object obj) {
		return helper.coerceObjectToDouble(obj);
	}

	private String toStringValue(CToken arg) {
		return helper.evaluateToString(arg);
	}


	private String textOf(Object obj) {
		return FormulaEvaluator.toText(obj);
	}

	/**
	 * The inverse of toHalfWidth. A space becomes U+3000, and the printable ASCII characters 0x21
	 * to 0x7E shift up by 0xFEE0, so 'A' becomes U+FF21.
	 */
	private String toFullWidth(String str) {
		StringBuilder sbStr = new StringBuilder(str);

		char ch, cn;
		for (int i = 0; i < sbStr.length(); i++) {
			ch = sbStr.charAt(i);
			if (ch == '\u0020') {
				cn = '\u3000';
				sbStr.setCharAt(i, cn);
			} else if ((ch > '\u0020') && (ch < '\u007F')) {
				cn = (char) (ch + 0xFEE0);
				sbStr.setCharAt(i, cn);
			}
		}

		return sbStr.toString();
	}

	private void leftText(String text, int index) {
		int length = text.length();

		if (length == 0) {
			putString(text);
			return;
		}

		// A count larger than the text returns the whole text.
		int point = index > length ? length : index;
		putString(text.substring(0, point));
	}

	private void textSlice(ArrayList<CToken> args, int type) {
		// 取前两个参数，
		CToken token1 = args.get(0);

		// 看看是否有第二个参数
		boolean has2nd = args.size() == 2;

		// 有则取出
		CToken token2 = has2nd ? args.get(1) : null;

		// The count defaults to 1 when the second argument is absent. A negative count gives error
		// 7, and the int casts below drop any fraction.
		double number = 1;

		String text = toStringValue(token1);
		if (text == null) {
			return;
		}

		if (has2nd) {
			number = toDouble(token2);
			if (Double.isNaN(number)) {
				return;
			}
			if (number < 0) {
				putError((short) 7);
				return;
			}
		}

		// Type 671 slices from the left by characters, 672 from the left by bytes, 683 from the
		// right by bytes and 682 from the right by characters.
		switch (type) {
			case 671:
				leftText(text, (int) number);
				break;
			case 672:
				truncateToBytes(text, (int) number);
				break;
			case 683:
				rightBytes(text, (int) number);
				break;
			case 682:
				rightText(text, (int) number);
		}
	}

	/**
	 * 文本函数的入口
	 * @param fdType 函数类型
	 * @param args 参数
	 */
	void dispatch(short fdType, ArrayList<CToken> args) {
		// Each case pushes through its handler. The four search codes share searchDispatch, which
		// tells them apart again by type.
		switch (fdType) {
			case 660: // 全角转半角
				halfWidthCommand(args);
				break;
			case 661: // CHAR
				charCommand(args);
				break;
			case 662: // CLEAN
				cleanCommand(args);
				break;
			case 663: // CODE
				codeCommand(args);
				break;
			case 664: // CONCATENATE
				concatenate(args);
				break;
			case 665: // DOLLAR
				roundNumber(args, 1);
				break;
			case 666: // EXACT
				exactCommand(args);
				break;
			case 667:
			case 668:
			case 684:
			case 685:
				searchDispatch(args, fdType);
				break;
			case 669: // FIXED
				fixedCommand(args);
				break;
			case 670: // 半角转全角
				fullWidthCommand(args);
				break;
			case 671: // LEFT
			case 672: // LEFTB
			case 682: // RIGHT
			case 683: // RIGHTB
				textSlice(args, fdType);
				break;
			case 673: // LEN
			case 674: // LENB
				lengthOf(args, fdType);
				break;
			case 675: // LOWER
			case 689: // UPPER
				changeCase(args, fdType);
				break;
			case 676: // MID
			case 677: // MIDB
				mid(args, fdType);
				break;
			case 678: // PROPER
				proper(args);
				break;
			case 679: // REPLACE
			case 680: // REPLACEB
				replaceCommand(args, fdType);
				break;
			case 681: // REPT
				repeatText(args);
				break;
			case 686: // SUBSTITUTE
				substituteCommand(args);
				break;
			case 687:
				textOrError(args);
				break;
			case 688: // TRIM
				trimCommand(args);
				break;
			case 690: // VALUE
				valueCommand(args);
				break;
			case 692: // 人民币格式
				roundNumber(args, 0);
				break;
			case 693: // TEXT
				textFormat(args);
				break;
			case 694:
				formatNumber(args);
				break;
			// An unknown function type pushes error 11.
			default:
				putError((short) 11);
				break;
		}
	}
}
