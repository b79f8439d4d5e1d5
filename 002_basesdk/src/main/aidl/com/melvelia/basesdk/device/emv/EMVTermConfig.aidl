package com.melvelia.basesdk.device.emv;

parcelable EMVTermConfig;
