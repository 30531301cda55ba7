/*
 * Stand-in for the Flutter embedding (io.flutter.*), not served by any registry here: only what the app and its
 * plugin use. Channel messages pass in-process as objects where Flutter would encode them for Dart.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine's messenger. No Dart runs here: invokeMethod and listen play the Dart side's part, for tests
 * and the start runner, on the calling thread.
 */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> platformHandlers = new HashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new HashMap<>();

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        BinaryMessageHandler handler = dartHandlers.get(channel);
        BinaryReply reply = callback != null ? callback : r -> { };
        if (handler != null) handler.onMessage(message, reply);
        else reply.reply(null);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) platformHandlers.remove(channel);
        else platformHandlers.put(channel, handler);
    }

    /** Dart side: invokes a method on a method channel; result gets the platform side's reply. */
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        BinaryMessageHandler handler = platformHandlers.get(channel);
        BinaryReply reply = envelope -> open(envelope, result);
        if (handler != null) handler.onMessage(call, reply);
        else reply.reply(null);
    }

    /** Dart side: listens on an event channel; events gets each event, and an error if listening fails. */
    public void listen(String channel, Object arguments, EventChannel.EventSink events) {
        dartHandlers.put(channel, (envelope, reply) -> open(envelope, new MethodChannel.Result() {
            @Override public void success(Object event) { events.success(event); }
            @Override public void error(String code, String msg, Object details) { events.error(code, msg, details); }
            @Override public void notImplemented() { events.endOfStream(); }
        }));
        invokeMethod(channel, new MethodCall("listen", arguments), new MethodChannel.Result() {
            @Override public void success(Object result) { }
            @Override public void error(String code, String msg, Object details) { events.error(code, msg, details); }
            @Override public void notImplemented() { events.error("error", "No active stream on " + channel, null); }
        });
    }

    /** Unpacks an envelope: [result], [code, message, details], or null. */
    private static void open(Object envelope, MethodChannel.Result to) {
        List<?> e = (List<?>) envelope;
        if (e == null) to.notImplemented();
        else if (e.size() == 1) to.success(e.get(0));
        else to.error((String) e.get(0), (String) e.get(1), e.get(2));
    }
}
