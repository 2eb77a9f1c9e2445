// STAND-IN camera for tests (stubs/server), not a real device: its Bluetooth side, through Robolectric's shadows.
package cloud;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * STAND-IN for a camera's Bluetooth side in tests (a device stand-in, not app code). Through
 * Robolectric's Bluetooth shadows it advertises service 0x1888 under its name (already bonded) and
 * plays the GATT peripheral: service 0x1888 with characteristic 0x8888 (write + notify). It collects
 * the written pieces until "\0", splits the text at '?' into path and JSON, answers with the set-up
 * logic of cloud.ApCamera and notifies the reply + "\0" on the main looper. After switchDown() the
 * camera has left set-up mode and answers nothing; after goOutOfRange() no connection to it succeeds.
 */
public final class BleCamera {

    private static final UUID SERVICE = UUID.fromString("00001888-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("00008888-0000-1000-8000-00805f9b34fb");

    private final ApCamera camera;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final StringBuilder request = new StringBuilder();
    private BluetoothGattCallback app;
    private boolean switchedDown;
    private boolean outOfRange;

    /** Starts advertising; the phone's Bluetooth is on. */
    public BleCamera(ApCamera camera, String name, String address) {
        this.camera = camera;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        byte[] advertisement = {3, 0x03, (byte) 0x88, 0x18};   // complete list of 16-bit service UUIDs: 0x1888
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -50, 0));
    }

    /** The user flips the camera's switch down: it leaves set-up mode and stops answering. */
    public void switchDown() {
        switchedDown = true;
    }

    /** The camera is carried out of range: a phone's attempt to connect times out after 30 s with GATT error 133. */
    public void goOutOfRange() {
        outOfRange = true;
    }

    /** A phone connects: offers the service, then reports the connection as a radio would, later. */
    private void accept(BluetoothGatt gatt) {
        if (outOfRange) {
            BluetoothGattCallback phone = shadowOf(gatt).getGattCallback();
            main.postDelayed(() -> phone.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED), 30_000);
            return;
        }
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                main.post(() -> app.onServicesDiscovered(g, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                receive(g, c, new String(c.getValue(), StandardCharsets.UTF_8));
                app.onCharacteristicWrite(g, c, status);
            }
        });
        main.post(() -> shadow.notifyConnection(gatt.getDevice().getAddress()));
    }

    private void receive(BluetoothGatt gatt, BluetoothGattCharacteristic c, String piece) {
        request.append(piece);
        int end = request.indexOf("\0");
        if (end < 0)
            return;
        String text = request.substring(0, end);
        request.setLength(0);
        if (switchedDown)
            return;
        int q = text.indexOf('?');
        String json = text.substring(q + 1);
        JsonObject reply = camera.reply(text.substring(0, q), json.isEmpty() ? null : JsonParser.parseString(json).getAsJsonObject());
        main.post(() -> {
            c.setValue(reply + "\0");
            app.onCharacteristicChanged(gatt, c);
        });
    }
}
