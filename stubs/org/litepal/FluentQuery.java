/*
 * Unlike LitePal's FluentQuery, this stub has no select, no eager-loading or async forms of its
 * queries, and no average, min or sum, so only where, order, limit and offset shape find,
 * findFirst, findLast, count and max.
 */
package org.litepal;

import android.database.Cursor;

import java.util.List;

/** Stand-in for LitePal's FluentQuery: where, order, limit and offset, then find or count. */
public class FluentQuery {

    private String[] conditions;
    private String orderBy;
    private String limit;
    private String offset;

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        this.limit = String.valueOf(value);
        return this;
    }

    public FluentQuery offset(int value) {
        this.offset = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return LitePal.query(modelClass, LitePal.clause(conditions), LitePal.args(conditions), orderBy, limit, offset);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = LitePal.query(modelClass, LitePal.clause(conditions), LitePal.args(conditions),
                orderBy == null ? "id asc" : orderBy, "1", offset);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> T findLast(Class<T> modelClass) {
        List<T> list = find(modelClass);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public int count(Class<?> modelClass) {
        LitePal.table(modelClass);
        String where = LitePal.clause(conditions);
        try (Cursor cursor = LitePal.getDatabase().rawQuery("select count(1) from " + LitePal.tableName(modelClass)
                + (where == null ? "" : " where " + where), LitePal.args(conditions))) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public <T> T max(Class<?> modelClass, String columnName, Class<T> columnType) {
        LitePal.table(modelClass);
        String where = LitePal.clause(conditions);
        try (Cursor cursor = LitePal.getDatabase().rawQuery("select max(" + columnName + ") from "
                + LitePal.tableName(modelClass) + (where == null ? "" : " where " + where), LitePal.args(conditions))) {
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                return null;
            }
            return columnType.cast(LitePal.read(cursor, 0, columnType));
        }
    }
}
