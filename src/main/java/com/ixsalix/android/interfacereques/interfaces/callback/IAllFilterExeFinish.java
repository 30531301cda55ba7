package com.ixsalix.android.interfacereques.interfaces.callback;

import java.util.Map;

/**
 * 过滤完成
 **/
public interface IAllFilterExeFinish {
    /**
     * Called after every filter has run, with what the last toRequest gave.
     */
    void onFilterExeFinish(Map<String, String> headers, Map<String, String> params, Map<String, String> baseParams);

    void onFilterExeError(String error);
}
