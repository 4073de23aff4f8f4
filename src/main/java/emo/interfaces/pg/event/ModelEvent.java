/*
 * Carries a presentation model change. The int event type comes from the constructor. An optional
 * ApplyMode, a list of affected Slide2 objects, old slide indices and an object id are set
 * afterwards through setters. Unset fields stay null, and objId stays 0.
 */
package emo.interfaces.pg.event;

import emo.interfaces.pg.ApplyMode;
import emo.interfaces.pg.Slide2;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 * 模型变更事件，指定其所在的文档及对应的变更动作
 *
 */
public final class ModelEvent extends EventObject{

    private List<Slide2> bss; //变更的源幻灯片
    private ApplyMode applyMode;   // 应用模式
    private int eventType;  //事件类型

    private int[] oldSlideIndexs;
    private int objId;
    public ModelEvent(Object source, int type){
        super(source);
        eventType = type;
    }

    public ApplyMode getApplyMode() {
        return applyMode;
    }

    public List<Slide2> getBasicSlideList() {
        return bss;
    }

    public int getEventType(){
        return this.eventType;
    }

    public int getObjId() {
        return objId;
    }

    /**
     * Returns -1 when no old index was set; an empty array stored by setOldIndexs makes this throw
     * ArrayIndexOutOfBoundsException.
     */
    public int getOldIndex() {
        return oldSlideIndexs != null ? oldSlideIndexs[0] : -1;
    }

    public int[] getOldIndexs() {
        return oldSlideIndexs;
    }

    public void setApplyMode(ApplyMode applyMode) {
        this.applyMode = applyMode;
    }

    public void setBasicSlide(Slide2 basicSlide) {
        // A null slide is ignored and keeps any earlier list; otherwise a new one-element list
        // replaces it.
        if (basicSlide == null){
            return;
        }
        bss = new ArrayList<Slide2>();
        bss.add(basicSlide);
    }

    /**
     * Stores the given list itself, null included, so later changes to that list show through
     * getBasicSlideList.
     */
    public void setBasicSlideList(List<Slide2> basicSlides) {
        bss = basicSlides;
    }

    public void setBasicSlides(Slide2[] basicSlides) {
        // Null or empty arrays keep the previous list; an array of three slides becomes a new
        // three-element list in the same order.
        if (basicSlides == null || basicSlides.length == 0) {
            return;
        }

        bss = new ArrayList<>(basicSlides.length);
        for (Slide2 slide : basicSlides) {
            bss.add(slide);
        }
    }

    public void setObjId(int objId) {
        this.objId = objId;
    }

    public void setOldIndex(int oldIndex) {
        oldSlideIndexs = new int[1];
        oldSlideIndexs[0] = oldIndex;
    }

    public void setOldIndexs(int[] oldIndexs) {
        oldSlideIndexs = oldIndexs;
    }
}
