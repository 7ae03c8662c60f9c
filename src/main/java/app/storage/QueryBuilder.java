/*
 * Collects selection conditions and their string arguments. Callers pair each placeholder with an
 * addArg call in the same order. getWhere and getArgs give null while nothing was added.
 */
package app.storage;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a where clause of conditions joined with AND, and its arguments in the order added.
 */
public class QueryBuilder {

    private final StringBuilder where = new StringBuilder();

    private final List<String> args = new ArrayList<>();

    public QueryBuilder() {
    }

    public QueryBuilder(QueryBuilder source) {
        where.append(source.where);
        args.addAll(source.args);
    }

    /**
     * Parentheses keep a condition such as a or b whole: adding x = ? and then a or b gives (x =
     * ?) and (a or b).
     */
    public void andWhere(String condition) {
        if (where.length() > 0) {
            where.append(" and ");
        }
        where.append('(').append(condition).append(')');
    }

    public void addArg(Object value) {
        args.add(String.valueOf(value));
    }

    public String getWhere() {
        return where.length() == 0 ? null : where.toString();
    }

    public String[] getArgs() {
        return args.isEmpty() ? null : args.toArray(new String[0]);
    }
}
