/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.elmevel.tendsecure.setup.BleModel;

public class SetupDeviceWifiResponse {
}
