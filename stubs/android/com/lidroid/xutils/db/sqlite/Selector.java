// Stands in for xUtils 2.x (com.lidroid.xutils): which rows of an entity's table DbUtils reads.
package com.lidroid.xutils.db.sqlite;

/**
 * Holds a single condition only; xUtils's Selector also offers and, or, orderBy and limit.
 */
public class Selector {
    private final Class<?> entityType;
    private String column;
    private String op;
    private Object value;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** op is SQL from the caller's code ("="); the value is bound as a parameter. */
    public Selector where(String column, String op, Object value) {
        this.column = column;
        this.op = op;
        this.value = value;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The WHERE clause with one "?" for the value, or "" when none was given. */
    public String getWhere() {
        return column == null ? "" : " WHERE \"" + column + "\" " + op + " ?";
    }

    public String[] getWhereArgs() {
        return column == null ? null : new String[] { String.valueOf(value) };
    }
}
