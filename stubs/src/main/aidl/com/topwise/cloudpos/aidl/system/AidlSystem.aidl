package com.topwise.cloudpos.aidl.system;

/** STAND-IN for the terminal maker's system service. */
interface AidlSystem {
    boolean activate();
}
