/*
 * Unlike LitePal's query, there is no select, limit or offset, and find creates the model's table
 * when missing.
 */
package org.litepal;

import android.database.Cursor;

import org.litepal.crud.LitePalSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for LitePal's query object: where, order and find. */
public class FluentQuery {
    private String[] conditions;
    private String orderBy;

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        String table = LitePalSupport.tableOf(modelClass);
        String selection = conditions == null || conditions.length == 0 ? null : conditions[0];
        List<T> result = new ArrayList<>();
        try (Cursor cursor = LitePal.getDatabase().query(table, null, selection, args(conditions), null, null, orderBy)) {
            while (cursor.moveToNext()) {
                result.add(LitePalSupport.fromCursor(modelClass, cursor));
            }
        }
        return result;
    }

    static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
