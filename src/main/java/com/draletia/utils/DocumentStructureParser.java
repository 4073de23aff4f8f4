package com.draletia.utils;

import com.draletia.bean.OrgBean;

import java.util.HashMap;
import java.util.List;

import emo.main.MainApp;

/**
 * Turns the headings of a document's structure, in document order, into tree entries: each
 * heading's parent is the nearest heading before it with a lower level.
 */
public class DocumentStructureParser {

    private final List<MainApp.WPDocumentStructureParam> params;
    private final List<OrgBean> beans;

    public DocumentStructureParser(List<MainApp.WPDocumentStructureParam> params, List<OrgBean> beans) {
        this.params = params;
        this.beans = beans;
    }

    /**
     * Fills the bean list (ids from 1 in document order) and returns each id's offset in the
     * document.
     */
    public HashMap<Integer, Long> doParse() {
        HashMap<Integer, Long> positions = new HashMap<>();
        int size = params == null ? 0 : params.size();
        int[] ids = new int[size];
        for (int i = 0; i < size; i++) {
            MainApp.WPDocumentStructureParam param = params.get(i);
            int id = i + 1;
            int parentId = 0;
            for (int j = i - 1; j >= 0; j--) {
                if (params.get(j).getLevel() < param.getLevel()) {
                    parentId = ids[j];
                    break;
                }
            }
            ids[i] = id;
            beans.add(new OrgBean(id, parentId, param.getText(), !param.isCollapsed()));
            positions.put(id, param.getOffset());
        }
        return positions;
    }
}
