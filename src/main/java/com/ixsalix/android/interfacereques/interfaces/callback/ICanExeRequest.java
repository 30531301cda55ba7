/*
 * Signals whether a request may run: exe proceeds, error reports why not.
 */
package com.ixsalix.android.interfacereques.interfaces.callback;

/**
 * 是否可以进行请求
 **/
public interface ICanExeRequest {

    void exe();

    void error(String error);
}
