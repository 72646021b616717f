// Part of the plain stand-in for the band device used under Robolectric: the classic (SPP) radio.
// BluetoothUtils opens a ShadowBluetoothSocket to the bonded band; this thread reads what the app
// writes from the socket's output sink, splits it into 6E 01 ... 8F frames and feeds the band's
// answers into the socket's input, one frame at a time so the app's reader sees them apart.
package com.elvomex.stubs.band;

import android.bluetooth.BluetoothSocket;

import com.elvomex.l30band.bluetooth.BluetoothUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

final class SppLink extends Thread {
    private final Band band;
    private final ByteArrayOutputStream in = new ByteArrayOutputStream();

    SppLink(Band band) {
        super("band-spp");
        this.band = band;
        setDaemon(true);
    }

    @Override
    public void run() {
        BluetoothSocket served = null;
        byte[] buf = new byte[1024];
        while (band.isCurrent()) {
            try {
                BluetoothSocket socket = ReflectionHelpers.getStaticField(BluetoothUtils.class, "socket");
                if (socket != served) {
                    served = socket;
                    in.reset();
                }
                ShadowBluetoothSocket shadow = socket == null ? null : Shadow.extract(socket);
                if (shadow != null && socket.isConnected() && Band.CLASSIC_ADDRESS.equals(socket.getRemoteDevice().getAddress())
                        && available(shadow.getOutputStreamSink()) > 0) {
                    in.write(buf, 0, Math.max(0, shadow.getOutputStreamSink().read(buf)));
                    byte[] frame;
                    while ((frame = nextFrame()) != null) {
                        for (byte[] reply : band.answer(frame)) {
                            shadow.getInputStreamFeeder().write(reply);
                            shadow.getInputStreamFeeder().flush();
                            drained(socket.getInputStream());
                        }
                    }
                } else {
                    Thread.sleep(5);
                }
            } catch (IOException | InterruptedException e) {
                served = null; // the app closed its end; wait for its next socket
            }
        }
    }

    /** Next whole frame: from 6E 01 to the 8F that ends the data or comes before the next 6E 01. */
    private byte[] nextFrame() {
        byte[] b = in.toByteArray();
        int start = 0;
        while (start + 1 < b.length && !(b[start] == 0x6E && b[start + 1] == 0x01)) {
            start++;
        }
        for (int p = start + 2; p < b.length; p++) {
            if (b[p] == (byte) 0x8F && (p == b.length - 1 || (p + 2 < b.length && b[p + 1] == 0x6E && b[p + 2] == 0x01))) {
                in.reset();
                in.write(b, p + 1, b.length - p - 1);
                return Arrays.copyOfRange(b, start, p + 1);
            }
        }
        return null;
    }

    /** A pipe whose last writer thread has ended reports "write end dead" when empty: that is 0 here. */
    private static int available(InputStream s) {
        try {
            return s.available();
        } catch (IOException e) {
            return 0;
        }
    }

    /** Waits (up to 2 s) until the app's reader has taken the frame, then lets it finish its read loop. */
    private static void drained(InputStream appSide) throws InterruptedException {
        for (int i = 0; i < 400 && available(appSide) > 0; i++) {
            Thread.sleep(5);
        }
        Thread.sleep(10);
    }
}
