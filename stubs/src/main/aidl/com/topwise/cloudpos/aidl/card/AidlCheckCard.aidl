/** STAND-IN for the terminal maker's card search: stripe, chip and contactless, with a timeout in seconds. */
package com.topwise.cloudpos.aidl.card;

import com.topwise.cloudpos.aidl.card.AidlCheckCardListener;

interface AidlCheckCard {
    void checkCard(boolean isMag, boolean isIc, boolean isRf, int timeout, AidlCheckCardListener listener);
    void cancelCheckCard();
}
