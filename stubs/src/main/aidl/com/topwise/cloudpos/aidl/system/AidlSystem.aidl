/** STAND-IN for the terminal maker's system service. */
package com.topwise.cloudpos.aidl.system;

interface AidlSystem {
    boolean activate();
}
