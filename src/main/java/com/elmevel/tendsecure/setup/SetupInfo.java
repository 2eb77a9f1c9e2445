package com.elmevel.tendsecure.setup;

import com.elmevel.tendsecure.setup.BleModel.SetupInfoResp;

/**
 * The camera's setup/info reply over its access point; same JSON as the BLE reply.
 */
public class SetupInfo extends SetupInfoResp {
}
