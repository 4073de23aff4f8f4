/*
 * Cleans a string for display: removechar first replaces break-like control characters with spaces
 * and drops some others, then trims spaces, tabs and newlines from both ends.
 */
package emo.wp.control;

public class WpToolTip {

	/**
	 * Trims only ' ', '\t' and '\n', not every whitespace character. The same instance comes back
	 * when nothing is cut, and an all-blank input gives an empty string, so "  ab\n" gives "ab".
	 */
	private static String checkString(String arg) {
		String _content = arg;
		if (_content == null || _content == "" || _content.length() == 0) {
			return _content;
		}
		int startIndex = 0;
		int endIndex = _content.length();

		char ch = _content.charAt(startIndex);
		while (ch == ' ' || ch == '\t' || ch == '\n') {
			if (++startIndex < endIndex) {
				ch = _content.charAt(startIndex);
			} else {
				break;
			}
		}
		if (startIndex >= endIndex) {
			return "";
		}

		ch = _content.charAt(endIndex - 1);
		while (ch == ' ' || ch == '\t' || ch == '\n') {
			if (--endIndex > startIndex) {
				ch = _content.charAt(endIndex - 1);
			} else {
				break;
			}
		}
		if (startIndex == endIndex) {
			return "";
		}

		if (startIndex > 0 || endIndex < _content.length()) {
			return _content.substring(startIndex, endIndex);
		}
		return _content;
	}

	private static String removeSpecialChar(String arg) {
		char tmp;
		String _content = arg;
		if (_content == null || _content == "") {
			return _content;
		}
		// The result is never longer than the input: "a\rb" followed by a 0x7 character gives "a
		// b", and characters from 0xF021 to 0xF0FF vanish.
		char[] content = _content.toCharArray();
		int size = content.length;
		char[] result = new char[size];
		int index = 0;
		for (int i = 0; i < size; i++) {
			if (content[i] == '\n' || content[i] == 0xB || content[i] == '\r'
					|| content[i] == 0xF || content[i] == '\f'
					|| content[i] == 0xE) {
				tmp = ' ';
				result[index++] = tmp;
			} else if ((content[i] == 0x2) || (content[i] == 0x1)
					|| (content[i] == 0x8) || (content[i] == 0x7)
					|| (content[i] >= 0xF021 && content[i] <= 0xf0ff)) {
				continue;
			} else {
				tmp = content[i];
				result[index++] = tmp;
			}
		}
		_content = String.valueOf(result, 0, index);

		return _content;
	}

	public static String removechar(String engine) {
		String _content = removeSpecialChar(engine);
		return checkString(_content);
	}
}
