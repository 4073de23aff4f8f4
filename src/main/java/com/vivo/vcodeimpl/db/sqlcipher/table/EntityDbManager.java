/*
 * Keeps one SQLCipher-backed table per module for tracked entities and wraps inserts, updates,
 * deletes and queries with bookkeeping. Two per-module caches hold running counts: curCounts for
 * row totals and delayCounts for records with a positive delay time. Both are read lazily through
 * getCurCount and getDelayCount, adjusted in place after each write, and table creation and count
 * updates run under one shared lock. Rows a delete misses are flagged with deleted=1 and purged
 * later by clearDeletedRecords. Subclasses supply the helper, the row-level SQL, the upload step
 * and hooks run after inserts and deletes, while checkAndUpload decides when uploadModule is
 * called.
 */
package com.vivo.vcodeimpl.db.sqlcipher.table;

import android.content.ContentValues;
import android.content.Context;

import androidx.annotation.NonNull;

import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.db.interf.DbEntity;
import com.vivo.vcodeimpl.db.sqlcipher.SqlCipherLoader;
import com.vivo.vcodeimpl.debug.DebugLog;
import com.vivo.vcodeimpl.event.quality.QualityReporter;
import com.vivo.vcodeimpl.util.EventUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * db operator
 */
public abstract class EntityDbManager<tableType extends DbEntity, P extends AttrFilter> {

    // tag
    protected final String logTag;

    /**
     * Cached row total per module id. A missing entry or a 0 is treated as unknown, so getCurCount
     * recounts it from the table.
     */
    protected final Map<String, Integer> curCounts;

    /**
     * Guards the check-then-create of tables and every read-modify-write of the two count caches.
     */
    protected final Object lock;

    /**
     * Cached count per module of records with a positive delay time. It is seeded and refreshed
     * from countValidRecords and stepped up or down by the insert and delete paths.
     */
    protected final Map<String,Integer> delayCounts;

    // helper
    protected final P dbHelper;

    /**
     * Counts calls that reach the upload decision in checkAndUpload, so that one call in every ten
     * can be skipped.
     */
    private final AtomicInteger uploadCounter;

    protected EntityDbManager() {
        logTag = RuleUtil.genTag(this.getClass());
        // createHelper runs inside the base constructor, before any subclass field initializers,
        // so a subclass implementation must not depend on its own instance fields.
        dbHelper = createHelper();
        // The wrapped concurrent maps reject null keys and values, so a null moduleId makes any
        // count put throw.
        curCounts = Collections.synchronizedMap(new ConcurrentHashMap<>());
        delayCounts = Collections.synchronizedMap(new ConcurrentHashMap<>());
        lock = new Object();
        uploadCounter = new AtomicInteger(0);
    }

    /**
     * init
     */
    public void initTable(String moduleId) {
        LogUtil.d(logTag, "init db " + moduleId);
        // The SQLCipher native side is set up with the tracker's context before the helper is
        // asked for a database.
        SqlCipherLoader.init(TrackerConfigImpl.getInstance().getContext());
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            if (sqLiteDatabase == null) {
                LogUtil.e(logTag, "open db error!!! return.");
                return;
            }
            String tableName = dbHelper.getTableName(moduleId);
            // Existence check and creation sit under the lock so another thread's insert cannot
            // create the same table at the same moment. A new table seeds both caches with 0,
            // while an existing one seeds them from real counts.
            synchronized (lock) {
                if (!dbHelper.isTableExist(sqLiteDatabase, tableName)) {
                    dbHelper.createTable(sqLiteDatabase, tableName);
                    curCounts.put(moduleId, 0);
                    delayCounts.put(moduleId,0);
                } else {
                    int count = countTableRecords(sqLiteDatabase, moduleId);
                    curCounts.put(moduleId, count);
                    int delayCount = countValidRecords(sqLiteDatabase,moduleId);
                    delayCounts.put(moduleId,delayCount);
                }
            }
            // afterInit runs only once the database has opened; anything it throws is logged by
            // the catch below as an init failure.
            afterInit();
        } catch (Exception e) {
            LogUtil.e(logTag, "init table error " + moduleId, e);
        }
    }

    /**
     * Hook with an empty default, called after each successful initTable.
     */
    protected void afterInit() throws Exception {

    }

    // ============================= insert =============================

    /**
     * insert event
     *
     * @param entity entity
     */
    public void insertEntity(@NonNull tableType entity) {
        DebugLog.log(logTag,
                "insert " + entity.getType() + ", " + entity.getModuleId() + ", " + entity.getEventId());
        // Validation runs before the try, so anything checkValid throws goes to the caller rather
        // than to the error reporting below.
        entity.checkValid();
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                // A missing database reports code 15 to quality stats and code 4 to the PC link,
                // then drops the entity.
                LogUtil.e(logTag, "insert get db error!!" + entity.getEventId());
                // database is null, increase failed count
                QualityReporter.getInstance().reportEventError(entity.getModuleId(), 15, entity.getEventId());
                PCConnUtil.eventReport(entity.getRid(), 4, "db error");
                return;
            }
            String tableName = dbHelper.getTableName(entity.getModuleId());
            int id = -1;
            synchronized (lock) {
                // getCurCount also returns 0 for an absent table, so existence is only checked
                // then; non-empty modules skip that query.
                int curCount = getCurCount(entity.getModuleId());
                if (curCount == 0) {
                    // module db, not exist
                    if (!dbHelper.isTableExist(db, tableName)) {
                        // not exist, create...
                        dbHelper.createTable(db, tableName);
                        curCounts.put(entity.getModuleId(),0);
                        delayCounts.put(entity.getModuleId(),0);
                    }
                }
                // The delay count is read before the insert so that a successful delayed insert
                // can store it plus one.
                int curDelayCount = getDelayCount(entity.getModuleId());
                // insertRow's result is used as the row id, and only a value above 0 counts as
                // success. Example: cache 4, insertRow returns 12, so the entity gets id 12 and
                // the cache becomes 5. If the delay time is above 0, a delay cache of 2 becomes 3.
                id = insertRow(db, tableName, entity);
                if (id > 0) {
                    entity.setId(id);
                    curCount++;
                    // insert success, increase count
                    curCounts.put(entity.getModuleId(), curCount);
                    // count delayed records
                    if (entity.getDelayTime() > 0) {
                        delayCounts.put(entity.getModuleId(),curDelayCount+1);
                    }
                }
                DebugLog.log(logTag,
                        "insert id= " + id + ", insert " + (id > 0) + ", " + entity.getModuleId()
                                + " curCount= " + curCount);
            }
            // Called outside the lock after any attempt that did not throw, including failures
            // where id is not above 0, so subclasses must check the id themselves.
            onInsertResult(db, entity, id);
        } catch (Exception e) {
            // error are ignored
            PCConnUtil.eventReport(entity.getRid(), 4, "db error");
            // The exception is swallowed. The entity is reported with code 4 to the PC link and
            // code 3 to quality stats.
            LogUtil.e(logTag, e.getMessage());
            // failed count
            QualityReporter.getInstance().reportEventError(entity.getModuleId(), 3, entity.getEventId());
        }
    }

    /**
     * insert event
     *
     * @param entityList entity list
     */
    public void insertBatch(@NonNull List<tableType> entityList) {
        // The list must be non-empty: get(0) runs before the try, so an empty list throws to the
        // caller. The first entity's module id is used for the whole batch.
        tableType testEntity = entityList.get(0);
        String moduleId = testEntity.getModuleId();
        SQLiteDatabase db = null;
        try {
            String tableName = dbHelper.getTableName(moduleId);
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(logTag, "insert get db error!!" + moduleId);
                reportFailure(entityList, 4, "db error");
                // increase failed count
                QualityReporter.getInstance().reportError(moduleId, 15);
                return;
            }
            int insertCount;
            synchronized (lock) {
                // The transaction opens inside the lock so table creation, the batch write and the
                // count update commit together. Rows reported by writeBatch are added to the
                // cache, e.g. 10 cached plus 25 written gives 35.
                db.beginTransaction();
                int curCount = getCurCount(moduleId);
                if (curCount == 0) {
                    // first insert
                    if (!dbHelper.isTableExist(db, tableName)) {
                        dbHelper.createTable(db, tableName);
                        curCounts.put(moduleId, 0);
                        delayCounts.put(moduleId,0);
                    }
                }
                insertCount = writeBatch(db, tableName, entityList);
                db.setTransactionSuccessful();
                curCount += insertCount;
                curCounts.put(moduleId, curCount);
                LogUtil.d(logTag,
                        "insert count= " + entityList.size() + ", success " + insertCount + ", " + moduleId
                                + " curCount= " + curCount);
                // Normally the transaction is closed here, before leaving the lock. The finally
                // block only closes it when an exception skipped this step.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
            // Runs outside the lock, after the commit, with the number of rows written.
            onBatchInserted(db, moduleId, insertCount, entityList);
        } catch (Exception e) {
            // error are ignored
            LogUtil.e(logTag, e.getMessage());
            // On any exception the whole list counts as failed: each entity is reported with code
            // 4, and quality stats get code 3 with the list size.
            reportFailure(entityList, 4, "db error");
            // increase failed count
            QualityReporter.getInstance().reportCountError(moduleId, 3, entityList.size());
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * set the row id and count delayed records after an insert
     *
     * @param id     row id
     * @param entity data
     */
    public void applyInsertResult(int id, tableType entity) {
        // Only a positive id is applied. The delay cache grows by one per delayed entity, under
        // the lock because it is a read-modify-write.
        if (id > 0) {
            entity.setId(id);
            if (entity.getDelayTime() > 0) {
                synchronized (lock) {
                    int delayCount = getDelayCount(entity.getModuleId()) + 1;
                    delayCounts.put(entity.getModuleId(), delayCount);
                }
            }
            EventUtil.logEntity(logTag, entity);
        }
    }

    /**
     * update event
     *
     * @param entity tableType
     */
    public void updateEntity(@NonNull tableType entity) {
        LogUtil.d(logTag, "update " + entity.getType() + ", moduleId = " + entity.getModuleId());
        entity.checkValid();
        String tableName = dbHelper.getTableName(entity.getModuleId());
        try {
            // update sql
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(logTag, "delete entity error, get db null");
                return;
            }
            // No lock is taken and no count changes, since an update neither adds nor removes
            // rows. A cached or recounted zero means there is nothing to update.
            int curCount = getCurCount(entity.getModuleId());
            if (curCount == 0) {
                // data is null or table not exist, no need deleteBatch
                LogUtil.i(logTag, "table not exist or empty");
                return;
            }
            // updateRow's result is only logged; a zero result is not reported to quality stats.
            int update = updateRow(db, tableName, entity);
            if (update > 0) {
                LogUtil.d(logTag, "update success ! count = " + update);
            } else {
                LogUtil.i(logTag, "update fail !");
            }
            LogUtil.d(logTag,
                    "update id = " + entity.getId() + ", update " + (update > 0) + ", "
                            + entity.getModuleId() + " curCount= " + curCount);
        } catch (Exception e) {
            // exception can be ignored
            LogUtil.e(logTag, "Could not delete data in table " + tableName + " , id = " + entity.getId(), e);
        }
    }

    /**
     * delete by id
     *
     * @param entity tableType
     * @return delete
     */
    public int deleteEntity(@NonNull tableType entity) {
        LogUtil.d(logTag, "delete " + entity.getType() + ", " + entity.getModuleId());
        entity.checkValid();
        String tableName = dbHelper.getTableName(entity.getModuleId());
        try {
            // Returns -1 for a missing database, an empty or absent table, or an exception.
            // Otherwise it returns the number of rows removed, which may be 0.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(logTag, "delete entity error, get db null");
                return -1;
            }
            synchronized (lock) {
                int curCount = getCurCount(entity.getModuleId());
                if (curCount == 0) {
                    // data is null or table not exist, no need deleteBatch
                    LogUtil.i(logTag, "table not exist or empty");
                    return -1;
                }
                // Example: cache 8, one row removed, cache becomes 7. The delay cache drops by the
                // same amount only when this entity has a positive delay time. When nothing is
                // removed, the row is flagged deleted=1 for clearDeletedRecords to purge later,
                // and code 16 is reported.
                int delete = db.delete(tableName, "_id =? ", new String[]{String.valueOf(entity.getId())});
                if (delete > 0) {
                    curCount -= delete;
                    curCounts.put(entity.getModuleId(), curCount);
                    // upon successful deletion, revise the count of delayed recodes.
                    if (entity.getDelayTime()>0){
                        int curDelayCount = getDelayCount(entity.getModuleId()) - delete;
                        delayCounts.put(entity.getModuleId(),curDelayCount);
                    }
                } else {
                    // not delete, tag if in error
                    markDeleted(db, tableName, entity);
                    // increase failed count
                    QualityReporter.getInstance().reportError(entity.getModuleId(), 16);
                }
                LogUtil.d(logTag,
                        "delete id= " + delete + ", del " + (delete > 0) + ", " + entity.getModuleId()
                                + " curCount= " + curCount);
                // The hook gets the raw delete count, including 0, and runs while the lock is
                // still held.
                onRecordsDeleted(delete);
                return delete;
            }
        } catch (Exception e) {
            LogUtil.e(logTag, "Could not delete data in table " + tableName + " , id = " + entity.getId(), e);
            QualityReporter.getInstance().reportError(entity.getModuleId(), 16);
            return -1;
        }

    }

    /**
     * delete by id list
     *
     * @param entityList entity list
     * @return delete count
     */
    public int deleteEntities(@NonNull String moduleId, @NonNull List<tableType> entityList) {
        String tableName = dbHelper.getTableName(moduleId);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(logTag, "delete entity error, get db null");
                return -1;
            }
            synchronized (lock) {
                int curCount = getCurCount(moduleId);
                // Both caches are read before any row is touched. curDelayCount is only adjusted
                // directly when the delete count matches the list size.
                int curDelayCount = getDelayCount(moduleId);
                if (curCount == 0) {
                    // data is null or table not exist, no need deleteBatch
                    LogUtil.w(logTag, "table not exist or empty");
                    return -1;
                }
                int delete;
                // 将List中的_id值转换为String数组
                int listsize = entityList.size();
                String[] idLists = new String[listsize];
                int i = 0;
                int delayCount=0;
                // Null entities and ids of 0 are skipped, so i counts the ids actually bound and
                // may be lower than the list size. delayCount counts the collected entities with a
                // positive delay time.
                for (tableType entity : entityList) {
                    if (entity != null && entity.getId() != 0) {
                        idLists[i++] = String.valueOf(entity.getId());
                        if (entity.getDelayTime()>0){
                            delayCount++;
                        }
                    }
                }
                // 创建IN字句的占位符
                StringBuilder inClause = new StringBuilder();
                inClause.append("(");
                // One placeholder per collected id. For three ids the clause is "(?,?,?)",
                // after deleteCharAt drops the trailing comma.
                for (int j = 0; j < i; j++) {
                    inClause.append("?,");
                }
                inClause.deleteCharAt(inClause.length() - 1);
                inClause.append(")");
                // 执行批量删除操作
                delete = db.delete(tableName, "_id in " + inClause, Arrays.copyOf(idLists, i));
                if (delete > 0) {
                    // Compared against the full list size, not i, so skipped entries also send the
                    // method down this path.
                    if (entityList.size() != delete) {
                        // delete count less, so maybe some records can not be deleted...
                        LogUtil.w(logTag, "some records can not be deleted!");
                        if (delayCount>0){
                            // If any listed entity is delayed, the delay cache is recounted from
                            // the table rather than adjusted, since it is not known which delayed
                            // rows were removed.
                            curDelayCount = countValidRecords(db,moduleId);
                            delayCounts.put(moduleId,curDelayCount);
                        }
                        // increase failed count
                        clearAndMarkDeleted(db, tableName, moduleId, entityList);
                        // clearAndMarkDeleted first purges rows already flagged deleted=1, which
                        // lowers the cached total, then flags each entity in the list. The cache
                        // is then reread before the removed count is subtracted below.
                        curCount = curCounts.get(moduleId);
                        QualityReporter.getInstance().reportError(moduleId, 16);
                    } else if (delayCount > 0){
                        // Exact match: e.g. a delay cache of 7 with 2 delayed entities removed
                        // gives 5.
                        curDelayCount -= delayCount;
                        delayCounts.put(moduleId,curDelayCount);
                    }
                    // Example: a cache of 30 with 5 rows removed gives 25.
                    curCount -= delete;
                    curCounts.put(moduleId, curCount);
                } else {
                    // some error occur, not delete, tag if in error
                    clearAndMarkDeleted(db, tableName, moduleId, entityList);
                    // increase failed count
                    QualityReporter.getInstance().reportError(moduleId, 16);
                }
                LogUtil.d(logTag,
                        "deleteBatch count= " + delete + ", delete " + (delete > 0) + ", " + moduleId
                                + " curCount= " + curCount);
                // Runs inside the lock with the removed count, including 0.
                onModuleRecordsDeleted(moduleId, delete);
                return delete;
            }
        } catch (Exception e) {
            // Exceptions, including SQL errors from the built statement, return -1 and report code
            // 16.
            LogUtil.e(logTag, "Could not delete entities in table " + tableName + " , list size = " + entityList.size(), e);
            QualityReporter.getInstance().reportError(moduleId, 16);
            return -1;
        }
    }

    /**
     * query
     *
     * @param moduleId module id
     * @return entity list
     */
    public List<tableType> queryEntities(@NonNull String moduleId) {
        LogUtil.d(logTag, "query entities " + moduleId);
        // Returns null, not an empty list, when the database is missing, the cached count is zero,
        // or queryRows throws; callers must handle null.
        List<tableType> result = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.i(logTag, "Get db error");
                return null;
            }
            // The cached count doubles as an existence check, so empty modules skip the query.
            if (getCurCount(moduleId) == 0) {
                LogUtil.i(logTag, "table not exist or empty");
                return null;
            }
            String tableName = dbHelper.getTableName(moduleId);
            result = queryRows(db, tableName, moduleId);
            LogUtil.d(logTag,
                    "query result.size = " + (result == null ? 0 : result.size()) + ", " + moduleId
                            + " curCount= " + getCurCount(moduleId));
        } catch (Exception e) {
            LogUtil.e(logTag, "query error " + e.getMessage());
        }
        return result;
    }

    /**
     * Delay-record count taken from the helper's getTableReguCount; delayCounts is seeded and
     * refreshed from this figure. A null database gives 0.
     */
    public int countValidRecords(SQLiteDatabase sqLiteDatabase,String moduleId){
        if (sqLiteDatabase == null){
            return 0;
        }
        String tableName = dbHelper.getTableName(moduleId);
        return dbHelper.getTableReguCount(sqLiteDatabase, tableName);
    }
    // ============================= common =============================

    /**
     * get tableCount, sqLiteDatabase 使用此方法要注意db不为空，curCounts初始化
     *
     * @param moduleId module id
     * @return count
     */
    public int getCurCount(String moduleId) {
        // A 0 is treated like a missing entry and recounted from the table, so an empty module
        // costs a count query on each call. A null database yields 0 through countTableRecords,
        // and that 0 is cached.
        Integer count = curCounts.get(moduleId);
        if (count == null || count == 0) {
            count = countTableRecords(dbHelper.getWritableDatabase(), moduleId);
            curCounts.put(moduleId, count);
        }
        return curCounts.get(moduleId);
    }

    /**
     * get delay Count
     */
    public int getDelayCount(String moduleId){
        // Same lazy refresh as getCurCount, but sourced from countValidRecords, so a delay count
        // of 0 is requeried on each call.
        Integer count = delayCounts.get(moduleId);
        if (count == null || count == 0){
            count = countValidRecords(dbHelper.getWritableDatabase(),moduleId);
            delayCounts.put(moduleId,count);
        }
        return delayCounts.get(moduleId);
    }

    /**
     * upload if arrive upload count
     */
    protected void checkAndUpload(@NonNull String moduleId) {
        // Does nothing without a network. Otherwise it needs a module config and a non-empty table
        // before deciding to upload.
        Context context = TrackerConfigImpl.getInstance().getContext();
        if (NetworkUtils.isAvailable(context)) {
            ModuleConfig moduleConfig = ModuleConfigManager.getInstance().getModuleConfig(moduleId);
            if (moduleConfig == null) {
                LogUtil.e(logTag, "onDeleteBatchComplete upload single data error, config is null");
                return;
            }
            int curCount = getCurCount(moduleId);
            if (curCount == 0) {
                LogUtil.i(logTag, "uploadCount is not enough or curCount is empty");
                return;
            }
            // Calls 1 to 9 that get this far upload. Call 10 resets the counter and returns
            // without uploading, and call 11 counts as 1 again.
            int increase = uploadCounter.incrementAndGet();
            if (increase >= 10) {
                uploadCounter.set(0);
                LogUtil.i(logTag, "upload count is reach the limit");
                return;
            }
            // forceSend is true once the table holds at least the configured upload count, e.g. 50
            // rows against an upload count of 50.
            boolean forceSend = curCount >= moduleConfig.getUploadConfig().getUploadCount();
            uploadModule(moduleId, forceSend);
        }
    }

    /**
     * markDeleted
     *
     * @param db        sql
     * @param tableName table name
     * @param entity    data
     */
    protected void markDeleted(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull tableType entity) {
        // Soft-delete flag: sets deleted to 1 on the row with this entity's _id. No cache is
        // changed here.
        ContentValues values = new ContentValues(1);
        values.put("deleted", 1);
        db.update(tableName, values, "_id =?", new String[]{String.valueOf(entity.getId())});
    }

    /**
     * count table record num
     *
     * @param db       sql
     * @param moduleId module
     * @return count
     */
    private int countTableRecords(SQLiteDatabase db, String moduleId) {
        // Row total from the helper; a null database gives 0.
        if (db == null) {
            return 0;
        }
        String tableName = dbHelper.getTableName(moduleId);
        return dbHelper.getTableCount(db, tableName);
    }

    private void clearAndMarkDeleted(@NonNull SQLiteDatabase db, @NonNull String tableName, String moduleId, @NonNull List<tableType> entityList) {
        // Order matters: rows flagged earlier are purged first, so the rows flagged by the loop
        // below remain until the next purge.
        clearDeletedRecords(db, tableName, moduleId);
        // if not delete, tag if in not deleted
        for (tableType entity : entityList) {
            markDeleted(db, tableName, entity);
        }
    }

    // ============================= implemented by subclass =============================

    /**
     * upload
     *
     * @param moduleId  module id
     * @param forceSend send
     */
    protected abstract void uploadModule(String moduleId, boolean forceSend);

    /**
     * create dbHelper
     *
     * @return DbHelper
     */
    protected abstract P createHelper();

    /**
     * call on query
     *
     * @param db        sql
     * @param tableName tatble name
     * @param moduleId  module id
     * @return entity list
     * @throws Exception exce
     */
    protected abstract List<tableType> queryRows(@NonNull SQLiteDatabase db, @NonNull String tableName,
                                                 @NonNull String moduleId) throws Exception;


    /**
     * call after insert
     *
     * @param db     sql
     * @param entity data
     * @param id     row id
     * @throws Exception
     */
    protected abstract void onInsertResult(@NonNull SQLiteDatabase db, @NonNull tableType entity, int id) throws Exception;

    /**
     * call after batch insert
     *
     * @param db          sql
     * @param moduleId    module id
     * @param insertCount count
     * @param entityList  list
     * @throws Exception exce
     */
    protected abstract void onBatchInserted(@NonNull SQLiteDatabase db, String moduleId, int insertCount, List<tableType> entityList) throws Exception;


    /**
     * call after entity deleted
     *
     * @param count delete num
     * @throws Exception
     */
    protected abstract void onRecordsDeleted(int count) throws Exception;

    /**
     * call after delete batch
     *
     * @param moduleId    module id
     * @param deleteCount count
     * @throws Exception exce
     */
    protected abstract void onModuleRecordsDeleted(@NonNull String moduleId, int deleteCount) throws Exception;


    /**
     * insert list
     *
     * @param db          sql
     * @param tableName   table name
     * @param entityList  data list
     * @return id
     * @throws Exception execp
     */
    protected abstract int writeBatch(@NonNull SQLiteDatabase db, @NonNull String tableName,
                                      @NonNull List<tableType> entityList) throws Exception;

    /**
     * insert data
     *
     * @param db        sql
     * @param tableName tabel name
     * @param entity    data
     * @return id
     * @throws Exception exce
     */
    protected abstract int insertRow(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull tableType entity) throws Exception;

    /**
     * update data
     *
     * @param db        sql
     * @param tableName tabel name
     * @param entity    data
     * @return id
     * @throws Exception exce
     */
    protected abstract int updateRow(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull tableType entity) throws Exception;

    // ============================= protected =============================

    /**
     * fail reason
     *
     * @param entities  list
     * @param errorCode code
     * @param msg       msg
     */
    protected void reportFailure(List<tableType> entities, int errorCode, String msg) {
        // Nothing is sent without an active PC connection or with an empty list; otherwise each
        // entity gets one report.
        if (!PCConnUtil.isConnection() || EventUtil.isEmpty(entities)) {
            return;
        }
        for (tableType entity : entities) {
            PCConnUtil.eventReport(entity.getRid(), errorCode, msg);
        }
    }

    /**
     * clear tag
     *
     * @param db        sql
     * @param tableName table name
     * @param moduleId  module id
     */
    protected void clearDeletedRecords(@NonNull SQLiteDatabase db, @NonNull String tableName, String moduleId) {
        // The count is read before the purge so the subtraction uses the pre-delete figure: a
        // cache of 20 with 3 flagged rows removed gives 17. When nothing is removed the cache is
        // left alone.
        final int curCount = getCurCount(moduleId);
        int deleteCount = db.delete(tableName, "deleted =?", new String[]{String.valueOf(1)});
        LogUtil.d(logTag, "clearDeletedRecords " + deleteCount);
        if (deleteCount > 0) {
            // after delete failed record, refresh count
            curCounts.put(moduleId, curCount - deleteCount);
        }
    }
}
