/*
 * Receives the connection, state, error, close and progress reports that the session callbacks
 * here send.
 */
package app.meeting;

public interface StateListener {
    void onConnected();

    void onStateChanged(int i);

    void onDisconnected();

    void onError(int i);

    void onClosed();

    void onProgress(int i);
}
