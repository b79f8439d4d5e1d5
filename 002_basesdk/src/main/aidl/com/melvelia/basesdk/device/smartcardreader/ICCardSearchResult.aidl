package com.melvelia.basesdk.device.smartcardreader;

parcelable ICCardSearchResult;
