/*
 * A special-code handler that lets every response through without acting on it.
 */
package com.ixsalix.android.interfacereques.interfaces;

import android.content.Context;

import com.ixsalix.android.interfacereques.HttpUtils;

/**
 * 特殊返回处理--默认的不处理，都放行的模式
 */
public class DefaultSpecialCodeHandler implements ISpecialCodeHandler {

    public DefaultSpecialCodeHandler() {
    }

    @Override
    public boolean handlerSpecialCode(Context context, HttpUtils httpUtils, String response) {
        // Returning true for every response means normal success handling or onError always
        // proceeds.
        return true;
    }
}
