/*
 * Keeps a small singly linked pool of spare CustomWebView holders so a web view can be built ahead
 * of time and reused. init seeds the pool with one holder whose view sits on a
 * MutableContextWrapper. obtain pops the head and points that wrapper at the caller's context, or
 * falls back to obtainNew, whose holders are marked temporary and destroyed on recycle. recycle
 * clears a pooled view, detaches it, moves it back to the application context and pushes it onto
 * the pool while there is room, otherwise destroys it.
 */
package com.ixsalix.android.pkwebview.impl.preload.prewebview

import android.content.Context
import android.content.MutableContextWrapper
import android.view.ViewGroup

import com.ixsalix.android.pk_utils.log.UtilLog
import com.ixsalix.android.pkwebview.impl.webviewbase.weview.CustomWebView

class PreWebview {
    var spareWebview: CustomWebView? = null
    var next: PreWebview? = null
    var isTemp = false
    var useing = false // 是否正在使用

    companion object {

        /**
         * Head of the pool list; entries are chained through next.
         */
        private var pools: PreWebview? = null
        private var poolSize = 0

        private const val MAX_POOL_SIZE = 1


        /**
         * 初始化一个预加载对象
         */
        fun init(context: Context): PreWebview {
            UtilLog.e("初始化一个CustomWebView")
            val customWebView = CustomWebView(MutableContextWrapper(context))
            pools = PreWebview();
            pools!!.spareWebview = customWebView
            customWebView.preWebview = pools;
            poolSize = 1
            return pools!!
        }

        /**
         *  从堆中获取对象
         *
         * @param context
         * @return
         */
        fun obtain(context: Context): PreWebview? {
            if (null != pools) {
                val temp = pools
                pools = pools!!.next
                temp!!.next = null
                temp.useing = true
                poolSize--
                temp.spareWebview?.let {
                    (it.context as MutableContextWrapper).setBaseContext(context)
                }
                UtilLog.d("缓存池中有,取一个")
                return temp
            }
            //堆中为空,返回一个新的
            return obtainNew(context)
        }

        //获取老的已使用
        fun obtain_old(context: Context): PreWebview? {
            // Returns the current head without unlinking it, so it stays in the pool; the non-null
            // assertion throws if the pool is empty.
            val temp = this.pools
            temp!!.spareWebview?.let {
                (it.context as MutableContextWrapper).setBaseContext(context)
            }
            return temp
        }

        //获取一个新的
        fun obtainNew(context: Context): PreWebview {
            UtilLog.d("创建新的返回")
            val preWebview = PreWebview()
            // 表明不是从缓存中获取出来的,无需重用
            preWebview.isTemp = true
            // Built straight on the given context, not on a MutableContextWrapper.
            preWebview.spareWebview = CustomWebView(context)
            preWebview.spareWebview!!.preWebview = preWebview
            preWebview.useing = true
            return preWebview
        }
    }

    fun preLoad(url: String) {
        // 加载执行
        spareWebview?.loadUrl(url)
    }

    // 释放, 放入堆中等待重用
    fun recycle() {
        //因为不是从缓存池中取出的,无需放入缓存池, 直接销毁
        if (isTemp) {
            spareWebview?.destroy()
            return
        }
        useing = false
        spareWebview?.clearCache(true)
        spareWebview?.clearHistory()
        // Leaves the old screen: out of its layout, back on the application context.
        (spareWebview?.parent as? ViewGroup)?.removeView(spareWebview)
        (spareWebview?.context as? MutableContextWrapper)?.let { it.baseContext = it.applicationContext }
        //如果没有达到缓存的上限
        if (poolSize < MAX_POOL_SIZE) {
            // With MAX_POOL_SIZE at 1, a holder is pushed only when the pool is empty, e.g.
            // poolSize 0 becomes 1.
            next = pools
            pools = this
            poolSize++
        } else {//WebView的销毁步骤
            // Over the cap the view is torn down and dropped, leaving this holder with no view.
            spareWebview?.freeMemory()
            spareWebview?.pauseTimers()
            spareWebview?.destroy()
            spareWebview = null
        }
    }
}
