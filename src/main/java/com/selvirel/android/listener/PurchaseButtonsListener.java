/*
 * Callbacks for the audio and video purchase buttons, each passing the item's file id.
 */
package com.selvirel.android.listener;

public interface PurchaseButtonsListener {
    void clickAudioPurchaseButton(String fileId);

    void clickVideoPurchaseButton(String fileId);
}
