/*
 * Collects the shape objects held in a DoorsSheet under data types 49 and 65, or under just one of
 * them, into a Vector once at construction, then walks that snapshot with a movable cursor. The
 * private constructors are reached only through the static createEnclaveEnum factories; each
 * validates the sheet, getAllSolidObjects scans a data type's columns, and addObject uses the flag
 * to decide whether to store the shape itself, its TextObject or that object's range. The list is
 * never refreshed, so later sheet changes are not seen. nextElement and prevElement move the
 * shared index forward and back.
 */
package emo.wp.funcs;

import doc.model.api.Document2;
import doc.model.api.ElementEnumeration;
import app.editor.ShapeObject;
import emo.doors.DoorsSheet;
import emo.simpletext.model.ElementUtil;
import emo.wp.control.TextObject;

import java.util.Vector;

/**
 * 该类用于创建对应 sheet 下某一类型数据的元素迭代器。
 *
 * @see ElementEnumeration
 * @see DoorsSheet
 */
public class SolidEnum<E> implements ElementEnumeration<E> {

    //其下的数据由迭代器来访问的excel表
    private DoorsSheet auxSheet;

    /**
     * Depending on flag, holds ShapeObjects, TextObjects or text ranges, all stored without a
     * check against E.
     */
    private Vector<E> allObjects;

    // 当前元素位置的索引
    private int index;


    /**
     * Slide placeholders are rejected under every flag. Only shapes of object type 7 reach the
     * text-box branches; any other shape is stored only under 1769472. The result reports whether
     * anything was added.
     */
    private boolean addObject(Vector vector, ShapeObject shape, int flag) {
        if (shape.isSlideHolder()) return false;

        if (flag == 1769472) {//所有对象
            vector.add(shape);//加入所有对象
            return true;
        } else if (shape.getObjectType() == 7) {
            TextObject textObject = (TextObject) shape.getDataByPointer();
            if (flag == 3670016) {//文本框
                vector.add(textObject);//加入文本框对象
                return true;
            } else if (flag == 995328 && textObject != null) {
                vector.add(textObject.getRange());//文本框的范围
                return true;
            }
        }
        return false;
    }

    /**
     * 根据给定的文档，excel表，以及flag构造一个迭代器。
     * 迭代器将遍历excel表下49与65两类数据的元素。
     *
     * @param document:WP文档
     * @param auxSheet:excel表
     * @param flag:3670016取文本框；995328取文本框的范围；1769472取所有对象。
     */
    private SolidEnum(Document2 document, DoorsSheet auxSheet, int flag) {

        // A null sheet, or one whose type is not 1, fails before any field is set.
        if (auxSheet == null || auxSheet.getType() != 1) {
            throw new IllegalArgumentException("sheet:" + auxSheet);
        }
        this.auxSheet = auxSheet;
        allObjects = new Vector<E>();
        // Type 49 objects are gathered before type 65 ones, so enumeration yields the whole first
        // group, then the second.
        getAllSolidObjects(allObjects, document, 49, 49, flag);
        getAllSolidObjects(allObjects, document, 65, 65, flag);
        index = 0;
    }

    /**
     * 根据给定的文档，专门用于自选图形或注释框类型对象的迭代器。
     */
    private SolidEnum(Document2 document, DoorsSheet auxSheet, int dataType, int flag) {

        if (auxSheet == null || auxSheet.getType() != 1) {
            throw new IllegalArgumentException("sheet:" + auxSheet);
        }
        if (dataType != 49 && dataType != 65) {
            throw new IllegalArgumentException("dataType应该是自选图形或注释框:" + dataType);
        }
        this.auxSheet = auxSheet;
        allObjects = new Vector<E>();
        getAllSolidObjects(allObjects, document, dataType, dataType, flag);
        index = 0;
    }

    /**
     * 静态方法，用于创建不同的ElementEnumeration对象，根据flag的不同值决定加入的对象。
     */
    public static ElementEnumeration createEnclaveEnum(Document2 document, DoorsSheet auxSheet, int flag) {

        return new SolidEnum(document, auxSheet, flag);
    }

    /**
     * 静态方法，用于创建不同的ElementEnumeration对象，根据style的不同值作为其数据类型，
     * style应该是49或65，flag标记.
     */
    public static ElementEnumeration createEnclaveEnum(Document2 document, DoorsSheet auxSheet, int style, int flag) {

        return new SolidEnum(document, auxSheet, style, flag);
    }

    /**
     * 根据给定的 <code>DoorsSheet</code> 与 数据类型 来 获取其下所有数据。
     */
    private void getAllSolidObjects(Vector<E> allObjects, Document2 document, int style, int dataType, int flag) {
        // 从auxSheet中得到所有数据。
        int length = ElementUtil.getColumnCount(auxSheet, style);
        // Empty cells are skipped, and shapes that addObject turns down leave no gap, so list
        // positions do not match column numbers.
        for (int i = 0; i < length; i++) {
            ShapeObject shapeObject = (ShapeObject) auxSheet.getCellForWP(style, i);
            if (shapeObject != null)
                addObject(allObjects, shapeObject, flag);
        }
    }

    public static boolean isRange(ShapeObject shape) {
        return (TextObject) shape.getDataByPointer() != null;
    }

    /**
     * After this, size is 0, so hasMoreElements reports false.
     */
    public void dispose() {
        allObjects.clear();
        auxSheet = null;
    }

    public E get() {
        return get(index);
    }

    public E get(int i) {
        return allObjects.get(i);
    }

    @Override
    public boolean hasMoreElements() {
        return allObjects != null && size() > index;
    }

    public boolean hasPrevElements() {
        // Index 0 has nothing before it. For example, after two nextElement calls index is 2, and
        // prevElement decrements first and returns element 1.
        return allObjects != null && index <= size() && index > 0;
    }

    @Override
    public E nextElement() {
        return get(index++);
    }

    public E prevElement() {
        return get(--index);
    }

    /**
     * Matches by reference, not equals; an object absent from the list leaves index unchanged.
     */
    public void setIndex(E o) {
        if (o == null) {
            throw new IllegalArgumentException("SolidObject:" + o);
        }
        for (int i = 0; i < size(); i++) {
            if (get(i) == o) {
                index = i;
                return;
            }
        }
    }

    public int size() {
        return allObjects.size();
    }
}
