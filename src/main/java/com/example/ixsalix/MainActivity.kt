/*
 * Hosts the app's Flutter UI with stock FlutterActivity behavior.
 */
package com.example.ixsalix

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity() {

}
