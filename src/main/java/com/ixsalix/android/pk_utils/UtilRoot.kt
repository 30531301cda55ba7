package com.ixsalix.android.pk_utils

/*
    root权限有关的工具 不需要单例化
 */

class UtilRoot {
}
