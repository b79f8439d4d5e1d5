package com.topwise.cloudpos.aidl.magcard;

parcelable TrackData;
