package com.renriza.mobilesdk;

/**
 * How urgent an available firmware upgrade is. The JSON values are the constant names.
 */
public enum UpgradeImportanceLevel {
    NORMAL,
    IMPORTANT,
    CRITICAL
}
