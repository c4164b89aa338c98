/*
 * Callback receiving error results with messages, and progress counts with percentages.
 */
package EvdeVan;

public interface ProgressListener {
    void onError(int result, String message);

    void onProgress(long count, int percentage);
}
