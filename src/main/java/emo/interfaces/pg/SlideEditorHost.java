/*
 * Declares what slide editing needs from its host: the document's sheets, slides, notes pages and
 * masters by index, slide and note screen sizes, current and selected slide indices, outline and
 * note text panes, bullet and number list settings, and undo and painting hooks. It extends
 * OfficeCompatibility, so a host answers those queries too. Model changes go out through
 * fireModelChanged as a ModelEvent, the same type ModelEventListener.modelChanged takes.
 */
package emo.interfaces.pg;

import android.view.View;

import app.model.OfficeCompatibility;
import doc.model.api.Document2;
import app.editor2.TextObjectEditor;
import app.editor.EditorController;
import app.editor.ShapeObject;
import app.solid.ListLevel;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.pg.event.ModelEvent;
import emo.simpletext.control.SimpleTextView;

import com.android.java.awt.Rectangle;

import java.util.Vector;

/**
 * 幻灯编辑宿主描述接口，对指定的幻灯片提供编辑支持，
 * 可以返回当前文档及宿主编辑所需要的功能信息
 */
public interface SlideEditorHost extends OfficeCompatibility{

    public boolean isCreating();

    public boolean isShowComment();

    public void setShowComment(boolean b);

    public EditorController getMediator();

    public void open(DoorsSheet sheet);

    public void setEvtOffset(long evtOffset);

    public long getEvtOffset();


    public TextViewPainter getDefaultText();

    public int getDefaultColor();

    public int getNumberFrom();

    /*********************在文字编辑事件过程中需要的方法********************************/
    public ListLevel getBulletSetting();

    public void setBulletSetting(ListLevel bulletSetting);

    public ListLevel getNumberSetting();

    public void setNumberSetting(ListLevel numberSetting);

    public void applyAutoShapeStyle(TextObjectEditor appeditor);

    public void checkUseFakeText();

    public Document2 getOutlineDoc();

    public SimpleTextView getOutlinePane();
    public SimpleTextView getNotePane();


    /**
     * ModelEvent takes only a source and type in its constructor, so apply mode, slides, old
     * indices and object id must be set on it before it is passed here.
     */
    public void fireModelChanged(ModelEvent modelEvent);

    public int getCurrentFocusView();

    public int getOutlineTabIndex();

    public void goToSource(DoorsWorkbook excel, int recordid, long offset ,long length, ShapeObject flashObject);

    /**
     * Declared as a pair with secedeDoBody; both take the same Document2 and offset arguments.
     */
    public void accessDoBody(Document2 doc, long offset);
    public void secedeDoBody(Document2 doc, long offset);


    public DoorsSheet getAuxSheet();

    public DoorsSheet getMainSheet();

    public boolean isRemoveText();

    public boolean isUseFakeText();

    public int getOutlineRow();

    /**
     * Setter matching getCurrentSlideIndex; getSelSlideIndex gives the selection as an int array
     * instead of a single index.
     */
    public void setCurrentSlideIndex(int index);
    public int getCurrentSlideIndex();

    public ECompoundEdit getTextFocusUndoInstance(SimpleTextView stv);

    public int[] getSelSlideIndex();

    /**
     * getSlide(int), getSlideCount and getSlideIndex(Slide2) form one index space, which getSlides
     * also returns as an array.
     */
    public Slide2 getSlide(int index);
    public int getSlideCount();
    public int getSlideIndex(Slide2 slide);

    public Slide2[] getSlides();

    public Slide2 getSlide();


    public Slide2 getCurrentSlide();

    public int getSlideHeight();

    public int getSlideWidth();

    public int getSlideScreenHeight();

    public int getSlideScreenWidth();

    public void delTextSyscAnimation(Slide2 currSlide, Vector<ShapeObject> v);

    public Rectangle getNoteSize(View v);

    public int getNoteScreenWidth();

    public int getNoteScreenHeight();

    /**
     * Notes pages use their own int index, apart from getSlide(int), and the note master is
     * fetched on its own.
     */
    public Slide2 getNoteMaster();
    public Slide2 getNotePage(int i);

    public void delayPaint();

    public View getPresentationView();

}
