/*
 * Searches a document reached through an EditorAccess handler for findText, walking the handler
 * element by element and paragraph by paragraph while keeping an index into the current element's
 * char array. findForwards_New and findBackwards_New are the entry points: they send the call to a
 * wildcard matcher when matchWildcards is set and to a literal matcher otherwise. In whole-word
 * mode they re-run the literal matcher and test each hit with matchWholeWorld_New until one passes
 * or the search fails. Each matcher returns one offset of the match or -1, and stores the other
 * end in endPos, which callers read through getEndPos after a find. The flag setters must run
 * before a find, and when the handler is an EWordFind, extra per-leaf queries decide hidden text,
 * fields, bookmarks, notes and paragraph cases.
 */
package emo.wp.funcs.find;


import app.editor.control.EditorAccess;
import emo.chart.control.ActionFlagNames;

import emo.commonkit.font.FontUtil;
import emo.simpletext.model.ElementFactory;
import emo.wp.model.WPStyleManager;

import com.syrotro.ui.dialog.LanguageUtil;

/**
 * Finds findText in a EditorAccess, forward or backward, plainly or with wildcards. Results are
 * document offsets, and the other end of a match is kept in endPos.
 */
public class RunSearch {

	// 查找类型
	private boolean matchCase;
	// 查找类型
	private boolean matchWholeWord;
	// 查找类型
	private boolean matchByte;
	// 查找类型
	private boolean matchWildcards;
	// 查找类型
	private boolean replaceFind;
	// 查找内容
	private String findText;

	/**
	 * Written by a matcher only when it succeeds, so after a -1 result it still holds the previous
	 * search's value; read it only after a non-negative result.
	 */
	private long endPos;
	/**
	 * Reset to false before each character comparison in the literal matchers; the match step
	 * reads it together with spX and lenX to decide whether an extra pattern or text char is
	 * consumed.
	 */
	private boolean isEspecial;
	// 目标handler
	private EditorAccess fhandler;

	/**
	 * 构造函数
	 */
	public RunSearch(EditorAccess fhandler, boolean unicode) {
		// Takes the option defaults from the one-argument constructor and then attaches the
		// handler; every matcher calls into fhandler, so a search needs an instance built this
		// way.
		this(unicode);
		this.fhandler = fhandler;
	}

	public RunSearch(boolean unicode) {
		findText = "";
		matchCase = false;
		matchWholeWord = false;
		// A searcher built without unicode starts in byte mode, which makes the literal matchers
		// skip the StringSearch.isDBCCase and toSBC folding of both pattern and text chars.
		matchByte = !unicode;
		matchWildcards = false;
		replaceFind = false;
	}

	public void setMatchCase(boolean matchCase) {
		this.matchCase = matchCase;
	}

	public void setMatchWholeWord(boolean matchWholeWord) {
		this.matchWholeWord = matchWholeWord;
	}

	public void setMatchByte(boolean matchByte) {
		this.matchByte = matchByte;
	}

	public void setMatchWildcards(boolean matchWildcards) {
		this.matchWildcards = matchWildcards;
	}

	/**
	 * When matchCase and matchWildcards are both false, the literal matchers uppercase only the
	 * document chars and never findText, so the caller has to pass findText already uppercased for
	 * a case-insensitive search.
	 */
	public void setFindText(String findText) {
		this.findText = findText;
	}

	public void setReplaceFind(boolean replaceFind) {
		this.replaceFind = replaceFind;
	}

	/**
	 * 查找是否包含某字符，查找表达式必须是[表达式]形式
	 */
	private boolean expressionContains(String expression, char ch) {
		// The expression is the text between brackets; a leading '!' inverts the result, each
		// other char matches itself, a CR in the set also accepts LF, and "x-y" accepts any char
		// from x to y. Example: for "a-c" and 'b', 'a' and '-' do not match, then at 'c' the
		// previous char is '-' and 'a' <= 'b' <= 'c', so it returns true. The expression must be
		// non-empty because charAt(0) is read first.
		boolean p = false;
		int len = expression.length();
		if (expression.charAt(0) == '!') {
			char prestr = 0;
			char hprestr = 0;
			p = true;
			for (int i = 1; i < len; i++) {
				char pre = expression.charAt(i);
				if (pre == ch || (pre == 13 && (ch == 13 || ch == 10))) {
					// 出现非
					p = false;
					break;
				}
				// hprestr and prestr trail the loop by two and one chars, so when the previous
				// char is '-' the pair (hprestr, pre) holds the two ends of a range.
				if (prestr == '-' && ch >= hprestr && ch <= pre) {
					p = false;
					break;
				}
				hprestr = prestr;
				prestr = pre;
				p = true;
			}
		} else {
			char prestr = 0;
			char hprestr = 0;
			for (int i = 0; i < len; i++) {
				char pre = expression.charAt(i);
				if (pre == ch || (pre == 13 && (ch == 13 || ch == 10))) {
					p = true;
					break;
				}
				if (prestr == '-' && ch >= hprestr && ch <= pre) {
					p = true;
					break;
				}
				hprestr = prestr;
				prestr = pre;
				p = false;
			}
		}
		return p;
	}

	/**
	 * Parses the text inside braces into {min, max}: "n,m" splits at the first comma, "n," sets
	 * max to -1 meaning no upper bound, and a bare "n" sets both to n. Examples: "2,5" gives
	 * [2,5], "3," gives [3,-1], "4" gives [4,4].
	 */
	private int[] getRangeCount(String str) {
		int length = str.length();
		int[] countNum = new int[2];
		for (int i = 0; i < length; i++) {
			if (str.charAt(i) == ',') {
				countNum[0] = LanguageUtil.parseInt(str.substring(0, i));
				int k = str.substring(i + 1, length).length();
				String c = str.substring(i + 1, length);
				if (k == 0)
					countNum[1] = -1;
				else
					countNum[1] = LanguageUtil.parseInt(c);
				return countNum;
			}
		}
		String s = str.substring(0, length);
		countNum[0] = LanguageUtil.parseInt(s);
		countNum[1] = LanguageUtil.parseInt(s);
		return countNum;
	}

	/**
	 * Returns true when every char of findText is '*', and both wildcard matchers then report a
	 * one-char match at findPos without scanning.
	 */
	private boolean isAllStar()
	{
		int lenFindText = findText.length();
		for ( int j=0; j<lenFindText; j++)
		{
			if(findText.charAt(j)!='*')
				return false;
		}
		return true;
	 }
	/**
	 * 查找文字匹配整个词
	 *
	 */
	private boolean matchWholeWorld_New(long pos) {
		// pos is the first offset of a match that is assumed to be findText.length() chars long;
		// the char just before and the char just after that span must each be a range edge, a non
		// letter-or-digit, or a CJK ideograph in U+4E00..U+9FA5. Example: findText "cat" at 10
		// checks offsets 9 and 13.
		boolean wholeWord = true;
		long prePos = pos - 1;
		long nextPos = findText.length() + pos;
		char ch = 0;
		// 汉字不算作单词字符
		if ((prePos < (pos - ElementFactory.getLowOffset(pos))) || (!Character.isLetterOrDigit(ch = fhandler.getChar(prePos))
				|| (ch <= '\u9fa5' && ch >= '\u4e00'))) {
		} else {
			wholeWord = false;
		}
		// The end bound is the range start (pos minus ElementFactory.getLowOffset(pos)) plus this
		// length, and an EWordFind supplies a length specific to pos.
		long docLength = fhandler.getLength();
		if (fhandler instanceof EWordFind) {
			docLength = ((EWordFind) fhandler).getDocLength(pos);
		}
		// Reaching or passing the end bound counts as a boundary, and the after-check only counts
		// when the before-check left wholeWord true.
		if ((nextPos >= (pos - ElementFactory.getLowOffset(pos)) + docLength
				|| (!Character.isLetterOrDigit(ch = fhandler.getChar(nextPos)) || (ch <= '\u9fa5' && ch >= '\u4e00')))
				&& (wholeWord)) {
			return true;
		}
		return false;
	}

	/**
	 * 查找文字包含通配符，向后查找
	 */
	private long matchWildcardsBackword_New(long findPos, long limitPos) {
		// Matches findText from its last char to its first while stepping down from findPos toward
		// limitPos. On success it returns startPos, the offset just above the highest matched
		// char, and stores the lowest matched offset in endPos. Example: pattern "ab" with 'a' at
		// 8 and 'b' at 9, called with findPos 10: 'b' at 9 and 'a' at 8 match, findPos ends at 7,
		// endPos becomes 8 and 10 is returned.
		boolean chartBool = false;
		long textPos = findPos + 1;
		int findTextEnd = findText.length() - 1;
		StringBuffer rangetext = new StringBuffer();
		// Both the element and the paragraph holding findPos - 1 must be found; otherwise no scan
		// is made and -1 is returned.
		if (fhandler.getElement(findPos - 1) && fhandler.getParaElement(findPos - 1)) {
			long parastartOfset = fhandler.getParastartOffset();
			long elemstartOfset = fhandler.getstartOffset();
			boolean hidden = fhandler.isHidden();
			long elemLength = fhandler.getLength();
			char[] charArray = fhandler.getChars();
			if (isAllStar())
			{
				// An all-star pattern reports the one-char span from findPos - 1 to findPos.
				endPos = findPos-1;
				return findPos;
			}
			// 星号之后重新开始匹配的位置
			int locateStar = findTextEnd;
			// rangeStartPos keeps the text offset where the first pattern element after a '*'
			// matched, so a retry can resume the pattern there instead of restarting it.
			long rangeStartPos = 0;
			char preCh = 0;
			while (findPos >= limitPos) {
				long startPos;
				int findTextPos;
				char prevFindCh;
				// Without a star, each attempt starts one offset lower than the previous one;
				// after a star has been seen, chartBool stays true and every retry resumes at
				// locateStar with prevFindCh set to '*', one below rangeStartPos.
				if (!chartBool) {
					startPos = textPos - 1;
					findPos = textPos - 2;
					findTextPos = findTextEnd;
					prevFindCh = 0;
				} else {
					findTextPos = locateStar;
					prevFindCh = '*';
					findPos = rangeStartPos - 1;
					startPos = textPos;
				}
				long leafPos;
				// For an EWordFind the leaf holding findPos is reloaded when its start differs
				// from the cached one; otherwise the index is taken relative to the handler's
				// current element.
				if (fhandler instanceof EWordFind) {
					if (elemstartOfset != ((EWordFind) fhandler).getLeafStartOffset(findPos)) {
						elemstartOfset = ((EWordFind) fhandler).getLeafStartOffset(findPos);
						hidden = ((EWordFind) fhandler).isHidden(findPos);
						elemLength = ((EWordFind) fhandler).getLeafLength(findPos);
						charArray = ((EWordFind) fhandler).getLeafchars(findPos);
						leafPos = findPos - elemstartOfset;
					} else {
						long Offset = ((EWordFind) fhandler).getLeafStartOffset(findPos);
						leafPos = findPos - Offset;
					}
				} else {
					long Offset = fhandler.getstartOffset();
					leafPos = findPos - Offset;
				}
				int textPoss = (int) leafPos;
				char textChar = preCh;
				// Consumes the pattern from the end; each branch either lowers findTextPos and
				// continues, or lowers findPos and breaks so the outer loop starts the next
				// attempt.
				while (findTextPos >= 0) {
					// Going below limitPos ends the whole search, not just this attempt.
					if (findPos < limitPos)
						return -1;
					if (findPos < parastartOfset) {
						if (fhandler.preParaElement()) {
							parastartOfset = fhandler.getParastartOffset();
						}
					}
					// When findPos has left the cached chars, the handler is stepped back or
					// forward until its element contains findPos, and textPoss is set to that
					// element's last char.
					if (findPos < elemstartOfset || textPoss < 0) {
						while (findPos < fhandler.getstartOffset()) {
							if (!fhandler.preElement()) {
								return -1;
							}
						}
						while (findPos >= fhandler.getEndOffset()) {
							if (!fhandler.nextElement()) {
								return -1;
							}
						}
						elemstartOfset = fhandler.getstartOffset();
						hidden = fhandler.isHidden();
						elemLength = fhandler.getLength();
						charArray = fhandler.getChars();
						textPoss = (int) elemLength - 1;
					}
					char findCh = findText.charAt(findTextPos);
					char preBackCh;
					if (findTextPos >= 1) {
						preBackCh = findText.charAt(findTextPos - 1);
					} else {
						preBackCh = 0;
					}
					// At offset -1 only an opening '[', '<', '(' or '{' can still be consumed; any
					// other pattern char fails the search.
					if (findPos == -1) {
						if (findCh == '[' || findCh == '<' || findCh == '(' || findCh == '{') {
							findTextPos--;
							continue;
						} else
							return -1;
					}
					textChar = charArray[textPoss];
					// A pattern char preceded by a backslash is compared literally; the backslash
					// itself is then consumed by the backslash branch on the next pass.
					if (preBackCh == '\\') {
						if (findCh != textChar) {
							findPos = findPos - 1;
							break;
						}
						findTextPos--;
						findPos = findPos - 1;
						textPoss--;
						preCh = textChar;
						continue;
					}
					// A star consumes no text; locateStar becomes the pattern index just below it.
					if (findCh == '*') {
						locateStar = findTextPos - 1;
						prevFindCh = findCh;
						preCh = textChar;
						findTextPos = locateStar;
						chartBool = true;
						continue;
					}
					if (findCh == '\\') {
						if (prevFindCh == '*') {
							rangeStartPos = findPos;
						}
						findTextPos--;
						prevFindCh = findCh;
						preCh = textChar;
						continue;
					}
					// '?' accepts any char and a CR in the pattern accepts CR or LF; a char in a
					// hidden leaf fails the attempt even when it matches.
					if (findCh == '?' || findCh == textChar
							|| (findCh == '\r' && (textChar == '\r' || textChar == '\n'))) {
						if (prevFindCh == '*') {
							rangeStartPos = findPos;
						}
						if (hidden) {
							findPos = findPos - 1;
							break;
						}
						findTextPos--;
						findPos = findPos - 1;
						textPoss--;
						prevFindCh = findCh;
						preCh = textChar;
						continue;
					}
					// Walks the pattern down to '[' collecting the set, which ends up in reverse
					// order, and tests the current text char with expressionContains; on success
					// findTextPos also skips the '['.
					if (findCh == ']') {
						if (prevFindCh == '*') {
							rangeStartPos = findPos;
						}
						findTextPos--;
						prevFindCh = findText.charAt(findTextPos);
						rangetext.setLength(0);
						while (prevFindCh != '[') {
							rangetext.append(prevFindCh);
							findTextPos--;
							prevFindCh = findText.charAt(findTextPos);
						}
						if (!expressionContains(rangetext.substring(0), textChar)) {
							findPos = findPos - 1;
							break;
						} else {
							findTextPos -= 1;
							findPos = findPos - 1;
							textPoss--;
							preCh = textChar;
							continue;
						}
					}
					// '>' consumes no text and fails when preCh, the char just examined above this
					// one, is a letter or digit different from textChar.
					if (findCh == '>') {
						if (prevFindCh == '*') {
							rangeStartPos = findPos;
						}
						if (Character.isLetterOrDigit(preCh) && preCh != textChar) {
							findPos = findPos - 1;
							break;
						}
						findTextPos--;
						prevFindCh = findCh;
						preCh = textChar;
						continue;
					}
					// '<' consumes no text and fails when the char at findPos, just below the
					// word, is a letter or digit.
					if (findCh == '<') {
						if (prevFindCh == '*') {
							rangeStartPos = findPos;
						}
						if (Character.isLetterOrDigit(textChar)) {
							findPos = findPos - 1;
							break;
						} else {
							findTextPos--;
							prevFindCh = findCh;
							preCh = textChar;
							continue;
						}
					}
					// Parentheses only group; they consume no text and only record rangeStartPos
					// after a star.
					if (findCh == ')') {
						if (prevFindCh == '*') {
							rangeStartPos = findPos;
						}
						findTextPos--;
						prevFindCh = findCh;
						preCh = textChar;
						continue;
					}
					if (findCh == '(') {
						if (prevFindCh == '*') {
							rangeStartPos = findPos;
						}
						findTextPos--;
						prevFindCh = findCh;
						preCh = textChar;
						continue;
					}
					// For "x{n,m}" the count text is collected back to '{' and x is the pattern
					// char before '{'; the run of x below findPos is then counted. Example:
					// "a{2,3}" over "aaa" counts 3, which lies in [2,3], so findTextPos drops by 2
					// past '{' and 'a'.
					if (findCh == '}') {
						if (prevFindCh == '*') {
							rangeStartPos = findPos;
						}
						findTextPos--;
						findCh = findText.charAt(findTextPos);
						rangetext.setLength(0);
						while (findCh != '{') {
							rangetext.append(findCh);
							findTextPos--;
							findCh = findText.charAt(findTextPos);
						}
						// 重复计数的字符在{之前
						char repeatCh = findText.charAt(findTextPos - 1);
						int[] countNum = getRangeCount(rangetext.substring(0));
						int countTimes = 0;
						while (textChar == repeatCh && findPos >= limitPos) {
							findPos = findPos - 1;
							textPoss--;
							countTimes++;
							// The run is read with getChar rather than the cached array, so it can
							// cross element edges while textPoss keeps counting.
							textChar = fhandler.getChar(findPos);
						}
						if (countTimes == 0) {
							findPos = findPos - 1;
							break;
						}
						if (countTimes != 0) {
							if ((countTimes >= countNum[0]
									&& ((countTimes <= countNum[1]) || countNum[1] == -1))) {
								findTextPos -= 2;
								preCh = textChar;
								continue;
							} else {
								// A run longer than max moves findPos and textPoss back up by
								// countTimes - max + 1, and findTextPos is set to the repeated
								// char so it is compared again one char at a time.
								if (countTimes > countNum[1]) {
									findPos = findPos + (countTimes - countNum[1] + 1);
									textPoss = textPoss + (countTimes - countNum[1] + 1);
								}
								findTextPos = findTextPos - 1;
								prevFindCh = repeatCh;
							}
						} else {
							findTextPos -= 2;
						}
						preCh = textChar;
						continue;
					}
					// '@' needs the current char to equal the pattern char before it, then
					// consumes the whole run of that char while findPos stays above limitPos;
					// findTextPos drops by 2 to skip both.
					if (findCh == '@') {
						if (prevFindCh == '*') {
							rangeStartPos = findPos;
						}
						char lastCh = findText.charAt(findTextPos - 1);
						findTextPos -= 2;
						if (textChar != lastCh) {
							findPos = findPos - 1;
							break;
						}
						while (textChar == lastCh && findPos > limitPos) {
							findPos = findPos - 1;
							textPoss--;
							textChar = fhandler.getChar(findPos);
						}
						preCh = textChar;
						continue;
					}
					// The pattern control char 0x14 accepts one text char for which
					// FontUtil.isArabic is true.
					if (findCh == 0x14 && FontUtil.isArabic(textChar)) {
						if (prevFindCh == '*') {
							rangeStartPos = findPos;
						}
						findTextPos--;
						findPos = findPos - 1;
						textPoss--;
						preCh = textChar;
						continue;
					}
					// Any other mismatch moves the text one offset down; after a star the attempt
					// goes on at the same pattern index, so the star absorbs the char, and
					// otherwise the attempt ends.
					if (findCh != textChar) {
						findPos = findPos - 1;
						textPoss--;
						if (prevFindCh != '*' || findPos < limitPos) {
							break;
						}
					}
					preCh = textChar;
				}
				// findTextPos below 0 means every pattern char was consumed; findPos stands one
				// below the lowest matched char.
				if (findTextPos < 0) {
					endPos = findPos + 1;
					return startPos;
				}
				// The next attempt's startPos is derived from this one minus one.
				textPos = startPos;
				preCh = textChar;
			}
		}
		return -1;
	}

	/**
	 * 查找文字包含通配符，向前查找
	 */
	private long matchWildcardsForword_New(long findPos, long limitPos) {
		// Matches findText from first to last char while stepping up from findPos toward limitPos;
		// on success it returns startPos, the first matched offset, and endPos is the offset just
		// past the match. Example: "a?c" over "abc" at 5..7 from findPos 5 returns 5 with endPos
		// 8.
		boolean chartBool = false;
		long startPos = findPos - 1;
		int findTextLength = findText.length();
		StringBuffer rangetext = new StringBuffer();
		if (fhandler.getElement(findPos) && fhandler.getParaElement(findPos)) {
			// In this method parastartOfset holds the paragraph's end offset and elemstartOfset
			// the element's end offset; both serve as upper bounds that trigger a move to the next
			// paragraph or element.
			long parastartOfset = fhandler.getParaEndOffset();
			long elemstartOfset = fhandler.getEndOffset();
			boolean hidden = fhandler.isHidden();
			int elemLength = fhandler.getLength();
			char[] charArray = fhandler.getChars();
			if (isAllStar())
			{
				// An all-star pattern reports the one-char span from findPos to findPos + 1.
				endPos = findPos+1;
				return findPos;
			}
			long rangeStartPos = 0;
			// 星号之后重新开始匹配的位置
			int locateStar = 0;
			char preCh = 0;
			int findCount = 0;
			while (findPos < limitPos) {
				int findTextPos;
				char prevFindCh;
				// startPos begins at findPos - 1, so the first attempt starts at findPos and each
				// later one a single offset further; after a star the retry resumes at locateStar
				// one past rangeStartPos and keeps the earlier startPos.
				if (!chartBool) {
					findPos = startPos + 1;
					startPos = findPos;
					findTextPos = 0;
					prevFindCh = 0;
				} else {
					findTextPos = locateStar;
					prevFindCh = '*';
					findPos = rangeStartPos + 1;
				}

				// leafEndOffset actually holds a leaf start offset used to turn findPos into an
				// index; an EWordFind reloads the leaf when findPos lies before the handler's
				// current element.
				long leafEndOffset = fhandler.getstartOffset();
				if (fhandler instanceof EWordFind && findPos < leafEndOffset) {
					if (elemstartOfset != ((EWordFind) fhandler).getLeafEndOffset(findPos)) {
						// 第一个叶子
						elemstartOfset = ((EWordFind) fhandler).getLeafEndOffset(findPos);
						hidden = ((EWordFind) fhandler).isHidden(findPos);
						long leafLength = ((EWordFind) fhandler).getLeafLength(findPos);
						elemLength = (int) leafLength;
						charArray = ((EWordFind) fhandler).getLeafchars(findPos);
					}
					leafEndOffset = ((EWordFind) fhandler).getLeafStartOffset(findPos);
				}
				int textPoss = (int) (findPos - leafEndOffset);
				while (findTextPos < findTextLength) {
					if (findPos >= limitPos) {
						return -1;
					}
					if (findPos >= parastartOfset) {
						if (fhandler.nextParaElement()) {
							parastartOfset = fhandler.getParaEndOffset();
						}
					}
					// 换叶子
					if (findPos >= elemstartOfset || textPoss >= elemLength) {
						while (findPos >= fhandler.getEndOffset()) {
							if (!fhandler.nextElement()) {
								return -1;
							}
						}
						elemstartOfset = fhandler.getEndOffset();
						hidden = fhandler.isHidden();
						elemLength = fhandler.getLength();
						charArray = fhandler.getChars();
						textPoss = 0;
					}
					char findCh = findText.charAt(findTextPos);
					if (findPos == limitPos) {
						if (findCh == ']' || findCh == '>' || findCh == ')' || findCh == '}' || findCh == '@')
							findTextPos++;
						else
							return -1;
					} else {
						char textChar = charArray[textPoss];
						// The previous pattern char was a backslash, so this one is compared
						// literally and a mismatch ends the attempt.
						if (prevFindCh == '\\') {
							if (findCh == textChar) {
								findTextPos++;
								findPos++;
								textPoss++;
								prevFindCh = findCh;
								preCh = textChar;
								continue;
							}
							findPos++;
							preCh = textChar;
							break;
						}
						// A star consumes no text and sets locateStar to the pattern index after
						// it; chartBool then stays true for all later retries.
						if (findCh == '*') {
							locateStar = findTextPos + 1;
							prevFindCh = findCh;
							preCh = textChar;
							findTextPos = locateStar;
							chartBool = true;
							continue;
						}
						if (findCh == '\\') {
							if (prevFindCh == '*') {
								rangeStartPos = findPos;
							}
							findTextPos = findTextPos + 1;
							prevFindCh = findCh;
							preCh = textChar;
							continue;
						}
						// '?' accepts any char; literal equality does not apply to '(', '{', '['
						// and '<', which always act as operators even when the text holds the same
						// char.
						if (findCh == '?'
								|| (findCh == textChar && findCh != '(' && findCh != '{' && findCh != '['
										&& findCh != '<')
								|| (findCh == '\r' && (textChar == '\r' || textChar == '\n'))) {
							if (prevFindCh == '*') {
								rangeStartPos = findPos;
							}
							if (hidden) {
								findPos = findPos + 1;
								preCh = textChar;
								break;
							} else {
								findTextPos = findTextPos + 1;
								findPos = findPos + 1;
								textPoss = textPoss + 1;
								prevFindCh = findCh;
								preCh = textChar;
								continue;
							}
						}
						// Collects the set up to ']' and consumes one text char if
						// expressionContains accepts it; findTextPos ends one past ']'.
						if (findCh == '[') {
							if (prevFindCh == '*') {
								rangeStartPos = findPos;
							}
							findTextPos++;
							prevFindCh = findText.charAt(findTextPos);
							rangetext.setLength(0);
							while (prevFindCh != ']') {
								rangetext.append(prevFindCh);
								findTextPos++;
								prevFindCh = findText.charAt(findTextPos);
							}
							if (!expressionContains(rangetext.substring(0), textChar)) {
								findPos = findPos + 1;
								preCh = textChar;
								break;
							}
							findTextPos++;
							findPos = findPos + 1;
							textPoss = textPoss + 1;
							preCh = textChar;
							continue;
						}
						// '<' consumes no text and fails when the previous text char is a letter
						// or digit; preCh 0 at the first position counts as a boundary.
						if (findCh == '<') {
							if (prevFindCh == '*') {
								rangeStartPos = findPos;
							}
							if (Character.isLetterOrDigit(preCh) && (preCh != 0)) {
								findPos = findPos + 1;
								preCh = textChar;
								break;
							} else {
								findTextPos++;
								prevFindCh = findCh;
								preCh = textChar;
								continue;
							}
						}
						// '>' consumes no text and fails when the char at findPos, just after the
						// word, is a letter or digit.
						if (findCh == '>') {
							if (prevFindCh == '*') {
								rangeStartPos = findPos;
							}
							if (Character.isLetterOrDigit(textChar)) {
								findPos = findPos + 1;
								preCh = textChar;
								break;
							} else {
								findTextPos++;
								prevFindCh = findCh;
								preCh = textChar;
								continue;
							}
						}
						if (findCh == '(') {
							if (prevFindCh == '*') {
								rangeStartPos = findPos;
							}
							findTextPos++;
							prevFindCh = findCh;
							preCh = textChar;
							continue;
						}
						// After a star, a ')' that does not equal the current text char pushes
						// findPos one further; in all cases the pattern moves past it.
						if (findCh == ')') {
							if (prevFindCh == '*') {
								if (findCh != textChar) {
									rangeStartPos = findPos;
									findPos++;
								} else {
									rangeStartPos = findPos;
								}
							}
							findTextPos++;
							prevFindCh = findCh;
							preCh = textChar;
							continue;
						}
						// The repeated char is the pattern char before '{', which the literal
						// branch has already matched once, so findCount starts at 1 when preCh
						// equals it. Example: "a{2}" over "aab" matches 'a', then at '{' findCount
						// is 1, the run adds the second 'a' to make 2, which lies in [2,2], so
						// findTextPos moves past '}' and the match ends at offset 2.
						if (findCh == '{') {
							if (prevFindCh == '*') {
								rangeStartPos = findPos;
							}
							int rangeEnd = findTextPos + 1;
							findCh = findText.charAt(rangeEnd);
							findTextPos--;
							// 重复计数的字符在{之前
							char lastCh = findText.charAt(findTextPos);
							findCount = 0;
							if (preCh == lastCh) {
								findCount++;
							}
							rangetext.setLength(0);
							while (findCh != '}') {
								rangetext.append(findCh);
								rangeEnd++;
								findCh = findText.charAt(rangeEnd);
							}
							int[] countNum = getRangeCount(rangetext.substring(0));
							while (textChar == lastCh && findPos < limitPos) {
								findPos = findPos + 1;
								textPoss++;
								findCount++;
								textChar = fhandler.getChar(findPos);
							}
							if ((findCount >= countNum[0]) && ((findCount <= countNum[1]) || countNum[1] == -1)) {
								findTextPos = rangeEnd + 1;
							} else {
								// A run longer than max hands the extra chars back and continues
								// after '}' when the positions stay non-negative; otherwise
								// findTextPos is left on '}' and the next pass compares it as an
								// ordinary char.
								if (findCount > countNum[1]) {
									if ((findPos >= (findCount - countNum[1]))
											&& (textPoss >= (findCount - countNum[1]))) {
										rangeEnd = rangeEnd + 1;
										findPos = findPos - (findCount - countNum[1]);
										textPoss = textPoss - (findCount - countNum[1]);
									}
								}
								findTextPos = rangeEnd;
								prevFindCh = findCh;
							}
							preCh = textChar;
							continue;
						}
						// '@' consumes further copies of the preceding pattern char, or chars
						// accepted by the last collected set when the previous pattern char closes
						// a set or range, stopping before limitPos - 1; rangetext keeps the last
						// set parsed during this call.
						if (findCh == '@') {
							if (prevFindCh == '*') {
								rangeStartPos = findPos;
							}
							char lastCh = findText.charAt(findTextPos - 1);
							boolean hasRange = false;
							if (lastCh == ']' || lastCh == '}' || rangetext.length() > 0) {
								hasRange = true;
							}
							boolean phraseBool = false;
							if (hasRange) {
								phraseBool = expressionContains(rangetext.substring(0), textChar);
							}
							while ((phraseBool || (textChar == lastCh)
									|| (lastCh == '\r' && (textChar == '\r' || textChar == '\n')))
									&& findPos < limitPos - 1) {
								findPos = findPos + 1;
								textPoss += 1;
								textChar = fhandler.getChar(findPos);
								if (hasRange) {
									phraseBool = expressionContains(rangetext.substring(0), textChar);
								}
							}
							findTextPos++;
							preCh = textChar;
							continue;
						}
						// The pattern control char 0x14 accepts one text char for which
						// FontUtil.isArabic is true.
						if (findCh == 0x14 && FontUtil.isArabic(textChar)) {
							if (prevFindCh == '*') {
								rangeStartPos = findPos;
							}
							findTextPos++;
							findPos = findPos + 1;
							textPoss = textPoss + 1;
							preCh = textChar;
							continue;
						}
						// Any other mismatch moves one offset forward; after a star the attempt
						// continues unless limitPos is reached.
						if (findCh != textChar) {
							findPos = findPos + 1;
							textPoss = textPoss + 1;
							if (prevFindCh != '*' || findPos == limitPos) {
								preCh = textChar;
								break;
							}
						}
						preCh = textChar;
					}
				}
				// When every pattern char is consumed, findPos is the offset just past the last
				// matched char.
				if (findTextPos == findTextLength) {
					endPos = findPos;
					return startPos;
				}
			}
		}
		return -1;
	}

	/**
	 * Literal backward match: the first char compared is at findPos - 1, findText is walked from
	 * its end, and on success the method returns textPos, the offset just above the match, and
	 * stores the lowest matched offset in endPos. If that offset lies in a hidden leaf of an
	 * EWordFind, endPos is lowered by that leaf's length.
	 */
	private long searchBackword_New(long findPos, long limitPos, boolean isByte) {
		int findStrLength = findText.length();
		long textPos = findPos + 1;
		char findCh = 0, textChar = 0;
		// If the handler cannot be positioned at findPos, it is positioned at findPos - 1 instead
		// and the scan goes ahead either way.
		if (!fhandler.getElement(findPos) || !fhandler.getParaElement(findPos)) {
			fhandler.getElement(findPos - 1);
			fhandler.getParaElement(findPos - 1);
		}
		long parastartOffset = fhandler.getParastartOffset();
		long elemOffset = fhandler.getstartOffset();
		boolean hidden = fhandler.isHidden();
		int elemLength = fhandler.getLength();
		char[] charArray = fhandler.getChars();
		long prePos = findPos;
		long skip = 0;
		int spX = 0;
		int lenX = 0;
		while (prePos >= limitPos) {
			findStrLength = findText.length() - 1;
			// skip carries the length of hidden text passed in the failed attempt, so the next
			// start jumps below it instead of stepping one offset.
			textPos = textPos - skip - 1;
			prePos = textPos - 1;

			long elemstartOffset = fhandler.getstartOffset();
			if (fhandler instanceof EWordFind && prePos > elemstartOffset) {
				elemstartOffset = ((EWordFind) fhandler).getLeafStartOffset(prePos);
				if (elemOffset != elemstartOffset) {
					hidden = ((EWordFind) fhandler).isHidden(prePos);
					elemLength = (int) ((EWordFind) fhandler).getLeafLength(prePos);
					((EWordFind) fhandler).getElement(prePos);
					charArray = ((EWordFind) fhandler).getLeafchars(prePos);
					elemOffset = elemstartOffset;
				}
			}

			int elemStart = (int) (prePos - elemstartOffset);
			skip = 0;
			while (findStrLength >= 0) {
				if (prePos < limitPos)
					return -1;
				if (prePos < parastartOffset && fhandler.preParaElement()) {
					parastartOffset = fhandler.getParastartOffset();
				}
				if (prePos < elemOffset || elemStart < 0) {
					while (prePos < fhandler.getstartOffset()) {
						if (!fhandler.preElement()) {
							return -1;
						}
					}
					elemOffset = fhandler.getstartOffset();
					hidden = fhandler.isHidden();
					elemLength = fhandler.getLength();
					charArray = fhandler.getChars();
					elemStart = elemLength - 1;
				}
				findCh = findText.charAt(findStrLength);
				textChar = charArray[elemStart];
				// Only the document char is uppercased; see the rule on setFindText.
				if (!matchCase && !matchWildcards)
					textChar = Character.toUpperCase(textChar);
				isEspecial = false;
				// Outside byte mode an exact char match is taken at once; otherwise pattern and
				// text chars flagged by StringSearch.isDBCCase, and 0xFF9E or 0xFF9F, are
				// converted with toSBC together with the char before them, and spX or lenX record
				// which side was converted.
				if (!isByte) {
					if (findCh == textChar) {
						findStrLength--;
						prePos--;
						elemStart--;
						continue;
					}
					if (StringSearch.isDBCCase(findCh) || findCh == 0xFF9E || findCh == 0xFF9F) {
						findCh = StringSearch.toSBC(findCh,
								findText.charAt((findStrLength - 1) >= 0 ? findStrLength - 1 : findStrLength),
								false);
						spX = 1;
					}
					if (StringSearch.isDBCCase(textChar) || textChar == 0xFF9E || textChar == 0xFF9F) {
						int lastCharStatus = elemStart - 1;
						if (lastCharStatus < 0) {
							lastCharStatus = elemStart;
						}
						char lastCh = charArray[lastCharStatus];
						if (!matchCase && !matchWildcards) {
							lastCh = Character.toUpperCase(lastCh);
						}
						textChar = StringSearch.toSBC(textChar, lastCh, false);
						lenX = 1;
					}
				}

				// Besides equality and CR matching CR or LF, the pattern control char 0x15 accepts
				// any char, 0x16 a StringSearch digit, 0x17 a StringSearch letter, and 0x01, 0x05
				// or 0x06 the text char 0x08.
				if ((findCh == textChar)
						|| (findCh == '\r' && (textChar == '\r' || textChar == '\n'))
						|| (findCh == 0x15)
						|| (findCh == 0x16 && StringSearch.isDigit(textChar))
						|| (findCh == 0x17 && StringSearch.isLetter(textChar))
						|| ((findCh == 0x01 | findCh == 0x05 | findCh == 0x06) && textChar == 0x08)) {
					// A match inside a hidden element, a special element during replace, an
					// EWordFind solid-object break, or a special paragraph mark ends the attempt.
					if (hidden) {
						prePos = prePos - 1;
						break;
					}
					if (replaceFind && fhandler instanceof EWordFind
							&& ((EWordFind) fhandler).isSpecialElement(textPos, false)) {
						prePos = prePos - 1;
						break;
					}
					if ((findCh == 0x15 && textChar == 0x08)
							&& (fhandler instanceof EWordFind) && ((EWordFind) fhandler).isSolidObjectBreak(findCh, prePos)) {
						prePos = prePos - 1;
						break;
					}
					if ((findCh == '\r' && (textChar == '\r' || textChar == '\n')) && fhandler instanceof EWordFind
							&& ((EWordFind) fhandler).isSpecialPara(prePos)) {
						prePos = prePos - 1;
						break;
					} else if ((findCh == '\r' && (textChar == '\r' || textChar == '\n'))) {
						// A paragraph mark in the middle of the pattern, below the starting char,
						// is also rejected when the EWordFind reports isDiffTable there.
						if (findStrLength > 0 && prePos < (findPos - 1)) {
							if (fhandler instanceof EWordFind && ((EWordFind) fhandler).isDiffTable(prePos)) {
								prePos = prePos - 1;
								break;
							}
						}
					}

					if ((findCh == 0x01 | findCh == 0x05 | findCh == 0x06) && textChar == 0x08
							&& (fhandler instanceof EWordFind) && ((EWordFind) fhandler).isSolidObjectBreak(findCh, prePos)) {
						prePos = prePos - 1;
						break;
					}
					if (isEspecial) {
						if (spX == 1)
							findStrLength--;
						if (lenX == 1) {
							prePos = prePos - 1;
							elemStart--;
						}
					}
					findStrLength--;
					elemStart--;
					prePos--;
				} else if (findCh == 0x18 && textChar == (char) 0x20) {
					while (textChar == (char) 0x20) {
						prePos = prePos - 1;
						elemStart--;
						if (prePos == -1 || elemStart == -1)
							break;
						textChar = fhandler.getChar(prePos);
						if (!matchCase && !matchWildcards)
							textChar = Character.toUpperCase(textChar);
					}
					findStrLength--;
				} else if (findCh == 0x03) {
					long fildeLen;
					if (fhandler instanceof EWordFind) {
						fildeLen = ((EWordFind) fhandler).getInsideFieldLength(prePos, false);
					} else {
						fildeLen = 0;
					}
					if (fildeLen == 0) {
						prePos = prePos - 1;
						break;
					} else {
						prePos = prePos - fildeLen;
						elemStart = (int) (elemStart - fildeLen);
						findStrLength--;
					}
				} else if (findCh == 0x13) {
					long bookMarkLen;
					if (fhandler instanceof EWordFind) {
						bookMarkLen = ((EWordFind) fhandler).getBookmarkLength(prePos, false);
					} else {
						bookMarkLen = 0;
					}
					if (bookMarkLen == -1) {
						prePos = prePos - 1;
						break;
					} else {
						prePos = prePos - bookMarkLen;
						elemStart = (int) (elemStart - bookMarkLen);
						findStrLength--;
					}
				} else {
					// Outside replace mode a mismatch in a hidden element jumps over the element's
					// whole length and adds it to skip; otherwise the attempt fails and the start
					// moves down one.
					if (!replaceFind && hidden) {
						int leng = fhandler.getLength();
						skip += leng;
						prePos = prePos - leng;
						elemStart -= leng;
						if (elemStart < 0) {
							textPos -= skip;
						}
						continue;
					} else {
						prePos = prePos - 1;
						spX = 0;
						lenX = 0;
						break;
					}
				}
				spX = 0;
				lenX = 0;
			}
			if (findStrLength < 0) {
				endPos = prePos + 1;
				if (fhandler instanceof EWordFind)
					endPos = endPos - (((EWordFind) fhandler).isHidden(endPos) ? ((EWordFind) fhandler).getLeafLength(endPos) : 0);
				return textPos;
			}
		}
		return -1;
	}

	/**
	 * 向后查找方法
	 */
	private long searchBackword_New1(long findPos, long limitPos, boolean isByte) {
		// Literal backward match used by findBackwards_New: the index elemStart points one past
		// the compared char, so each comparison reads offset prePos - 1. Example: "ab" with 'a' at
		// 8 and 'b' at 9 from findPos 10 compares 9 then 8, leaves prePos at 8, sets endPos to 8 +
		// 2 = 10 and returns 8 for an EWordFind, or textPos 10 for other handlers.
		int findStrLength;
		char findCh = 0, textChar = 0;
		if (!fhandler.getElement(findPos) || !fhandler.getParaElement(findPos)) {
			fhandler.getElement(findPos - 1);
			fhandler.getParaElement(findPos - 1);
		}
		long parastartOffset = fhandler.getParastartOffset();
		long elemOffset = fhandler.getstartOffset();
		boolean hidden = fhandler.isHidden();
		fhandler.getLength();
		char[] charArray = fhandler.getChars();
		long prePos = findPos;
		long textPos = prePos;
		long skip = 0;
		int spX = 0;
		int lenX = 0;
		// Each failed attempt adds to skip, one for a plain mismatch or a hidden element's length,
		// and the next attempt starts that much lower.
		while (prePos >= limitPos) {
			findStrLength = findText.length() - 1;
			textPos = textPos - skip;

			int elemStart;
			// For an EWordFind the leaf holding textPos is reloaded when its start offset changed,
			// and elemStart is the distance from that start.
			if (fhandler instanceof EWordFind) {
				long elemstartOffset = ((EWordFind) fhandler).getLeafStartOffset(textPos);
				if (elemOffset != elemstartOffset) {
					hidden = ((EWordFind) fhandler).isHidden(textPos);
					((EWordFind) fhandler).getLeafLength(textPos);
					charArray = ((EWordFind) fhandler).getLeafchars(textPos);
				}
				elemStart = (int) (textPos - elemstartOffset);
				elemOffset = elemstartOffset;
			} else {
				elemStart = (int) (textPos - fhandler.getstartOffset());
			}

			skip = 0;
			prePos = textPos;
			while (findStrLength >= 0) {
				if (prePos < limitPos)
					return -1;
				// Because the compared char sits at elemStart - 1, reaching index 0 moves the
				// handler to the previous element and sets elemStart to its length so the next
				// read is its last char.
				if (prePos <= elemOffset || elemStart <= 0) {
					if (prePos <= parastartOffset && fhandler.preParaElement()) {
						parastartOffset = fhandler.getParastartOffset();
					}
					while (prePos <= fhandler.getstartOffset()) {
						if (!fhandler.preElement()) {
							return -1;
						}
					}
					elemOffset = fhandler.getstartOffset();
					hidden = fhandler.isHidden();
					elemStart = fhandler.getLength();
					charArray = fhandler.getChars();
				}
				findCh = findText.charAt(findStrLength);
				int lastCharStatus = elemStart - 1;
				textChar = charArray[lastCharStatus];
				if (!matchCase && !matchWildcards)
					textChar = Character.toUpperCase(textChar);
				isEspecial = false;
				if (!isByte) {
					if (findCh == textChar) {
						findStrLength--;
						prePos--;
						elemStart--;
						continue;
					}
					if (StringSearch.isDBCCase(findCh) || findCh == 0xFF9E || findCh == 0xFF9F) {
						findCh = StringSearch.toSBC(findCh,
								findText.charAt((findStrLength - 1) >= 0 ? findStrLength - 1 : findStrLength),
								false);
						spX = 1;
					}
					if (StringSearch.isDBCCase(textChar) || textChar == 0xFF9E || textChar == 0xFF9F) {
						if (lastCharStatus < 0) {
							lastCharStatus = elemStart;
						}
						char lastCh = charArray[lastCharStatus];
						if (!matchCase && !matchWildcards) {
							lastCh = Character.toUpperCase(lastCh);
						}
						textChar = StringSearch.toSBC(textChar, lastCh, false);
						lenX = 1;
					}
				}
				// Same acceptance rules as the other literal matchers: equality, CR against CR or
				// LF, and the control chars 0x15, 0x16, 0x17 and 0x01, 0x05 or 0x06 against 0x08.
				if ((findCh == textChar)
						|| (findCh == '\r' && (textChar == '\r' || textChar == '\n'))
						|| (findCh == 0x15)
						|| (findCh == 0x16 && StringSearch.isDigit(textChar))
						|| (findCh == 0x17 && StringSearch.isLetter(textChar))
						|| ((findCh == 0x01 | findCh == 0x05 | findCh == 0x06) && textChar == 0x08)) {
					if (hidden) {
						prePos = prePos - 1;
						break;
					}
					if (replaceFind && fhandler instanceof EWordFind
							&& ((EWordFind) fhandler).isSpecialElement(textPos, false)) {
						prePos = prePos - 1;
						break;
					}
					if ((findCh == 0x15 && textChar == 0x08)
							&& (fhandler instanceof EWordFind) && ((EWordFind) fhandler).isSolidObjectBreak(findCh, prePos)) {
						prePos = prePos - 1;
						break;
					}
					if ((findCh == '\r' && (textChar == '\r' || textChar == '\n')) && fhandler instanceof EWordFind
							&& ((EWordFind) fhandler).isSpecialPara(prePos)) {
						prePos = prePos - 1;
						break;
					} else if ((findCh == '\r' && (textChar == '\r' || textChar == '\n'))) {
						if (findStrLength > 0 && prePos < (findPos - 1)) {
							if (fhandler instanceof EWordFind && ((EWordFind) fhandler).isDiffTable(prePos)) {
								prePos = prePos - 1;
								break;
							}
						}
					}

					if ((findCh == 0x01 | findCh == 0x05 | findCh == 0x06) && textChar == 0x08
							&& (fhandler instanceof EWordFind) && ((EWordFind) fhandler).isSolidObjectBreak(findCh, prePos)) {
						prePos = prePos - 1;
						break;
					}
					if (isEspecial) {
						if (spX == 1)
							findStrLength--;
						if (lenX == 1) {
							prePos = prePos - 1;
							elemStart--;
						}
					}
					findStrLength--;
					elemStart--;
					prePos--;
				} else if (findCh == 0x18 && textChar == (char) 0x20) {
					while (textChar == (char) 0x20) {
						prePos = prePos - 1;
						elemStart--;
						if (prePos == -1 || elemStart == -1)
							break;
						textChar = fhandler.getChar(prePos);
						if (!matchCase && !matchWildcards)
							textChar = Character.toUpperCase(textChar);
					}
					findStrLength--;
				} else if (findCh == 0x03) {
					long fildeLen;
					if (fhandler instanceof EWordFind) {
						fildeLen = ((EWordFind) fhandler).getInsideFieldLength(prePos, false);
					} else {
						fildeLen = 0;
					}
					if (fildeLen == 0) {
						prePos = prePos - 1;
						break;
					} else {
						prePos = prePos - fildeLen;
						elemStart = (int) (elemStart - fildeLen);
						findStrLength--;
					}
				} else {
					if (hidden) {
						skip += fhandler.getLength();
						prePos = prePos - fhandler.getLength();
						elemStart -= fhandler.getLength();
						continue;
					} else {
						skip += 1;
						prePos = prePos - 1;
						spX = 0;
						lenX = 0;
						break;
					}
				}
				spX = 0;
				lenX = 0;
			}
			// prePos now equals the lowest matched offset, so endPos is that offset plus the
			// pattern length; for an EWordFind the result is lowered by the leaf length when that
			// offset is hidden.
			if (findStrLength < 0) {
				endPos = prePos + findText.length();
				if (fhandler instanceof EWordFind)
					return prePos - (((EWordFind) fhandler).isHidden(prePos) ? ((EWordFind) fhandler).getLeafLength(prePos) : 0);
				return textPos;
			}
		}
		return -1;
	}

	/**
	 * Literal forward match: the first compared char is at findPos, findText is walked from its
	 * start, the result is the first matched offset and endPos is the offset just past the last
	 * matched char. Example: "AB" over "ab" at 5..6 without matchCase uppercases the text, matches
	 * both and returns 5 with endPos 7.
	 */
	private long searchForword_New(long findPos, long limitPos, boolean isByte) {
		int elemLength;
		int elemStart;
		int findStrLength;
		long textPos = findPos - 1;
		char[] charArray;
		long elemstartOffset;
		char findCh = 0, textChar = 0;
		int findLength = findText.length();
		int spX = 0;
		int lenX = 0;
		// Unlike the backward matchers, failing to position the handler at findPos ends the search
		// at once.
		if (!fhandler.getElement(findPos) || !fhandler.getParaElement(findPos)) {
			return -1;
		}
		// paraOffset and elemOffset are end offsets; reaching them moves the handler to the next
		// paragraph or element.
		long paraOffset = fhandler.getParaEndOffset();
		long elemOffset = fhandler.getEndOffset();
		boolean hidden = fhandler.isHidden();
		elemLength = fhandler.getLength();
		charArray = fhandler.getChars();
		long skip = 0;
		while (findPos < limitPos) {
			// Each attempt starts one past the previous start plus the hidden length skipped
			// during it.
			textPos = textPos + skip + 1;

			elemstartOffset = fhandler.getstartOffset();
			if (fhandler instanceof EWordFind && textPos < elemstartOffset) {
				if (elemOffset != ((EWordFind) fhandler).getLeafEndOffset(textPos)) {
					elemOffset = ((EWordFind) fhandler).getLeafEndOffset(textPos);
					hidden = ((EWordFind) fhandler).isHidden(textPos);
					elemLength = (int) ((EWordFind) fhandler).getLeafLength(textPos);
					charArray = ((EWordFind) fhandler).getLeafchars(textPos);
				}
				elemstartOffset = ((EWordFind) fhandler).getLeafStartOffset(textPos);
			}
			elemStart = (int) (textPos - elemstartOffset);

			skip = 0;
			findPos = textPos;
			findStrLength = 0;
			while (findStrLength < findLength) {
				if (findPos >= limitPos) {
					return -1;
				}
				if (findPos >= paraOffset) {
					if (fhandler.nextParaElement()) {
						paraOffset = fhandler.getParaEndOffset();
					}
				}
				// Past the element's end or chars, the handler steps forward until its element
				// holds findPos and the index restarts at 0.
				if (findPos >= elemOffset || elemStart >= elemLength) {
					while (findPos >= fhandler.getEndOffset()) {
						if (!fhandler.nextElement()) {
							return -1;
						}
					}
					elemOffset = fhandler.getEndOffset();
					hidden = fhandler.isHidden();
					elemLength = fhandler.getLength();
					charArray = fhandler.getChars();
					elemStart = 0;
				}
				findCh = findText.charAt(findStrLength);
				textChar = charArray[elemStart];
				if (!matchCase && !matchWildcards)
					textChar = Character.toUpperCase(textChar);

				isEspecial = false;
				// Outside byte mode, chars flagged by StringSearch.isDBCCase are converted with
				// toSBC using the char after them; at an element's last char the char itself
				// stands in as its neighbour.
				if (!isByte) {
					if (findCh == textChar) {
						findStrLength++;
						findPos++;
						elemStart++;
						continue;
					}
					if (StringSearch.isDBCCase(findCh)) {
						findCh = StringSearch.toSBC(findCh, findText.charAt((findStrLength + 1) >= findLength
								? findStrLength : (findStrLength + 1)), true);
						spX = 1;
					}
					if (StringSearch.isDBCCase(textChar)) {
						int nextCharStatus = 0;
						if ((elemStart + 1) >= elemLength) {
							nextCharStatus = elemStart;
						} else {
							nextCharStatus = elemStart + 1;
						}
						char nextCh = charArray[nextCharStatus];
						if (!matchCase && !matchWildcards) {
							nextCh = Character.toUpperCase(nextCh);
						}
						textChar = StringSearch.toSBC(textChar, nextCh, true);
						lenX = 1;
					}
				}
				// 同组内的字符视为相同
				char[] firstChars = ActionFlagNames.firstEquivalentChars;
				// Any two of the first three chars in firstEquivalentChars match each other, and
				// likewise for secondEquivalentChars; only indexes 0 to 2 are read, so each array
				// needs at least three entries.
				char[] secondChars = ActionFlagNames.secondEquivalentChars;
				if ((findCh == textChar) || (findCh == '\r' && (textChar == '\r' || textChar == '\n'))
						|| ((findCh == firstChars[0] || findCh == firstChars[1] || findCh == firstChars[2])
								&& (textChar == firstChars[0] || textChar == firstChars[1]
										|| textChar == firstChars[2]))
						|| ((findCh == secondChars[0] || findCh == secondChars[1] || findCh == secondChars[2])
								&& (textChar == secondChars[0] || textChar == secondChars[1]
										|| textChar == secondChars[2]))
						|| (findCh == 0x15)
						|| (findCh == 0x16 && StringSearch.isDigit(textChar))
						|| (findCh == 0x17 && StringSearch.isLetter(textChar))
						|| ((findCh == 0x01 | findCh == 0x05 | findCh == 0x06) && textChar == 0x08)) {
					if (hidden) {
						findPos++;
						break;
					}
					if (replaceFind && fhandler instanceof EWordFind
							&& ((EWordFind) fhandler).isSpecialElement(textPos, true)) {
						findPos++;
						break;
					}
					if ((findCh == 0x15 && textChar == 0x08)
							&& (fhandler instanceof EWordFind)
							&& ((EWordFind) fhandler).isSolidObjectBreak(findCh, findPos)) {
						findPos++;
						break;
					}
					if ((findCh == '\r' && (textChar == '\r' || textChar == '\n')) && fhandler instanceof EWordFind
							&& ((EWordFind) fhandler).isSpecialPara(findPos)) {
						findPos++;
						break;
					} else if (findCh == '\r' && (textChar == '\r' || textChar == '\n')) {
						// A paragraph mark before the pattern's last char and below limitPos - 1
						// is rejected when the EWordFind reports isDiffTable there.
						if (findStrLength < (findLength - 1) && findPos < (limitPos - 1)) {
							if (fhandler instanceof EWordFind && ((EWordFind) fhandler).isDiffTable(findPos)) {
								findPos++;
								break;
							}
						}
					}
					if ((findCh == 0x01 | findCh == 0x05 | findCh == 0x06) && textChar == 0x08
							&& (fhandler instanceof EWordFind) && ((EWordFind) fhandler).isSolidObjectBreak(findCh, findPos)) {
						findPos++;
						break;
					}
					// 脚注标记不参与匹配
					if (findCh == 0x02 && ((WPStyleManager) fhandler.getDocument().getAttributeStyleManager())
							.getNoteType(((EWordFind) fhandler).getCurrentLeafElement().getAttributes()) == 1) {
						// The pattern char 0x02 is rejected when the current leaf's note type from
						// the WPStyleManager is 1; this read casts fhandler to EWordFind and the
						// style manager to WPStyleManager.
						findPos++;
						break;
					}
					if (isEspecial) {
						if (spX == 1)
							findStrLength++;
						if (lenX == 1) {
							findPos += 1;
							elemStart++;
						}
					}
					findStrLength++;
					elemStart++;
					findPos++;
				} else if (findCh == 0x04 && textChar == 0x02) {
					if (((WPStyleManager) fhandler.getDocument().getAttributeStyleManager())
							.getNoteType(((EWordFind) fhandler).getCurrentLeafElement().getAttributes()) != 1) {
						findPos++;
						break;
					}
					findStrLength++;
					findPos++;
					elemStart++;
					continue;
				} else if (findCh == 0x18 && textChar == (char) 0x20) {
					while (textChar == (char) 0x20) {
						findPos++;
						elemStart++;
						if (findPos == limitPos)
							break;
						textChar = fhandler.getChar(findPos);
						if (!matchCase && !matchWildcards) {
							textChar = Character.toUpperCase(textChar);
						}
					}
					findStrLength++;
				} else if (findCh == 0x03) {
					long fildeLen;
					if (fhandler instanceof EWordFind) {
						fildeLen = ((EWordFind) fhandler).getInsideFieldLength(findPos, true);
					} else {
						fildeLen = 0;
					}
					if (fildeLen == 0) {
						findPos++;
						break;
					} else {
						findPos = findPos + fildeLen;
						elemStart = (int) (elemStart + fildeLen);
						findStrLength++;
					}
				} else if (findCh == 0x13) {
					long bookMarkLen;
					if (fhandler instanceof EWordFind) {
						bookMarkLen = ((EWordFind) fhandler).getBookmarkLength(findPos, true);
					} else {
						bookMarkLen = 0;
					}
					if (bookMarkLen == -1) {
						findPos++;
						break;
					} else {
						findPos = findPos + bookMarkLen;
						elemStart = (int) (elemStart + bookMarkLen);
						findStrLength++;
					}
				} else if (hidden && !replaceFind) {
					int leng = fhandler.getLength();
					skip += leng;
					findPos = findPos + leng;
					elemStart += leng;
					continue;
				} else {
					findPos = findPos + 1;
					spX = 0;
					lenX = 0;
					break;
				}
				spX = 0;
				lenX = 0;
			}
			if (findStrLength == findLength) {
				endPos = findPos;
				// When the first matched offset lies in a hidden leaf of an EWordFind, the result
				// is moved up by that leaf's length.
				if (fhandler instanceof EWordFind) {
					return textPos + (((EWordFind) fhandler).isHidden(textPos) ? ((EWordFind) fhandler).getLeafLength(textPos) : 0);
				}
				return textPos;
			}
		}
		return -1;
	}

	public long findBackwards_New(long findPos, long limitPos) {
		long result = -1;
		// Equal start and limit return -1 without touching the handler, so endPos keeps its old
		// value.
		if (findPos == limitPos) {
			result = -1;
		} else {
			if (matchWildcards) {
				result = matchWildcardsBackword_New(findPos, limitPos);
			} else {
				if (matchWholeWord) {
					// Each literal hit is checked as a whole word from endPos - findText.length();
					// a rejected hit retries one offset below the returned start until a hit
					// passes or the matcher returns a negative value.
					while (findPos >= limitPos) {
						findPos = searchBackword_New1(findPos, limitPos, matchByte);
						if (findPos < 0) {
							findPos = -1;
							break;
						}
						if (matchWholeWorld_New(endPos - findText.length())) {
							break;
						}
						findPos--;
					}
					result = findPos;
				} else {
					result = searchBackword_New1(findPos, limitPos, matchByte);
				}
			}
		}
		return result;
	}

	public long findForwards_New(long findPos, long limitPos) {
		long result = -1;
		// Equal start and limit return -1 without touching the handler.
		if (findPos == limitPos) {
			result = -1;
		} else {
			if (matchWildcards) {
				result = matchWildcardsForword_New(findPos, limitPos);
			} else {
				if (matchWholeWord) {
					// A rejected hit retries from one past its start, so overlapping candidates
					// are still tried; the first hit that passes matchWholeWorld_New is returned.
					while (findPos <= limitPos) {
						findPos = searchForword_New(findPos, limitPos, matchByte);
						if (findPos < 0) {
							findPos = -1;
							break;
						}
						if (matchWholeWorld_New(findPos)) {
							break;
						}
						findPos++;
					}
					result = findPos;
				} else {
					result = searchForword_New(findPos, limitPos, matchByte);
				}
			}
		}
		return result;
	}

	/**
	 * Returns the other end of the last successful match; see the endPos field for what a failed
	 * search leaves here.
	 */
	public long getEndPos() {
		return endPos;
	}
}
