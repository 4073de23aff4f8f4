/*
 * Keeps per-module tables of cache entities in a SQLite database, together with two in-memory
 * counters for each module: the total row count and the count of rows whose entity has a positive
 * delay time. Each public insert, delete, update or query method gets the writable database from
 * the helper that the subclass builds in createHelper. It makes sure the table exists, hands the
 * row-level SQL to an abstract hook, and then adjusts the counters while holding the shared lock.
 * Follow-up hooks such as afterInsert, afterInsertBatch, onRowsDeleted and onCountChanged run
 * afterwards. Counters are filled by initTable, or lazily by getRowCount and getDelayCount, which
 * re-count from the database whenever the cached value is missing or zero. Exceptions are caught
 * and logged rather than thrown; insert and delete failures are also reported through PCConnUtil
 * or QualityReporter.
 */
package com.vivo.vcodeimpl.db.wcdb.base;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import com.tencent.wcdb.database.SQLiteDatabase;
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
 * 数据库操作
 *
 * @param <tableType> 实体类
 */
public abstract class BaseEntityDao<tableType extends CacheEntity, P extends AttrFilter> {
    /**
     * Built from the runtime class, so each subclass logs under its own tag.
     */
    protected final String tag = RuleUtil.genTag(this.getClass());
    protected final P helper;
    /*
     * 每个表对应的总行数缓存
     */
    protected final Map<String, Integer> rowCounts;
    /**
     * Keyed by module id, like rowCounts. It holds the number of rows whose entity had a delay
     * time above zero, seeded from helper.getTableReguCount and adjusted on insert and delete.
     */
    protected final Map<String, Integer> delayCounts;
    /*
     * 建表及行数缓存更新使用的锁
     */
    protected final Object lock = new Object();

    /**
     * 上传触发次数，达到10次时重置并跳过本次上传
     */
    private final AtomicInteger uploadCount = new AtomicInteger(0);

    /**
     * createHelper is called here, before the subclass's own field initializers have run, so an
     * implementation must not depend on subclass instance fields.
     */
    protected BaseEntityDao() {
        helper = createHelper();
        // The maps make single get and put calls thread-safe. Read-then-write sequences such as
        // "count + 1" are only atomic when done inside the lock.
        rowCounts = Collections.synchronizedMap(new ConcurrentHashMap<>());
        delayCounts = Collections.synchronizedMap(new ConcurrentHashMap<>());
    }

    protected abstract P createHelper();

    /**
     * @param moduleId 模块id
     * @return 表的总行数
     */
    private int countRows(SQLiteDatabase dbIfOpened, String moduleId) {
        // A null database gives 0, and getRowCount treats a cached 0 as unknown, so the next call
        // tries to count again.
        if (dbIfOpened == null) {
            return 0;
        }
        String tableName = helper.getTableName(moduleId);
        return helper.getTableCount(dbIfOpened, tableName);
    }

    /**
     * This value seeds delayCounts, both in initTable and whenever getDelayCount finds no cached
     * value or a cached zero.
     */
    public int countValidRows(SQLiteDatabase dbIfOpened, String moduleId) {
        if (dbIfOpened == null) {
            return 0;
        }
        String tableName = helper.getTableName(moduleId);
        return helper.getTableReguCount(dbIfOpened, tableName);
    }

    /**
     * 表初始化完成回调
     * 通知后续处理
     */
    protected void onTableReady() throws Exception {
    }

    /**
     * 行数变更
     */
    protected abstract void onCountChanged(@NonNull final String moduleId, int changeCount)
            throws Exception;

    /**
     * 删除行后回调
     */
    protected abstract void onRowsDeleted(int delCount) throws Exception;

    /**
     * 通知数据上传
     */
    protected abstract void uploadData(String moduleId,
                                       final boolean uploadAll);

    /**
     * Sets up one module's table and counters. Under the lock, an existing table has both counters
     * loaded from the database, while a missing table is created and both counters are set to
     * zero. Any exception, including one from onTableReady, is only logged.
     */
    public void initTable(String moduleId) {
        LogUtil.d(tag, "init db " + moduleId);
        String tableName = helper.getTableName(moduleId);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            if ((db != null)) {
                synchronized (lock) {
                    if (helper.isTableExist(db, tableName)) {
                        int tableCount = countRows(db, moduleId);
                        rowCounts.put(moduleId, tableCount);
                        int count = countValidRows(db, moduleId);
                        delayCounts.put(moduleId, count);
                    } else {
                        helper.createTable(db, tableName);
                        rowCounts.put(moduleId, 0);
                        delayCounts.put(moduleId, 0);
                    }
                }
                // Called after the lock is released, so the subclass callback does not run while
                // other DAO operations are blocked.
                onTableReady();
            } else {
                LogUtil.e(tag, "open db error!!! return.");
            }
        } catch (Exception e) {
            LogUtil.e(tag, "init table error "+moduleId, e);
        }
    }

    /**
     * Upload data
     * upload data if needed
     *
     * @param moduleId moduleId
     */
    protected void uploadIfNeeded(@NonNull String moduleId) {
        // The checks run in a fixed order: network, then module config, then a non-empty table,
        // then the trigger counter. An early return at any of them skips uploadData.
        if (!NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext())) {
            return;
        }
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfig == null) {
            LogUtil.e(tag, "onDeleteBatchComplete upload single data error, config is null");
            return;
        }
        // This may query the database when the cached count is zero, so an empty table costs a
        // count query on every call.
        int curCount = getRowCount(moduleId);
        if (curCount == 0) {
            LogUtil.i(tag, "uploadCount is not enough or curCount is empty");
            return;
        }
        // The counter is shared by all modules of this DAO. Calls that raise it to 1 through 9
        // proceed; the call that raises it to 10 resets it to 0 and returns without uploading, so
        // one call in every ten is skipped.
        final int uploadCount = this.uploadCount.incrementAndGet();
        if (uploadCount >= 10) {
            this.uploadCount.set(0);
            LogUtil.i(tag, "upload count is reach the limit");
            return;
        }
        // uploadAll is true once the table holds at least one upload batch. For example, with a
        // size of 50, 60 rows gives true and 30 rows gives false.
        final int size = moduleConfig.getUploadConfig().getUploadSize();
        uploadData(moduleId, curCount >= size);
    }

    /**
     * 获取某个表的行数
     *
     * @return 行数
     */
    public int getRowCount(String moduleId) {
        // A cached 0 is treated like a missing value and re-counted. The method returns the map
        // entry, which now holds either the cached or the freshly counted value.
        Integer count = rowCounts.get(moduleId);
        if (count == null || count == 0) {
            count = countRows(helper.getWritableDatabase(), moduleId);
            rowCounts.put(moduleId, count);
        }
        return rowCounts.get(moduleId);
    }

    public int getDelayCount(String moduleId) {
        // Same lazy scheme as getRowCount, but for the delayed-row count, using countValidRows.
        Integer count = delayCounts.get(moduleId);
        if (count == null || count == 0) {
            count = countValidRows(helper.getWritableDatabase(), moduleId);
            delayCounts.put(moduleId, count);
        }
        return delayCounts.get(moduleId);
    }

    /**
     * For inserts done outside insertEntity. Only a positive id counts as success. Only the id and
     * the delayed-row counter are updated; rowCounts is left unchanged.
     */
    public void onEntityInserted(int id, tableType entity) {
        if (id > 0) {
            entity.setId(id);
            if (entity.getDelayTime() > 0L) {
                synchronized (lock) {
                    // The read and the put sit inside the lock together, so concurrent inserts and
                    // deletes cannot lose an increment.
                    int delayCount = getDelayCount(entity.getModuleId()) + 1;
                    delayCounts.put(entity.getModuleId(), delayCount);
                }
            }
            EntityUtils.logEntity(tag, entity);
        }
    }

    /**
     * 插入某个表的一行数据
     */
    public void insertEntity(@NonNull tableType entity) {
        DebugLogger.d(tag, "insert " + entity.getType() + ", " + entity.getModuleId()
                + ", " + entity.getEventId());
        // Runs before the try block, so anything checkValid throws reaches the caller uncaught.
        entity.checkValid();
        try {
            String tableName = helper.getTableName(entity.getModuleId());
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag, "insert get db error!!" + entity.getEventId());
                PCConnUtil.eventReport(entity.getRid(), 4, "db error");
                QualityReporter.getInstance().reportEventError(entity.getModuleId(), 15, entity.getEventId());
                return;
            }
            int insertId;
            synchronized (lock) {
                // A zero count (after a possible re-count) is the only case that checks the table
                // exists, and creates it with zeroed counters when it does not.
                int curCount = getRowCount(entity.getModuleId());
                if (curCount == 0) { // 表为空时确认表是否存在
                    if (!helper.isTableExist(db, tableName)) {
                        helper.createTable(db, tableName);
                        rowCounts.put(entity.getModuleId(), 0);
                        delayCounts.put(entity.getModuleId(), 0);
                    }
                }
                // Read before insertRow, so the stored value becomes the count before the insert
                // plus one.
                int delayCount = getDelayCount(entity.getModuleId());
                insertId = insertRow(db, tableName, entity);
                if (insertId > 0) {
                    entity.setId(insertId);
                    // Advanced only on a positive id; for example, a count of 5 becomes 6. A
                    // failed insert leaves both counters untouched.
                    curCount++;
                    rowCounts.put(entity.getModuleId(), curCount);
                    if (entity.getDelayTime() > 0L) {
                        delayCounts.put(entity.getModuleId(), delayCount + 1);
                    }
                }
                DebugLogger.d(tag, "insert id= " + insertId + ", insert " + (insertId > 0)
                        + ", " + entity.getModuleId() + " curCount= " + curCount);
            }
            // Called outside the lock and even when insertId is not positive, so afterInsert must
            // check the id itself. Its exceptions fall into the catch below.
            afterInsert(db, entity, insertId);
        } catch (Exception e) {
            LogUtil.e(tag, e.getMessage());
            PCConnUtil.eventReport(entity.getRid(), 4, "db error");
            QualityReporter.getInstance().reportEventError(entity.getModuleId(), 3,
                    entity.getEventId());
        }
    }

    protected abstract void afterInsert(@NonNull SQLiteDatabase db, @NonNull tableType entity, int insertId)
            throws Exception;

    protected abstract int insertRow(@NonNull SQLiteDatabase db, @NonNull String tableName,
                                     @NonNull tableType entity)
            throws Exception;

    /**
     * entities.get(0) runs before the try block, so an empty list throws to the caller. The first
     * entity's module decides the table for the whole batch.
     */
    public void insertEntities(@NonNull List<tableType> entities) {
        // 批量插入，同一个moduleId
        String moduleId = entities.get(0).getModuleId();
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag, "insert get db error!!" + moduleId);
                reportFailures(entities, 4, "db error");
                QualityReporter.getInstance().reportModuleError(moduleId, 15);
                return;
            }
            int insertCount = 0;
            String tableName = helper.getTableName(moduleId);
            synchronized (lock) {
                // The transaction begins inside the lock, so table creation and insertRows commit
                // or roll back together.
                db.beginTransaction();
                int curCount = getRowCount(moduleId);
                if (curCount == 0) { // 表为空时确认表是否存在
                    if (!helper.isTableExist(db, tableName)) {
                        helper.createTable(db, tableName);
                        rowCounts.put(moduleId, 0);
                        delayCounts.put(moduleId, 0);
                    }
                }
                insertCount = insertRows(db, tableName, entities);
                // If an exception occurs before this call, the finally block ends the still-open
                // transaction without it being marked successful, which discards the batch. The
                // counters are then left as they were.
                db.setTransactionSuccessful();
                // Only rowCounts is advanced by the number inserted; delayCounts is not changed in
                // this method.
                curCount += insertCount;
                rowCounts.put(moduleId, curCount);
                LogUtil.d(tag, "insert count= " + entities.size() + ", success " + insertCount + ", "
                        + moduleId + " curCount= " + curCount);
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
            // Runs outside the lock, after the transaction has ended.
            afterInsertBatch(db, moduleId, insertCount, entities);
        } catch (Exception e) {
            LogUtil.e(tag, e.getMessage());
            reportFailures(entities, 4, "db error");
            QualityReporter.getInstance().reportBatchError(moduleId, 3,
                    entities.size());
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * 上报失败事件到PC端
     */
    protected void reportFailures(List<tableType> entities, int errorCode, String failedReason) {
        // pc端日志数据传输
        if (PCConnUtil.isConnection() && !EntityUtils.isEmpty(entities)) {
            // Reaches this loop only when a PC connection exists and the list is not empty; every
            // entity is then reported with the same code and reason.
            for (CacheEntity entity : entities) {
                PCConnUtil.eventReport(entity.getRid(), errorCode, failedReason);
            }
        }
    }

    protected abstract void afterInsertBatch(
            @NonNull SQLiteDatabase db, String moduleId, int insertCount, List<tableType> source)
            throws Exception;

    protected abstract int insertRows(
            @NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull List<tableType> entities)
            throws Exception;

    /**
     * 删除已标记为删除的记录
     */
    protected void clearDeletedRecords(@NonNull SQLiteDatabase db, @NonNull String tableName, String moduleId) {
        // The count is read before the delete and reduced by the number removed; for example, 20
        // rows with 3 flagged leaves 17. Only rows with deleted = 1 are removed, and delayCounts
        // is not changed.
        int curCount = getRowCount(moduleId);
        int deleteCount = db.delete(tableName, "deleted =?",
                new String[]{String.valueOf(1)});
        LogUtil.d(tag, "clearDeletedRecords " + deleteCount);
        if (deleteCount > 0) {
            // 更新count
            rowCounts.put(moduleId, curCount - deleteCount);
        }
    }

    /**
     * 根据id删除表中某一数据
     */
    public int deleteEntity(@NonNull tableType entity) {
        LogUtil.d(tag, "delete " + entity.getType() + ", " + entity.getModuleId());
        // Validation runs outside the try block, so its exceptions reach the caller.
        entity.checkValid();
        String tableName = helper.getTableName(entity.getModuleId());
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return -1;
            }
            int ret;
            synchronized (lock) {
                int curCount = getRowCount(entity.getModuleId());
                // Returns -1 without any SQL when the cached or re-counted total is zero.
                if (curCount == 0) {
                    LogUtil.i(tag, "table not exist or empty");
                    return -1;
                }
                ret = db.delete(tableName, "_id =? ",
                        new String[]{String.valueOf(entity.getId())});
                if (ret > 0) {
                    curCount -= ret;
                    rowCounts.put(entity.getModuleId(), curCount);
                    // The delayed-row counter is lowered only when this entity itself was delayed.
                    if (entity.getDelayTime() > 0) {
                        int delayCount = getDelayCount(entity.getModuleId()) - ret;
                        delayCounts.put(entity.getModuleId(), delayCount);
                    }
                } else { // 未删除成功，标记为已删除
                    // When no row matched, the row is flagged with deleted = 1 so that a later
                    // clearDeletedRecords pass can remove it.
                    markDeleted(db, tableName, entity);
                    QualityReporter.getInstance().reportModuleError(entity.getModuleId(), 16);
                }
                LogUtil.d(tag, "delete id= " + ret + ", del " + (ret > 0) + ", " + entity.getModuleId()
                        + " curCount= " + curCount);
                // Called inside the lock with the number deleted, which can be 0 when the row was
                // only flagged.
                onRowsDeleted(ret);
                return ret;
            }
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete data in table " + tableName + " , id = "
                            + entity.getId(), e);
            QualityReporter.getInstance().reportModuleError(entity.getModuleId(), 16);
        }
        return -1;
    }

    /**
     * 根据主键删除表中数据
     */
    public int deleteEntities(@NonNull String moduleId, @NonNull List<tableType> entities) {
        String tableName = helper.getTableName(moduleId);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return -1;
            }
            synchronized (lock) {
                int curCount = getRowCount(moduleId);
                int delayCount = getDelayCount(moduleId);
                if (curCount == 0) {
                    LogUtil.w(tag, "table not exist or empty");
                    return -1;
                }
                int ret;
                // Null entities and ids of 0 are skipped, and the array is then trimmed to the ids
                // actually collected. For example, three entities with one null give two ids and
                // the clause "(?,?)".
                String[] args = new String[entities.size()];
                int index = 0;
                int delayDelete = 0;
                for (CacheEntity entity : entities) {
                    if (entity != null && entity.getId() != 0) { // 主键查询
                        args[index++] = String.valueOf(entity.getId());
                        if (entity.getDelayTime() > 0L) {
                            delayDelete++;
                        }
                    }
                }
                args = Arrays.copyOf(args, index);
                StringBuilder sqlSb = new StringBuilder();
                sqlSb.append("(");
                for (int i = 0; i < args.length; i++) {
                    sqlSb.append("?,");
                }
                // Removes the trailing comma. With no ids this removes the "(" instead, but the
                // clause is then never used because ret is set to 0 directly.
                sqlSb.delete(sqlSb.length() - 1, sqlSb.length());
                sqlSb.append(")");
                ret = args.length > 0 ? db.delete(tableName, "_id in " + sqlSb.toString(), args) : 0;
                if (ret > 0) {
                    curCount -= ret;
                    rowCounts.put(moduleId, curCount);
                    // Compares against the full list size, skipped entries included. On a mismatch
                    // the delayed count is re-counted from the database rather than reduced by
                    // delayDelete.
                    if (entities.size() != ret) {
                        LogUtil.w(tag, "some records can not be deleted!");
                        if (delayDelete > 0) {
                            int tableCount = countValidRows(db, moduleId);
                            delayCounts.put(moduleId, tableCount);
                        }
                        // 未删除成功，标记为已删除
                        clearRecords(db, tableName, moduleId, entities);
                        QualityReporter.getInstance().reportModuleError(moduleId, 16);
                    } else {
                        if (delayDelete > 0) {
                            delayCounts.put(moduleId, delayCount - delayDelete);
                        }
                    }
                } else {
                    // 未删除成功，标记为已删除
                    clearRecords(db, tableName, moduleId, entities);
                    QualityReporter.getInstance().reportModuleError(moduleId, 16);
                }
                LogUtil.d(tag, "deleteBatch count= " + ret + ", delete " + (ret > 0) + ", "
                        + moduleId + " curCount= " + curCount);
                // Called inside the lock with the number of rows deleted, which may be 0.
                onCountChanged(moduleId, ret);
                return ret;
            }
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete entities in table " + tableName + " , list size = "
                            + entities.size(), e);
            QualityReporter.getInstance().reportModuleError(moduleId, 16);
        }
        return -1;
    }


    /**
     * Used by deleteEntities under the lock; clearDeletedRecords updates rowCounts for the rows it
     * removes.
     */
    private void clearRecords(@NonNull SQLiteDatabase db, @NonNull String tableName,
                              String moduleId, @NonNull List<tableType> entities) {
        clearDeletedRecords(db, tableName, moduleId);
        for (tableType entity : entities) {
            markDeleted(db, tableName, entity);
        }
    }

    /**
     * update table data of the entity's module
     *
     * @param entity entity to update
     */
    public void updateEntity(@NonNull tableType entity) {
        LogUtil.d(tag, "update " + entity.getType() + ", moduleId = " + entity.getModuleId());
        entity.checkValid();
        String tableName = helper.getTableName(entity.getModuleId());
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return;
            }
            // Unlike insert and delete, this runs without the lock. The cached count is used only
            // to skip empty or missing tables, and the update result is only logged.
            int curCount = getRowCount(entity.getModuleId());
            if (curCount == 0) {
                LogUtil.i(tag, "table not exist or empty");
                return;
            }
            int count = updateRow(db, tableName, entity);
            if (count > 0) {
                LogUtil.d(tag, "update success ! count = " + count);
            } else {
                LogUtil.i(tag, "update fail !");
            }
            LogUtil.d(tag, "update id = " + entity.getId() + ", update " + (count > 0) + ", "
                    + entity.getModuleId() + " curCount= " + curCount);
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete data in table " + tableName + " , id = "
                            + entity.getId(), e);
        }
    }

    protected abstract int updateRow(@NonNull SQLiteDatabase db, @NonNull String tableName,
                                     @NonNull tableType entity)
            throws Exception;

    /**
     * 查询某个表中的数据
     *
     * @return 缓存实体
     */
    public List<tableType> queryEntities(@NonNull String moduleId) {
        LogUtil.d(tag, "query entities " + moduleId);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db == null) {
                LogUtil.i(tag, "Get db error");
                return null;
            }
            int curCount = getRowCount(moduleId);
            if (curCount == 0) {
                LogUtil.i(tag, "table not exist or empty");
                return null;
            }
            String tableName = helper.getTableName(moduleId);
            List<tableType> ret = queryRows(db, tableName, moduleId);
            LogUtil.d(tag, "query result.size = " + (ret == null ? 0 : ret.size()) + ", "
                    + moduleId + " curCount= " + getRowCount(moduleId));
            return ret;
        } catch (Exception e) {
            LogUtil.e(tag, "query error " + e.getMessage());
        }
        return null;
    }

    protected abstract List<tableType> queryRows(
            @NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull String moduleId)
            throws Exception;

    protected void markDeleted(@NonNull SQLiteDatabase db, @NonNull String tableName,
                               @NonNull tableType entity) {
        // Flagging does not change rowCounts; flagged rows stay counted until clearDeletedRecords
        // removes them. The result of the update is ignored.
        ContentValues values = new ContentValues(1);
        values.put("deleted", Integer.valueOf(1));
        db.update(tableName, values, "_id =?",
                new String[]{String.valueOf(entity.getId())});
    }
}
