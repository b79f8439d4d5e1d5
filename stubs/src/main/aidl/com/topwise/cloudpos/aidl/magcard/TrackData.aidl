/** STAND-IN for the terminal maker's magnetic stripe tracks, as the card search hands them on. */
package com.topwise.cloudpos.aidl.magcard;

parcelable TrackData;
