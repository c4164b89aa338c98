package EvdeVan;

class Http2Exception extends RuntimeException {
    private final int code;

    public Http2Exception(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
