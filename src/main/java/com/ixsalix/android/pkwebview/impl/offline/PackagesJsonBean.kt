/*
 * Describes one package: map-key name, version, MD5 sign and zip URL.
 */
package com.ixsalix.android.pkwebview.impl.offline

internal data class PackagesJsonBean(
    val name: String,
    val version: Int,
    val sign: String,
    val url: String
)
