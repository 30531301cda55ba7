/*
 * Declares a singleton with invoke, success and error functions whose bodies are empty, so calls
 * have no effect.
 */
package com.ixsalix.android.pkwebview.impl.inject.appinvokejs

import org.json.JSONObject

/**
 * @Description : app背后调用js
 */
object AppInvoke {
    fun invoke(){
    }
    
    fun success(jsonObject: JSONObject){
        
    }
    
    fun error(errcode:String,errMsg:String){
        
    }
    
    
    
}
