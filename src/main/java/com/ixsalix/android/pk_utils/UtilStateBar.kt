/*
 * Declares a singleton object with no fields or methods.
 */
package com.ixsalix.android.pk_utils

object UtilStateBar {
}
