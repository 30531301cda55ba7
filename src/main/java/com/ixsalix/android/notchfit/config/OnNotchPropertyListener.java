/*
 * Receives a NotchProperty; NotchConfig keeps one instance in a static field.
 */
package com.ixsalix.android.notchfit.config;

import com.ixsalix.android.notchfit.args.NotchProperty;

public interface OnNotchPropertyListener {
    void onNotchProperty(NotchProperty property);
}
