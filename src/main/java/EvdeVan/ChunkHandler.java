/*
 * Callback that receives data chunks with their session and stream, or an error code and message.
 */
package EvdeVan;

interface ChunkHandler {
    void onChunk(byte[] chunk, Object session, Object stream);

    void onError(int code, String message);
}
