/*
 * Builds one where-clause piece from a search field's type, column, operator and raw text. The
 * type picks the branch: dates go through dateSql, numbers through number, booleans and status
 * values map to a bare literal, and anything else becomes a quoted string. compare then picks =, >
 * or <. Every fragment begins with " and ", so callers can append fragments one after another onto
 * a where string. An unusable input gives null rather than an exception.
 */
package cn.syvatec.leas.utils;

import cn.syvatec.leas.Constant;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Turns one search condition into a native SQL fragment for a where string.
 */
public final class SearchUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private SearchUtils() {
    }

    /**
     * Fragment " and column op value" for the field type (string, date, int, float, double,
     * boolean, Constant$Type) and operator (like, equal, gt, lt, between with "from,to"); null
     * when the value is empty or does not fit the type or operator. Values are quoted, and dates
     * compare whole days.
     */
    public static String conditionToSql(String type, String column, String operator, String value) {
        // A null type passes this check and falls through to the string branch at the end.
        if (column == null || operator == null || value == null || value.trim().isEmpty()) {
            return null;
        }
        String op = operator.trim().toLowerCase();
        String text = value.trim();
        if ("date".equals(type)) {
            return dateSql(column, op, text);
        }
        if ("int".equals(type) || "float".equals(type) || "double".equals(type)) {
            if ("between".equals(op)) {
                // split keeps inner empty pieces but drops trailing ones, so "5," has length 1 and
                // gives null. ",5" has length 2, but its empty piece then fails in number and also
                // gives null.
                String[] range = text.split(",");
                if (range.length != 2) {
                    return null;
                }
                String from = number(type, range[0]);
                String to = number(type, range[1]);
                // For example, type int with "3, 10" gives " and col between 3 and 10", because
                // number trims each piece.
                return from == null || to == null ? null : " and " + column + " between " + from + " and " + to;
            }
            return compare(column, op, number(type, text));
        }
        if ("boolean".equals(type)) {
            String flag = null;
            // Any other text, such as "yes", leaves flag null, and compare then returns null for
            // the whole condition.
            if ("true".equalsIgnoreCase(text) || "1".equals(text) || "on".equalsIgnoreCase(text)) {
                flag = "1";
            } else if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
                flag = "0";
            }
            return compare(column, op, flag);
        }
        if (Constant.Type.class.getName().equals(type)) {
            return compare(column, op, status(text));
        }
        // Doubling single quotes keeps the text inside one SQL string literal, so O'Brien becomes
        // 'O''Brien'.
        String quoted = text.replace("'", "''");
        if ("like".equals(op)) {
            return " and " + column + " like '%" + quoted + "%'";
        }
        return compare(column, op, "'" + quoted + "'");
    }

    /**
     * Equality (also for like), greater or less than the literal; null for another operator or a
     * null literal.
     */
    private static String compare(String column, String op, String literal) {
        if (literal == null) {
            return null;
        }
        // like only reaches here for numbers, booleans, statuses and non-like string operators,
        // and for those it means plain equality.
        if ("equal".equals(op) || "like".equals(op)) {
            return " and " + column + " = " + literal;
        }
        if ("gt".equals(op)) {
            return " and " + column + " > " + literal;
        }
        if ("lt".equals(op)) {
            return " and " + column + " < " + literal;
        }
        return null;
    }

    private static String number(String type, String text) {
        try {
            if ("int".equals(type)) {
                // Integers go through long, so "007" becomes 7 and "1.5" is rejected. The other
                // numeric types use BigDecimal.toPlainString, so "1e3" becomes 1000.
                return String.valueOf(Long.parseLong(text.trim()));
            }
            return new BigDecimal(text.trim()).toPlainString();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Stored (ordinal) value of a status given by number or by name.
     */
    private static String status(String text) {
        try {
            // A number passes through as given, with no range check. A name is upper-cased before
            // matching, so a name whose constant is declared third gives "2".
            return String.valueOf(Integer.parseInt(text));
        } catch (NumberFormatException e) {
            try {
                return String.valueOf(Constant.Type.valueOf(text.toUpperCase()).ordinal());
            } catch (IllegalArgumentException ex) {
                return null;
            }
        }
    }

    private static String dateSql(String column, String op, String text) {
        Date from;
        Date to;
        if ("between".equals(op)) {
            String[] range = text.split(",");
            if (range.length != 2) {
                return null;
            }
            from = parseDate(range[0]);
            to = parseDate(range[1]);
        } else {
            from = parseDate(text);
            to = from;
        }
        if (from == null || to == null) {
            return null;
        }
        // Day ranges are half-open. between 2031-03-10,2031-03-12 gives column >= 10 March and
        // column < 13 March, so every time on the last day is included.
        if ("between".equals(op) || "equal".equals(op) || "like".equals(op)) {
            return " and (" + column + " >= " + toDate(from) + " and " + column + " < " + toDate(DateUtils.addDays(to, 1)) + ")";
        }
        if ("gt".equals(op)) {
            // gt means after the whole day, so gt 2031-03-10 starts at 11 March; lt below means
            // before that day's midnight.
            return " and " + column + " >= " + toDate(DateUtils.addDays(from, 1));
        }
        if ("lt".equals(op)) {
            return " and " + column + " < " + toDate(from);
        }
        return null;
    }

    private static Date parseDate(String text) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
        // Non-lenient parsing rejects impossible dates such as 2031-02-30 instead of rolling them
        // into March.
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Only the day part is written, wrapped in to_date with the same yyyy-MM-dd pattern, so any
     * time of day is dropped.
     */
    private static String toDate(Date date) {
        return "to_date('" + new SimpleDateFormat(DATE_PATTERN).format(date) + "','" + DATE_PATTERN + "')";
    }
}
