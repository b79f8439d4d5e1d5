package com.topwise.cloudpos.aidl.card;

import com.topwise.cloudpos.aidl.card.AidlCheckCardListener;

/** STAND-IN for the terminal maker's card search: stripe, chip and contactless, with a timeout in seconds. */
interface AidlCheckCard {
    void checkCard(boolean isMag, boolean isIc, boolean isRf, int timeout, AidlCheckCardListener listener);
    void cancelCheckCard();
}
