package com.melvelia.basesdk.card;

parcelable MoneyValue;
