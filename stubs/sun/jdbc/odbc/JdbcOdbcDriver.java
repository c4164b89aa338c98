// Stand-in for the JDBC-ODBC bridge with the Microsoft Access ODBC driver, which Java no longer has:
// jdbc:odbc:Driver=...;DBQ=<file>; opens the Access file through UCanAccess, and the two Access statements
// that UCanAccess lacks (SELECT ... INTO and UPDATE ... RIGHT JOIN ... SET) are rewritten into ones it runs.
package sun.jdbc.odbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JdbcOdbcDriver implements Driver {
    private static final String PREFIX = "jdbc:odbc:";
    // a table name: a bracketed name is one name, spaces included
    private static final String NAME = "((?:\\[[^\\]]*\\]|\\S)+)";
    private static final Pattern SELECT_INTO = Pattern.compile("(?is)\\s*SELECT\\s+(.*?)\\s+INTO\\s+" + NAME + "\\s+FROM\\s+(.*?);?\\s*");
    private static final Pattern UPDATE_JOIN = Pattern.compile("(?is)\\s*UPDATE\\s+" + NAME + "\\s+AS\\s+(\\w+)\\s+RIGHT\\s+JOIN\\s+" + NAME + "\\s+AS\\s+(\\w+)\\s+ON\\s+(\\(.*?\\))\\s+SET\\s+(.*?);?\\s*");

    static {
        try {
            DriverManager.registerDriver(new JdbcOdbcDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String file = null;
        // Only the DBQ pair is read, and Driver, UID, PWD or any other key is ignored; a data
        // source URL such as jdbc:odbc:Name therefore fails for lack of DBQ, whereas the ODBC
        // bridge hands the whole string to the ODBC driver manager, which resolves data source
        // names.
        for (String pair : url.substring(PREFIX.length()).split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).trim().equalsIgnoreCase("DBQ"))
                file = pair.substring(eq + 1).trim();
        }
        if (file == null)
            throw new SQLException("[Microsoft][ODBC Microsoft Access Driver] No DBQ file is given.");
        return (Connection) wrap(DriverManager.getConnection("jdbc:ucanaccess://" + file, info), Connection.class);
    }

    private static Object wrap(Object target, Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            if (args != null && args.length > 0 && args[0] instanceof String && isSqlMethod(method))
                args[0] = rewrite((String) args[0]);
            try {
                Object result = method.invoke(target, args);
                return result instanceof Statement && method.getReturnType() == Statement.class ? wrap(result, Statement.class) : result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    private static boolean isSqlMethod(Method method) {
        String name = method.getName();
        return name.startsWith("execute") || name.startsWith("prepare") || name.equals("addBatch") || name.equals("nativeSQL");
    }

    static String rewrite(String sql) {
        Matcher into = SELECT_INTO.matcher(sql);
        if (into.matches())
            return "CREATE TABLE " + into.group(2) + " AS (SELECT " + into.group(1) + " FROM " + into.group(3) + ") WITH DATA";
        Matcher join = UPDATE_JOIN.matcher(sql);
        if (!join.matches())
            return sql;
        // Access inserts the source rows that have no match: as a MERGE, each "A.x=B.y" of the SET also gives the insert's x and y
        ArrayList<String> columns = new ArrayList<>(), values = new ArrayList<>();
        for (String assignment : join.group(6).split(",")) {
            String[] sides = assignment.split("=", 2);
            columns.add(sides[0].trim().substring(join.group(2).length() + 1));
            values.add(sides[1].trim());
        }
        return "MERGE INTO " + join.group(1) + " AS " + join.group(2) + " USING " + join.group(3) + " AS " + join.group(4) + " ON " + join.group(5)
                + " WHEN MATCHED THEN UPDATE SET " + join.group(6) + " WHEN NOT MATCHED THEN INSERT (" + String.join(",", columns) + ") VALUES ("
                + String.join(",", values) + ")";
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 2;
    }

    @Override
    public int getMinorVersion() {
        return 1;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
