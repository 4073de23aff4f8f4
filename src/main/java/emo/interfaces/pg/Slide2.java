/*
 * Declares one page of a presentation as the other code here sees it. It has flags that tell a
 * slide apart from master, main master, note, notes-page and handout master kinds, header, footer,
 * number and date display settings, and fill and colour-scheme queries. Its ShapeObject contents
 * are reached by index. It also links a page to its master, its pair master, its owning
 * SlideEditorHost and its backing DoorsSheet. SlideEditorHost hands these out by index, and
 * ModelEvent and SlidePreview carry them.
 */
package emo.interfaces.pg;

import com.android.java.awt.Paint;
import com.android.java.awt.Shape;

import app.editor.ShapeObject;
import emo.commonobj.pg.ColorScheme;
import emo.doors.DoorsSheet;

/**
 * 对一个幻灯片的描述
 */
public interface Slide2 {


    public DoorsSheet getSheet();

    public Slide2 getPairMaster();


    public boolean isMaster();

    public boolean isSlide();

    public boolean isMainMaster();

    public boolean isDefaultNote();

    public boolean isHandoutMaster();

    public boolean isNoteMaster();//备注母版

    public boolean isNotepage(); //备注页


    public String getHeaderContent();

    public String getFooterContent();

    public String getDateTimeString();

    public boolean isShowHeader();

    public boolean isShowFooter();

    public boolean isShowNumber();

    public boolean isShowDateTime();

    public boolean isIgnore();

    public boolean isTitleSlide();

    public int getFill();
    public int getBackgroundFillType();//获取填充类型


    public int getColorSchemeCol();


    public int getModelType();

    public Slide2 getMaster();

    public Slide2 getSlide();


    public int getObjectCount();

    /**
     * Index access works together with getObjectCount and getObjectIndex, so callers can walk or
     * locate contents.
     */
    public ShapeObject getObject(int i);

    public int getObjectIndex(ShapeObject obj);

    public ShapeObject getTitle();

    public ShapeObject[] getObjects();


    public int getScreenWidth();

    public int getScreenHeight();


    /**
     * Declared as a pair with writeUnlock; the interface itself gives no locking behaviour, which
     * rests with the implementing class.
     */
    public void writeLock();

    public void writeUnlock();


    public Slide2[] getLinkSlides(boolean syn);


    public void setChanged(boolean changed);


    public Paint getBackground(Shape g, int transparency);

    public SlideEditorHost getParent();

    public void refresh(ShapeObject son);

    public int getID();

    public ColorScheme getColorScheme();

    public ShapeObject getHolder(int type);

    public ShapeObject getText();

    public ShapeObject getSecondText();
}
