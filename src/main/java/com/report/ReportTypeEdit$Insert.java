package com.report;

/**
 * getName returns "1" to "6", and HYPERLINKS reports "6".
 */
public enum ReportTypeEdit$Insert {
    PICTURE("1"),
    TAKE_PHOTO("2"),
    SHAPE("3"),
    TABLE("4"),
    CHART("5"),
    HYPERLINKS("6");//超链接

    private String name;
    ReportTypeEdit$Insert(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
