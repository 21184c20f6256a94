/*
 * Maps the three TelephonyManager call states to the three methods of CusPhoneStateListener. That
 * listener is set through the method of the same name, and state changes arriving before it is set
 * are dropped.
 */
package com.selvirel.android.utilty;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Hands the call states to whoever was set with CusPhoneStateListener(listener).
 */
public class CustomPhoneStateListener extends PhoneStateListener {

    private CusPhoneStateListener mListener;

    /**
     * This is a plain method, not a constructor, so it has to be called after construction.
     */
    public void CusPhoneStateListener(CusPhoneStateListener listener) {
        mListener = listener;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        if (mListener == null) {
            return;
        }
        // Any other state value passes without a call.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                mListener.OnCallStateIdle();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                mListener.OnCallStateOffHook();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                mListener.OnCallStateRing();
                break;
        }
    }

    public interface CusPhoneStateListener {
        void OnCallStateIdle();

        void OnCallStateOffHook();

        void OnCallStateRing();
    }
}
