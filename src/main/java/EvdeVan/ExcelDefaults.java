package EvdeVan;

public class ExcelDefaults {
    public static final String FILTER_OPERATOR = "filteroperator";
    public static final String SESSION_ID = "sessionId";
    public static final String POST_DATA = "postdata";
    public static final String FORMAT = "format";
    public static final String DEFAULT_ID_COLUMN = "RowId";
}
