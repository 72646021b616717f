// A plain stand-in for the band device (the fitness band itself), used under Robolectric so that the
// app's own Bluetooth code runs against it. Written for this project from the app's frames and
// parsers: it answers every command from the state below, never with a canned reply.
// Radios: BLE (GattLink, through ShadowBluetoothGatt) and classic SPP (SppLink, through
// ShadowBluetoothSocket). Call Band.attach() in each test after the Application has started.
package com.elvomex.stubs.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class Band {
    public static final String BLE_ADDRESS = "C0:FF:EE:30:0B:01";
    public static final String CLASSIC_ADDRESS = "C0:FF:EE:30:0A:02";
    public static final String BLE_NAME = "ZeWatch3 BLE";
    /** Type byte of a 6-byte ACK (6E 01 T CMD ST 8F); the app never reads it. */
    static final int ACK = 0x01;
    /** The app adds 28800 s to every record time it reads (SyncPopWindow). */
    static final long APP_OFFSET = 28800;

    /** A step record; time is the epoch second the app will store. */
    public static class Step {
        public final long time;
        public final int steps, power, calories;

        public Step(long time, int steps, int power, int calories) {
            this.time = time;
            this.steps = steps;
            this.power = power;
            this.calories = calories;
        }
    }

    /** A sleep mark: type 16 start, 3 falling asleep, 1 light, 0 deep, 2 awake, 17 or 4 end. */
    public static class SleepMark {
        public final int type;
        public final long time;

        public SleepMark(int type, long time) {
            this.type = type;
            this.time = time;
        }
    }

    /** A reminder as the band keeps it (frames 08 / 0A). */
    public static class Reminder {
        public int type, hour, minute, cycle;
        public String name;

        /** A reminder the band already holds (as the bind put it there). */
        public Reminder(int type, int hour, int minute, int cycle, String name) {
            this.type = type;
            this.hour = hour;
            this.minute = minute;
            this.cycle = cycle;
            this.name = name;
        }

        Reminder(byte[] f, int at) {
            type = f[at] & 0xFF;
            hour = f[at + 1];
            minute = f[at + 2];
            cycle = f[at + 3] & 0xFF;
            name = new String(f, at + 4, 16, StandardCharsets.UTF_16BE).replace("\0", "");
        }
    }

    public String id = "L30B0001";
    public String info = "L30B+ band";
    public int type = 0x0B;
    public int major = 0, minor = 9;
    /** Version the band reports after a successful firmware update; null keeps the old one. */
    public int[] versionAfterUpdate;
    public int battery = 80;
    /** 0 sport, 1 sleep. */
    public int mode = 0;
    /** bright, lost, remind, sms, call, email, schedule, social. */
    public final byte[] switches = {3, 1, 1, 1, 1, 1, 1, 1};
    /** date format, time format, unit. */
    public final byte[] formats = {0, 1, 0};
    public boolean autoSleep = true;
    public final int[] sleepStart = {22, 0}, sleepEnd = {7, 0};
    public int volume = 5;
    public LocalDateTime clock;
    /** As written by 59: steps, distance (app value x1000), active minutes, calories, sleep minutes. */
    public int goalSteps, goalDistance, goalActive, goalCalories, goalSleep;
    public final List<Reminder> reminders = new ArrayList<>();
    public final List<Step> steps = new ArrayList<>();
    public final List<SleepMark> sleep = new ArrayList<>();
    /** The quality the band gives each night in its summary. */
    public int sleepQuality = 80;
    /** While true the band takes every write and answers nothing. */
    public boolean silent;
    /** Every frame received, whole (normal frames with 6E 01 ... 8F, OTA frames raw). */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());

    public final BluetoothDevice ble, classic;
    final BluetoothAdapter adapter;
    final List<GattLink> links = new ArrayList<>();
    private int otaTotal, otaLast, otaSum;
    private final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    private static volatile Band current;

    /** Makes the adapter enabled, the BLE band connectable and the classic band bonded. Idempotent per test. */
    public static synchronized Band attach() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice ble = adapter.getRemoteDevice(BLE_ADDRESS);
        if (current == null || current.ble != ble) {
            current = new Band(adapter, ble, adapter.getRemoteDevice(CLASSIC_ADDRESS));
            new SppLink(current).start();
        }
        return current;
    }

    private Band(BluetoothAdapter adapter, BluetoothDevice ble, BluetoothDevice classic) {
        this.adapter = adapter;
        this.ble = ble;
        this.classic = classic;
        shadowOf(adapter).setEnabled(true);
        shadowOf(ble).setName(BLE_NAME);
        shadowOf(ble).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(ble).setGattConnectionInterceptor(gatt -> links.add(new GattLink(this, gatt)));
        shadowOf(classic).setName("ZeWatch2");
        shadowOf(classic).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadowOf(classic).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(classic)));
    }

    boolean isCurrent() {
        return current == this;
    }

    /** Delivers one advertisement of the BLE band to every scan callback the app has registered. */
    public void advertise() {
        byte[] name = BLE_NAME.getBytes(StandardCharsets.US_ASCII);
        byte[] record = frame(-1, name.length + 1, 0x09, name);
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(ble, -60, record);
        }
    }

    /** The band drops every open BLE link (out of range). */
    public void disconnect() {
        for (GattLink link : new ArrayList<>(links)) {
            link.drop();
        }
    }

    /** Arguments of the last normal frame received with this command (after CMD, before 8F), or null. */
    public byte[] lastFrame(int cmd) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                byte[] f = received.get(i);
                if (f.length > 3 && f[1] == 0x01 && (f[2] & 0xFF) == cmd) {
                    byte[] args = new byte[f.length - 4];
                    System.arraycopy(f, 3, args, 0, args.length);
                    return args;
                }
            }
        }
        return null;
    }

    /** The firmware bytes taken in by the last OTA transfer. */
    public synchronized byte[] firmware() {
        return firmware.toByteArray();
    }

    /** Answers one whole normal frame 6E 01 CMD args 8F; returns the reply frames in order. */
    synchronized List<byte[]> answer(byte[] f) {
        received.add(f);
        List<byte[]> out = new ArrayList<>();
        if (silent || f.length < 4) {
            return out; // 6E 01 8F carries no command
        }
        int cmd = f[2] & 0xFF;
        int a = f.length > 4 ? f[3] & 0xFF : 0;
        switch (cmd) {
            case 0x02: // SPP type query
                out.add(frame(0x02, type));
                return out;
            case 0x03:
                if (a == 1) {
                    out.add(frame(0x04, id.getBytes(StandardCharsets.US_ASCII)));
                } else if (a == 3) {
                    out.add(frame(0x09, major, minor, 0, 0));
                } else if (a == 2) {
                    out.add(frame(0x03, info.getBytes(StandardCharsets.US_ASCII)));
                } else if (a == 0 || a == 4) { // 03 04: battery
                    out.add(frame(0x03, a == 0 ? type : battery));
                }
                return out;
            case 0x04:
                out.add(frame(0x04, id.getBytes(StandardCharsets.US_ASCII)));
                return out;
            case 0x06:
                stream(out, a);
                return out;
            case 0x08:
                reminders.add(new Reminder(f, 3));
                break;
            case 0x09:
                reminders.removeIf(r -> r.hour == f[3] && r.minute == f[4]);
                break;
            case 0x0A:
                for (int i = 0; i < reminders.size(); i++) {
                    Reminder r = reminders.get(i);
                    if (r.type == a && r.hour == f[4] && r.minute == f[5]) {
                        reminders.set(i, new Reminder(f, 6));
                    }
                }
                break;
            case 0x0B: // delete all reminders
                reminders.clear();
                break;
            case 0x11: // restore factory state
                reminders.clear();
                steps.clear();
                sleep.clear();
                goalSteps = goalDistance = goalActive = goalCalories = goalSleep = 0;
                break;
            case 0x15:
                clock = LocalDateTime.of(u(f, 3, 2), f[5], f[6], f[7], f[8], f[9]);
                break;
            case 0x30:
                out.add(frame(0x30, le(a == 1 ? steps.size() : a == 2 ? sleep.size() : 0, 4)));
                return out;
            case 0x32:
                if (a == 1) {
                    steps.clear();
                } else if (a == 2) {
                    sleep.clear();
                }
                break;
            case 0x50:
                out.add(frame(0x18, switches));
                return out;
            case 0x51:
                System.arraycopy(f, 3, switches, 0, Math.min(switches.length, f.length - 4));
                break;
            case 0x52:
                System.arraycopy(f, 3, formats, 0, 3);
                break;
            case 0x53:
                out.add(frame(0x19, formats));
                return out;
            case 0x59:
                goalSteps = u(f, 3, 3);
                goalDistance = u(f, 6, 3);
                goalActive = u(f, 9, 2);
                goalCalories = u(f, 11, 3);
                goalSleep = u(f, 14, 2);
                break;
            case 0x62:
                out.add(frame(0x21, mode, autoSleep ? 0 : 1, sleepStart[0], sleepStart[1], sleepEnd[0], sleepEnd[1]));
                return out;
            case 0x63:
                if (a == 1 || a == 2) {
                    mode = a == 1 ? 1 : 0;
                } else if (a == 3 || a == 4) {
                    autoSleep = a == 3;
                } else if (a == 5 || a == 6) {
                    int[] t = a == 5 ? sleepStart : sleepEnd;
                    t[0] = f[4];
                    t[1] = f[5];
                }
                break;
            case 0x64:
                out.add(frame(0x22, volume));
                return out;
            case 0x65:
                volume = a;
                break;
            case 0x66:
                out.add(frame(0x23, mode));
                return out;
            case 0x12: case 0x33: case 0x54: case 0x56: case 0x57: case 0x5A: case 0x5B: case 0x5C:
            case 0x5D: case 0x5E: case 0x5F: case 0x61: case 0xB1:
                break; // taken as they are (user data, counts, pushed texts): ACK only
            default:
                return out; // unknown to the band: no answer
        }
        out.add(frame(ACK, cmd, 0));
        return out;
    }

    /** Record stream for 06 01 (steps) or 06 02 (sleep), closed by a frame of another type. */
    private void stream(List<byte[]> out, int which) {
        int sent = 0;
        if (which == 1) {
            for (Step s : steps) {
                out.add(frame(0x05, ++sent, le(s.time - APP_OFFSET, 4), le(s.steps, 4), le(s.power, 4), le(s.calories, 4)));
            }
        } else if (which == 2) { // a session ends with its 17 (or 4) mark, then its summary (14)
            int[] minutes = new int[4]; // by mark type: deep, light, awake, falling asleep
            int wakes = 0;
            SleepMark last = null, start = null;
            for (SleepMark m : sleep) {
                out.add(frame(0x13, m.type, le(m.time - APP_OFFSET, 4)));
                sent++;
                if (last != null && last.type < 4) {
                    minutes[last.type] += (m.time - last.time) / 60;
                }
                wakes += m.type == 2 ? 1 : 0;
                start = start == null ? m : start;
                last = m;
                if (m.type == 17 || m.type == 4) {
                    out.add(frame(0x14, sleepQuality, le(minutes[3], 2), le(minutes[2], 2), le(minutes[1], 2),
                            le(minutes[0], 2), le(wakes, 2), le((m.time - start.time) / 60, 2)));
                    minutes = new int[4];
                    wakes = 0;
                    last = start = null;
                }
            }
        }
        out.add(frame(0x06, le(sent, 4)));
    }

    static boolean isOtaControl(byte[] c) {
        return c.length >= 3 && c[0] == 0x6E && (c[1] & 0xF8) == 0x60 && c[c.length - 1] == (byte) 0x8F
                && (c.length == 3 || c.length == 5 || c.length == 7);
    }

    /** OTA link: start 6E 60 n 8F, data iLo iHi payload, query 6E 62 8F, end 6E 61 sum 8F. */
    synchronized List<byte[]> ota(byte[] c) {
        received.add(c);
        List<byte[]> out = new ArrayList<>();
        if (!isOtaControl(c)) {
            if (u(c, 0, 2) == otaLast + 1) {
                firmware.write(c, 2, c.length - 2);
                otaSum += crc16(c, 2, c.length - 2);
                otaLast++;
            }
        } else if (!silent && c[1] == 0x60) {
            otaTotal = u(c, 2, 2);
            otaLast = 0;
            otaSum = 0;
            firmware.reset();
            out.add(new byte[] {0x6E, 0x60, (byte) 0x8F});
        } else if (!silent && c[1] == 0x62) {
            out.add(frame(-1, 0x6E, 0x62, le(otaLast, 2), le(otaSum, 4), 0x8F));
        } else if (!silent && c[1] == 0x61) {
            boolean ok = otaLast == otaTotal && u(c, 2, 4) == otaSum;
            if (ok && versionAfterUpdate != null) {
                major = versionAfterUpdate[0];
                minor = versionAfterUpdate[1];
            }
            out.add(new byte[] {0x6E, 0x63, (byte) (ok ? 0 : 1), (byte) 0x8F});
        }
        return out;
    }

    /** CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF), as the app checks each 18-byte packet. */
    static int crc16(byte[] b, int off, int len) {
        int crc = 0xFFFF;
        for (int i = off; i < off + len; i++) {
            crc ^= (b[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    /** Builds 6E 01 type parts... 8F (type -1: the parts only); a part is an Integer byte or a byte[]. */
    static byte[] frame(int type, Object... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        if (type >= 0) {
            o.write(0x6E);
            o.write(0x01);
            o.write(type);
        }
        for (Object p : parts) {
            if (p instanceof byte[]) {
                o.write((byte[]) p, 0, ((byte[]) p).length);
            } else {
                o.write((Integer) p);
            }
        }
        if (type >= 0) {
            o.write(0x8F);
        }
        return o.toByteArray();
    }

    static byte[] le(long v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (v >> (8 * i));
        }
        return b;
    }

    static int u(byte[] b, int at, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = (v << 8) | (b[at + i] & 0xFF);
        }
        return v;
    }
}
