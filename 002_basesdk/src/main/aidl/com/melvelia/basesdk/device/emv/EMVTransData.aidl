package com.melvelia.basesdk.device.emv;

parcelable EMVTransData;
