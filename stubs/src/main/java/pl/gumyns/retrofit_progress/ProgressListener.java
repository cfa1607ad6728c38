/*
 * Stand-in for retrofit-progress (pl.gumyns.retrofit_progress, not served by the registry): the
 * listener that a ProgressResponseBody reports download progress to.
 */
package pl.gumyns.retrofit_progress;

public interface ProgressListener {
    /**
     * @param bytesRead     bytes read so far
     * @param contentLength the body's length, -1 when unknown
     */
    void update(long bytesRead, long contentLength);
}
