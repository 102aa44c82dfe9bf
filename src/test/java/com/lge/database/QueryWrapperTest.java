/*
 * Exercises QueryWrapper against a fresh in-memory SQLite table of two rows, and uses the number
 * of temporary tables as the measure of how many query results it holds cached. getInstance with a
 * capacity gives a dynamic mode that caches each query-and-arguments pair. getInstance with a list
 * of SQL statements gives a static mode that caches only those statements. Only one instance can
 * exist until releaseQueryWrapper, which also drops its temp tables. A last test checks that
 * LGCollatorManager's numeric collation reports failure when no ICU collator is given.
 */
package com.lge.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.text.Collator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryWrapperTest {
    private SQLiteDatabase db;
    private QueryWrapper wrapper;

    @Before
    public void setUp() {
        // A null path gives an in-memory database, so every test starts from the same two rows.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (id INTEGER, v TEXT)");
        db.execSQL("INSERT INTO t VALUES (1, 'a'), (2, 'b')");
    }

    @After
    public void tearDown() {
        // Releasing is needed here because a live instance makes the next getInstance return null,
        // which would break the following test.
        if (wrapper != null) wrapper.releaseQueryWrapper();
        db.close();
    }

    /**
     * Returns column 0 of the first row, or null when the cursor is empty, and always closes the
     * cursor.
     */
    private static String first(Cursor c) {
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Counts the tables in sqlite_temp_master, which is where the wrapper's cache tables show up.
     */
    private long tempTables() {
        return DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_temp_master WHERE type='table'", null);
    }

    @Test
    public void dynamicModeCachesEachQueryAndArgsAndRebuildsAfterWrites() {
        // Capacity 4 leaves room for every query in this test, so nothing is evicted.
        wrapper = QueryWrapper.getInstance(db, 4);
        // A static-mode request is refused while the dynamic instance is live.
        assertNull("one mode at a time", QueryWrapper.getInstance(db, new String[] {"select v from t"}));
        String sql = "select v from t where id=?";
        assertEquals("a", first(wrapper.rawQuery(db, sql, new String[] {"1"})));
        assertEquals("b", first(wrapper.rawQuery(db, sql, new String[] {"2"})));
        // The same SQL with arguments "1" and "2" leaves two temp tables, so the arguments are
        // part of the cache key.
        assertEquals(2, tempTables());
        // After this write, both query() and the cached rawQuery return 'c', not the cached 'a'.
        // The cache must therefore be rebuilt after a write instead of serving old rows.
        db.execSQL("UPDATE t SET v='c' WHERE id=1");
        assertEquals("c", first(wrapper.query(db, "t", new String[] {"v"}, "id=?", new String[] {"1"}, null, null, null)));
        assertEquals("c", first(wrapper.rawQuery(db, sql, new String[] {"1"})));
        wrapper.releaseQueryWrapper();
        assertEquals(0, tempTables());
        assertNotNull(wrapper = QueryWrapper.getInstance(db, new String[] {"select v from t"}));
    }

    @Test
    public void anUnreadCursorKeepsItsRowsWhenALaterQueryEvictsItsTable() {
        // With capacity 1, the second query evicts the first one's table. The cursor already
        // returned for the first query must still read 'a'.
        wrapper = QueryWrapper.getInstance(db, 1);
        String sql = "select v from t where id=?";
        Cursor unread = wrapper.rawQuery(db, sql, new String[] {"1"});
        assertEquals("b", first(wrapper.rawQuery(db, sql, new String[] {"2"})));
        assertEquals("a", first(unread));
    }

    @Test
    public void staticModeCachesOnlyTheGivenQueries() {
        // An eleven-element array of nulls is refused.
        assertNull(QueryWrapper.getInstance(db, new String[11]));
        // The listed statement has the literal 2 and a trailing semicolon. It still matches the
        // parameterised query with argument "2", as the single temp table shows.
        wrapper = QueryWrapper.getInstance(db, new String[] {"select v from t where id=2;"});
        assertEquals("b", first(wrapper.rawQuery(db, "select v from t where id=?", new String[] {"2"})));
        assertEquals(1, tempTables());
        // id=1 is not among the listed statements, so the query runs uncached and the temp-table
        // count stays at 1.
        assertEquals("a", first(wrapper.rawQuery(db, "select v from t where id=?", new String[] {"1"})));
        assertEquals("not cached", 1, tempTables());
    }

    @Test
    public void staticModeRunsAQueryWhoseArgumentHoldsADollarSign() {
        wrapper = QueryWrapper.getInstance(db, new String[] {"select v from t where id=2"});
        // The argument US$1 contains '$', and the static-mode matching must pass it through
        // unchanged for the query to find id 3.
        db.execSQL("INSERT INTO t VALUES (3, 'US$1')");
        assertEquals("3", first(wrapper.rawQuery(db, "select id from t where v=?", new String[] {"US$1"})));
    }

    @Test
    public void numericCollationFallsBackWithoutTheIcuCollator() {
        // Pins the on and off values that callers pass to setNumeric.
        assertEquals(0x11, LGCollatorManager.VALUE_ON);
        assertEquals(0x10, LGCollatorManager.VALUE_OFF);
        // setNumeric returns false both for the platform's default Collator and for null.
        assertFalse(LGCollatorManager.setNumeric(Collator.getInstance(), LGCollatorManager.VALUE_ON));
        assertFalse(LGCollatorManager.setNumeric(null, LGCollatorManager.VALUE_ON));
    }
}
