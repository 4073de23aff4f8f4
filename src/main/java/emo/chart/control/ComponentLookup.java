package emo.chart.control;

import java.util.Map;
import java.util.WeakHashMap;

import app.editor.EditHandler;
import app.solid.ListLevel;
import doc.model.api.Document2;
import emo.doors.DoorsWorkbook;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;

/**
 * What the text boxes of one workbook (a presentation: every text box has its own document)
 * share: the number and bullet levels last applied, which the list commands offer next
 * (PListHandler get/setNumberSetting, get/setBulletSetting).
 */
public final class ComponentLookup {

    /** While set, pasting into a slide's text leaves the lists of the copied text out. */
    public static boolean locked;

    private static final Map<Object, ComponentLookup> BY_BOOK = new WeakHashMap<Object, ComponentLookup>();

    private ListLevel numberLevel;
    private ListLevel bulletLevel;

    private ComponentLookup() {
    }

    /** The shared state of doc's workbook (of doc itself when it has none). */
    public static synchronized ComponentLookup get(Document2 doc) {
        Object key = doc;
        if (doc.getSysSheet() != null) {
            DoorsWorkbook book = doc.getSysSheet().getParent();
            if (book != null) {
                key = book;
            }
        }
        ComponentLookup c = BY_BOOK.get(key);
        if (c == null) {
            c = new ComponentLookup();
            BY_BOOK.put(key, c);
        }
        return c;
    }

    /** The edit handler of the view showing doc (its mediator's view), or null without one. */
    public static EditHandler getEditor(Document2 doc) {
        SimpleTextView view = TextControl.getInstance().getEWord(doc);
        return view == null || view.getMediator() == null ? null : view.getMediator().getView();
    }

    public ListLevel getNumberLevel() {
        return numberLevel;
    }

    public void setNumberLevel(ListLevel level) {
        numberLevel = level;
    }

    public ListLevel getBulletLevel() {
        return bulletLevel;
    }

    public void setBulletLevel(ListLevel level) {
        bulletLevel = level;
    }
}
