package com.ixsalix.android.interfacereques.interfaces;

import java.util.Map;

/**
 * 自定义网络请求的过滤器
 * 当属性中有filterList 则使用此过滤器。
 * 设定规则：1.规则化区分是否需要规则处理。（有默认）
 *         2.针对需处理的规则，进行操作。（需要传入规则唯一标识）
 *         3.针对操作的异步代码，进行处理后的借口设定。（需设定是否toRequest,与toNext）
 */
public interface IHttpUtilsFilter {
    /**
     * 是否匹配当前的url需要进行此过滤器处理
     * @param url 请求的url
     * @return 是否匹配请求。
     */
    boolean matchUrl(String url);

    /**
     * 设定此次需处理的规则
     * @param flag 规则唯一性
     */
    void setFlag(Object flag);

    /**
     * 过滤的具体操作
     * @param filterFinish 完成的回调
     * @param param 传入的参数（方便后续的非请求链处理）
     */
    void exeFilter(IFilterExeFinish filterFinish, Map<String, Object> param);


    /**
     * 过滤完成后的回调方法
     */
    public interface IFilterExeFinish{
        /**
         * 执行完当前的过滤链后，可执行该操作。以获取此次的结果进行实际网络请求的操作
         * @param headerParam 传入的header参数
         * @param queryParam  查询参数
         * @param bodyParam   json参数
         */
        void toRequest(Map<String,String> headerParam,Map<String,String> queryParam,Map<String,String> bodyParam);

        /**
         * 执行完当前的过滤链，可执行该操作。返回过滤链的链式非请求操作结果结构
         * @param result
         */
        void next(Map<String,Object> result);

        /**
         * 当过滤后，到错误的地方，取消，不操作的方法。（无网络请求)
         * @param errorMsg 请求终止的错误信息
         */
        void stop(String errorMsg);
    }
}
