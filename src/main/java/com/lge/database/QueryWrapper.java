package com.lge.database;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.CancellationSignal;
import android.util.Log;
import android.util.LruCache;

import java.util.Arrays;
import java.util.regex.Matcher;

/**
 * Wrapper class to query with memory table and Query object pool
 *
 * It caches query with Memory SQLite table.
 * It works on two way(mode). one is Static and another is Dynamic.
 * If SQLiteDatabase objects will have many request with queries, use static mode.
 * In other case use Dynamic mode.
 *
 *  STATIC_MODE - get cache Query with pre-defined array. Should be called with the getInstance(SQLiteDatabase, String[])
 *  DYNAMIC_MODE - get cache Query with DB's LRUCache Algorithm. Can be initialized with the getInstance(SQLiteDatabase, int)
 *  STORED_QUERY_LIMIT_SIZE - limit Sequel query size that it can catch.
 *
 */
public class QueryWrapper {
    /***
     * STATIC_MODE can be operated with defined array of Query string
     */
    public static final int STATIC_MODE = 1;
    /***
     * DYNAMIC_MODE can be operated by LRUCache method
     */
    public static final int DYNAMIC_MODE = 2;

    /***
     * STORED_QUERY_LIMIT_SIZE is limited number of Query string can be saved in the QueryWrapper.
     * It is fixed when QueryWrapper  operated with STATIC_MODE and MAXIMUM value when it runs with DYNAMIC_MODE
     */
    public static final int STORED_QUERY_LIMIT_SIZE = 10;

    private static final String TAG = "QueryWrapper";

    /**
     * The one shared instance. Mode, pools and the table counter are all static, so every caller
     * shares a single state.
     */
    private static QueryWrapper sQueryWrapper = new QueryWrapper();

    /**
     * Static variable, used when operate as STATIC_MODE. initialized in the getInstance(SQLiteDatabase, String[])
     */
    static LruCache<String, QueryObject> sQueryObjectPoolStatic = null;

    /**
     * Static variable, used when operate as DYNAMIC_MODE. initialized in the getInstance(SQLiteDatabase, int)
     */
    static LruCache<String, QueryObject> sQueryObjectPoolDynamic = null;

    /**
     * 0 means no mode is set. Any nonzero value makes both getInstance overloads return null, even
     * for the same mode, until releaseQueryWrapper resets it.
     */
    private static  int mQueryWrapperMode = 0;

    /**
     * Suffix for temp table names: mem_table0, mem_table1, and so on. It only increases, until
     * releaseQueryWrapper has dropped all tables and resets it to 0.
     */
    private static int mNumMemTable = 0;

    private String MEM_DB_TABLE_NAME_PREFIX = "mem_table";

    /***
     * Use it at your own risk. QueryObject saves Query Sting and query condition.
     * In this class, it created as static type  caused of using in initialization process of Static and Dynamic.
     */
    private static class QueryObject {

        private String mQueryStr;
        private String[] mSelectionArgs;
        /**
         * An empty name means no temp table has been built for this entry yet.
         */
        private String mMemTableName;
        /**
         * Holds total_changes() as read right after the temp table was last built. A larger value
         * on a later read triggers a rebuild.
         */
        private long mChangeCount ;

        QueryObject(String queryStr) {
            mQueryStr = queryStr;
            mSelectionArgs = null;
            mChangeCount = 0;
            mMemTableName = "";
        }

        QueryObject(String queryStr, String[] selectionArgs) {
            mQueryStr = queryStr;
            mSelectionArgs = selectionArgs;
            mChangeCount = 0;
            mMemTableName = "";
        }

        public long getChangeCount() {
            return mChangeCount;
        }

        public String getMemTableName() {
            return mMemTableName;
        }

        public String getQuery() {
            return mQueryStr;
        }

        public String[] getSelectionArgs() {
            return mSelectionArgs;
        }

        public void setChangeCount(long changeCount) {
            mChangeCount = changeCount;
        }

        public void setMemTableName(String MemTableName) {
            mMemTableName = MemTableName;
        }

        public void setQuery(String queryStr) {
            mQueryStr = queryStr;
        }
    }

    private QueryWrapper() {
    }

    /***
     * For Static mode, Get instance of Query Wrapper class.
     * It can be operated by defined Query string array. All string values are cached automatically
     * in a memory LRUCache table.  If you want to cache a dynamic query string,
     * you must use the DYNAMIC_MODE.
     * @param database
     * @param queryStrings
     * @return  null if wrong parameter passed or a Query object created in other mode.Otherwise QueryWrapper instance
     */
    public static QueryWrapper getInstance(SQLiteDatabase database, String[] queryStrings) {
        if (database == null || queryStrings == null) {
            Log.e(TAG, "There is a NULL in parameter");
            return null;
        }

        if (mQueryWrapperMode != 0) {
            Log.e(TAG, "Already QueryWrapper Object created in other mode");
            return null;
        }

        // Empty arrays and arrays longer than STORED_QUERY_LIMIT_SIZE (10) are rejected. The mode
        // is set only after these checks pass, so a rejected call leaves it at 0.
        if (queryStrings.length <= 0) {
            Log.e(TAG, "Array size must be greater than 0");
            return null;
        }
        if (queryStrings.length > STORED_QUERY_LIMIT_SIZE) {
            Log.e(TAG, "Exceed avalable managing size. Size should be under " + STORED_QUERY_LIMIT_SIZE);
            return null;
        }

        mQueryWrapperMode = STATIC_MODE;

        if (sQueryObjectPoolStatic == null) {
            // Capacity equals the array length, so the loop's puts never evict. A duplicate string
            // replaces the earlier entry, and a null slot leaves capacity unused.
            sQueryObjectPoolStatic = new LruCache<String, QueryObject>(queryStrings.length) {
                @Override
                protected void entryRemoved(boolean evicted, String key, QueryObject oldValue,
                        QueryObject newValue) {
                    // entryRemoved fires on eviction, on replacement and on evictAll, and drops
                    // the entry's temp table if one exists. It uses the database captured when the
                    // pool was built, not the one later passed to query.
                    if (!oldValue.getMemTableName().equals("")) {
                        database.execSQL("Drop Table IF EXISTS " + oldValue.getMemTableName() + ";");
                        if (Log.isLoggable(TAG, Log.WARN)) {
                            Log.w(TAG,
                                    "Memorytable is droped because exceed max managing size or release QueryWrapper");
                        }
                    }
                }
            };
            for (String str : queryStrings) {
                if (str != null) {
                    // Keys are stored without one trailing ';'. Lookups use the query text exactly
                    // as passed, so it must match this stored form.
                    if (str.endsWith(";")) {
                        str = str.substring(0, str.length() - 1);
                    }
                    QueryObject queryObject = new QueryObject(str);
                    sQueryObjectPoolStatic.put(str, queryObject);
                }
            }
        }
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "QueryWrapper Object created in Static mode");
        }
        return sQueryWrapper;
    }

    /***
     * For Dynamic mode, Get instance of Query Wrapper class.
     * For DYNAMIC_MODE. it can cache  dynamic query string.
     * @param database
     * @param size Maximum count of the Query string can be catched.
     * 		  if this parameter is bigger than STORED_QUERY_LIMIT SIZE, it will set as STORED_QUERY_LIMIT_SIZE
     * @return   null if wrong parameter passed or a Query object created in other mode  Otherwise QueryWrapper instance
     */
    public static QueryWrapper getInstance(SQLiteDatabase database, int size) {
        if (database == null) {
            Log.e(TAG, "SQLiteDatabase parameter is NULL");
            return null;
        }
        if (mQueryWrapperMode != 0) {
            Log.e(TAG, "Already QueryWrapper Object created in other mode");
            return null;
        }

        // Sizes outside 1..10 fall back to 10: 0 or 25 give 10, while 4 gives 4.
        int managingSize = STORED_QUERY_LIMIT_SIZE;
        if (size <= STORED_QUERY_LIMIT_SIZE && size > 0) {
            managingSize = size;
        }
        if (sQueryObjectPoolDynamic == null) {
            sQueryObjectPoolDynamic = new LruCache<String, QueryObject>(managingSize) {
                @Override
                protected void entryRemoved(boolean evicted, String key, QueryObject oldValue,
                        QueryObject newValue) {
                    if (!oldValue.getMemTableName().equals("")) {
                        database.execSQL("Drop Table IF EXISTS " + oldValue.getMemTableName() + ";");
                        if (Log.isLoggable(TAG, Log.INFO)) {
                            Log.i(TAG,
                                    "Memorytable is droped because exceed max managing size or release QueryWrapper");
                        }
                    }
                }
            };
        }
        mQueryWrapperMode = DYNAMIC_MODE;
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "QueryWrapper Object created in Dynamic mode");
        }
        return sQueryWrapper;
    }

    /**
     * In dynamic mode, any query text gets an entry, created on first use. That put may evict the
     * least recently used entry and drop its table. In static mode only registered strings are
     * found; null sends the query straight to the database.
     */
    private QueryObject getQueryObject(String queryStr) {
        QueryObject queryObject = null;
        synchronized (this) {
            if (mQueryWrapperMode == DYNAMIC_MODE && sQueryObjectPoolDynamic != null) {
                queryObject = sQueryObjectPoolDynamic.get(queryStr);
                if (queryObject == null) {
                    queryObject = new QueryObject(queryStr);
                    sQueryObjectPoolDynamic.put(queryStr, queryObject);
                }
            }
            if (mQueryWrapperMode == STATIC_MODE && sQueryObjectPoolStatic != null) {
                queryObject = sQueryObjectPoolStatic.get(queryStr);
            }
        }
        return queryObject;
    }

    private QueryObject getQueryObject(String queryStr, String[] selectionArgs) {
        QueryObject queryObject = null;
        synchronized (this) {
            // In dynamic mode the key is the query text with its arguments, so each set of
            // arguments gets its own temp table.
            if (mQueryWrapperMode == DYNAMIC_MODE && sQueryObjectPoolDynamic != null) {
                String key = queryStr + " " + Arrays.toString(selectionArgs);
                queryObject = sQueryObjectPoolDynamic.get(key);
                if (queryObject == null) {
                    queryObject = new QueryObject(queryStr, selectionArgs);
                    sQueryObjectPoolDynamic.put(key, queryObject);
                }
            }

            if (mQueryWrapperMode == STATIC_MODE  && sQueryObjectPoolStatic != null) {
                // get defined query first.
                String queryForMap = queryStr;
                // In static mode the key is the query with each ? replaced by its argument in
                // order. For example, "select * from t where id=?" with {"5"} is looked up as
                // "select * from t where id=5". Extra args are ignored, too few leave ? in the
                // key, and each argument is inserted literally.
                for (int i = 0; i < selectionArgs.length; i++) {
                    queryForMap = queryForMap.replaceFirst("[?]",
                            Matcher.quoteReplacement(selectionArgs[i]));
                }
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Replaces the match for ? within query with the given actual value");
                }
                queryObject = sQueryObjectPoolStatic.get(queryForMap);
            }
        }
        return queryObject;
    }

    /*
     * Caches execution query to the memory table and get cursor.
     */
    private Cursor queryMemTable(SQLiteDatabase database, String sql, String[] selectionArgs,
            CancellationSignal cancellationSignal) {
        QueryObject queryObject;
        // With null selectionArgs, the lookup uses the raw query text.
        if (selectionArgs == null) {
            queryObject = getQueryObject(sql);
        } else {
            queryObject = getQueryObject(sql, selectionArgs);
        }
        Cursor cr;
        if (queryObject != null) {
            if (queryObject.getMemTableName().equals("")) {
                // First use: the query's result is materialised into a new temp table, then the
                // name and the current change count are recorded.
                String memTableName;
                synchronized (this) {
                    memTableName = MEM_DB_TABLE_NAME_PREFIX + mNumMemTable;
                    mNumMemTable++;
                }
                if (selectionArgs == null) {
                    database.execSQL("CREATE TEMP TABLE IF NOT EXISTS " + memTableName
                            + " as " + sql + ";");
                } else {
                    database.execSQL("CREATE TEMP TABLE IF NOT EXISTS " + memTableName
                            + " as " + sql + ";", selectionArgs);
                }
                queryObject.setMemTableName(memTableName);
                // The baseline is read after the CREATE, so building the table cannot itself count
                // as a later change.
                queryObject.setChangeCount(DatabaseUtils.longForQuery(database,
                        "SELECT total_changes();", null));
            } else {

                long currentChangeCount = DatabaseUtils.longForQuery(database,
                        "SELECT total_changes();", null);
                // total_changes() counts changes made through this connection to any table. So a
                // write anywhere on the connection, not only to the queried tables, forces a
                // rebuild.
                if (currentChangeCount > queryObject.getChangeCount()) {
                    database.execSQL("Drop Table IF EXISTS " + queryObject.getMemTableName() + ";");

                    if (selectionArgs == null) {
                        // No IF NOT EXISTS here, because the table was dropped just above.
                        database.execSQL("CREATE TEMP TABLE " + queryObject.getMemTableName()
                                + " as " + sql + ";");
                    } else {
                        database.execSQL("CREATE TEMP TABLE " + queryObject.getMemTableName()
                                + " as " + sql + ";", selectionArgs);
                    }
                    queryObject.setChangeCount(DatabaseUtils.longForQuery(database,
                            "SELECT total_changes();", null));
                }
            }

            // Arguments were already bound when the table was built, so the read passes none.
            cr = database.rawQuery("SELECT * from " + queryObject.getMemTableName() + ";", null,
                    cancellationSignal);
            // Filled now: a later query may drop or rebuild the table.
            cr.getCount();
        } else {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Not use memory table. It works on Native routine");
            }
            // No pool entry for this query, so it runs directly with its own arguments.
            cr = database.rawQuery(sql, selectionArgs, cancellationSignal);
        }
        return cr;
    }

    // Runs a query using the SQLiteDatabase native with Memory table method
    private Cursor queryWithFactory(SQLiteDatabase database, boolean distinct, String table,
            String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, String limit, CancellationSignal cancellationSignal) {
        if (!database.isOpen()) {
            throw new IllegalStateException("database " + database.getPath() + "already closed");
        }
        String query = SQLiteQueryBuilder.buildQueryString(distinct, table, columns, selection,
                groupBy, having, orderBy, limit);
        return queryMemTable(database, query, selectionArgs, cancellationSignal);
    }

    // Query method with Memory table caching
    public Cursor query(SQLiteDatabase database, SQLiteQueryBuilder builder,
            String[] projectionIn, String selection, String[] selectionArgs, String groupBy,
            String having, String sortOrder) {
        return query(database, builder, projectionIn, selection, selectionArgs, groupBy, having,
                sortOrder, null, null);
    }

    public Cursor query(SQLiteDatabase database, SQLiteQueryBuilder builder,
            String[] projectionIn, String selection, String[] selectionArgs, String groupBy,
            String having, String sortOrder, String limit) {
        return query(database, builder, projectionIn, selection, selectionArgs, groupBy, having,
                sortOrder, limit, null);
    }

    public Cursor query(SQLiteDatabase database, SQLiteQueryBuilder builder,
            String[] projectionIn, String selection, String[] selectionArgs, String groupBy,
            String having, String sortOrder, String limit, CancellationSignal cancellationSignal) {
        // Returns null when the builder or its table list is null.
        if (builder == null || builder.getTables() == null) {
            Cursor cr = null;
            Log.e(TAG, "SQLiteQueryBuilder is NULL");
            return cr;
        }

        // The SQL built by the builder is what gets looked up. In static mode it must therefore
        // equal a registered string.
        String sql = builder.buildQuery(projectionIn, selection, groupBy, having, sortOrder, limit);
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Performing query: " + sql);
        }

        return queryMemTable(database, sql, selectionArgs, cancellationSignal);
    }

    public Cursor query(SQLiteDatabase database, String sql) {
        return queryMemTable(database, sql, null, null);
    }

    public Cursor query(SQLiteDatabase database, String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy) {

        return query(database, false, table, columns, selection, selectionArgs, groupBy, having,
                orderBy, null);
    }

    public Cursor query(SQLiteDatabase database, String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {

        return query(database, false, table, columns, selection, selectionArgs, groupBy, having,
                orderBy, limit);
    }

    public Cursor query(SQLiteDatabase database, boolean distinct, String table, String[] columns,
            String selection, String[] selectionArgs, String groupBy, String having,
            String orderBy, String limit) {
        return queryWithFactory(database, distinct, table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit, null);
    }

    public Cursor query(SQLiteDatabase database, boolean distinct, String table, String[] columns,
            String selection, String[] selectionArgs, String groupBy, String having,
            String orderBy, String limit, CancellationSignal cancellationSignal) {
        return queryWithFactory(database, distinct, table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit, cancellationSignal);
    }

    public Cursor rawQuery(SQLiteDatabase database, String sql, String[] selectionArgs) {
        if (!database.isOpen()) {
            throw new IllegalStateException("database " + database.getPath() + "already closed");
        }
        return queryMemTable(database, sql, selectionArgs, null);
    }

    public Cursor rawQuery(SQLiteDatabase database, String sql, String[] selectionArgs,
            CancellationSignal cancellationSignal) {
        return queryMemTable(database, sql, selectionArgs, cancellationSignal);
    }

    // Call it after your work have done with the QueryWrapper
    public void releaseQueryWrapper() {
        if (sQueryObjectPoolDynamic != null) {
            sQueryObjectPoolDynamic.evictAll();
            sQueryObjectPoolDynamic = null;
        }

        if (sQueryObjectPoolStatic != null) {
            sQueryObjectPoolStatic.evictAll();
            sQueryObjectPoolStatic = null;
        }

        mQueryWrapperMode  = 0;
        mNumMemTable = 0;
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "released memory using by QueryWrapper ");
        }
    }

}
