/*
 * An abstract adapter over a response type T. Subclasses say how to read the return code and the
 * error message, and which code means success. The default success rule compares those two codes.
 * The connection-failure and abnormal-URL hooks can be overridden, and the abnormal-URL hook logs
 * by default. getBaseBeanType reads T from the subclass's generic superclass.
 */
package com.ixsalix.android.interfacereques.interfaces;

import com.ixsalix.android.pk_utils.log.UtilLog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ABaseBeanResponse<T> {
    /**
     * 获取当前的返回对象code
     * @param response
     * @return
     */
    public abstract String getReturnCode(T response);

    /**
     * 获取当前请求的请求成功的代码
     * @return
     */
    public abstract String getSuccessReturnCode();

    /**
     * 获取返回对象的错误信息
     * @param response
     * @return
     */
    public abstract String getReturnErrorMsg(T response);

    /**
     * 自定义成功主规则。默认使用getSuccessReturnCode。如不匹配，则返回false。
     * @param response
     * @return
     */
    public boolean setCustomSuccessRule(T response){
        String successCode=getSuccessReturnCode();
        // The comparison is an exact string match with the success code as receiver. A null
        // success code always fails, as does a null return code. For example, success "0" with
        // returned "0" gives true, while returned "00" gives false.
        if(successCode!=null && successCode.equals(getReturnCode(response))){
            //成功条件
            return true;
        }else{
            return false;
        }
    }

    /**
     * 当连接失败的处理方式
     * @param errorMsg
     */
    public void setConnectFailHandler(String errorMsg){

    }

    /**
     * 处理非正常Url连接的情况
     */
    public void setNoNormalUrlHandler(){
        UtilLog.INSTANCE.e("Isn't Normal Url");
    }

    protected Type baseBeanType;

    public Type getBaseBeanType() {
        // Only the direct superclass is inspected. For class X extends ABaseBeanResponse<Foo>,
        // types[0] is Foo. If that superclass is not parameterized, the field keeps its earlier
        // value, which is null unless a subclass assigned it.
        Type superClass=getClass().getGenericSuperclass();
        if(superClass instanceof ParameterizedType){
            Type[] types=((ParameterizedType)superClass).getActualTypeArguments();
            baseBeanType=types[0];
        }
        return baseBeanType;
    }
}
