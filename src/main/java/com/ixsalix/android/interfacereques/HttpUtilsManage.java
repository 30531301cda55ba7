/*
 * Keeps a process-wide registry from tag to HttpUtilsConfig and hands out HttpUtils objects built
 * from the config for a tag. "default" and "noconfig" are reserved: the first is set through
 * setDefaultHttpUtilsConfig, the second is created lazily with logging off by getNoConfig. It also
 * tracks named request groups. Each group records the order numbers of its pending requests, can
 * be sealed against new entries, and is dropped once it is empty.
 */
package com.ixsalix.android.interfacereques;

import android.content.Context;

import com.ixsalix.android.interfacereques.interfaces.ABaseBeanResponse;
import com.ixsalix.android.interfacereques.interfaces.IRequestUrl;
import com.ixsalix.android.pk_utils.log.UtilLog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * 静态类 功能为管理HttpUtils配置的管理器。在程序运行期间，保存所有的配置。
 * 后续请求的时候，所有的请求都通过 这个类的get方法来获取HttpUtils。
 */
public class HttpUtilsManage {

    /**
     * Plain static HashMap keyed by tag; a later put for the same tag replaces the earlier config.
     */
    private static Map<String, HttpUtilsConfig> map = new HashMap<>();

    private static final String DEFAULT_KEY = "default";
    private static String noconfig = "noconfig";

    /**
     * Group name to its RequestGroup. Every group method below is static synchronized, so they
     * serialise on the class.
     */
    private static Map<String, RequestGroup> requestGroupMap = new HashMap<>();

    private HttpUtilsManage() {

    }

    /**
     * 设置默认的配置
     *
     * @param httpUtilsConfig 配置
     */
    public static void setDefaultHttpUtilsConfig(HttpUtilsConfig httpUtilsConfig) {
        // Not subject to the reserved-tag check, so calling it again replaces the default config.
        map.put(DEFAULT_KEY, httpUtilsConfig);
    }

    /**
     * 添加网络请求工具类的配置
     *
     * @param httpUtilsTag
     * @param config       传入你配置好的生成工具类的配置类
     */
    public static void addHttpUtilsConfig(String httpUtilsTag, HttpUtilsConfig config) {
        // Rejects only the two reserved tags; any other tag already present is silently
        // overwritten. A null tag throws NullPointerException from equals.
        if (httpUtilsTag.equals(noconfig) || httpUtilsTag.equals(DEFAULT_KEY))
            throw new RuntimeException("addHttpUtilsConfig方法中的tag已经被配置过了");
        map.put(httpUtilsTag, config);
    }

    /**
     * 获取默认的HttpUtilsConfig 配置类
     * @return
     */
    public static HttpUtilsConfig getConfig() {
        return getConfig(DEFAULT_KEY);
    }

    /**
     * 获取配置好的HttpUtilsConfig
     *
     * @param httpUtilsTag
     * @return
     */
    public static HttpUtilsConfig getConfig(String httpUtilsTag) {
        // Returns null when the tag was never registered.
        return map.get(httpUtilsTag);
    }

    /**
     * 获取默认的配置工具类
     * @param context
     * @return
     */
    public static HttpUtils get(Context context) {
        return get(context, DEFAULT_KEY);
    }

    /**
     * 获取配置好的工具类
     *
     * @param context
     * @param httpUtilsTag
     * @return
     */
    public static HttpUtils get(Context context, String httpUtilsTag) {
        // Each call builds a new HttpUtils through HttpUtils.build and applies the stored config.
        // An unknown tag yields null, which callers must check.
        if (map.containsKey(httpUtilsTag)) {
            HttpUtilsConfig config = map.get(httpUtilsTag);
            return HttpUtils.build(context).setHttpUtilsConfig(config);
        }
        return null;
    }

    /**
     * 不使用任何配置的get方法，且关闭控制台打印
     * @param context
     * @return
     */
    public static HttpUtils getNoConfig(Context context) {
        if (!map.containsKey(noconfig)) {
            HttpUtilsConfig config = new HttpUtilsConfig();
            // The config is put into the map before it is set up; this works because the calls
            // below change the same object the map holds.
            map.put(noconfig, config);
            // The URL resolver ignores its input. The response bridge returns "true" both as the
            // code read from any response and as the success code, so every reply's code matches
            // success.
            config.showLog(false).baseRequestUrl(new IRequestUrl() {
                @Override
                public String getBaseRequestUrl(String requestUrl) {
                    return "";
                }
            }).baseResponseBean(new ABaseBeanResponse<String>() {
                @Override
                public String getReturnCode(String returnData) {
                    return "true";
                }

                @Override
                public String getReturnErrorMsg(String returnData) {
                    return returnData;
                }

                @Override
                public String getSuccessReturnCode() {
                    return "true";
                }
            });
        }
        return get(context, noconfig);
    }

    /**
     * Used by IHttpUtils to check whether a tag is already registered before it asks its subclass
     * for a config.
     */
    protected static HttpUtilsConfig getHttpUtilsConfig(String config) {
        return map.get(config);
    }

    protected static HttpUtils get(Context context, String config, OkHttpClient okHttpClient) {
        // No containsKey check here, unlike the public get: an unknown name passes a null config
        // to setHttpUtilsConfig.
        HttpUtilsConfig httpUtilsConfig = map.get(config);
        return HttpUtils.build(context, okHttpClient).setHttpUtilsConfig(httpUtilsConfig);
    }

    /**
     * 创建一个请求组
     *
     * @param groupName 组名
     * @param order     序号
     */
    protected static synchronized boolean addGroup(String groupName, int order) {
        // Example: the first call for "g" with order 1 creates the group with [1]. A later call
        // with 2 gives [1, 2], unless the group was sealed by stopAddRequest, in which case it
        // logs and returns false.
        if (requestGroupMap.containsKey(groupName)) {
            RequestGroup group = requestGroupMap.get(groupName);
            if (group.canAdd()) {
                group.addARequest(order);
                return true;
            } else {
                UtilLog.INSTANCE.e("该组已经调用HttpUtils sealGroup封闭了。你是否重复调用了该部分请求方法？");
                return false;
            }
        } else {
            RequestGroup group = new RequestGroup();
            requestGroupMap.put(groupName, group);
            group.addARequest(order);
        }
        return true;
    }


    /**
     * 获取指定组的请求组
     *
     * @param groupName
     * @return
     */
    protected static synchronized RequestGroup getGroup(String groupName) {
        return requestGroupMap.get(groupName);
    }

    /**
     * 判断是否能调用回调
     *
     * @param groupName
     * @param order
     * @return
     */
    protected static synchronized boolean canCallBack(String groupName, int order) {
        // A name with no group counts as free to call back, so requests outside any group are
        // never held back.
        if (requestGroupMap.containsKey(groupName))
            return requestGroupMap.get(groupName).canCallback(order);
        else
            return true;
    }

    protected static synchronized void tryRemove(String groupName) {
        // Drops the group only once every order has been removed, clearing its list before taking
        // it out of the map.
        if (requestGroupMap.get(groupName).shouldRemove()) {
            requestGroupMap.get(groupName).clearAll();
            requestGroupMap.remove(groupName);
        }
    }

    protected static synchronized boolean onlyExistOne(String groupName) {
        return requestGroupMap.get(groupName).onlyExistOne();
    }


    protected static synchronized void removeByOrder(String groupName, int order) {
        // Unknown group names are ignored here, as in stopAddRequest and canAddRequest.
        if (requestGroupMap.containsKey(groupName))
            requestGroupMap.get(groupName).removeByOrder(order);
    }

    /**
     * 封闭请求组，不再添加新的请求
     *
     * @param groupName
     */
    protected static synchronized void stopAddRequest(String groupName) {
        if (requestGroupMap.containsKey(groupName))
            requestGroupMap.get(groupName).stopAddRequest();
    }

    /**
     * 是否能添加请求，判断是否被封闭了。
     *
     * @param groupName
     * @return
     */
    public static synchronized boolean canAddRequest(String groupName) {
        if (requestGroupMap.containsKey(groupName))
            return requestGroupMap.get(groupName).canAdd();
        return true;
    }
}
