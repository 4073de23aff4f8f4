package text.chars;

import emo.commonkit.Units;

public interface TextConstants {
	public final static String[] booleanType = { "boolean" };
	public final static String[] floatType = { "float" };
	public final static String[] dateTypes = { "dateTime.tz", "date" };
	public final static String fileEncoding = System.getProperty(
			"file.encoding") == null ? "UTF-8"
			: ((System.getProperty("file.encoding").equalsIgnoreCase("MS932")) ? "Shift_JIS"
					: System.getProperty("file.encoding"));
	public final static String htmlContentType = "text/html; charset="
			+ fileEncoding;
	public final static float pixelScale = 1000f / Units.resolution;
	public final static String newlineString = String.valueOf('\n');
	public final static String carriageReturnString = String.valueOf('\r');
	public final static String formFeedString = String.valueOf('\f');
	public final static String verticalTabString = String.valueOf('\u000b');
	public final static String shiftInString = String.valueOf('\017');
	public final static String shiftOutString = String.valueOf('\016');
	public final static String startTextString = String.valueOf('\002');
	public final static String backspaceString = String.valueOf('\010');
	public final static String ideographicSpaceString = String.valueOf('\u3000'
			);
	public final static String bellString = Character
			.toString('\u0007');
}
