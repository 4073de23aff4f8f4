/*
 * Stores cache entities in one SQLite table per module and keeps in-memory counts of all rows and
 * of delayed rows for each module. Inserts, deletes and table setup update the database and these
 * counts together while holding a shared lock. When a cached count is zero or missing, getCount
 * and getDelayCount read it again from the database. Subclasses supply the helper, the row-level
 * SQL and the hooks that run after inserts, deletes and table setup. uploadIfNeeded throttles
 * calls to the subclass's uploadData. Failures are reported as numeric error codes to
 * QualityReporter, and to PCConnUtil for inserts.
 */
package com.vivo.vcodeimpl.db.storage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.db.interf.CacheEntity;
import com.vivo.vcodeimpl.event.quality.QualityReporter;
import com.vivo.vcodeimpl.log.DebugLogger;
import com.vivo.vcodeimpl.util.EntityUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * T is the stored entity type. P is the helper that this class uses for table names, database
 * access, row and delayed-row counts, table existence checks and table creation.
 */
public abstract class EntityStore<T extends CacheEntity, P extends AttrFilter> {

    /**
     * The tag comes from the runtime class, so each subclass logs under its own tag.
     */
    protected final String tag = RuleUtil.genTag(getClass());

    protected final P dbHelper;

    /**
     * 缓存表对应的行数
     */
    protected final Map<String, Integer> rowCounts;

    /**
     * 延迟事件表对应的行数
     */
    protected final Map<String, Integer> delayCounts;

    /**
     * Held across each read-modify-write of the count maps together with the matching database
     * write, so counts stay in step with the table.
     */
    protected final Object lock;

    /**
     * One counter shared by every module of this store. uploadIfNeeded uses it to skip every tenth
     * call.
     */
    private final AtomicInteger uploadCounter;

    protected EntityStore() {
        // createHelper runs inside the base constructor, before subclass field initializers have
        // run. Implementations must not depend on subclass instance fields.
        this.dbHelper = createHelper();
        Map<String, Integer> counts = new ConcurrentHashMap<>();
        rowCounts = Collections.synchronizedMap(counts);
        Map<String, Integer> delayCounts = new ConcurrentHashMap<>();
        this.delayCounts = Collections.synchronizedMap(delayCounts);
        this.lock = new Object();
        this.uploadCounter = new AtomicInteger(0);
    }

    /**
     * 更新数据
     *
     * @param db          数据库对象
     * @param tableName   表名
     * @param cacheEntity 要更新的数据bean
     * @return 更新的行数
     * @throws Exception 异常
     */
    protected abstract int updateRow(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull T cacheEntity) throws Exception;

    /**
     * 批量插入多条记录
     *
     * @param db          数据库引用
     * @param tableName   表名
     * @param cacheEntity 数据对象list
     * @return 插入成功的数量
     * @throws Exception 可能的异常
     */
    protected abstract int insertRows(@NonNull SQLiteDatabase db,
                                      @NonNull String tableName, @NonNull List<T> cacheEntity) throws Exception;

    /**
     * 删除缓存中的对应的自定义事件
     *
     * @param e 自定义事件
     */
    public int deleteEntity(@NonNull T e) {
        // The module id is captured before checkValid, so the catch block can still report against
        // it.
        String moduleId = e.getModuleId();
        LogUtil.d(tag, "delete " + e.getType() + ", " + moduleId);
        e.checkValid();
        String tableName = dbHelper.getTableName(e.getModuleId());
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return -1;
            }

            synchronized (lock) {
                int curCount = getCount(moduleId);
                // A zero here means getCount has already tried to re-read the table and found it
                // empty or uncountable. The method then returns -1 without issuing a delete.
                if (curCount == 0) {
                    LogUtil.i(tag, "table not exist or empty");
                    return -1;
                }

                // Deletes by primary key, so at most one row matches.
                int del = db.delete(tableName, "_id =? ", new String[]{String.valueOf(e.getId())});
                if (del > 0) {
                    // Example: a cached count of 5 with one row deleted is stored as 4.
                    curCount -= del;
                    rowCounts.put(moduleId, curCount);
                    // The delayed-row count only drops for entities whose delay time is positive.
                    if (e.getDelayTime() > 0) {
                        int delayRow = getDelayCount(moduleId);
                        delayRow -= del;
                        delayCounts.put(moduleId, delayRow);
                    }
                } else {
                    // When the delete removed nothing, the row is flagged with deleted=1 and error
                    // code 16 is reported for the module.
                    markDeleted(db, tableName, e);
                    QualityReporter.getInstance().reportModuleError(moduleId, 16);
                }
                LogUtil.d(tag, "delete id= " + del + ", del " + (del > 0)
                        + ", " + moduleId + " curCount= " + curCount);
                // The hook runs while the lock is still held and receives the number of rows
                // deleted, which can be zero.
                onDeleted(del);
                return del;
            }

        } catch (Exception ex) {
            LogUtil.e(tag, "Could not delete data in table " + tableName
                    + " , id = " + e.getId(), ex);
            QualityReporter.getInstance().reportModuleError(moduleId, 16);
        }
        // Reached only when an exception was caught. The null-database and empty-table cases
        // return -1 earlier.
        return -1;
    }

    /**
     * 批量删除数据库中的数据, 限制调用这条接口的时候保证需要删除的数据在数据库中都存在
     *
     * @param moduleId 模块id
     * @param list     需要删除的数据list
     * @return 返回删除条数, 失败则返回-1
     */
    public int deleteBatch(@NonNull String moduleId, @NonNull List<T> list) {
        String tableName = dbHelper.getTableName(moduleId);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return -1;
            }

            synchronized (lock) {
                int curCount = getCount(moduleId);
                // Read before the delete, so it can be reduced by the number of delayed entities
                // when every row is removed.
                int delayRow = getDelayCount(moduleId);
                if (curCount == 0) {
                    LogUtil.w(tag, "table not exist or empty");
                    return -1;
                }

                // One placeholder per entry with a non-null entity and a non-zero id. For example,
                // 3 such entities give "_id in (?,?,?)". The Javadoc requires every listed row to
                // exist.
                int size = list.size();
                String[] deleteList = new String[size];
                int index = 0;
                int delayC = 0;
                // Null entries and entries with id 0 are skipped. delayC counts the delayed
                // entities that are actually included in the delete.
                for (T entity : list) {
                    if (null != entity && 0 != entity.getId()) {
                        deleteList[index++] = String.valueOf(entity.getId());
                        if (entity.getDelayTime() > 0) {
                            delayC++;
                        }
                    }
                }

                // Builds "(" plus one "?," for each kept id, then drops the trailing comma and
                // closes with ")".
                StringBuilder where = new StringBuilder();
                where.append("(");
                for (int i = 0; i < index; i++) {
                    where.append("?,");
                }

                where.delete(where.length() - 1, where.length());
                where.append(")");

                // Arrays.copyOf trims the argument array to the kept ids, so the number of
                // arguments matches the number of placeholders.
                int delCount = db.delete(tableName,
                        "_id in " + where.toString(), Arrays.copyOf(deleteList, index));
                if (delCount > 0) {
                    // Compared against the full list size, skipped entries included. Any mismatch
                    // takes the recovery path.
                    if (list.size() != delCount) {
                        LogUtil.w(tag, "some records can not be deleted!");
                        if (delayC > 0) {
                            // After a partial delete the number of delayed rows removed is
                            // unknown, so it is counted from the database instead of subtracted.
                            delayRow = countDelayedRows(db, moduleId);
                            delayCounts.put(moduleId, delayRow);
                        }
                        markEntitiesDeleted(db, tableName, moduleId, list);
                        // Reloaded because clearDeletedRecords, called from markEntitiesDeleted,
                        // may already have lowered the cached count.
                        curCount = rowCounts.get(moduleId);
                        QualityReporter.getInstance().reportModuleError(moduleId, 16);
                    } else if (delayC > 0) {
                        // Example: 7 cached delayed rows, with 2 delayed entities among those
                        // deleted, leaves 5.
                        delayRow -= delayC;
                        delayCounts.put(moduleId, delayRow);
                    }
                    // Example: a count of 10 with 4 rows deleted is stored as 6.
                    curCount -= delCount;

                    rowCounts.put(moduleId, curCount);
                } else {
                    // Nothing was deleted: flagged rows are purged, every listed row is flagged,
                    // and error code 16 is reported.
                    markEntitiesDeleted(db, tableName, moduleId, list);
                    QualityReporter.getInstance().reportModuleError(moduleId, 16);
                }
                LogUtil.d(tag, "deleteBatch count= " + delCount + ", delete " + (delCount > 0) + ", "
                        + moduleId + " curCount= " + curCount);
                // Runs while the lock is still held, with the module id and the number deleted,
                // which can be 0.
                onBatchDeleted(moduleId, delCount);
                // Returns the number of rows removed. This can be smaller than the list size.
                return delCount;
            }
        } catch (Exception ex) {
            LogUtil.e(tag, "Could not delete entities in table " + tableName
                    + " , list size = " + list.size(), ex);
            QualityReporter.getInstance().reportModuleError(moduleId, 16);

        }
        return -1;
    }

    /**
     * First removes rows already flagged deleted=1 and lowers the cached count, then flags each
     * entity in the list by id.
     */
    private void markEntitiesDeleted(@NonNull SQLiteDatabase db, @NonNull String table, String moduleId, @NonNull List<T> list) {
        clearDeletedRecords(db, table, moduleId);
        for (T entity : list) {
            markDeleted(db, table, entity);
        }
    }

    /**
     * A null database counts as 0 rows, which getCount then stores in the cache.
     */
    private int countRows(SQLiteDatabase db, String moduleId) {
        if (db == null) {
            return 0;
        }
        String tableName = dbHelper.getTableName(moduleId);
        return dbHelper.queryCount(db, tableName);
    }

    /**
     * Public counterpart of countRows for delayed rows. deleteBatch also uses it to recount after
     * a partial delete.
     */
    public int countDelayedRows(SQLiteDatabase db, String moduleId) {
        if (db == null) {
            return 0;
        }
        String tableName = dbHelper.getTableName(moduleId);
        return dbHelper.queryDelayCount(db, tableName);
    }

    /**
     * 查询诶所有的事件集合
     *
     * @param moduleId 模块Id
     * @return 结果集合
     */
    public List<T> queryEntities(@NonNull String moduleId) {
        // Returns null when the database cannot be opened, when the count is zero, or when the
        // subclass query throws. Otherwise it returns the result of queryRows. No lock is taken.
        LogUtil.d(tag, "query entities " + moduleId);
        List<T> list = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.i(tag, "Get db error");
                return null;
            }
            if (getCount(moduleId) == 0) {
                LogUtil.i(tag, "table not exist or empty");
                return null;
            }
            String tableName = dbHelper.getTableName(moduleId);
            list = queryRows(db, tableName, moduleId);
            LogUtil.d(tag, "query result.size = " + (list == null ? 0 : list.size()) + ", " + moduleId
                    + " curCount= " + getCount(moduleId));
        } catch (Exception ex) {
            LogUtil.e(tag, "query error " + ex.getMessage());
        }
        return list;
    }

    /**
     * 查询所有的数据
     *
     * @param db        数据库对象
     * @param tableName 表名
     * @return 返回数据集合
     * @throws Exception 异常
     */
    protected abstract List<T> queryRows(@NonNull SQLiteDatabase db,
                                         @NonNull String tableName, @NonNull String moduleId) throws Exception;

    /**
     * Called under the lock by deleteEntity with the number of rows removed.
     */
    protected abstract void onDeleted(int deleted) throws Exception;

    /**
     * The success value is the new row id. It is written to the entity, and a delayed entity
     * raises the delayed-row count under the lock. rowCounts is not changed here.
     */
    public void onInserted(int success, T e) {
        if (success > 0) {
            e.setId(success);
            if (e.getDelayTime() > 0) {
                synchronized (lock) {
                    int delayRow = getDelayCount(e.getModuleId());
                    delayRow++;
                    delayCounts.put(e.getModuleId(), delayRow);
                }
            }
            EntityUtils.logEntity(tag, e);
        }
    }

    /**
     * 完成插入之后的动作
     *
     * @param db          数据库对象
     * @param e           插入的对象
     * @param insertCount 插入结果, 大于0时为行id
     * @throws Exception 异常
     */
    protected abstract void afterInsert(@NonNull SQLiteDatabase db, @NonNull T e, int insertCount) throws Exception;

    /**
     * 完成批量插入之后的动作
     *
     * @param db          数据库对象
     * @param insertCount 插入的数量
     * @param list        列表
     * @throws Exception 异常
     */
    protected abstract void afterBatchInsert(@NonNull SQLiteDatabase db, String moduleId, int insertCount, List<T> list) throws Exception;

    /**
     * 删除的事件表直接清理掉
     *
     * @param db        数据库对象
     * @param tableName 表名
     * @param moduleId  模块id
     */
    protected void clearDeletedRecords(@NonNull SQLiteDatabase db, @NonNull String tableName, String moduleId) {
        int curCount = getCount(moduleId);
        int deleted = db.delete(tableName, "deleted =?", new String[]{String.valueOf(1)});
        LogUtil.d(tag, "clearDeletedRecords " + deleted);
        if (deleted > 0) {
            rowCounts.put(moduleId, curCount - deleted);
        }
    }

    /**
     * 初始化表及行数缓存
     *
     * @param moduleId 模块Id
     */
    public void initTable(String moduleId) {
        // Creates a missing table with both counts set to zero, or seeds both counts from an
        // existing table. onTableReady then runs outside the lock. Any exception is only logged.
        LogUtil.d(tag, "init db " + moduleId);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag, "open db error!!! return.");
                return;
            }
            String tableName = dbHelper.getTableName(moduleId);
            synchronized (lock) {
                if (!dbHelper.isTableExist(db, tableName)) {
                    dbHelper.createTable(db, tableName);
                    rowCounts.put(moduleId, 0);
                    delayCounts.put(moduleId, 0);
                } else {
                    int successCount = countRows(db, moduleId);
                    rowCounts.put(moduleId, successCount);
                    int delayCount = countDelayedRows(db, moduleId);
                    delayCounts.put(moduleId, delayCount);
                }
            }

            onTableReady();
        } catch (Exception ex) {
            LogUtil.e(tag, "init table error " + moduleId, ex);
        }
    }

    /**
     * Hook with no default action, run after the table and counts are ready.
     */
    protected void onTableReady() throws Exception {

    }

    protected abstract void onBatchDeleted(@NonNull String moduleId, int deleted) throws Exception;

    /**
     * 更新对应的事件
     *
     * @param e 自定义信息
     */
    public void updateEntity(@NonNull T e) {
        // Runs without the lock. The count only serves to skip empty tables, because an update
        // does not change the row count.
        LogUtil.d(tag, "update " + e.getType() + ", moduleId = " + e.getModuleId());
        e.checkValid();
        String tableName = dbHelper.getTableName(e.getModuleId());
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return;
            }

            int curCount = getCount(e.getModuleId());

            if (curCount == 0) {
                LogUtil.i(tag, "table not exist or empty");
                return;
            }

            // The subclass performs the update. A result of zero or less is only logged and is not
            // reported as an error.
            int update = updateRow(db, tableName, e);
            if (update > 0) {
                LogUtil.d(tag, "update success ! count = " + update);
            } else {
                LogUtil.i(tag, "update fail !");
            }
            LogUtil.d(tag, "update id = " + e.getId() + ", update " + (update > 0)
                    + ", " + e.getModuleId() + " curCount= " + curCount);
        } catch (Exception ex) {
            LogUtil.e(tag, "Could not delete data in table " + tableName
                    + " , id = " + e.getId(), ex);
        }
    }

    /**
     * 保存事件至数据库
     *
     * @param e 对象
     */
    public void insertEntity(@NonNull T e) {
        // On success the entity receives its row id and the counts go up. When the database is
        // unavailable, status 4 goes to PCConnUtil and error code 15 to QualityReporter.
        // Exceptions report status 4 and error code 3.
        DebugLogger.debug(tag, "insert " + e.getType() + ", "
                + e.getModuleId() + ", " + e.getEventId());
        e.checkValid();
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag, "insert get db error!!" + e.getEventId());
                PCConnUtil.eventReport(e.getRid(), 4, "db error");
                QualityReporter.getInstance().reportEventError(e.getModuleId(), 15, e.getEventId());
                return;
            }
            String tableName = dbHelper.getTableName(e.getModuleId());
            int insert;
            synchronized (lock) {
                int curCount = getCount(e.getModuleId());
                // The table is created lazily, but only when the cached count is zero and the
                // table is really absent.
                if (curCount == 0) {
                    if (!dbHelper.isTableExist(db, tableName)) {
                        dbHelper.createTable(db, tableName);
                        rowCounts.put(e.getModuleId(), 0);
                        delayCounts.put(e.getModuleId(), 0);
                    }
                }
                // Read before the insert so the delayed count can be stored as one more than this
                // value.
                int delayRow = getDelayCount(e.getModuleId());
                insert = insertRow(db, tableName, e);

                // A positive result is the new row id. Zero or less leaves the counts and the
                // entity id unchanged.
                if (insert > 0) {
                    curCount++;
                    e.setId(insert);
                    rowCounts.put(e.getModuleId(), curCount);
                    if (e.getDelayTime() > 0) {
                        delayCounts.put(e.getModuleId(), delayRow + 1);
                    }
                }
                DebugLogger.debug(tag, "insert id= " + insert + ", insert " + (insert > 0) + ", "
                        + e.getModuleId() + " curCount= " + curCount);
            }

            // Runs outside the lock and receives the raw insert result, even when the insert did
            // not succeed.
            afterInsert(db, e, insert);
        } catch (Exception ex) {
            LogUtil.e(tag, ex.getMessage());
            PCConnUtil.eventReport(e.getRid(), 4, "db error");
            QualityReporter.getInstance().reportEventError(e.getModuleId(), 3, e.getEventId());
        }
    }

    public void insertBatch(@NonNull List<T> list) {
        // The module id of the first element is used for the whole batch. An empty list throws at
        // list.get(0), before the try block.
        int insert = 0;
        T entity = list.get(0);
        String moduleId = entity.getModuleId();
        SQLiteDatabase db = null;
        try {
            String tableName = dbHelper.getTableName(moduleId);
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag, "insert get db error!!" + moduleId);
                reportFailure(list, 4, "db error");
                QualityReporter.getInstance().reportModuleError(moduleId, 15);
                return;
            }
            synchronized (lock) {
                // The transaction starts inside the lock, so creating the table and inserting the
                // rows commit or roll back together.
                db.beginTransaction();
                int curCount = getCount(moduleId);
                if (curCount == 0) {
                    if (!dbHelper.isTableExist(db, tableName)) {
                        dbHelper.createTable(db, tableName);
                        rowCounts.put(moduleId, 0);
                        delayCounts.put(moduleId, 0);
                    }
                }

                insert = insertRows(db, tableName, list);
                // Marked successful only after insertRows returns. If insertRows throws, the
                // finally block ends the transaction unmarked and it rolls back.
                db.setTransactionSuccessful();
                // Example: a cached count of 20 plus 5 inserted rows is stored as 25. The
                // delayed-row count is not changed in this method.
                curCount += insert;
                rowCounts.put(moduleId, curCount);
                LogUtil.d(tag, "insert count= " + list.size() + ", success " + insert + ", "
                        + moduleId + " curCount= " + curCount);
                // Ends and commits the transaction before the lock is released, so
                // afterBatchInsert sees committed rows.
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }

            }
            // Runs outside the lock with the number of rows inserted and the original list.
            afterBatchInsert(db, moduleId, insert, list);
        } catch (Exception ex) {
            LogUtil.e(tag, ex.getMessage());
            reportFailure(list, 4, "db error");
            QualityReporter.getInstance().reportCountError(moduleId, 3, list.size());
        } finally {
            // Ends the transaction on the exception path. After a normal run the transaction is
            // already closed, so this does nothing.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    protected void reportFailure(List<T> list, int status, String errMsg) {
        // Sends an entry only when a PC connection is present and the list is non-empty: one
        // status report per entity, keyed by its rid.
        if (PCConnUtil.isConnection() && !EntityUtils.isEmpty(list)) {
            for (T entity : list) {
                PCConnUtil.eventReport(entity.getRid(), status, errMsg);
            }
        }
    }

    /**
     * 插入单条数据
     *
     * @param db          db句柄
     * @param tableName   表名
     * @param e           待插入数据
     * @throws Exception 异常
     * @return 插入的行id
     */
    protected abstract int insertRow(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull T e) throws Exception;

    /**
     * 将对应记录标记为已删除
     *
     * @param db        db对象句柄
     * @param tableName 表名
     * @param e         对应的entity
     */
    protected void markDeleted(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull T e) {
        // Flags a single row by id with deleted=1 instead of removing it. A later
        // clearDeletedRecords call removes such rows.
        ContentValues cv = new ContentValues(1);
        cv.put("deleted", 1);
        int deleted = db.update(tableName, cv, "_id =?",
                new String[]{String.valueOf(e.getId())});
        // When no row matched the id, the method only logs a warning.
        if (deleted <= 0) {
            LogUtil.w(tag, "markDeletedFlag fail " + e.getEventId());
        }
    }

    /**
     * 子类必须传入对应的helper帮助类对象
     *
     * @return 存储对象
     */
    protected abstract P createHelper();

    /**
     * 获取数据库条数
     *
     * @param moduleId 模块id
     * @return 条数
     */
    public int getCount(String moduleId) {
        // A null or zero cached value triggers a count from the database, which is then cached. A
        // truly empty table is therefore counted again on every call.
        Integer count = rowCounts.get(moduleId);
        if (count == null || count == 0) {
            Integer dbCount = countRows(dbHelper.getWritableDatabase(), moduleId);
            rowCounts.put(moduleId, dbCount);
        }

        return rowCounts.get(moduleId);
    }

    public int getDelayCount(String moduleId) {
        // Same re-read rule as getCount, applied to the delayed-row count.
        Integer count = delayCounts.get(moduleId);
        if (count == null || count == 0) {
            Integer dbCount = countDelayedRows(dbHelper.getWritableDatabase(), moduleId);
            delayCounts.put(moduleId, dbCount);
        }
        return delayCounts.get(moduleId);
    }

    /**
     * 触发一次数据上报的数据检查
     *
     * @param moduleId 模块id
     */
    protected void uploadIfNeeded(@NonNull String moduleId) {
        // Nothing happens without a network connection or a module config.
        if (NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext())) {
            ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
            if (config == null) {
                LogUtil.e(tag, "onDeleteBatchComplete upload single data error, config is null");
                return;
            }

            // Skips the upload when the module has no rows, after the re-read in getCount.
            int curCount = getCount(moduleId);
            if (curCount == 0) {
                LogUtil.i(tag, "uploadCount is not enough or curCount is empty");
                return;
            }
            int invokeCount = 10;
            // Calls 1 to 9 go on to upload. The 10th call resets the counter to 0 and returns, so
            // at most 9 of every 10 calls reach uploadData.
            int count = uploadCounter.incrementAndGet();
            if (count >= invokeCount) {
                //上报次数使用尽了
                uploadCounter.set(0);
                LogUtil.i(tag, "upload count is reach the limit");
                return;
            }

            // Example: with an upload threshold of 50, a count of 60 gives true and a count of 30
            // gives false. Both values are passed on to the subclass.
            boolean now = curCount >= config.getStrategy().getUploadThreshold();
            uploadData(moduleId, now);
        }
    }

    /**
     * Receives whether the row count has reached the module's upload threshold.
     */
    protected abstract void uploadData(String moduleId, boolean uploadNow);
}
