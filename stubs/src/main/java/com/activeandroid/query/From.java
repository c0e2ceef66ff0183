// Stands in for ActiveAndroid's query builder From (com.activeandroid, not served by any registry):
// where / orderBy, then execute (rows, or the delete) or executeSingle.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();
    private String orderBy;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... values) {
        if (where.length() > 0) where.append(" AND ");
        where.append('(').append(clause).append(')');
        for (Object v : values) args.add(String.valueOf(v));
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * A delete gives an empty list here, while ActiveAndroid's From.execute returns null for
     * anything that is not a Select.
     */
    public <T extends Model> List<T> execute() {
        return ActiveAndroid.execute(type, delete, where.length() == 0 ? null : where.toString(),
                args.toArray(new String[0]), orderBy, null);
    }

    public <T extends Model> T executeSingle() {
        List<T> list = ActiveAndroid.execute(type, delete, where.length() == 0 ? null : where.toString(),
                args.toArray(new String[0]), orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }
}
