package EvdeVan;

public class ExcelDefaults {
    public static final String FIRST_DEFAULT = "filteroperator";
    public static final String SECOND_DEFAULT = "sessionId";
    public static final String THIRD_DEFAULT = "postdata";
    public static final String FOURTH_DEFAULT = "format";
    public static final String DEFAULT_ID_COLUMN = "RowId";
}
