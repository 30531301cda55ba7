/*
 * An abstract hook that builds a map of base parameters from a Context.
 */
package com.ixsalix.android.interfacereques.interfaces;

import android.content.Context;

import java.util.Map;

public abstract class ABaseBeanRequest {
    public abstract Map<String, Object> baseParams(Context context);


}
