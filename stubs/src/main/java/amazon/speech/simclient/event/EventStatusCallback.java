/*
 * Stand-in for the voice service client library (amazon.speech.simclient.event): told whether an
 * event was taken.
 */
package amazon.speech.simclient.event;

public interface EventStatusCallback {
    void onSuccess();

    void onFailure(Exception e);
}
