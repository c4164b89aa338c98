package EvdeVan;

public interface ValueSource {
    /**
     * Declares plain Exception, so callers must handle any checked failure, not only I/O ones.
     */
    public boolean exists(String path, String baseDirectory) throws Exception;
}
