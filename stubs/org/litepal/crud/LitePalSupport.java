package org.litepal.crud;

import org.litepal.LitePal;

/**
 * Stand-in for LitePal's LitePalSupport: a model whose fields are a row of the table named after
 * its class (see LitePal). The row id is kept here once the model is saved or read.
 */
public class LitePalSupport {

    long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Inserts the model, or updates its row when it was saved or read before. */
    public boolean save() {
        return LitePal.saveModel(this);
    }

    /** Updates the rows that match the conditions, or inserts the model when none does. */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        if (LitePal.updateModel(this, conditions) > 0) {
            return true;
        }
        return save();
    }

    public int update(long id) {
        return LitePal.updateModel(this, "id = ?", String.valueOf(id));
    }

    public int updateAll(String... conditions) {
        return LitePal.updateModel(this, conditions);
    }

    public int delete() {
        if (!isSaved()) {
            return 0;
        }
        int rows = LitePal.delete(getClass(), baseObjId);
        baseObjId = 0;
        return rows;
    }
}
