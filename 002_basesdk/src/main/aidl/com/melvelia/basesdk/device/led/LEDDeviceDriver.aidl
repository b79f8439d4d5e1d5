package com.melvelia.basesdk.device.led;

interface LEDDeviceDriver {
}
