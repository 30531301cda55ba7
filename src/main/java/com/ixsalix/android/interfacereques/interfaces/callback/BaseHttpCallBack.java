/*
 * Abstract HTTP response callback that stores the latest result and sends it to onSuccess or
 * onCache. The constructor reads the subclass's type argument into genericityType.
 */
package com.ixsalix.android.interfacereques.interfaces.callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 请求响应回调
 **/
public abstract class BaseHttpCallBack<T> {

    protected Type genericityType;

    private T result;

    public BaseHttpCallBack() {
        // This works only when the runtime class directly extends BaseHttpCallBack with a concrete
        // argument. For example, new BaseHttpCallBack<User>(){} yields User, while any other shape
        // falls back to Object.
        Type genType = getClass().getGenericSuperclass();
        if (genType instanceof ParameterizedType) {
            this.genericityType = ((ParameterizedType) genType).getActualTypeArguments()[0];
        } else {
            this.genericityType = Object.class;
        }
    }

    public Type getGenericityType() {
        return genericityType;
    }

    /**
     * 回调前准备
     */
    public void onPrepare() {

    }

    /**
     * 回调成功并且做缓存处理
     */
    public void onCache(final T result) {

    }

    public void onFail(String code, String reason, T data) {
        // The data is stored before delegating, so getData() inside onFail(code, reason) returns
        // it.
        this.result = data;
        onFail(code, reason);
    }

    public abstract void onFail(String code, String reason);

    public void handleSuccess(T result, boolean isCache) {

        this.result = result;

        if (isCache)
            onCache(result);
        else
            onSuccess(result);

    }

    public abstract void onSuccess(T result);

    public T getData() {
        return result;
    }

}
