/** STAND-IN for the terminal maker's contactless reader. */
package com.topwise.cloudpos.aidl.rfcard;

interface AidlRFCard {
    boolean close();
}
