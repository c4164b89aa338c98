/*
 * Names error categories with shared constants. Because equals is not overridden, two codes match
 * only when they are the same instance, so a code made with new ErrorCode never equals a constant,
 * even with the same name.
 */
package EvdeVan;

public final class ErrorCode {
    public static final ErrorCode SQL = new ErrorCode("SQL");
    public static final ErrorCode STMT = new ErrorCode("STMT");
    public static final ErrorCode RSB = new ErrorCode("RSB");
    public static final ErrorCode HTTP = new ErrorCode("HTTP");
    public static final ErrorCode DATA_SOURCE = new ErrorCode("DATA_SOURCE");
    public static final ErrorCode OAUTH = new ErrorCode("OAUTH");
    public static final ErrorCode METADATA = new ErrorCode("METADATA");

    private final String name;

    ErrorCode(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
