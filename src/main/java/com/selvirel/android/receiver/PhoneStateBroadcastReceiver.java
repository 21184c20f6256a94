/*
 * Each time this receiver gets a broadcast, it subscribes the shared static
 * CustomPhoneStateListener to call-state changes through TelephonyManager. Until another part of
 * the code assigns that field, nothing happens.
 */
package com.selvirel.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.selvirel.android.utilty.CustomPhoneStateListener;

public class PhoneStateBroadcastReceiver extends BroadcastReceiver {

    public static CustomPhoneStateListener customPhoneStateListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);

        if (mTelephonyManager != null) {
            if (null != customPhoneStateListener) {
                mTelephonyManager.listen(customPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }
}
