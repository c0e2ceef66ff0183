// Stands in for ActiveAndroid's query builder Select (com.activeandroid, not served by any registry).
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
