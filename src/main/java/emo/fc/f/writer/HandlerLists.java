package emo.fc.f.writer;

import java.util.Vector;

/**
 * The header and footer lines of one section of a Word binary document, by story. registerHandler
 * files a line under level (story index + 1) % 6 of the section's six header/footer stories, in
 * the file's order: level 1 even header, 2 odd header, 3 even footer, 4 odd footer, 5 first-page
 * header, 0 first-page footer. The header/footer builder reads them back as three header and three
 * footer slots (even, odd, first page).
 */
public class HandlerLists {

    public Vector<FieldParser> defaultLines;

    public Vector<FieldParser> firstLevelLines;

    public Vector<FieldParser> secondLevelLines;

    public Vector<FieldParser> thirdLevelLines;

    public Vector<FieldParser> fourthLevelLines;

    public Vector<FieldParser> fifthLevelLines;
}
