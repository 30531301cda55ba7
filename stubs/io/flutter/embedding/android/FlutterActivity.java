/*
 * Stand-in for the Flutter embedding (io.flutter.*), not served by any registry here: only what the app and its
 * plugin use. Channel messages pass in-process as objects where Flutter would encode them for Dart.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

/**
 * An Activity hosting a Flutter engine: on create it makes the engine, registers the app's plugins through
 * GeneratedPluginRegistrant (configureFlutterEngine, as Flutter does) and attaches itself to them; on destroy
 * it detaches and destroys the engine. Nothing is drawn: the Flutter UI has no stand-in.
 */
public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        flutterEngine.getPlugins().attachToActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        flutterEngine.destroy();
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }
}
