package com.melvelia.basesdk.device.beeper;

interface BeeperDeviceDriver {
    boolean beeps(int count, int ontime, int offtime, int frequency);
}
