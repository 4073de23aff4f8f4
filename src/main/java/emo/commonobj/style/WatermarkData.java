package emo.commonobj.style;

/**
 * The watermark object of a text document as the file's type registry names it (type code
 * 917504, emo.doors.file.TypeRegistry): the registry makes an empty one for the code; the
 * watermark's settings are applied through the edit actions' formatWatermark.
 */
public class WatermarkData {
}
