/*
 * Callback that CustomPhoneStateListener invokes when an incoming call starts ringing.
 */
package com.ixsalix.mp.audiolive.impl.interfaces

interface IPhoneState {
    //手机有来电
    fun phone()
}
