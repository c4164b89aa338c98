/*
 * SQL comparison operators, each paired with the text it is written as.
 */
package EvdeVan;

public enum ComparisonOperator {
    EQUAL("="), NOT_EQUAL("<>"), LESS("<"), LESS_EQUAL("<="), GREATER(">"), GREATER_EQUAL(">="),
    LIKE("LIKE"), NOT_LIKE("NOT LIKE"), IN("IN"), NOT_IN("NOT IN"), IS_NULL("IS NULL"), IS_NOT_NULL("IS NOT NULL"), EXISTS("EXISTS");

    private final String symbol;

    ComparisonOperator(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return this.symbol;
    }

    /**
     * Linear lookup ignoring case, so "like" gives LIKE and "not in" gives NOT_IN. Unknown text
     * such as "!=", or null, gives null.
     */
    public static ComparisonOperator fromSymbol(String symbol) {
        for (ComparisonOperator op : values()) {
            if (op.symbol.equalsIgnoreCase(symbol))
                return op;
        }
        return null;
    }
}
