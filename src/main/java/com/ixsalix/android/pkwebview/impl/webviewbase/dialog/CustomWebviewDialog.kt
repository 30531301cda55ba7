/*
 * Dialog fragment that shows a URL in a pooled web view. onCreateView takes a PreWebview from
 * PreWebview.obtain, loads the URL into its spareWebview and adds that view to fl_dialog_webview.
 * The close image dismisses the dialog, and onDestroyView recycles the PreWebview.
 */
package com.ixsalix.android.pkwebview.impl.webviewbase.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.ixsalix.android.pkwebview.R
import com.ixsalix.android.pkwebview.impl.preload.prewebview.PreWebview

/**
 * The URL comes in through the constructor and is loaded every time the view is created.
 */
class CustomWebviewDialog(private val url: String) : DialogFragment(),
    View.OnClickListener {
    private var preWebview: PreWebview? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val view: View = inflater.inflate(R.layout.dialog_webview, container)
        view.findViewById<ImageView>(R.id.img_close).setOnClickListener(this)

        // context!! throws if the fragment is not attached, but onCreateView runs only while it is
        // attached.
        preWebview = PreWebview.obtain(context!!)

        if (preWebview?.spareWebview != null) {
            preWebview?.spareWebview?.loadUrl(url)
            view.findViewById<FrameLayout>(R.id.fl_dialog_webview).addView(preWebview!!.spareWebview)
        }

        return view
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The clicked view's id is compared with the close image's id, so only that image
            // dismisses the dialog.
            requireView().findViewById<ImageView>(R.id.img_close).id -> {
                dismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        preWebview?.recycle()
    }
}
