/*
 * Adapts Android call-state callbacks to IPhoneState, so that only CALL_STATE_RINGING triggers
 * phone().
 */
package com.ixsalix.mp.audiolive.impl.Listeners

import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

import com.ixsalix.mp.audiolive.impl.interfaces.IPhoneState

class CustomPhoneStateListener(private val iPhoneState: IPhoneState) : PhoneStateListener(){
    override fun onCallStateChanged(state: Int, incomingNumber: String) {
        super.onCallStateChanged(state, incomingNumber)
        when (state){
            // Idle and off-hook are matched only to do nothing, and any other state value is
            // likewise ignored, so phone() fires once per ringing callback and never on hang-up.
            TelephonyManager.CALL_STATE_IDLE -> {
                //空闲状态(手机没有处于任何通话状态)
            }

            TelephonyManager.CALL_STATE_OFFHOOK -> {
                //摘机(手机处于通话状态)
            }

            TelephonyManager.CALL_STATE_RINGING -> {
                //响铃(手机已经响铃，单并没被对方接听，也处于通话状态，接入第三方来电电话)
                iPhoneState.phone()
            }
        }
    }
}
