/*
 * Keeps custom shows as cell objects of the given DoorsSheet under the fixed key 81, addressed by
 * position from 0, with size taken from the sheet's column count for that key. add appends at
 * size() or inserts at a given position, getAll copies the shows into a new array, and findByName
 * returns the first show whose name matches. The inner undoable edit removes an index from a
 * CustomShow on redo and puts a slide ID back on undo.
 */
package emo.commonobj;

import emo.commonobj.pg.CustomShow;
import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.pg.model.slide.BasicSlide;

/**
 * 自定义放映列表
 */
public final
class CustomShowList {

    private DoorsSheet sheet;

    public CustomShowList(DoorsSheet sheet){
        this.sheet = sheet;
    }

    public void add(CustomShow show){
        sheet.insertCellObject(81, size(), show);
    }

    public void add(CustomShow show, int indexed){
        sheet.insertCellObject(81, indexed, show);
    }

    public CustomShow[] getAll(){
        int len = size();
        // An empty list gives null, not an empty array.
        if(len <= 0) return null;
        CustomShow[] shows = new CustomShow[len];

        for(int i = 0; i < len; i++)
            shows[i] = (CustomShow) sheet
                    .getCellObject(81, i);

        return shows;
    }

    public CustomShow get(int indexed){
        return (CustomShow) sheet.getCellObject(81, indexed);
    }

    public CustomShow findByName(String name){
        // A null or empty name matches nothing.
        if(name != null && name.length() != 0){
            int size = size();
            for(int i = 0; i < size; i++)
                if(name.equals(get(i).getName())) return get(i);
        }

        return null;
    }

    public int size(){
        return sheet.getColumnCount(81);
    }

    public void remove(int indexed){
        sheet.delCellObject(81, indexed);
    }

    private class CustomShowUndoableEdit extends EAbstractUndoableEdit{

        private CustomShow list;
        private int index;
        private BasicSlide slide;

        public CustomShowUndoableEdit(CustomShow list, int index, BasicSlide slide){
            this.list = list;
            this.index = index;
            this.slide = slide;
        }

        @Override
        public void clear(){
            list = null;
            slide = null;
        }

        @Override
        public boolean redo(){
            if(!super.redo()) return false;
            list.remove(index);
            return true;
        }

        @Override
        public boolean undo(){
            if(!super.undo()) return false;
            // An index within the show's length puts the slide ID back there; a larger one appends
            // it.
            if(index <= list.getLength()) list.add(slide.getID(), index);
            else list.add(slide.getID());
            return true;
        }
    }

}
