/*
 * Maps a sensor type to its drawable icon.
 */
package com.lorvenor.wisensor.cloud.utils;

import com.lorvenor.wisensor.cloud.R;
import com.lorvenor.wisensor.protocol.WiSensorType;

public class WiSensorUtils {

    public static int getWisensorTypeResource(WiSensorType type) {
        if (type == WiSensorType.Wi_SHT10) {
            return R.drawable.ic_wisht10;
        } else if (type == WiSensorType.AQS_HCHO) {
            return R.drawable.ic_aqshcho;
        } else if (type == WiSensorType.AQS_800) {
            return R.drawable.ic_aqs800;
        }
        // Null and every type not listed above fall through to the unknown icon.
        return R.drawable.ic_unkown;
    }
}
