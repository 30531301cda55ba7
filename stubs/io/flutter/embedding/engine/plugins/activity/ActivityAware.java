/*
 * Stand-in for the Flutter embedding (io.flutter.*), not served by any registry here: only what the app and its
 * plugin use. Channel messages pass in-process as objects where Flutter would encode them for Dart.
 */
package io.flutter.embedding.engine.plugins.activity;

/** A FlutterPlugin that wants the Activity its engine is attached to. */
public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
