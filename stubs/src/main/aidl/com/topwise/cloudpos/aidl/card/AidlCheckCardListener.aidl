/** STAND-IN for the terminal maker's card search callbacks. */
package com.topwise.cloudpos.aidl.card;

import com.topwise.cloudpos.aidl.magcard.TrackData;

interface AidlCheckCardListener {
    void onFindMagCard(in TrackData trackData);
    void onSwipeCardFail();
    void onFindICCard();
    void onFindRFCard();
    void onTimeout();
    void onCanceled();
    void onError(int errorCode);
}
