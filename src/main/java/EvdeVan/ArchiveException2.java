package EvdeVan;

class ArchiveException2 extends RuntimeException {
    public ArchiveException2(int code, String message) {
        super(message);
    }
}
