package cn.syvatec.leas;

/**
 * Constants shared across the application.
 */
public class Constant {

    public static final String CHARSET_UTF_8 = "UTF-8";

    /**
     * Status of a project. Stored by ordinal, so the order is fixed: NORMAL = 0, SUSPECTED = 1,
     * ILLEGAL = 2 (the native SQL reads status = 2 as illegal).
     */
    public enum Type {
        NORMAL, SUSPECTED, ILLEGAL;

        /**
         * The status with the given stored code (its ordinal), or null for an unknown code.
         */
        public static Type getType(int code) {
            for (Type item : values()) {
                if (item.ordinal() == code) {
                    return item;
                }
            }
            return null;
        }
    }
}
