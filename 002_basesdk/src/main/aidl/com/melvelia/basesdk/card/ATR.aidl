package com.melvelia.basesdk.card;

parcelable ATR;
