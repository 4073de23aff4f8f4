package com.syrotro.office_prints.entity;

/**
 * One printed page of a workbook: its number across all sheets and what the sheet pager gave for
 * it (the sheet's name first, then the page's picture data).
 */
public class SSBitmapEntity {
    private final int page;
    private final Object[] content;

    public SSBitmapEntity(int page, Object[] content) {
        this.page = page;
        this.content = content;
    }

    public int getPage() {
        return page;
    }

    public Object[] getContent() {
        return content;
    }
}
