package com.ixsalix.android.interfacereques.interfaces.callback;

import java.util.Map;

/**
 * 过滤完成
 **/
public interface IAllFilterExeFinish {
    /**
     * Called after every filter has run; finalUrl is passed as a map.
     */
    void onFilterExeFinish(Map<String, String> headers, Map<String, String> params, Map<String, String> finalUrl);

    void onFilterExeError(String error);
}
