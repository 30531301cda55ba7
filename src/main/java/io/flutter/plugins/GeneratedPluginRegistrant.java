package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plugins with a FlutterEngine; Flutter's tool writes this file into the app.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new com.ixsalix.flutter.webview.flutter_webview.FlutterWebviewPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin flutter_webview, com.ixsalix.flutter.webview.flutter_webview.FlutterWebviewPlugin", e);
        }
    }
}
