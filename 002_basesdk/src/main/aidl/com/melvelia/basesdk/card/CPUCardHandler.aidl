package com.melvelia.basesdk.card;

import com.melvelia.basesdk.card.ATR;

interface CPUCardHandler {
    ATR connect();
    void disconnect();
    byte[] transmit(in byte[] apduCmd);
    byte[] getID();
    int getProtocol();
    int getCardStatus();
}
