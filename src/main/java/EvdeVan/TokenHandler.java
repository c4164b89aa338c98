package EvdeVan;

// The tokens a connection holds.
public interface TokenHandler {
    void resetAll() throws Exception;

    void resetTokens() throws Exception;
}
