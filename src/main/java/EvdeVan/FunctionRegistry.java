package EvdeVan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;

public class FunctionRegistry implements StatementRewriter {
    private final FunctionRegistry parent;
    private final HashMap<String, SqlFunction> functions = new HashMap<>();

    public FunctionRegistry() {
        this(null);
    }

    public FunctionRegistry(FunctionRegistry parent) {
        this.parent = parent;
    }

    public FunctionRegistry(ConnectionApi connection, FunctionRegistry parent) {
        this(parent);
    }

    public void init() {
        for (String name : new String[] { "UPPER", "LOWER", "TRIM", "LTRIM", "RTRIM" })
            register(new BuiltIn(name, Types.VARCHAR, 1, 1));
        register(new BuiltIn("LENGTH", Types.INTEGER, 1, 1));
        register(new BuiltIn("LEN", Types.INTEGER, 1, 1));
        register(new BuiltIn("SUBSTRING", Types.VARCHAR, 2, 3));
        register(new BuiltIn("SUBSTR", Types.VARCHAR, 2, 3));
        register(new BuiltIn("CONCAT", Types.VARCHAR, 1, -1));
        register(new BuiltIn("REPLACE", Types.VARCHAR, 3, 3));
        register(new BuiltIn("COALESCE", Types.NULL, 1, -1));
        register(new BuiltIn("IFNULL", Types.NULL, 2, 2));
        register(new BuiltIn("ISNULL", Types.NULL, 2, 2));
        register(new BuiltIn("ABS", Types.NULL, 1, 1));
        register(new BuiltIn("ROUND", Types.NULL, 1, 2));
        register(new BuiltIn("NOW", Types.TIMESTAMP, 0, 0));
        register(new BuiltIn("CURRENT_TIMESTAMP", Types.TIMESTAMP, 0, 0));
        register(new BuiltIn("_ROW_NUMBER_", Types.INTEGER, 0, 0));
    }

    public void register(SqlFunction function) {
        this.functions.put(function.getName().toUpperCase(), function);
    }

    // The functions of this registry serve every statement as it is.
    public StatementRewriter rewrite(BaseStatement statement) {
        return this;
    }

    public SqlFunction get(String name) {
        SqlFunction function = this.functions.get(name.toUpperCase());
        return function != null || this.parent == null ? function : this.parent.get(name);
    }

    private static final class BuiltIn extends SqlFunction {

        BuiltIn(String name, int returnSqlType, int minArgs, int maxArgs) {
            super(name, returnSqlType, minArgs, maxArgs);
        }

        @Override
        public Object evaluate(EvalContext ec, Object[] args) throws Exception {
            switch (getName()) {
                case "COALESCE":
                case "IFNULL":
                case "ISNULL":
                    for (Object arg : args) {
                        if (arg != null)
                            return arg;
                    }
                    return null;
                case "CONCAT":
                    StringBuilder text = new StringBuilder();
                    for (Object arg : args)
                        text.append(arg == null ? "" : arg);
                    return text.toString();
                case "NOW":
                case "CURRENT_TIMESTAMP":
                    return new Timestamp(System.currentTimeMillis());
                case "_ROW_NUMBER_":
                    return ec.getRowNumber();
                default:
                    break;
            }
            for (Object arg : args) {
                if (isNull(arg))
                    return null;
            }
            String s = args[0].toString();
            switch (getName()) {
                case "UPPER":
                    return s.toUpperCase();
                case "LOWER":
                    return s.toLowerCase();
                case "TRIM":
                    return s.trim();
                case "LTRIM":
                    return s.replaceAll("^\\s+", "");
                case "RTRIM":
                    return s.replaceAll("\\s+$", "");
                case "LENGTH":
                case "LEN":
                    return s.length();
                case "REPLACE":
                    return s.replace(args[1].toString(), args[2].toString());
                case "SUBSTRING":
                case "SUBSTR":
                    int start = Math.min(Math.max(converter.toInt(args[1], 1) - 1, 0), s.length());
                    int end = args.length < 3 ? s.length() : Math.min(s.length(), start + Math.max(converter.toInt(args[2], 0), 0));
                    return s.substring(start, end);
                case "ABS":
                    if (args[0] instanceof Integer || args[0] instanceof Long)
                        return args[0] instanceof Integer ? (Object) Math.abs((Integer) args[0]) : (Object) Math.abs((Long) args[0]);
                    return args[0] instanceof Double ? (Object) Math.abs((Double) args[0]) : (Object) decimal(args[0]).abs();
                default:
                    BigDecimal rounded = decimal(args[0]).setScale(args.length > 1 ? converter.toInt(args[1], 0) : 0, RoundingMode.HALF_UP);
                    return args[0] instanceof Double ? (Object) rounded.doubleValue() : (Object) rounded;
            }
        }

        private static BigDecimal decimal(Object value) throws ConnectorException2 {
            BigDecimal number = value instanceof Number ? new BigDecimal(value.toString()) : NumberConverter.toDecimal(value.toString(), null);
            if (number == null)
                throw ErrorFactory.create("The value [{0}] is not a number.", value);
            return number;
        }
    }
}
