// Part of the plain stand-in for the band device used under Robolectric: one BLE connection.
// It offers the band's GATT service (write + notify characteristic with its CCCD) to the GATT the
// app opened, sits between Robolectric's ShadowBluetoothGatt and the app's callback, reassembles
// the written chunks into frames and sends the band's answers back as notifications.
package com.elvomex.stubs.band;

import static com.elvomex.l30band.bluetooth.GattLinkService.CCCD_UUID;
import static com.elvomex.l30band.bluetooth.GattLinkService.NOTIFY_UUID;
import static com.elvomex.l30band.bluetooth.GattLinkService.SERVICE_UUID;
import static com.elvomex.l30band.bluetooth.GattLinkService.WRITE_UUID;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

final class GattLink extends BluetoothGattCallback {
    private static final int CHUNK = 20;
    private final Band band;
    private final ShadowBluetoothGatt shadow;
    private final BluetoothGattCallback app;
    private final BluetoothGattCharacteristic notify;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    /** Set once this connection carries the firmware-update protocol (raw 6E 6x frames and packets). */
    private boolean ota;

    GattLink(Band band, BluetoothGatt gatt) {
        this.band = band;
        shadow = Shadow.extract(gatt);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(this);
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(Band.BLE_ADDRESS));
    }

    void drop() {
        if (shadow.isConnected()) {
            shadow.notifyDisconnection(Band.BLE_ADDRESS);
        }
        band.links.remove(this);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        app.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(gatt, descriptor, status);
    }

    /**
     * A chunk has been written. The band answers a completed normal frame at once, so its
     * notifications reach the app before the write completes. On the update link the write
     * completes first and the answer follows; after answering the start frame the band restarts
     * into its updater and drops the links (the app reconnects 6 s later and asks where to go on).
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] chunk = characteristic.getValue();
        List<byte[]> replies = take(chunk);
        if (ota) {
            app.onCharacteristicWrite(gatt, characteristic, status);
        }
        for (byte[] reply : replies) {
            notify.setValue(reply);
            app.onCharacteristicChanged(gatt, notify, reply);
        }
        if (!ota) {
            app.onCharacteristicWrite(gatt, characteristic, status);
        } else if (chunk[1] == 0x60 && !replies.isEmpty()) {
            band.disconnect();
        }
    }

    private List<byte[]> take(byte[] chunk) {
        if (ota || (pending.size() == 0 && Band.isOtaControl(chunk))) {
            ota = true;
            return band.ota(chunk);
        }
        pending.write(chunk, 0, chunk.length);
        byte[] f = pending.toByteArray();
        // A frame ends with 8F in a short chunk; a full chunk ends it only when the command's frame
        // can be that short (reminder frames 08 and 0A are 24 and 27 bytes).
        int cmd = f.length > 2 ? f[2] : -1;
        int need = cmd == 0x08 ? 24 : cmd == 0x0A ? 27 : 0;
        if (f[f.length - 1] != (byte) 0x8F || (chunk.length == CHUNK && f.length < need)) {
            return Collections.emptyList();
        }
        pending.reset();
        return band.answer(f);
    }
}
