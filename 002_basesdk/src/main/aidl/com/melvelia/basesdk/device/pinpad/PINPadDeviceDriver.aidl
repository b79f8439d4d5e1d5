package com.melvelia.basesdk.device.pinpad;

interface PINPadDeviceDriver {
}
