package EvdeVan;

// The cells a request reads, written as the range segment of its URL.
public class QueryParams extends CellRange {
    public QueryParams(CellRange range) {
        setStartRow(range.getStartRow());
        setEndRow(range.getEndRow());
        setStartColumn(range.getStartColumn());
        setEndColumn(range.getEndColumn());
    }

    public String toRangeString() {
        return "range(address='" + getAddress() + "')";
    }
}
