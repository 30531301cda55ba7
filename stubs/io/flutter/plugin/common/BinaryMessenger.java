/*
 * Stand-in for the Flutter embedding (io.flutter.*), not served by any registry here: only what the app and its
 * plugin use. Channel messages pass in-process as objects where Flutter would encode them for Dart.
 */
package io.flutter.plugin.common;

/** Carries messages between the platform side and the Dart side, one handler a channel name. */
public interface BinaryMessenger {
    /** Sends a message to the Dart side; callback gets its reply (null when nothing there answers). */
    void send(String channel, Object message, BinaryReply callback);

    /** Sets (or with null clears) the platform side's handler of a channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
