package EvdeVan;

// The workbook session and the rows a paged read of a range goes through.
public class RequestHeaders {
    private String sessionId;
    private String sessionName;
    private int firstRow;
    private int lastRow;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public void setFirstRow(int firstRow) {
        this.firstRow = firstRow;
    }

    public void setLastRow(int lastRow) {
        this.lastRow = lastRow;
    }
}
