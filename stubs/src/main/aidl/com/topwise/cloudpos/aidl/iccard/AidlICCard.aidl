package com.topwise.cloudpos.aidl.iccard;

/** STAND-IN for the terminal maker's chip card reader. */
interface AidlICCard {
    boolean close();
}
