/*
 * Holds one filter condition and, once at construction, caches text and numeric forms of its data;
 * parseText and parseNumber run after all fields are set, and nothing changes afterwards.
 */
package emo.ss.dialog.filter;

import emo.ss.filter.FilterUtils;

/**
 * @功能 过滤条件的基本单位
 *
 *       每个条件有关系运算类型和被操作对象，并且有自己的过滤级别
 *
 */
public class FilterItem {

    /**过滤级别*/
    private int level;

    /**关系判断范围*/
    private int kind;

    /**被过滤的条件数据*/
    private Object value;

    private String name;

    /**该FilterItem的序号*/
    private int index;

    private String formattedText;
    private double numericValue; // 缓存的数值转换结果
    private boolean valid; // 文本含通配符时的解析结果
    /**
     * Left at -1 unless the value is a Number, which sets it to 0.
     */
    private int numericState = -1; // 数值状态，－1：未判断；0：条件数据为数值

    public FilterItem(int index, int kind, String name, Object value, int level){
        this.index = index;
        this.kind = kind;
        this.value = value;
        this.level = level;
        this.name = name;

        parseText();
        parseNumber();
    }

    /**
     * 判断是否为数值，并暂存解析的数值
     */
    private void parseNumber() {
        if (value instanceof Number) {
            numericState = 0;
            numericValue = ((Number) value).doubleValue();
        }
    }

    /**
     * 解析文本中的通配符，暂存文本的匹配结果
     */
    private void parseText() {
        // A null name, or one without a wildcard, leaves formattedText null and valid false.
        if (name != null && FilterUtils.hasWildcard(name)) {
            // Kinds 3 to 6 inclusive keep only FilterUtils.getLiteralPrefix of the name and leave
            // valid false; other kinds set valid true.
            if (kind >= 3 && kind <= 6) {
                formattedText = FilterUtils.getLiteralPrefix(name);
                valid = false;
            } else {
                valid = true;
            }
        }
    }

    public int getIndex(){
        return index;
    }

    public int getKind(){
        return kind;
    }

    public Object getValue(){
        return value;
    }

    public int getLevel(){
        return level;
    }

    public int getNumericState() {
        return numericState;
    }

    public double getNumericValue() {
        return numericValue;
    }

    /**
     * Returns the stored prefix when it is non-empty, otherwise the raw name, which may be null.
     */
    public String getText() { return formattedText == null || formattedText.length() == 0 ? name : formattedText; }

    public boolean isValid() { return valid; }

}
