/*
 * Parses the first section of a spreadsheet-style number format string into FormatToken objects
 * and classifies the pattern by the flags those tokens set. parseFormat cuts the string at its
 * first section separator and calls splitSections. splitSections resets the pattern-level flags
 * and calls nextToken until position passes the end. nextToken is a character-driven state machine
 * over position, state and tokenText, and each token it closes sets flags such as hasNumericPart,
 * hasDatePart or hasPercent that later tokens read to decide how to scan. splitSections rejects
 * patterns that mix numeric, date and text parts, and getFormatType turns the surviving flags into
 * one code.
 */
package emo.commonkit.number;

import emo.resource.object.format.CellsConstantsObj;

/**
 * nextToken and splitSections read and write the same fields, so one instance scans one pattern at
 * a time and calls on it must not interleave.
 */
public class NumberFormatParser {
	/**
	 * Type of the most recently completed token. It is not reset by resetState or splitSections,
	 * and the 'E' check in state 0 reads it to let a date 'E' follow a type 36 bracket token.
	 */
	private int lastType;
	/**
	 * Set once nextToken tries to read past patternLength; the state switch then runs on the stale
	 * currentChar and the end-of-input switch closes or aborts the token.
	 */
	private boolean atEnd;
	/**
	 * Whether the character just read is appended to tokenText at the bottom of the loop. It is
	 * set back to true before each read, so every state that must drop a character, such as a
	 * quote or a pushed-back character, clears it again.
	 */
	private boolean collecting;
	/**
	 * Only when true does nextToken copy tokenType and tokenText into the returned token and
	 * update lastType.
	 */
	private boolean tokenReady;
	/**
	 * DBNum1, DBNum2, DBNum5 and DBNum3 brackets exclude each other within one pattern: the
	 * bracket handler aborts when a different one of these four was already seen.
	 */
	private boolean hasDbNum1;
	private boolean hasDbNum2;
	private boolean hasDbNum5;
	private boolean hasDbNum3;
	private boolean hasAmPm;
	/**
	 * Set when the pattern spells the general format; a digit placeholder read after it aborts the
	 * token, and a general name read after a numeric part aborts too.
	 */
	private boolean isGeneral;
	/**
	 * Computed once per pattern by containsChineseDate; it lets an 'E' at the start, or after a
	 * type 36 token, begin an era year in state 29.
	 */
	private boolean hasChineseDate;
	/**
	 * Set by a ':' token; after it a digit placeholder aborts unless a '.' after seconds was seen.
	 */
	private boolean hasColon;
	/**
	 * Set when a '.' directly follows a seconds code, so that a '0' right after that '.' is read
	 * as a fractional-seconds digit.
	 */
	private boolean hasDecimalPoint;
	/**
	 * Set after an hour run or an [h] bracket and cleared when a minutes token ends, so that an m
	 * read in between is taken as minutes rather than months.
	 */
	private boolean hasHourMarker;
	/**
	 * Rank of the smallest time unit seen: at least 1 after hours, 2 after minutes, 3 after
	 * seconds, then one more per fractional-seconds digit. State 28 rejects values above 6.
	 */
	private int decimalPlaces;
	/**
	 * Set by a digit placeholder or a '.' outside a date. splitSections uses it to route tokens
	 * and fails the pattern when a date or '@' part is also present.
	 */
	private boolean hasNumericPart;
	/**
	 * Set by any date or time code; while it is set a '.' is a literal, not a decimal point.
	 */
	private boolean hasDatePart;
	/**
	 * Set by year, day, era, weekday and some month codes; getFormatType returns 4 whenever it is
	 * set.
	 */
	private boolean hasTimeUnit;
	/**
	 * Set by '@'; any numeric or date part before or after it makes splitSections return null.
	 */
	private boolean hasTextSection;
	/**
	 * Whether the character read before the current one in state 3 was a digit; a '%' or '/' in
	 * literal text is accepted after a digit.
	 */
	private boolean prevIsDigit;
	/**
	 * Set when a comma sits between digit placeholders. commaWidth is written only in that case
	 * and is not reset by splitSections.
	 */
	private boolean hasCommaSep;
	private int commaWidth;
	/**
	 * Counts of type 1 digit tokens that splitSections sends to positiveFormat and negativeFormat,
	 * that is before and after a numeric decimal point.
	 */
	private int positiveCount;
	private int negativeCount;
	private boolean hasPercent;
	private boolean hasExponent;
	/**
	 * Set when a '/' follows digit placeholders; getFormatType returns 7 for it.
	 */
	private boolean hasConditional;
	private boolean hasDateFormat;
	/**
	 * Which elapsed-time bracket ([h], [m] or [s]) was read; once one is set, a bracket for either
	 * of the other two units aborts.
	 */
	private boolean hasHourCode;
	private boolean hasMonthCode;
	private boolean hasSecondCode;
	/**
	 * Index of the next character to read. States push a character back with position -= 1 so that
	 * the next pass or the next token starts on it.
	 */
	private int position;
	private char currentChar;
	/**
	 * Last character read. resetState does not clear it, so at the start of a token it still holds
	 * the last character of the previous one; state 0 reads it to spot a '.' just before a '0'.
	 */
	private char previousChar;
	private String pattern;
	private int patternLength;
	/**
	 * State of nextToken: 0 starts a token, 1 ends the loop, and the other values each track one
	 * kind of token being read.
	 */
	private int state;

	/**
	 * Token returned by nextToken. resetState replaces it on each call, so tokens already stored
	 * in a FormatPart are not changed by later calls.
	 */
	private FormatToken token;

	private short tokenType;

	/**
	 * True until a '.' is read outside a date. After that splitSections sends numeric tokens to
	 * negativeFormat, and trailing commas no longer add "&&&" markers.
	 */
	private boolean inPositiveSection = true;
	private StringBuffer tokenText = new StringBuffer();

	/**
	 * Starts a token at state 0 with type -1 and empty text. Position, previousChar, lastType and
	 * every pattern-level flag are left alone, so they carry over from earlier tokens.
	 */
	private void resetState() {
		this.tokenReady = false;
		this.collecting = true;
		this.atEnd = false;
		this.currentChar = ';';
		this.state = 0;
		this.tokenType = -1;
		this.token = new FormatToken();
		this.tokenText.setLength(0);
	}

	/**
	 * Case-insensitive membership test; a null array never matches.
	 */
	private boolean matchesAny(String[] values, String text) {
		if (values == null)
			return false;
		for (String v : values) {
			if (text.equalsIgnoreCase(v))
				return true;
		}
		return false;
	}

	/**
	 * Marks the token failed with type -1 and stops the loop; splitSections returns null for the
	 * whole pattern when it sees that type.
	 */
	private void abortToken() {
		this.collecting = false;
		this.tokenReady = true;
		this.tokenType = -1;
		this.state = 1;
	}

	/**
	 * Distance from the first comma to the first "#0", plus one, clamped to 3..4, or -1 with no
	 * comma. For "#,##0" the comma is at 1 and "#0" at 3, giving 3. For "#,###0" "#0" is at 4,
	 * giving 4. With no "#0" the index -1 gives a negative width, which clamps to 3.
	 */
	public static int computeCommaWidth(String pattern) {
		int commaPos = pattern.indexOf(',');
		if (commaPos == -1) {
			return -1;
		}
		int width = pattern.indexOf("#0") - commaPos + 1;
		if (width > 4) {
			width = 4;
		} else if (width < 3) {
			width = 3;
		}
		return width;
	}

	/**
	 * Returns -1 when parseFormat rejects the pattern. Otherwise the first match wins, in this
	 * order: 0 general, 4 time unit, 5 date format, 6 percent with digits, 7 '/' after digits, 8
	 * exponent, 9 '@', 10 DBNum1, DBNum2 or DBNum5, else 11. For "hh:mm" only hasDateFormat is
	 * set, so the result is 5.
	 */
	public static int getFormatType(String pattern) {
		NumberFormatParser parsed = parseFormat(pattern);
		if (parsed != null) {
			if (parsed.isGeneral) {
				return 0;
			}
			boolean hasTime = parsed.hasTimeUnitFlag();
			if (hasTime) {
				return 4;
			}
			if (parsed.hasDateFormatFlag() && !hasTime) {
				return 5;
			}
			if (parsed.isPercent() && parsed.hasNumericPart) {
				return 6;
			}
			if (parsed.hasConditionalFlag()) {
				return 7;
			}
			if (parsed.hasExponentFlag()) {
				return 8;
			}
			if (parsed.hasTextSection) {
				return 9;
			}
			if (parsed.hasDbNum2Flag() || parsed.hasDbNum5Flag() || parsed.hasDbNum1Flag())
				return 10;
			return 11;
		}
		return -1;
	}

	/**
	 * Reads the character at position and advances; callers must check position against the length
	 * first.
	 */
	private char nextChar() {
		char ch = this.pattern.charAt(this.position);
		this.position++;
		return ch;
	}

	/**
	 * Reads one token starting at position. Each pass reads one character or flags atEnd, lets the
	 * current state decide, then records previousChar and appends the character if collecting is
	 * still true. The loop ends when a state sets state 1. Pushing back with position -= 1 leaves
	 * the deciding character for the next token.
	 */
	private FormatToken nextToken() {
		resetState();
		while (this.state != 1) {
			this.collecting = true;
			// Past the end currentChar keeps its last value, so on this final pass the state
			// switch sees a stale character.
			if (this.position < this.patternLength) {
				this.currentChar = this.pattern.charAt(this.position++);
			} else {
				this.atEnd = true;
				this.collecting = false;
			}
			switch (this.state) {
			// State 0 chooses a token kind from its first character. Most branches only set the
			// next state and leave later passes to finish the token.
			case 0:
				if (this.currentChar == '"') {
					this.state = 4;
					this.collecting = false;
				} else if (this.currentChar == '\'') {
					this.state = 33;
					this.collecting = false;
				} else if (this.currentChar == '@') {
					// '@' is accepted only before any numeric or date part, and forms a
					// one-character token of type 13.
					if ((this.hasDatePart) || (this.hasNumericPart)) {
						abortToken();
					} else {
						this.state = 1;
						this.tokenType = 13;
						this.tokenReady = true;
						this.collecting = false;
						this.hasTextSection = true;
					}
				} else if (this.currentChar == ':') {
					this.state = 1;
					this.tokenType = 0;
					this.hasColon = true;
					this.tokenReady = true;
					this.collecting = true;
				} else if (this.currentChar == '\\') {
					this.state = 6;
					this.collecting = false;
				} else if (this.currentChar == '[') {
					this.state = 7;
					this.collecting = false;
				} else if (this.currentChar == '(') {
					this.tokenType = 0;
					this.tokenReady = true;
					this.state = 1;
				} else if (this.currentChar == '*') {
					this.state = 8;
				} else if (this.currentChar == '_') {
					this.state = 9;
					this.collecting = false;
				} else if (this.currentChar == '!') {
					this.state = 12;
					this.collecting = false;
				} else if (this.currentChar == '/') {
					// A '/' after an exponent or a percent aborts. As the last character it
					// becomes literal text. Otherwise state 13 decides from the character after
					// it.
					if ((this.hasExponent) || (this.hasPercent)) {
						abortToken();
					} else if (this.pattern.length() - this.position == 0) {
						this.state = 3;
					} else {
						this.tokenReady = true;
						this.tokenType = 25;
						this.state = 13;
					}
				} else if (this.currentChar == ',') {
					this.state = 14;
				} else if ((this.currentChar == '#') || (this.currentChar == '0') || (this.currentChar == '?')) {
					// Placeholders abort after the general format, and after a ':' unless a '.'
					// after seconds came first.
					if ((this.isGeneral) || ((this.hasColon) && (!this.hasDecimalPoint))) {
						abortToken();
					} else if ((this.hasDecimalPoint) && (this.previousChar == '.') && (this.currentChar == '0')) {
						// fractional seconds following "ss."
						this.position -= 1;
						// The '0' is pushed back and read again by state 28, which counts it as a
						// fractional digit.
						this.collecting = false;
						this.state = 28;
					} else {
						this.hasNumericPart = true;
						this.state = 10;
					}
				} else if ((this.currentChar == 'Y') || (this.currentChar == 'y') || (this.currentChar == 'e')) {
					this.hasTimeUnit = true;
					this.hasDatePart = true;
					this.state = 15;
				} else if ((this.currentChar == 'M') || (this.currentChar == 'm')) {
					this.hasDatePart = true;
					// After an hour code an m is read as minutes in state 24, and decimalPlaces
					// rises to at least 2.
					if ((this.hasDateFormat) && (!this.hasDecimalPoint) && (this.hasHourMarker)) {
						this.decimalPlaces = (this.decimalPlaces < 2 ? 2 : this.decimalPlaces);
						this.state = 24;
					} else if (this.position < this.pattern.length()) {
						this.state = 16;
						// The window starts two characters after the 'm' and holds at most three
						// characters; for "mm:ss" it is ":ss", so the 's' makes the first m a
						// minutes code.
						String dateUnit = this.pattern.substring(this.position + 1,
								this.position + 4 >= this.pattern.length() ? this.pattern.length()
										: this.position + 4);
						// a following seconds code makes this a minutes code
						boolean secondsFollow = false;
						for (int i = dateUnit.length() - 1; i >= 0; i--) {
							if ((dateUnit.charAt(i) == 's') || (dateUnit.charAt(i) == 'S')) {
								secondsFollow = true;
								break;
							}
						}
						if (secondsFollow) {
							this.decimalPlaces = (this.decimalPlaces < 2 ? 2 : this.decimalPlaces);
							this.state = 24;
						}
					} else {
						// An 'm' at the very end is minutes only if an 's' occurs anywhere before
						// it; otherwise it is a month code with hasTimeUnit.
						String dateUnit = this.pattern.substring(0, this.position);
						if ((dateUnit.contains("s")) || (dateUnit.contains("S"))) {
							this.hasDateFormat = true;
							this.decimalPlaces = (this.decimalPlaces < 2 ? 2 : this.decimalPlaces);
							this.state = 24;
						} else {
							this.hasTimeUnit = true;
							this.state = 16;
						}
					}
				} else if ((this.currentChar == 'D') || (this.currentChar == 'd')) {
					this.hasTimeUnit = true;
					this.hasDatePart = true;
					this.state = 17;
				} else if ((this.currentChar == 'H') || (this.currentChar == 'h')) {
					this.hasDatePart = true;
					this.hasDateFormat = true;
					this.decimalPlaces = (this.decimalPlaces < 1 ? 1 : this.decimalPlaces);
					this.state = 18;
				} else if ((this.currentChar == 'S') || (this.currentChar == 's')) {
					this.hasDatePart = true;
					this.hasDateFormat = true;
					this.decimalPlaces = (this.decimalPlaces < 3 ? 3 : this.decimalPlaces);
					this.state = 19;
				} else if ((this.currentChar == 'a') || (this.currentChar == 'A')) {
					this.state = 20;
				} else if (this.currentChar == '上') {
					this.state = 26;
				} else if (this.currentChar == '.') {
					// Before any date code a '.' is the decimal point and switches splitSections
					// routing to negativeFormat. After a date code it is a literal, and after
					// seconds decimalPlaces is first capped at 3 before the fractional digits are
					// counted.
					if (!this.hasDatePart) {
						this.hasNumericPart = true;
						this.inPositiveSection = false;
						this.state = 21;
					} else {
						if (this.hasDecimalPoint) {
							this.decimalPlaces = (this.decimalPlaces > 3 ? 3 : this.decimalPlaces);
						}
						this.tokenReady = true;
						this.tokenType = 0;
						this.state = 1;
					}
				} else if (this.currentChar == ';') {
					// A ';' that reaches the scanner was not accepted as a section separator by
					// parseFormat, and it fails the pattern.
					abortToken();
				} else if ((this.currentChar == 'E') || (this.currentChar == 'e')) {
					// An 'E' is an exponent in state 22 unless it is the first character or
					// follows a type 36 token; there it may begin an era year only when the
					// pattern holds Chinese date characters. A lower-case 'e' is already taken by
					// the year branch above.
					if ((this.position != 1) && (this.lastType != 36)) {
						if (this.currentChar != 'e') {
							this.state = 22;
						} else {
							abortToken();
						}
					} else if (this.hasChineseDate) {
						this.state = 29;
					} else {
						abortToken();
					}
				} else if (this.currentChar == '%') {
					// A second '%', or one read after a '/' with digits or after a date code,
					// aborts.
					if ((this.hasPercent) || (this.hasConditional) || (this.hasDatePart)) {
						abortToken();
					} else if (this.pattern.length() >= this.position) {
						this.hasPercent = true;
						this.tokenReady = true;
						this.tokenType = 0;
						this.state = 1;
					}
				} else if (this.currentChar == 'g') {
					// 'g' starts an era code in state 27; 'O' and '星' start the codes checked in
					// states 30 and 32.
					this.state = 27;
				} else if (this.currentChar == 'O') {
					this.state = 30;
				} else if (this.currentChar == '星') {
					this.state = 32;
				} else {
					// Any other character starts literal text in state 3.
					this.state = 3;
				}
				break;
			case 3:
				// State 3 collects literal text until it reads a character that can start another
				// token, then pushes that character back.
				this.prevIsDigit = TextUtil.isDigit(this.previousChar);
				if ((this.currentChar != ',') && (this.currentChar != '"') && (this.currentChar != '@')
						&& (this.currentChar != '\\') && (this.currentChar != '[') && (this.currentChar != '*')
						&& (this.currentChar != '_') && (this.currentChar != '!') && (this.currentChar != ',')
						&& (this.currentChar != '#') && (this.currentChar != '0') && (this.currentChar != '?')
						&& (this.currentChar != 'Y') && (this.currentChar != 'y') && (this.currentChar != 'M')
						&& (this.currentChar != 'm') && (this.currentChar != 'D') && (this.currentChar != 'd')
						&& (this.currentChar != 'H') && (this.currentChar != 'h') && (this.currentChar != 'S')
						&& (this.currentChar != 's') && (this.currentChar != '.') && (this.currentChar != '(')
						&& (this.currentChar != '上') && (this.currentChar != 'E') && (this.currentChar != 'O')
						&& (this.currentChar != '星')) {
					// A '%' ends the literal only after a digit or a numeric part, and never after
					// '@'.
					if (this.currentChar == '%') {
						if (((!this.prevIsDigit) && (!this.hasNumericPart)) || (this.hasTextSection)) {
							abortToken();
						} else {
							this.position -= 1;
							this.collecting = false;
							this.tokenReady = true;
							this.tokenType = 0;
							this.state = 1;
						}
					} else if (this.currentChar == '/') {
						// A '/' right after 'G' may begin the localized general name in state 25.
						// After digits it ends the literal and sets hasConditional. With only a
						// date part it stays inside the literal.
						String text = this.tokenText.toString();
						String quarter = text.substring(text.length() - 1);
						if (quarter.equals("G")) {
							this.state = 25;
						} else if (((!this.hasNumericPart) && (!this.prevIsDigit) && (!this.hasDatePart))
								|| (this.hasTextSection)) {
							abortToken();
						} else if (this.hasNumericPart) {
							this.hasConditional = true;
							this.position -= 1;
							this.collecting = false;
							this.tokenReady = true;
							this.tokenType = 0;
							this.state = 1;
						}
					} else if (this.currentChar == 'G') {
						String text = this.pattern.substring(this.position - 1);
						// Literal text ends right before a 'G' that starts "General" or
						// CellsConstantsObj.stringCustom[0], so that name is scanned as its own
						// token.
						if ((text.startsWith("General")) || (text.startsWith(CellsConstantsObj.stringCustom[0]))) {
							this.position -= 1;
							this.collecting = false;
							this.tokenReady = true;
							this.tokenType = 0;
							this.state = 1;
						}
					} else if (((this.currentChar == 'a') || (this.currentChar == 'A'))
							&& (this.position < this.pattern.length())) {
						char ch = this.pattern.charAt(this.position);
						// With "Gener" collected and an 'l' next, the 'a' is kept and the 'l'
						// skipped, so "General" yields a type 28 token whose text is "Genera".
						if ((this.tokenText.toString().indexOf("Gener") != -1) && ((ch == 'l') || (ch == 'L'))) {
							if (this.hasNumericPart) {
								abortToken();
							} else {
								this.isGeneral = true;
								this.position += 1;
								this.tokenReady = true;
								this.tokenType = 28;
								this.state = 1;
							}
						} else {
							// Any other 'a' ends the literal and is read again in state 20.
							this.position -= 1;
							this.collecting = false;
							this.tokenReady = true;
							this.tokenType = 0;
							this.state = 1;
						}
					}
				} else if ((this.currentChar != 'S')
						|| (this.tokenText.charAt(this.tokenText.length() - 1) != 'U')) {
					this.position -= 1;
					this.collecting = false;
					this.tokenReady = true;
					this.tokenType = 0;
					this.state = 1;
				}
				break;
			case 4:
				// Text between double quotes is kept without the quotes. An unclosed quote reaches
				// the default of the end switch and aborts.
				if (this.currentChar == '"') {
					this.collecting = false;
					this.tokenReady = true;
					this.tokenType = 0;
					this.state = 1;
				} else {
					this.collecting = true;
				}
				break;
			case 6:
			case 12:
				// '\' and '!' make the next character a one-character literal; the escape
				// character itself is not kept.
				this.tokenReady = true;
				this.collecting = true;
				this.tokenType = 0;
				this.state = 1;
				break;
			case 7:
				// Bracket contents are collected until ']' and then classified; the brackets
				// themselves are not kept, and an empty pair aborts.
				if (this.currentChar == ']') {
					this.collecting = false;
					this.tokenReady = true;
					String conText = this.tokenText.toString();
					if (conText.length() == 0) {
						abortToken();
					} else if ((conText.charAt(0) == '$') && (conText.length() > 2)) {
						// A '$' code longer than two characters gives type 36 when its second
						// character is '-', which the 'E' check in state 0 reads, and type 3
						// otherwise.
						if (conText.charAt(1) == '-') {
							this.tokenType = 36;
						} else {
							this.tokenType = 3;
						}
						this.state = 1;
					} else if ((conText.charAt(0) == '=') && (conText.length() > 1)) {
						String num = conText.substring(1);
						for (int index = num.length() - 1; index >= 0; index--) {
							if (!TextUtil.isDigit(num.charAt(index))) {
								abortToken();
								break;
							}
						}
						this.tokenType = 44;
						this.state = 1;
					} else if ((conText.charAt(0) == '>') && (conText.length() > 1)) {
						String num = conText.substring(1);
						for (int index = num.length() - 1; index >= 0; index--) {
							if (!TextUtil.isDigit(num.charAt(index))) {
								abortToken();
								break;
							}
						}
						this.tokenType = 45;
						this.state = 1;
					} else if ((conText.charAt(0) == '<') && (conText.length() > 1)) {
						String num = conText.substring(1);
						for (int index = num.length() - 1; index >= 0; index--) {
							if (!TextUtil.isDigit(num.charAt(index))) {
								abortToken();
								break;
							}
						}
						this.tokenType = 46;
						this.state = 1;
					} else if (matchesAny(CellsConstantsObj.BLACK_ARRAY, conText)) {
						this.tokenType = 14;
						this.state = 1;
					} else if (matchesAny(CellsConstantsObj.BLUE_ARRAY, conText)) {
						this.tokenType = 15;
						this.state = 1;
					} else if (matchesAny(CellsConstantsObj.CYAN_ARRAY, conText)) {
						this.tokenType = 16;
						this.state = 1;
					} else if (matchesAny(CellsConstantsObj.GREEN_ARRAY, conText)) {
						this.tokenType = 17;
						this.state = 1;
					} else if (matchesAny(CellsConstantsObj.MAGENTA_ARRAY, conText)) {
						this.tokenType = 18;
						this.state = 1;
					} else if (matchesAny(CellsConstantsObj.RED_ARRAY, conText)) {
						this.tokenType = 19;
						this.state = 1;
					} else if (matchesAny(CellsConstantsObj.WHITE_ARRAY, conText)) {
						this.tokenType = 20;
						this.state = 1;
					} else if (matchesAny(CellsConstantsObj.YELLOW_ARRAY, conText)) {
						this.tokenType = 21;
						this.state = 1;
					} else if (conText.equalsIgnoreCase("DBNum1")) {
						this.hasDbNum1 = true;
						this.tokenType = 26;
						if ((!this.hasDbNum2) && (!this.hasDbNum5) && (!this.hasDbNum3)) {
							this.state = 1;
						} else {
							abortToken();
						}
					} else if (conText.equalsIgnoreCase("DBNum2")) {
						this.hasDbNum2 = true;
						this.tokenType = 27;
						if ((!this.hasDbNum1) && (!this.hasDbNum5) && (!this.hasDbNum3)) {
							this.state = 1;
						} else {
							abortToken();
						}
					} else if (conText.equalsIgnoreCase("DBNum3")) {
						this.hasDbNum3 = true;
						// DBNum3 shares type 27 with DBNum2, and DBNum4 takes no part in the
						// exclusion check.
						this.tokenType = 27;
						if ((!this.hasDbNum1) && (!this.hasDbNum2) && (!this.hasDbNum5)) {
							this.state = 1;
						} else {
							abortToken();
						}
					} else if (conText.equalsIgnoreCase("DBNum4")) {
						this.tokenType = 37;
						this.state = 1;
					} else if (conText.equalsIgnoreCase("DBNum5")) {
						this.hasDbNum5 = true;
						this.tokenType = 43;
						if ((!this.hasDbNum1) && (!this.hasDbNum2) && (!this.hasDbNum3)) {
							this.state = 1;
						} else {
							abortToken();
						}
					} else if (((conText.charAt(0) == 'h') || (conText.charAt(0) == 'H')) && (!this.hasMonthCode)
							&& (!this.hasSecondCode)) {
						// An [h] bracket must hold only h's, with no [m] or [s] before it; it sets
						// hasHourMarker, so a later m is read as minutes.
						boolean exp_abort = false;
						int szStr = conText.length();
						for (int index = 0; index < szStr; index++) {
							if ((conText.charAt(index) != 'h') && (conText.charAt(index) != 'H')) {
								abortToken();
								exp_abort = true;
								break;
							}
						}
						if (!exp_abort) {
							this.hasDatePart = true;
							this.hasHourCode = true;
							this.hasDateFormat = true;
							this.hasHourMarker = true;
							this.tokenType = 30;
							this.state = 1;
						}
					} else if (((conText.charAt(0) == 'm') || (conText.charAt(0) == 'M')) && (!this.hasHourCode)
							&& (!this.hasSecondCode)) {
						boolean exp_abort = false;
						int szStr = conText.length();
						for (int index = 0; index < szStr; index++) {
							if ((conText.charAt(index) != 'm') && (conText.charAt(index) != 'M')) {
								abortToken();
								exp_abort = true;
								break;
							}
						}
						if (!exp_abort) {
							this.hasDatePart = true;
							this.hasDateFormat = true;
							// An [m] bracket likewise needs only m's and no [h] or [s] before it,
							// and raises decimalPlaces to at least 2.
							this.decimalPlaces = (this.decimalPlaces < 2 ? 2 : this.decimalPlaces);
							this.hasMonthCode = true;
							this.tokenType = 31;
							this.state = 1;
						}
					} else if (((conText.charAt(0) == 's') || (conText.charAt(0) == 'S')) && (!this.hasHourCode)
							&& (!this.hasMonthCode)) {
						boolean exp_abort = false;
						int szStr = conText.length();
						for (int index = 0; index < szStr; index++) {
							if ((conText.charAt(index) != 's') && (conText.charAt(index) != 'S')) {
								abortToken();
								exp_abort = true;
								break;
							}
						}
						if (!exp_abort) {
							this.hasDatePart = true;
							this.hasDateFormat = true;
							this.hasSecondCode = true;
							this.tokenType = 32;
							this.state = 1;
						}
					} else {
						abortToken();
					}
				}
				break;
			case 8:
				// The '*' stays in the text, and together with the next character it forms a type
				// 4 token such as "*-".
				this.tokenType = 4;
				this.tokenReady = true;
				this.state = 1;
				break;
			case 9:
				// The '_' is dropped and the next character alone forms a type 5 token.
				this.tokenReady = true;
				this.tokenType = 5;
				this.state = 1;
				break;
			case 10:
				// An 'E' after placeholders marks the digit token as type 23 and moves to state 22
				// to check the sign and the exponent digits. After a '%' it aborts.
				if (this.currentChar == 'E') {
					if (this.hasPercent) {
						abortToken();
					} else {
						this.collecting = false;
						this.tokenReady = true;
						this.tokenType = 23;
						this.state = 22;
					}
				} else if (this.currentChar == '%') {
					int szPattern = this.pattern.length();
					boolean exp_abort = false;
					for (int index = this.position + 1; index < szPattern; index++) {
						if (this.pattern.charAt(index) == 'E') {
							abortToken();
							exp_abort = true;
							break;
						}
					}
					if (!exp_abort) {
						// A '%' ends the digit run as type 1 and is read again in state 0 to set
						// hasPercent, unless an 'E' appears further on, which aborts.
						this.collecting = false;
						this.position -= 1;
						this.tokenReady = true;
						this.tokenType = 1;
						this.state = 1;
					}
				} else if (this.currentChar == ',') {
					// A run of commas followed by a placeholder is a thousands separator: it sets
					// hasCommaSep and commaWidth, and the digit run goes on. Otherwise, before the
					// decimal point, each comma appends "&&&" and a type 1 token is closed. For
					// "#,##0" the text is "###0"; for "0,," it is "0&&&&&&".
					int count = 1;
					while ((this.currentChar == ',') && (this.position < this.pattern.length())) {
						this.currentChar = nextChar();
						if (this.currentChar == ',') {
							count++;
						}
					}
					if (((this.currentChar != '0') && (this.currentChar != '#') && (this.currentChar != '?'))
							|| (this.position > this.pattern.length())) {
						if (this.inPositiveSection) {
							// one "&&&" marker per trailing comma
							for (int index = 0; index < count; index++) {
								this.tokenText.append('&');
								this.tokenText.append('&');
								this.tokenText.append('&');
							}
							// When the pattern ends on a comma, position steps past the end, and
							// splitSections stops.
							if (this.currentChar == ',') {
								this.position += 1;
							}
							this.collecting = false;
							this.tokenReady = true;
							this.tokenType = 1;
							this.state = 1;
						}
					} else {
						this.hasCommaSep = true;
						this.commaWidth = computeCommaWidth(this.pattern);
					}
					if (this.currentChar != ',') {
						// The non-comma that stopped the run is pushed back and read again.
						this.position -= 1;
						this.collecting = false;
					}
				} else if ((this.currentChar != '#') && (this.currentChar != '0') && (this.currentChar != '?')) {
					// Any other character ends the digit run as a type 1 token and is read again.
					this.position -= 1;
					this.collecting = false;
					this.tokenReady = true;
					this.tokenType = 1;
					this.state = 1;
				}
				break;
			case 13:
				// After '/', a second '/' aborts. In a date the '/' becomes a literal separator
				// and the next character is read again. After digits the next character joins the
				// type 25 token and hasConditional is set.
				if (this.currentChar == '/') {
					abortToken();
				} else if (this.hasDatePart) {
					if ((this.currentChar > '0') && (this.currentChar < '9')) {
						abortToken();
					} else {
						this.collecting = false;
						this.position -= 1;
						this.tokenReady = true;
						this.tokenType = 0;
						this.state = 1;
					}
				} else if (this.hasNumericPart) {
					this.hasConditional = true;
					this.tokenReady = true;
					this.state = 1;
				} else {
					abortToken();
				}
				break;
			case 14:
				// Commas after a leading comma are dropped, so ",,," yields a single "," literal.
				if (this.currentChar == ',') {
					this.collecting = false;
				} else {
					this.position -= 1;
					this.collecting = false;
					this.tokenReady = true;
					this.tokenType = 0;
					this.state = 1;
				}
				break;
			case 15:
				this.tokenType = 6;
				// Y's after the fourth collected character are dropped, so "yyyyy" yields text
				// "yyyy" of type 6.
				if ((this.currentChar == 'Y') || (this.currentChar == 'y')) {
					if (this.tokenText.length() >= 4) {
						this.collecting = false;
					}
				} else {
					this.position -= 1;
					this.collecting = false;
					this.tokenReady = true;
					this.state = 1;
				}
				break;
			case 16:
				this.tokenType = 7;
				if ((this.currentChar == 'M') || (this.currentChar == 'm')) {
					break;
				}
				// A single m read while an hour marker is pending becomes a minutes token (type
				// 10), and the marker is cleared.
				if ((this.tokenText.length() <= 1) && (this.hasHourMarker)) {
					this.tokenType = 10;
					this.hasHourMarker = false;
				}
				this.position -= 1;
				this.collecting = false;
				this.tokenReady = true;
				this.state = 1;
				break;
			case 17:
				this.tokenType = 8;
				if (this.currentChar != 'D' && this.currentChar != 'd') {
					this.position -= 1;
					this.collecting = false;
					this.tokenReady = true;
					this.state = 1;
				}
				break;
			case 18:
				this.tokenType = 9;
				if ((this.currentChar == 'H') || (this.currentChar == 'h')) {
					break;
				}
				// When the hour run ends it sets hasHourMarker, so an m that follows is read as
				// minutes.
				this.position -= 1;
				this.collecting = false;
				this.tokenReady = true;
				this.hasHourMarker = true;
				this.state = 1;
				break;
			case 19:
				this.tokenType = 11;
				this.hasDateFormat = true;
				if ((this.currentChar == 'S') || (this.currentChar == 's')) {
					break;
				}
				// A '.' after seconds allows fractional seconds; the '.' itself is read again in
				// state 0.
				if (this.currentChar == '.') {
					this.hasDecimalPoint = true;
				}
				this.position -= 1;
				this.collecting = false;
				this.tokenReady = true;
				this.tokenType = 11;
				this.state = 1;
				break;
			case 20:
				// After 'a', an 'm' or '/' begins AM/PM in state 26 and '日' forms type 40. A run
				// of three or more a's forms type 12; shorter runs stay literal.
				if ((this.currentChar == 'm') || (this.currentChar == 'M') || (this.currentChar == '/')) {
					this.state = 26;
				} else if (this.currentChar == '日') {
					this.position -= 1;
					this.collecting = false;
					this.tokenReady = true;
					this.tokenType = 40;
					this.hasTimeUnit = true;
					this.hasDatePart = true;
					this.state = 1;
				} else if ((this.currentChar != 'A') && (this.currentChar != 'a')) {
					this.position -= 1;
					this.collecting = false;
					this.tokenReady = true;
					if (this.tokenText.length() < 3) {
						this.tokenType = 0;
					} else {
						this.hasTimeUnit = true;
						this.hasDatePart = true;
						this.tokenType = 12;
					}
					this.state = 1;
				}
				break;
			case 21:
				// A numeric '.' is a one-character token. At the end of input the state stays 21
				// so that the end switch closes it; setting state 1 here would reach that switch's
				// default and abort.
				this.collecting = false;
				this.tokenReady = true;
				this.tokenType = 0;
				if (!this.atEnd) {
					this.position -= 1;
					this.state = 1;
				}
				break;
			case 22:
				// The exponent needs a '+' or '-', a placeholder somewhere before it, another
				// after it, and no further 'E' or '%' after it. "0.00E+00" passes, while "0E+" and
				// "0E+0%" abort.
				if ((this.currentChar == '+') || (this.currentChar == '-')) {
					int szPattern = this.pattern.length();
					boolean numerics = false;
					for (int index = 0; index < this.position; index++) {
						if ((this.pattern.charAt(index) == '0')
								|| (this.pattern.charAt(index) == '#')
								|| (this.pattern.charAt(index) == '?')) {
							numerics = true;
							break;
						}
					}
					boolean hashes = false;
					boolean exp_abort = false;
					for (int index = this.position; index < szPattern; index++) {
						if ((this.pattern.charAt(index) == '0')
								|| (this.pattern.charAt(index) == '#')
								|| (this.pattern.charAt(index) == '?')) {
							hashes = true;
						} else if (this.pattern.charAt(index) == 'E'
								|| this.pattern.charAt(index) == '%') {
							abortToken();
							exp_abort = true;
							break;
						}
					}
					if (exp_abort) {
						break;
					}
					if (numerics && hashes) {
						this.hasExponent = true;
						this.collecting = false;
						this.tokenReady = true;
						this.tokenType = 23;
						this.state = 1;
					} else {
						abortToken();
					}
				} else {
					abortToken();
				}
				break;
			case 24:
				// While reading minutes, a third m turns the code back into a month code in state
				// 16, so "h:mmm" reads a month. Ending the run clears hasHourMarker.
				this.tokenType = 10;
				if ((this.currentChar == 'M') || (this.currentChar == 'm')) {
					if ((this.tokenText.length() > 1) && (!this.atEnd)) {
						this.state = 16;
					}
					break;
				}
				this.position -= 1;
				this.collecting = false;
				this.tokenReady = true;
				this.hasHourMarker = false;
				this.state = 1;
				break;
			case 25:
				// Compares the characters from the '/' onward with characters 2 to 5 of
				// CellsConstantsObj.stringCustom[0]. On a match the name becomes one type 28 token
				// and isGeneral is set.
				if (this.hasNumericPart) {
					abortToken();
				} else if (this.position + 2 < this.pattern.length()) {
					// localized spelling of the general format
					String custom = CellsConstantsObj.stringCustom[0];
					if ((this.pattern.charAt(this.position - 1) == custom.charAt(2))
							&& (this.pattern.charAt(this.position) == custom.charAt(3))
							&& (this.pattern.charAt(this.position + 1) == custom.charAt(4))
							&& (this.pattern.charAt(this.position + 2) == custom.charAt(5))) {
						this.position += 3;
						this.collecting = false;
						this.tokenReady = true;
						this.tokenType = 28;
						this.state = 1;
						this.isGeneral = true;
					}
				}
				break;
			case 26:
				// "AM/PM" in any case, "AMPM" with upper-case P and M, "A/P" and "上午/下午" all form
				// type 29 and set hasAmPm. An "AM" followed by anything else drops its last letter
				// and falls back to literal state 3.
				String amPm = this.tokenText.toString();
				if (amPm.equalsIgnoreCase("AM")) {
					if ((this.currentChar == '/')
							&& (this.position + 1 < this.pattern.length())
							&& ((this.pattern.charAt(this.position) == 'p')
									|| (this.pattern.charAt(this.position) == 'P'))
							&& ((this.pattern.charAt(this.position + 1) == 'm')
									|| (this.pattern.charAt(this.position + 1) == 'M'))) {
						this.tokenType = 29;
						this.tokenText.append(this.currentChar);
						this.tokenText.append(this.pattern.charAt(this.position));
						this.tokenText.append(this.pattern.charAt(this.position + 1));
						this.collecting = false;
						this.tokenReady = true;
						this.hasAmPm = true;
						this.position += 2;
						this.state = 1;
						break;
					}
					if ((this.currentChar == 'P') && (this.position < this.pattern.length())
							&& (this.pattern.charAt(this.position) == 'M')) {
						this.tokenType = 29;
						this.tokenText.append(this.currentChar);
						this.tokenText.append(this.pattern.charAt(this.position));
						this.collecting = false;
						this.tokenReady = true;
						this.hasAmPm = true;
						this.position += 1;
						this.state = 1;
						break;
					}
					this.collecting = false;
					this.position -= 1;
					this.tokenReady = true;
					this.tokenText.deleteCharAt(this.tokenText.length() - 1);
					this.state = 3;
					break;
				}

				if (amPm.equalsIgnoreCase("A/")) {
					if ((this.currentChar != 'p') && (this.currentChar != 'P')) {
						abortToken();
					} else {
						this.hasDatePart = true;
						this.tokenType = 29;
						this.collecting = true;
						this.tokenReady = true;
						this.hasAmPm = true;
						this.state = 1;
					}
				} else if (amPm.equalsIgnoreCase("上")) {
					if ((this.currentChar == '午') && (this.position + 2 < this.pattern.length())
							&& (this.pattern.charAt(this.position) == '/')
							&& (this.pattern.charAt(this.position + 1) == '下')
							&& (this.pattern.charAt(this.position + 2) == '午')) {
						this.hasDatePart = true;
						this.tokenType = 29;
						this.tokenText.append(this.currentChar);
						this.tokenText.append(this.pattern.charAt(this.position));
						this.tokenText.append(this.pattern.charAt(this.position + 1));
						this.tokenText.append(this.pattern.charAt(this.position + 2));
						this.collecting = false;
						this.tokenReady = true;
						this.hasAmPm = true;
						this.position += 3;
						this.state = 1;
						break;
					}
					this.state = 3;
				}
				break;
			case 27:
				if ((this.currentChar != 'e') && (this.currentChar != 'g') && (this.currentChar != 'E')) {
					this.position -= 1;
					this.collecting = false;
					this.tokenReady = true;
					String type = this.tokenText.toString();
					if (type.equals("ge")) {
						this.hasTimeUnit = true;
						this.hasDatePart = true;
						this.tokenType = 33;
					} else if (type.equals("ggge")) {
						this.hasTimeUnit = true;
						this.hasDatePart = true;
						this.tokenType = 34;
					} else if (type.equals("gggE")) {
						this.hasTimeUnit = true;
						this.hasDatePart = true;
						this.tokenType = 42;
					} else if (type.equals("g")) {
						this.hasTimeUnit = true;
						this.hasDatePart = true;
						this.tokenType = 47;
					} else if (type.equals("gg")) {
						this.hasTimeUnit = true;
						this.hasDatePart = true;
						this.tokenType = 48;
					} else if (type.equals("ggg")) {
						this.hasTimeUnit = true;
						this.hasDatePart = true;
						this.tokenType = 49;
					} else {
						this.tokenType = 0;
					}
					this.state = 1;
				}
				break;
			case 28:
				// Each '0' raises decimalPlaces, starting at 4 after seconds. "ss.000" reaches 6,
				// while "ss.0000" reaches 7, which is above 6 and gives type -1.
				this.tokenType = 35;
				this.hasDateFormat = true;
				if (this.currentChar == '0') {
					this.decimalPlaces = (this.decimalPlaces < 3 ? 4 : this.decimalPlaces + 1);
					if (this.position == this.pattern.length()) {
						this.state = 1;
						this.tokenReady = true;
					}

					if (this.decimalPlaces > 6) {
						this.tokenType = -1;
						this.hasDateFormat = false;
						this.state = 1;
					}

					this.collecting = true;
				} else {
					this.position -= 1;
					this.collecting = false;
					this.state = 1;
					this.tokenReady = true;
				}
				break;
			case 29:
				// A run of 'E's followed by '年' forms type 38, and the '年' is read again as the
				// next token; any other character aborts.
				if (this.currentChar == '年') {
					this.position -= 1;
					this.collecting = false;
					this.tokenReady = true;
					this.hasTimeUnit = true;
					this.hasDatePart = true;
					this.tokenType = 38;
					this.state = 1;
				} else if (this.currentChar != 'E') {
					abortToken();
				}
				break;
			case 30:
				// 'O' before '月' forms type 39 and sets hasTimeUnit; otherwise the 'O' is a
				// literal. In both cases the next character is read again.
				this.position -= 1;
				this.collecting = false;
				this.tokenReady = true;
				if (this.currentChar == '月') {
					this.hasTimeUnit = true;
					this.hasDatePart = true;
					this.tokenType = 39;
				} else {
					this.tokenType = 0;
				}

				this.state = 1;
				break;
			case 32:
				// '星期' followed by 'W' forms type 41; the 'W' is skipped, not collected. Otherwise
				// the text continues as a literal.
				if (this.currentChar == '期' && this.position < this.pattern.length()
						&& this.pattern.charAt(this.position) == 'W') {
					this.position += 1;
					this.collecting = false;
					this.tokenReady = true;
					this.hasTimeUnit = true;
					this.hasDatePart = true;
					this.tokenType = 41;
					this.state = 1;
				} else {
					this.state = 3;
				}
				break;
			case 33:
				// Text between single quotes is kept without the quotes, as with double quotes.
				if (this.currentChar == '\'') {
					this.collecting = false;
					this.tokenReady = true;
					this.tokenType = 0;
					this.state = 1;
				} else {
					this.collecting = true;
				}
				break;
			default:
				break;
			}

			// previousChar is updated even for characters that are pushed back.
			this.previousChar = this.currentChar;
			if (this.collecting) {
				this.tokenText.append(this.currentChar);
			}

			// Closes states that are still open when the pattern runs out, each with its own type.
			// Every other state aborts, including one already set to 1 on this final pass.
			if (this.atEnd) {
				switch (this.state) {
				case 3:
				case 14:
				case 21:
					this.tokenType = 0;
					this.state = 1;
					this.tokenReady = true;
					break;
				case 10:
					this.tokenType = 1;
					this.state = 1;
					this.tokenReady = true;
					break;
				case 5:
					this.tokenType = 13;
					this.state = 1;
					this.tokenReady = true;
					break;
				case 20:
					if (this.tokenText.length() < 3) {
						this.hasTimeUnit = false;
						this.hasDatePart = false;
						this.tokenType = 0;
					} else {
						this.hasDatePart = true;
						this.hasTimeUnit = true;
						this.tokenType = 12;
					}
					this.state = 1;
					this.tokenReady = true;
					break;
				case 15:
					this.hasDatePart = true;
					this.hasTimeUnit = true;
					this.tokenType = 6;
					this.state = 1;
					this.tokenReady = true;
					break;
				case 16:
					this.hasDatePart = true;
					this.hasTimeUnit = true;
					this.tokenType = 7;
					this.state = 1;
					this.tokenReady = true;
					break;
				case 17:
					this.hasDatePart = true;
					this.hasTimeUnit = true;
					this.tokenType = 8;
					this.state = 1;
					this.tokenReady = true;
					break;
				case 18:
					this.hasDatePart = true;
					this.hasDateFormat = true;
					this.tokenType = 9;
					this.state = 1;
					this.tokenReady = true;
					break;
				case 24:
					this.hasDatePart = true;
					this.hasDateFormat = true;
					this.tokenType = 10;
					this.state = 1;
					this.tokenReady = true;
					break;
				case 19:
					this.hasDatePart = true;
					this.hasDateFormat = true;
					this.tokenType = 11;
					this.state = 1;
					this.tokenReady = true;
					break;
				case 28:
					this.tokenType = 35;
					this.state = 1;
					this.tokenReady = true;
					break;
				case 27:
					// The same era table as state 27; a change to one must be made to the other
					// too.
					String type = this.tokenText.toString();
					if (type.equals("ge")) {
						this.hasTimeUnit = true;
						this.hasDatePart = true;
						this.tokenType = 33;
					} else if (type.equals("ggge")) {
						this.hasTimeUnit = true;
						this.hasDatePart = true;
						this.tokenType = 34;
					} else if (type.equals("gggE")) {
						this.hasTimeUnit = true;
						this.hasDatePart = true;
						this.tokenType = 42;
					} else if (type.equals("g")) {
						this.hasTimeUnit = true;
						this.hasDatePart = true;
						this.tokenType = 47;
					} else if (type.equals("gg")) {
						this.hasTimeUnit = true;
						this.hasDatePart = true;
						this.tokenType = 48;
					} else if (type.equals("ggg")) {
						this.hasTimeUnit = true;
						this.hasDatePart = true;
						this.tokenType = 49;
					} else {
						this.tokenType = 0;
					}
					this.state = 1;
					this.tokenReady = true;
					break;
				default:
					abortToken();
				}

			}

		}

		if (this.tokenReady) {
			// lastType changes only for tokens marked ready.
			short type = (short) (this.lastType = this.tokenType);
			FormatToken token = this.token;
			token.type = type;
			token.text = this.tokenText.toString();
		}
		return this.token;
	}

	/**
	 * Null or empty input becomes "General". Only the text before the first ';' that
	 * FormatScanner.isSectionSeparator accepts is scanned. Returns the parser, whose flags
	 * describe the pattern, or null when splitSections rejects it.
	 */
	public static NumberFormatParser parseFormat(String formatString) {
		NumberFormatParser parsed = null;
		if ((formatString == null) || (formatString.length() == 0)) {
			formatString = "General";
		}
		parsed = new NumberFormatParser();

		int szPattern = formatString.length();
		for (int i = 0; i < szPattern; i++) {
			if ((formatString.charAt(i) == ';') && (FormatScanner.isSectionSeparator(formatString, i))) {
				formatString = formatString.substring(0, i);
				break;
			}
		}
		FormatPart[] results = parsed.splitSections(formatString);
		if (results != null) {
			return parsed;
		}
		return null;
	}

	/**
	 * True when the pattern contains any of 时, 分, 年, 月 or 日.
	 */
	private boolean containsChineseDate(String formatString) {
		int len = formatString.length();
		for (int i = 0; i < len; i++) {
			if ((formatString.charAt(i) == '时') || (formatString.charAt(i) == '分')
					|| (formatString.charAt(i) == '年')
					|| (formatString.charAt(i) == '月')
					|| (formatString.charAt(i) == '日')) {
				return true;
			}
		}
		return false;
	}

	boolean hasDbNum5Flag() {
		return this.hasDbNum5;
	}

	public int getCommaWidth() {
		return this.commaWidth;
	}

	int getNegativeCount() {
		return this.negativeCount;
	}

	int getPositiveCount() {
		return this.positiveCount;
	}

	/**
	 * Resets the pattern-level flags (not lastType or commaWidth) and tokenizes formatStr from the
	 * start. Literal tokens read before any numeric or date part go to both positiveFormat and
	 * textFormat. After that, numeric tokens go to positiveFormat before the decimal point and to
	 * negativeFormat after it, and date tokens go to textFormat. For "0.00", one type 1 token
	 * lands on each side.
	 */
	public FormatPart[] splitSections(String formatStr) {
		this.position = 0;
		this.positiveCount = (this.negativeCount = 0);

		FormatPart positiveFormat = new FormatPart();
		FormatPart negativeFormat = new FormatPart();
		FormatPart textFormat = new FormatPart();

		this.pattern = formatStr;
		this.patternLength = formatStr.length();

		this.inPositiveSection = true;
		this.hasNumericPart = false;

		this.hasDatePart = false;
		this.hasTimeUnit = false;
		this.hasTextSection = false;
		this.hasCommaSep = false;
		this.hasPercent = false;
		this.hasExponent = false;
		this.hasConditional = false;
		this.hasDateFormat = false;
		this.hasHourCode = (this.hasMonthCode = this.hasSecondCode = false);

		this.decimalPlaces = 0;
		this.position = 0;

		this.hasDbNum1 = (this.hasDbNum2 = this.hasDbNum5 = this.hasDbNum3 = this.hasAmPm = this.isGeneral = this.prevIsDigit = false);

		this.hasChineseDate = containsChineseDate(formatStr);
		this.hasColon = false;
		this.hasDecimalPoint = false;
		this.hasHourMarker = false;

		while (this.position < this.patternLength) {
			this.token = nextToken();
			// A failed token rejects the whole pattern.
			if (this.token.type == -1) {
				return null;
			}
			// These checks run after every token, so a pattern fails as soon as it mixes numeric
			// and date parts, or '@' with either.
			if ((this.hasNumericPart) && (this.hasDatePart)) {
				return null;
			}
			if ((this.hasTextSection)
					&& ((this.hasNumericPart) || (this.hasDatePart))) {
				return null;
			}
			if ((!this.hasNumericPart) && (!this.hasDatePart)) {
				// literal tokens go to both the number and the date parts
				positiveFormat.add(this.token);
				textFormat.add(this.token);
			} else {
				if (this.hasNumericPart) {
					if (this.inPositiveSection) {
						positiveFormat.add(this.token);
						if (this.token.type == 1) {
							this.positiveCount += 1;
						}
					} else {
						negativeFormat.add(this.token);
						if (this.token.type == 1) {
							this.negativeCount += 1;
						}
					}
				} else if (this.hasDatePart) {
					textFormat.add(this.token);
				}
			}
		}

		// Numeric patterns return their two digit parts; all others return only the text part in
		// the third slot.
		if (this.hasNumericPart) {
			return new FormatPart[] { positiveFormat, negativeFormat, null };
		}
		return new FormatPart[] { null, null, textFormat };
	}

	/**
	 * Returns the time-unit rank kept in decimalPlaces, not a count of numeric decimal digits.
	 */
	int getDecimalPlaces()
	{
		return this.decimalPlaces;
	}

	boolean hasCommaPlaceholder() {
		return this.hasCommaSep;
	}

	boolean isChineseDate() {
		return this.hasChineseDate;
	}

	public boolean hasTimeUnitFlag() {
		return this.hasTimeUnit;
	}

	public boolean hasDateFormatFlag() {
		return this.hasDateFormat;
	}

	/**
	 * True when any elapsed-time bracket was read.
	 */
	boolean hasDateCode() {
		return (this.hasHourCode) || (this.hasMonthCode) || (this.hasSecondCode);
	}

	boolean hasAmPmFlag() {
		return this.hasAmPm;
	}

	boolean hasDbNum3Flag() {
		return this.hasDbNum3;
	}

	boolean hasConditionalFlag() {
		return this.hasConditional;
	}

	/**
	 * Also requires digit placeholders, so a pattern that is only "%" is not a percent.
	 */
	public boolean isPercent() {
		return (this.hasPercent) && (this.hasNumericPart);
	}

	boolean hasExponentFlag() {
		return this.hasExponent;
	}

	boolean hasDbNum1Flag() {
		return this.hasDbNum1;
	}

	public boolean hasDatePartFlag() {
		return this.hasDatePart;
	}

	boolean hasDbNum2Flag() {
		return this.hasDbNum2;
	}
}
