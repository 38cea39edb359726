package cn.syvatec.leas.core.hibernate;

import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.boot.model.naming.PhysicalNamingStrategyStandardImpl;
import org.hibernate.engine.jdbc.env.spi.JdbcEnvironment;

/**
 * Column names are the snake_case of the property names (proId becomes pro_id). Names without
 * upper-case letters, such as the explicit @Column names, and quoted names stay as given; table
 * names are not changed.
 */
public class SnakeCaseNamingStrategy extends PhysicalNamingStrategyStandardImpl {

    @Override
    public Identifier toPhysicalColumnName(Identifier name, JdbcEnvironment context) {
        if (name == null || name.isQuoted()) {
            return name;
        }
        return Identifier.toIdentifier(toSnakeCase(name.getText()), false);
    }

    /**
     * An underscore goes before each upper-case letter that follows a lower-case letter or a
     * digit, then all is lower-cased: updatedTime gives updated_time, DTYPE gives dtype.
     */
    public static String toSnakeCase(String name) {
        StringBuilder sb = new StringBuilder(name.length() + 4);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c) && i > 0) {
                char prev = name.charAt(i - 1);
                if (Character.isLowerCase(prev) || Character.isDigit(prev)) {
                    sb.append('_');
                }
            }
            sb.append(Character.toLowerCase(c));
        }
        return sb.toString();
    }
}
