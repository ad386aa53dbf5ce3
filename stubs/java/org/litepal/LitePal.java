package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;

/**
 * Stand-in for LitePal (org.litepal.guolindev:core, not served): the members the app calls, over
 * android.database.sqlite. A model's table is named after its class and has one column per field
 * (see LitePalSupport); values always go in as parameters.
 */
public class LitePal {
    private static Context context;
    private static SQLiteDatabase database;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        database = null;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
        return database;
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static int delete(Class<?> modelClass, long id) {
        return getDatabase().delete(LitePalSupport.tableOf(modelClass), "id = ?", new String[]{String.valueOf(id)});
    }

    /** conditions[0] is the where clause with '?' placeholders, the rest its values. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String table = LitePalSupport.tableOf(modelClass);
        if (conditions == null || conditions.length == 0) {
            return getDatabase().delete(table, null, null);
        }
        return getDatabase().delete(table, conditions[0], FluentQuery.args(conditions));
    }
}
