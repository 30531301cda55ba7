/*
 * Shows this dialog fragment by adding it in a transaction committed with state loss allowed.
 */
package com.ixsalix.android.update.update.dialog

import android.app.DialogFragment
import android.app.FragmentManager

/**
 * 允许后台异常的dialog
 */
open class AllowingStateLossDialogFragment : DialogFragment() {

    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        // Unlike commit(), this does not throw when the host's state has already been saved.
        ft.commitAllowingStateLoss()
    }
}
