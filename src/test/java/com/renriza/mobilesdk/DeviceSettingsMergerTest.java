/*
 * Checks DeviceSettingsMerger.merge(original, changed). It returns a DeviceSettings holding only
 * the fields that differ, with nested objects cut down to their changed members. settings builds
 * the same original from JSON through GsonProvider on each call, and json serializes the result.
 * Expectations are therefore JSON strings whose field order follows the serializer.
 */
package com.renriza.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** DeviceSettingsMerger: the delta holds exactly what changed, and is null when nothing did. */
public class DeviceSettingsMergerTest {

    private static DeviceSettings settings() {
        // Each call parses a new object, so the original passed to merge is never the one the test
        // edits.
        DeviceSettings s = GsonProvider.getGson().fromJson(
                "{\"displayName\":\"Porch\",\"timeZone\":\"UTC\","
                        + "\"cam\":{\"quality\":3,\"motionSens\":2,\"ir\":2},"
                        + "\"mic\":{\"enabled\":true,\"eventSens\":1},"
                        + "\"lightList\":[{\"intensity\":40,\"presetLevelList\":[10,20]}],"
                        + "\"pwr\":{\"battLvNotification\":{\"push\":false}}}",
                DeviceSettings.class);
        return s;
    }

    private static String json(Object o) {
        return GsonProvider.getGson().toJson(o);
    }

    @Test
    public void deltaHoldsOnlyChangedFields() {
        DeviceSettings changed = settings().clone();
        changed.setDisplayName("Garden");
        changed.getCamSettings().setQuality(5);
        changed.getPowerSettings().getBattLvNotificationSettings().setPushNotificationEnabled(true);

        // timeZone, mic, lightList and cam's motionSens and ir are unchanged, so they are dropped,
        // and each nested object keeps only its changed leaf.
        assertEquals("{\"displayName\":\"Garden\",\"cam\":{\"quality\":5},"
                        + "\"pwr\":{\"battLvNotification\":{\"push\":true}}}",
                json(DeviceSettingsMerger.merge(settings(), changed)));

        // A list is compared by content and, when it differs, sent whole.
        changed = settings().clone();
        changed.getLightsSettings().get(0).setIntensity(80);
        // The whole light entry is sent, including the unchanged presetLevelList, with fields in
        // the order the serializer writes them.
        assertEquals("{\"lightList\":[{\"presetLevelList\":[10,20],\"intensity\":80}]}",
                json(DeviceSettingsMerger.merge(settings(), changed)));
    }

    @Test
    public void nothingChangedGivesNull() {
        assertNull(DeviceSettingsMerger.merge(settings(), settings().clone()));

        // Fields left null in the changed settings are not changes.
        DeviceSettings sparse = new DeviceSettings();
        sparse.setDisplayName("Porch");
        // sparse matches on displayName and is null everywhere else, so merge finds no change.
        assertNull(DeviceSettingsMerger.merge(settings(), sparse));
    }
}
