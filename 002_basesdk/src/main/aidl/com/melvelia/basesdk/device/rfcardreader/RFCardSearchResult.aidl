package com.melvelia.basesdk.device.rfcardreader;

parcelable RFCardSearchResult;
