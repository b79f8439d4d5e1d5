/** Declares the framework's Bundle to aidl, which the PIN pad stand-in's getPin takes; not compiled itself. */
package android.os;

parcelable Bundle;
