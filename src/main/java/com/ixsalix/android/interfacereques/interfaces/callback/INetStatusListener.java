/*
 * Supplies the current connectivity state as a boolean through isConnect.
 */
package com.ixsalix.android.interfacereques.interfaces.callback;

/**
 * 网络检查
 **/
public interface INetStatusListener {

    boolean isConnect();
}
