/*
 * Stand-in for the Flutter embedding (io.flutter.*), not served by any registry here: only what the app and its
 * plugin use. Channel messages pass in-process as objects where Flutter would encode them for Dart.
 */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** What an ActivityAware plugin gets from the Activity it is attached to. */
public interface ActivityPluginBinding {
    Activity getActivity();
}
