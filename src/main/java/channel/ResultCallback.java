/*
 * Reply channel to the Flutter side: one success value or one error per call.
 */
package channel;

public interface ResultCallback {
    void onResult(Object result);

    void onError(String code, String message, Object details);
}
