// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
// Selector: a query on one entity class for DbUtils.findAll: AND-joined conditions, ordering
// and a row limit. Condition values are bound as SQL parameters; column names and operators are
// checked against the table and a fixed list before they are put into the SQL.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Selector {

    private static final Set<String> OPERATORS = new HashSet<String>(Arrays.asList(
            "=", "==", "!=", "<>", "<", "<=", ">", ">=", "LIKE", "NOT LIKE"));

    private final Class<?> entityType;
    private final List<Condition> conditions = new ArrayList<Condition>();
    private final List<String> orderBy = new ArrayList<String>();
    private final List<Boolean> orderByDesc = new ArrayList<Boolean>();
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        conditions.add(new Condition(columnName, op, value));
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        conditions.add(new Condition(columnName, op, value));
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy.add(columnName);
        orderByDesc.add(desc);
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /**
     * The SELECT statement on tableName, with one "?" per condition value; those values are added
     * to args as strings (booleans as "1"/"0").
     *
     * @param columns the table's column names, the only names accepted in conditions and ordering
     * @throws DbException for an unknown column or operator
     */
    public String toSql(String tableName, Collection<String> columns, List<String> args) throws DbException {
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(tableName).append('"');
        for (int i = 0; i < conditions.size(); i++) {
            Condition condition = conditions.get(i);
            sql.append(i == 0 ? " WHERE " : " AND ");
            sql.append('"').append(checkColumn(condition.columnName, columns)).append("\" ");
            String op = condition.op == null ? "" : condition.op.trim().toUpperCase();
            if (!OPERATORS.contains(op)) {
                throw new DbException("unsupported operator: " + condition.op);
            }
            if (condition.value == null) {
                if (op.equals("=") || op.equals("==")) {
                    sql.append("IS NULL");
                } else if (op.equals("!=") || op.equals("<>")) {
                    sql.append("IS NOT NULL");
                } else {
                    throw new DbException("null value with operator " + condition.op);
                }
            } else {
                sql.append(op).append(" ?");
                args.add(toArg(condition.value));
            }
        }
        for (int i = 0; i < orderBy.size(); i++) {
            sql.append(i == 0 ? " ORDER BY " : ", ");
            sql.append('"').append(checkColumn(orderBy.get(i), columns)).append('"');
            sql.append(orderByDesc.get(i) ? " DESC" : " ASC");
        }
        if (limit >= 0) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }

    private static String checkColumn(String columnName, Collection<String> columns) throws DbException {
        if (columnName == null || !columns.contains(columnName)) {
            throw new DbException("no such column: " + columnName);
        }
        return columnName;
    }

    private static String toArg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return value.toString();
    }

    private static class Condition {
        final String columnName;
        final String op;
        final Object value;

        Condition(String columnName, String op, Object value) {
            this.columnName = columnName;
            this.op = op;
            this.value = value;
        }
    }
}
