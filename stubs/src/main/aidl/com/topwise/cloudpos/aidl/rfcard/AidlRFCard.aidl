package com.topwise.cloudpos.aidl.rfcard;

/** STAND-IN for the terminal maker's contactless reader. */
interface AidlRFCard {
    boolean close();
}
