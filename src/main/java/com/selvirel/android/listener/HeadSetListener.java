/*
 * Receives one boolean telling whether a headset was plugged in or unplugged.
 */
package com.selvirel.android.listener;

/**
 * Headset plugged Status
 */
public interface HeadSetListener {

    void headSetPluggedOrUnPLugged(boolean headSetStatus);
}
