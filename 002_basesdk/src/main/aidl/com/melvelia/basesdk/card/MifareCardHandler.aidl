package com.melvelia.basesdk.card;

import com.melvelia.basesdk.card.MoneyValue;

interface MifareCardHandler {
    boolean verifyKey(int type, int sec, in byte[] id, in byte[] key);
    byte[] readBlock(int block);
    boolean writeBlock(int block, in byte[] data);
    boolean writeValue(int block, in MoneyValue data);
    MoneyValue readValue(int block);
    boolean increaseValue(int block, int data);
    boolean decreaseValue(int block, int data);
    boolean cancel();
    byte[] getID();
    int getProtocol();
    int getCardStatus();
}
