/*
 * Passes headset plug and unplug broadcasts to a single HeadSetListener. setHeadsetStateReceiver
 * stores the listener and registers this receiver on the given activity with a filter holding only
 * ACTION_HEADSET_PLUG. unregister removes it from an activity, which should be the one it was
 * registered on. onReceive turns the broadcast's "state" extra into a plugged or unplugged call
 * and sets the shared ConstantData.isFirstTime flag.
 */
package com.selvirel.android.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;

import com.selvirel.android.constant.ConstantData;
import com.selvirel.android.listener.HeadSetListener;

public class HeadsetStateReceiver extends BroadcastReceiver {

    private HeadSetListener mHeadSetListener;

    public void setHeadsetStateReceiver(HeadSetListener headSetListener, Activity mActivity) {
        // A missing, finishing or destroyed activity skips registration entirely, so the listener
        // field is also left unset.
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed())
            return;

        mHeadSetListener = headSetListener;
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        mActivity.registerReceiver(this, intentFilter);
    }

    public void unregister(Activity mActivity) {
        if (mActivity == null)
            return;
        mActivity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // A missing extra defaults to 0 and counts as unplugged. Any positive value counts as
            // plugged.
            int state = intent.getIntExtra("state", 0);
            if (state > 0) {
                mHeadSetListener.headSetPluggedOrUnPLugged(true);
            } else {
                mHeadSetListener.headSetPluggedOrUnPLugged(false);
            }
            // This is set after every plug broadcast, whether the headset was plugged in or
            // removed.
            ConstantData.isFirstTime = true;
        } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            mHeadSetListener.headSetPluggedOrUnPLugged(false);
        }
    }

    @Override
    public IBinder peekService(Context myContext, Intent service) {
        return super.peekService(myContext, service);
    }
}
