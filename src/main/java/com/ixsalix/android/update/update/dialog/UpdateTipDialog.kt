/*
 * Presents an app-update prompt whose texts, icon and force flag are set through setters before
 * show(). onCreateDialog builds a non-cancelable dialog. initView binds the views, fills the texts
 * and loads a remote icon on a coroutine, and initEvent routes clicks to onClick. The listener
 * receives true from the update button and false after the no-update button dismisses the dialog.
 * setProgress then swaps the buttons for a progress bar and tip. versionNo, haveShow and force
 * live in the companion object, so every instance shares them.
 */
package com.ixsalix.android.update.update.dialog

import android.app.Dialog
import android.app.FragmentManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.ixsalix.android.pk_utils.UtilSpConfig
import com.ixsalix.android.update.R
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpdateTipDialog : AllowingStateLossDialogFragment(), View.OnClickListener {
	private var version: String? = ""//新版本号
	private var desc: String? = ""//更新描述
	private var title: String? = ""//标题
	private var icon: String? = ""//图标

	private var progressBar_horizontal: ProgressBar? = null//进度条控件
	private var ll_button_wrap: LinearLayout? = null//按钮容器
	private var tv_progress_tip: TextView? = null//进度文本控件
	private var v_line_horizontal: View? = null//分割线
	private var ch_skip: CheckBox? = null//跳过多选

	private var mListener: ((Boolean) -> Unit)? = null

	/**
	 * These values are static: setVersionNo and force() overwrite them for every instance, and
	 * haveShow is set true in show() and never cleared in this class.
	 */
	companion object {
		var versionNo: Int = 0    //新版本code
		var haveShow: Boolean = false       //是否已经弹出对话框 以避免多次弹出
		var force: Boolean = false         //是否强制更新
	}

	fun setListener(listener: (Boolean) -> Unit) {
		this.mListener = listener
	}

	fun setVersion(version: String?) {
		this.version = version
	}

	/** 设置新版本code */
	fun setVersionNo(mversionNo: Int) {
		versionNo = mversionNo
	}

	fun setDesc(desc: String?) {
		this.desc = desc
	}

	fun setTitle(title: String?) {
		this.title = title
	}

	fun force(isForce: Boolean) {
		force = isForce
	}

	fun setIcon(icon: String?) {
		this.icon = icon
	}

	/**
	 * The progress value is posted to the bar's view queue. The visibility swap runs once, since
	 * afterwards the button container is INVISIBLE. Before onCreateDialog the views are null, so
	 * nothing happens.
	 */
	fun setProgress(context: Context, progress: Int) {
		progressBar_horizontal?.post {
			progressBar_horizontal!!.progress = progress
		}
		if (ll_button_wrap?.visibility != View.INVISIBLE) {
			progressBar_horizontal?.visibility = View.VISIBLE
			tv_progress_tip?.visibility = View.VISIBLE
			ll_button_wrap?.visibility = View.INVISIBLE
			v_line_horizontal?.visibility = View.INVISIBLE
		}
	}

	override fun onClick(v: View) {
		when (v.id) {
			R.id.tv_to_update -> mListener?.invoke(true)
			R.id.tv_no_update -> {
				dismissAllowingStateLoss()
				// The skip is stored only when the box is checked. It saves the shared versionNo,
				// which is the last value set by any instance.
				if (ch_skip?.isChecked == true) {
					UtilSpConfig.putSPInt("skipVersionNo", versionNo)
				}
				mListener?.invoke(false)
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val dialog: Dialog = Dialog(context!!, R.style.dialog)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		dialog.setContentView(R.layout.dialog_update_app)

		// With the back-key listener below, neither outside taps nor back presses close the
		// dialog. The no-update button or the caller must dismiss it.
		dialog.setCanceledOnTouchOutside(false)
		dialog.setCancelable(false)

		initView(dialog);

		initEvent(dialog)

		dialog.setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }//防止返回键关闭dialog
		return dialog
	}

	private fun initView(dialog: Dialog) {
		progressBar_horizontal = dialog.findViewById(R.id.progressBar_horizontal)
		ll_button_wrap = dialog.findViewById(R.id.ll_button_wrap)
		tv_progress_tip = dialog.findViewById(R.id.tv_progress_tip)
		v_line_horizontal = dialog.findViewById(R.id.v_line_horizontal)
		ch_skip = dialog.findViewById(R.id.ch_skip)


		if (!TextUtils.isEmpty(version)) {
			dialog.findViewById<TextView>(R.id.tv_version).text = version
		}

		if (!TextUtils.isEmpty(desc)) {
			dialog.findViewById<TextView>(R.id.tv_desc).text = desc
		}

		if (!TextUtils.isEmpty(title)) {
			dialog.findViewById<TextView>(R.id.tv_title).text = title
		}

		if (force) {//强制更新 去掉稍后再说按钮
			dialog.findViewById<TextView>(R.id.tv_no_update).visibility = View.GONE
			dialog.findViewById<View>(R.id.v_line).visibility = View.GONE
		}

		// A URL icon is downloaded on a default-dispatcher coroutine and applied on the main
		// thread. A null bitmap falls back to the bundled drawable, set as background. A malformed
		// URL is caught below.
		if (TextUtils.isEmpty(icon)) {
			dialog.findViewById<ImageView>(R.id.img_icon).setImageDrawable(context?.getDrawable(R.drawable.background_update_app))
		} else {
			if (context != null) {
				GlobalScope.launch {
					try {
						val thumb = getRemoteImage(URL(icon))
						withContext(Dispatchers.Main) {
							if (thumb != null) {
								dialog.findViewById<ImageView>(R.id.img_icon).setImageBitmap(thumb)
							} else {
								dialog.findViewById<ImageView>(R.id.img_icon).setBackgroundResource(R.drawable.background_update_app)
							}
						}
					} catch (e: Exception) {
						e.printStackTrace()
					}
				}
			}
		}
	}

	@Throws(IOException::class)
	private fun getRemoteImage(aURL: URL): Bitmap? {
		var bis: BufferedInputStream? = null
		var input: InputStream? = null
		return try {
			val conn: URLConnection = aURL.openConnection()
			conn.connect()
			input = conn.getInputStream()
			bis = BufferedInputStream(input)
			BitmapFactory.decodeStream(bis)
		} catch (e: IOException) {
			e.printStackTrace()
			null
		} finally {
			bis?.close()
			input?.close()
		}
	}

	private fun initEvent(dialog: Dialog) {
		// onClick has no branch for tv_desc, so taps on it do nothing.
		dialog.findViewById<TextView>(R.id.tv_desc).setOnClickListener(this)
		dialog.findViewById<TextView>(R.id.tv_to_update).setOnClickListener(this)
		dialog.findViewById<TextView>(R.id.tv_no_update).setOnClickListener(this)
	}

	override fun show(manager: FragmentManager, tag: String?) {
		haveShow = true
		super.show(manager, tag)
	}
}
