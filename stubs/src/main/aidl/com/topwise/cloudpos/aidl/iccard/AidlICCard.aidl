/** STAND-IN for the terminal maker's chip card reader. */
package com.topwise.cloudpos.aidl.iccard;

interface AidlICCard {
    boolean close();
}
