/*
 * Builds the byte frames for commands sent to a connected band and hands each one to one of two
 * transports. The first is the static BluetoothUtils.bluetoothUtils instance, through writeData or
 * sendMessageHandle. The second is a BLE40Service passed in, through sendDataToPedometer. Most
 * commands come as a pair of overloads that build the same frame and differ only in transport, and
 * each method sends nothing when its transport is null. Most frames start with a fixed byte chosen
 * per command, followed by fields parsed from strings or cast from ints. In the try-wrapped
 * builders the send is the last step, so a NumberFormatException is printed and no frame is sent.
 */
package com.elvomex.l30band.bluetooth;

import android.text.TextUtils;
import android.util.Log;

import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.MathUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds only static builders. The one field is the log tag, so no instance is needed and no state
 * is shared between calls; each call builds a new array and passes it on.
 */
public class WriteData {
    private static final String TAG = "WriteData";

    public WriteData() {
    }

    public static void writeBattery() {
        if (BluetoothUtils.bluetoothUtils != null) {
            BluetoothUtils.bluetoothUtils.sendMessageHandle("");
        }
    }

    /**
     * Passes the text "2,1" to sendMessageHandle rather than raw bytes. The service overload below
     * turns the same text into the two-byte frame {2, 1}.
     */
    public static void wirteType() {
        if (BluetoothUtils.bluetoothUtils != null) {
            BluetoothUtils.bluetoothUtils.sendMessageHandle("2,1");
        }
    }

    /**
     * Splits "2,1" on commas and parses each part in base 16, so b becomes {0x02, 0x01}. This is
     * the same frame that writeDeviceTypeMsg builds directly.
     */
    public static void wirteType(BLE40Service mBle40Service) {
        if (mBle40Service != null) {
            String value = "2,1";
            String[] temp = value.split(",");
            byte[] b = new byte[temp.length];

            for(int i = 0; i < temp.length; ++i) {
                b[i] = Byte.parseByte(temp[i], 16);
            }
            mBle40Service.sendDataToPedometer(b);
        }
    }

    /**
     * Two-byte frame: the fixed byte 3, then cmd cast to byte. Only the low 8 bits of cmd survive,
     * so cmd 260 is sent as 4. writeGetBattery sends this same frame with cmd 4.
     */
    public static void writeDeviceMsg(int cmd) {
        if (BluetoothUtils.bluetoothUtils != null) {
            byte[] data = new byte[]{(byte) 3, (byte) cmd};
            BluetoothUtils.bluetoothUtils.writeData(data);
        }
    }

    public static void writeDeviceMsg(int cmd, BLE40Service ble40Service) {
        // The null state of the service is logged before the check, so a call made without a
        // service still leaves a log line even though nothing is sent.
        Logger.msg(TAG, "" + (ble40Service == null) + "");
        if (ble40Service != null) {
            byte[] data = new byte[] {(byte) 3, (byte) cmd};

            ble40Service.sendDataToPedometer(data);
        }
    }

    /**
     * Sends {2, 1}, the same bytes the string-splitting wirteType overload produces.
     */
    public static void writeDeviceTypeMsg(BLE40Service ble40Service) {
        Logger.msg(TAG, (ble40Service == null) + "");
        if (ble40Service != null) {

            byte[] data = new byte[] {(byte) 2, (byte) 1};
            ble40Service.sendDataToPedometer(data);
        }
    }

    /**
     * Sends the fixed two-byte frame {4, 1}, with no caller-supplied field.
     */
    public static void writeWatchId(BLE40Service ble40Service) {
        Logger.msg(TAG, (ble40Service == null) + "");
        if (ble40Service != null) {

            byte[] data = new byte[] {(byte) 4, (byte) 1};

            ble40Service.sendDataToPedometer(data);
        }
    }

    /**
     * Text counterpart of the frame {6, 1}, sent through sendMessageHandle. writeGetSleepData
     * differs only in its second byte, which is 2.
     */
    public static void writeUpLoadData() {
        if (BluetoothUtils.bluetoothUtils != null) {
            String value = "6,1";
            BluetoothUtils.bluetoothUtils.sendMessageHandle(value);
        }

    }

    /**
     * Same hex split as wirteType(BLE40Service): "6,1" becomes {0x06, 0x01}.
     */
    public static void writeUpLoadData(BLE40Service mBle40Service) {
        if (mBle40Service != null) {
            String value = "6,1";
            String[] temp = value.split(",");
            byte[] b = new byte[temp.length];

            for(int i = 0; i < temp.length; ++i) {
                b[i] = Byte.parseByte(temp[i], 16);
            }

            mBle40Service.sendDataToPedometer(b);
        }

    }

    /**
     * Builds a 21-byte frame: [0]=8, [1]=id, [2]=hour, [3]=minute, [4]=cycle mask, and [5..20] the
     * 16 name bytes. Every field is parsed before writeData runs, so one bad string means nothing
     * is sent.
     */
    public static void writeAddRemind(String id, String hour, String mins, String cycle, String name) {
        try {
            if (BluetoothUtils.bluetoothUtils != null) {
                // MathUtils turns the name into a list of strings that the loop further down
                // parses in base 16, one byte per entry.
                String content = MathUtils.string2Unicode(name);
                ArrayList<String> listName = MathUtils.getName(content);
                String ConstentName = "";

                int i;
                // ConstentName joins the entries with spaces. It is only printed, never sent.
                for(i = 0; i < listName.size(); ++i) {
                    ConstentName = ConstentName + (String)listName.get(i) + " ";
                }

                System.out.println(name + "" + ConstentName);
                byte[] byteName = new byte[16];

                // The first 16 list entries become name bytes. Slots past the end of the list stay
                // 0, and entries beyond 16 are dropped, so the name field is always exactly 16
                // bytes.
                for(i = 0; i < byteName.length; ++i) {
                    if (i < listName.size()) {
                        byteName[i] = (byte)Integer.parseInt((String)listName.get(i), 16);
                    } else {
                        byteName[i] = 0;
                    }
                }

                byte[] data = new byte[21];
                data[0] = 8;
                // id, hour and mins are decimal and cast without a range check, so the value 300
                // would be sent as 44 (300 - 256).
                data[1] = (byte)Integer.parseInt(id);
                data[2] = (byte)Integer.parseInt(hour);
                data[3] = (byte)Integer.parseInt(mins);
                // cycle is read as a binary string. For example, "1000001" parses to 65 (0x41).
                // More than eight digits overflow the byte cast, so "111111111" (511) is sent as
                // 0xFF.
                data[4] = (byte)Integer.parseInt(cycle, 2);

                for(i = 0; i < byteName.length; ++i) {
                    // The name starts at offset 5 because the five header bytes come first; 5 + 16
                    // fills the 21-byte array exactly.
                    data[i + 5] = byteName[i];
                }

                BluetoothUtils.bluetoothUtils.writeData(data);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the same 21-byte frame as the overload above, sent through the given service. The
     * null check sits outside the try, so without a service not even the name conversion runs.
     */
    public static void writeAddRemind(String id, String hour, String mins, String cycle, String name, BLE40Service mBle40Service) {

        if (mBle40Service != null) {
            try {
                String content = MathUtils.string2Unicode(name);
                ArrayList<String> listName = MathUtils.getName(content);
                String ConstentName = "";

                int i;
                for(i = 0; i < listName.size(); ++i) {
                    ConstentName = ConstentName + (String)listName.get(i) + " ";
                }

                System.out.println(name + "" + ConstentName);
                byte[] byteName = new byte[16];

                for(i = 0; i < byteName.length; ++i) {
                    if (i < listName.size()) {
                        byteName[i] = (byte)Integer.parseInt((String)listName.get(i), 16);
                    } else {
                        byteName[i] = 0;
                    }
                }

                byte[] data = new byte[21];
                data[0] = 8;
                data[1] = (byte)Integer.parseInt(id);
                data[2] = (byte)Integer.parseInt(hour);
                data[3] = (byte)Integer.parseInt(mins);
                // The cycle mask is parsed in base 2 here too. An empty or non-binary string
                // throws and is caught below, and the frame is dropped.
                data[4] = (byte)Integer.parseInt(cycle, 2);

                for(i = 0; i < byteName.length; ++i) {
                    data[i + 5] = byteName[i];
                }

                mBle40Service.sendDataToPedometer(data);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Three bytes: [9, hour, minute]. Byte.parseByte accepts only "-128" to "127" and is not
     * wrapped in a try, so a non-numeric or larger value throws to the caller and nothing is sent.
     */
    public static void writeDeleteRemind(String hour, String min) {
        if (BluetoothUtils.bluetoothUtils != null) {
            byte[] data = new byte[]{9, Byte.parseByte(hour), Byte.parseByte(min)};
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    /**
     * Same three-byte frame, sent through the service. A parse error is again left to the caller.
     */
    public static void writeDeleteRemind(String hour, String min, BLE40Service mBle40Service) {
        if (mBle40Service != null) {
            byte[] data = new byte[]{9, Byte.parseByte(hour), Byte.parseByte(min)};
            mBle40Service.sendDataToPedometer(data);
        }

    }

    /**
     * Builds a 24-byte frame. [0]=10, [1..3] are the before id, hour and minute, [4..6] the new
     * id, hour and minute, [7] the binary cycle mask, and [8..23] the 16 name bytes built as in
     * writeAddRemind. All fields are parsed before writeData.
     */
    public static void writeEditRemind(String beforeid, String beforehour, String beforemins, String id, String hour, String mins, String cycle, String name) {
        try {
            if (BluetoothUtils.bluetoothUtils != null) {
                byte[] data = new byte[24];
                data[0] = 10;
                data[1] = (byte)Integer.parseInt(beforeid);
                data[2] = (byte)Integer.parseInt(beforehour);
                data[3] = (byte)Integer.parseInt(beforemins);
                data[4] = (byte)Integer.parseInt(id);
                data[5] = (byte)Integer.parseInt(hour);
                data[6] = (byte)Integer.parseInt(mins);
                data[7] = (byte)Integer.parseInt(cycle, 2);
                String content = MathUtils.string2Unicode(name);
                ArrayList<String> listName = MathUtils.getName(content);
                String ConstentName = "";

                int i;
                for(i = 0; i < listName.size(); ++i) {
                    ConstentName = ConstentName + (String)listName.get(i) + " ";
                }

                System.out.println(name + "" + ConstentName);
                byte[] byteName = new byte[16];

                for(i = 0; i < byteName.length; ++i) {
                    // Builds the same 16-byte name field as writeAddRemind: listed hex strings
                    // parsed in base 16, with zero-fill once the list runs out.
                    byteName[i] = i < listName.size() ? (byte)Integer.parseInt((String)listName.get(i), 16) : 0;
                }

                for(i = 0; i < byteName.length; ++i) {
                    // The offset is 8 because the eight header fields fill [0..7]; 8 + 16 = 24
                    // bytes.
                    data[i + 8] = byteName[i];
                }

                BluetoothUtils.bluetoothUtils.writeData(data);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the same 24-byte frame as the overload above. The null check wraps the try, so
     * nothing is computed without a service.
     */
    public static void writeEditRemind(String beforeid, String beforehour, String beforemins, String id, String hour, String mins, String cycle, String name, BLE40Service mBle40Service) {
        if (mBle40Service != null) {
            try {
                byte[] data = new byte[24];
                data[0] = 10;
                data[1] = (byte)Integer.parseInt(beforeid);
                data[2] = (byte)Integer.parseInt(beforehour);
                data[3] = (byte)Integer.parseInt(beforemins);
                data[4] = (byte)Integer.parseInt(id);
                data[5] = (byte)Integer.parseInt(hour);
                data[6] = (byte)Integer.parseInt(mins);
                data[7] = (byte)Integer.parseInt(cycle, 2);
                String content = MathUtils.string2Unicode(name);
                ArrayList<String> listName = MathUtils.getName(content);
                String ConstentName = "";

                int i;
                for(i = 0; i < listName.size(); ++i) {
                    ConstentName = ConstentName + (String)listName.get(i) + " ";
                }

                System.out.println(name + "" + ConstentName);
                byte[] byteName = new byte[16];

                for(i = 0; i < byteName.length; ++i) {
                    byteName[i] = i < listName.size() ? (byte)Integer.parseInt((String)listName.get(i), 16) : 0;
                }

                for(i = 0; i < byteName.length; ++i) {
                    data[i + 8] = byteName[i];
                }

                mBle40Service.sendDataToPedometer(data);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * {3, 4} is byte for byte what writeDeviceMsg(4) sends.
     */
    public static void writeGetBattery() {
        if (BluetoothUtils.bluetoothUtils != null) {
            byte[] data = new byte[]{3, 4};
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    public static void writeGetBattery(BLE40Service mBle40Service) {
        if (mBle40Service != null) {
            byte[] data = new byte[]{3, 4};
            mBle40Service.sendDataToPedometer(data);
        }

    }

    public static void writeGetInitializeTag() {
        if (BluetoothUtils.bluetoothUtils != null) {
            byte[] data = new byte[0];
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    /**
     * A single byte, 0x11, with no payload.
     */
    public static void writeRestore() {
        if (BluetoothUtils.bluetoothUtils != null) {
            byte[] data = new byte[]{0x11};
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    public static void writeRestore(BLE40Service mBle40Service) {
        if (mBle40Service != null) {
            byte[] data = new byte[]{0x11};
            mBle40Service.sendDataToPedometer(data);
        }

    }

    /**
     * Builds a 9-byte frame: [0]=18, [1]=sex, [2..3]=year low then high, [4]=month, [5]=day,
     * [6]=height, [7..8]=whole-number weight low then high. The log line runs before the null
     * check, so the values are logged even when nothing is sent.
     */
    public static void writeSetInformation(String sex, String year, String month, String day, String height, String widht) {
        try {
            Logger.msg(TAG, "" + sex + " year:" + year + " month:" + month + " day:" + day + " height:" + height + " widht:" + widht);
            if (BluetoothUtils.bluetoothUtils != null) {
                String midyear1 = "";
                String midyear = "";
                String midwight1 = "";
                byte[] data = new byte[9];
                data[0] = 18;
                // sex uses Byte.parseByte, so only "-128" to "127" pass. Any other value jumps to
                // the catch.
                data[1] = Byte.parseByte(sex);
                // The year is written as hex text, then left-padded with zeros to four characters.
                // For example, 0x7C6 becomes "07C6", the last two characters "C6" go to data[2]
                // and the first two "07" to data[3], giving a little-endian 16-bit value.
                midyear = Long.toHexString(Long.parseLong(year));
                Log.e("", "year===" + year + "   hex===" + midyear);

                while(midyear.length() < 4) {
                    midyear = "0" + midyear;
                }

                midyear1 = midyear.substring(2);
                midyear = midyear.substring(0, 2);
                data[2] = (byte)Integer.parseInt(midyear1, 16);
                data[3] = (byte)Integer.parseInt(midyear, 16);
                data[4] = (byte)Integer.parseInt(month);
                data[5] = (byte)Integer.parseInt(day);
                data[6] = (byte)Integer.parseInt(height);
                Log.e("", "wight=====" + widht);
                // The weight may carry a fraction. Casting the double to long drops it, so "70.9"
                // becomes 70 (0x46), padded to "0046", giving data[7]=0x46 and data[8]=0x00.
                long lo = (long)Double.parseDouble(widht);

                for(midwight1 = Long.toHexString(lo); midwight1.length() < 4; midwight1 = "0" + midwight1) {
                    ;
                }

                // midyear and midyear1 are reused here for the weight halves: the low byte comes
                // from the last two hex characters, the high byte from the first two.
                midyear = midwight1.substring(2);
                midyear1 = midwight1.substring(0, 2);
                data[7] = (byte)Integer.parseInt(midyear, 16);
                data[8] = (byte)Integer.parseInt(midyear1, 16);
                System.out.println("设置个人信息====" + MathUtils.bytesToHexString(data));
                BluetoothUtils.bluetoothUtils.writeData(data);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the same 9-byte layout as the overload above. This is the only builder in the class
     * that calls the two-argument sendDataToPedometer, passing 4 as the second argument.
     */
    public static void writeSetInformation(String sex, String year, String month, String day, String height, String widht, BLE40Service mBle40Service) {
        try {
            Logger.msg(TAG, (mBle40Service == null) + "" + sex + " year:" + year + " month:" + month + " day:" + day + " height:" + height + " widht:" + widht);
            if (mBle40Service != null) {
                String midyear1 = "";
                String midyear = "";
                String midwight1 = "";
                byte[] data = new byte[9];
                data[0] = 18;
                data[1] = Byte.parseByte(sex);
                midyear = Long.toHexString(Long.parseLong(year));
                Log.e("", "year===" + year + "   hex===" + midyear);

                while(midyear.length() < 4) {
                    midyear = "0" + midyear;
                }

                midyear1 = midyear.substring(2);
                midyear = midyear.substring(0, 2);
                data[2] = (byte)Integer.parseInt(midyear1, 16);
                data[3] = (byte)Integer.parseInt(midyear, 16);
                data[4] = (byte)Integer.parseInt(month);
                data[5] = (byte)Integer.parseInt(day);
                data[6] = (byte)Integer.parseInt(height);
                Log.e("", "wight=====" + widht);
                long lo = (long)Double.parseDouble(widht);

                for(midwight1 = Long.toHexString(lo); midwight1.length() < 4; midwight1 = "0" + midwight1) {
                    ;
                }

                midyear = midwight1.substring(2);
                midyear1 = midwight1.substring(0, 2);
                data[7] = (byte)Integer.parseInt(midyear, 16);
                data[8] = (byte)Integer.parseInt(midyear1, 16);
                System.out.println("设置个人信息====" + MathUtils.bytesToHexString(data));
                // Every field is parsed before this call, so a NumberFormatException anywhere
                // above means the service is never called.
                mBle40Service.sendDataToPedometer(data, 4);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    public static void writeGetInformation() {
        if (BluetoothUtils.bluetoothUtils != null) {
            byte[] data = new byte[0];
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    /**
     * Builds an 8-byte frame: [0]=21, [1..2]=year low then high byte, then month, day, hour,
     * minute and second, one byte each via Byte.parseByte.
     */
    public static void writeSetTime(String year, String month, String day, String hour, String mins, String sec) {
        try {
            if (BluetoothUtils.bluetoothUtils != null) {
                String midyear1 = "";
                String midyear = "";
                byte[] data = new byte[8];
                data[0] = 21;
                midyear = Long.toHexString(Long.parseLong(year));

                // Prepends one zero when the hex text is shorter than four characters. For
                // example, 0x7AB becomes "07AB", giving data[1]=0xAB and data[2]=0x07.
                if (midyear.length() < 4) {
                    midyear = "0" + midyear;
                }

                midyear1 = midyear.substring(2);
                midyear = midyear.substring(0, 2);
                data[1] = (byte)Integer.parseInt(midyear1, 16);
                data[2] = (byte)Integer.parseInt(midyear, 16);
                // Byte.parseByte rejects values above 127 with a NumberFormatException. That is
                // caught below, and nothing is sent.
                data[3] = Byte.parseByte(month);
                data[4] = Byte.parseByte(day);
                data[5] = Byte.parseByte(hour);
                data[6] = Byte.parseByte(mins);
                data[7] = Byte.parseByte(sec);
                BluetoothUtils.bluetoothUtils.writeData(data);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the same 8-byte time frame, sent through the service. The parse and send both sit
     * inside the try under the null check.
     */
    public static void writeSetTime(String year, String month, String day, String hour, String mins, String sec, BLE40Service mBle40Service) {
        if (mBle40Service != null) {
            try {
                String midyear1 = "";
                String midyear = "";
                byte[] data = new byte[8];
                data[0] = 21;
                midyear = Long.toHexString(Long.parseLong(year));

                if (midyear.length() < 4) {
                    midyear = "0" + midyear;
                }

                midyear1 = midyear.substring(2);
                midyear = midyear.substring(0, 2);
                data[1] = (byte)Integer.parseInt(midyear1, 16);
                data[2] = (byte)Integer.parseInt(midyear, 16);
                data[3] = Byte.parseByte(month);
                data[4] = Byte.parseByte(day);
                data[5] = Byte.parseByte(hour);
                data[6] = Byte.parseByte(mins);
                data[7] = Byte.parseByte(sec);
                mBle40Service.sendDataToPedometer(data);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

    }

    public static void writeGetMovementConfluence() {
        if (BluetoothUtils.bluetoothUtils != null) {
            byte[] data = new byte[0];
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    public static void writeGetMovementConfluence(BLE40Service mBle40Service) {
        Logger.msg(TAG, (mBle40Service == null) + "");
        if (mBle40Service != null) {
            byte[] data = new byte[0];
            mBle40Service.sendDataToPedometer(data);
        }

    }

    public static void writeUpData() {
        if (BluetoothUtils.bluetoothUtils != null) {
            BluetoothUtils.bluetoothUtils.sendMessageHandle("");
        }

    }

    /**
     * A single byte, 0x0B, with no payload.
     */
    public static void writeDeleteAllRemind() {

        if (BluetoothUtils.bluetoothUtils != null) {
            byte[] data = new byte[]{0x0B};
            BluetoothUtils.bluetoothUtils.writeData(data);
        }
    }

    public static void writeDeleteAllRemind(BLE40Service mBle40Service) {

        if (mBle40Service != null) {
            byte[] data = new byte[]{0x0B};
            mBle40Service.sendDataToPedometer(data);
        }
    }

    /**
     * Builds the frame {48, low byte of num}. The mask keeps only 8 bits, so num 257 is sent as 1.
     */
    public static void writeGetDataSum(int num) {
        if (BluetoothUtils.bluetoothUtils != null) {
            byte[] data = new byte[]{48, (byte)(num & 255)};
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    public static void writeGetDataSum(int num, BLE40Service mBle40Service) {
        if (mBle40Service != null) {
            byte[] data = new byte[]{48, (byte)(num & 255)};
            mBle40Service.sendDataToPedometer(data);
        }

    }

    /**
     * Builds {6, 2}. It shares its first byte with the {6, 1} frame from writeUpLoadData.
     */
    public static void writeGetSleepData() {
        if (BluetoothUtils.bluetoothUtils != null) {
            byte[] data = new byte[]{6, 2};
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    public static void writeGetSleepData(BLE40Service mBle40Service) {
        if (mBle40Service != null) {
            byte[] data = new byte[]{6, 2};
            mBle40Service.sendDataToPedometer(data);
        }

    }

    /**
     * Builds {50, low byte of id}. For example, id 300 is sent as 300 & 255 = 44.
     */
    public static void writeDeleteData(int id) {
        if (BluetoothUtils.bluetoothUtils != null) {
            byte[] data = new byte[]{50, (byte)(id & 255)};
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    public static void writeDeleteData(int id, BLE40Service mBle40Service) {
        if (mBle40Service != null) {
            byte[] data = new byte[]{50, (byte)(id & 255)};
            mBle40Service.sendDataToPedometer(data);
        }

    }

    /**
     * -79 is the signed form of 0xB1. writeUnReadMsm builds the identical frame {0xB1, count &
     * 255}.
     */
    public static void writeSMSRemind(int num) {
        if (BluetoothUtils.bluetoothUtils != null) {
            byte[] data = new byte[]{-79, (byte)(num & 255)};
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    public static void writeOpenClose() {
        if (BluetoothUtils.bluetoothUtils != null) {
            byte[] data = new byte[0];
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    /**
     * Builds a 9-byte frame starting with 81, then the eight settings in parameter order, each
     * cast to byte so only its low 8 bits are sent.
     */
    public static void writeEditeOpenClose(int bright, int shake, int long_sit, int sms, int missed_call, int email, int schedule_alert, int social_apps) {
        if (BluetoothUtils.bluetoothUtils != null) {
            Log.d("writedata", "send set Param..email,sch,soci" + email + ", " + schedule_alert + "," + social_apps);
            byte[] data = new byte[]{81, (byte)bright, (byte)shake, (byte)long_sit, (byte)sms, (byte)missed_call, (byte)email, (byte)schedule_alert, (byte)social_apps};
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    /**
     * Builds the same 9-byte frame through the service. The message is logged under both TAG and
     * "notification".
     */
    public static void writeEditeOpenClose(int bright, int shake, int long_sit, int sms, int missed_call, int email, int schedule_alert, int social_apps, BLE40Service ble) {
        if (ble != null) {
            Logger.msg(TAG, "send set Param..email,sch,soci" + email + ", " + schedule_alert + "," + social_apps);
            Logger.msg("notification", "send set Param..email,sch,soci" + email + ", " + schedule_alert + "," + social_apps);
            byte[] data = new byte[]{81, (byte)bright, (byte)shake, (byte)long_sit, (byte)sms, (byte)missed_call, (byte)email, (byte)schedule_alert, (byte)social_apps};
            ble.sendDataToPedometer(data);
        }

    }

    /**
     * The frame order is [82, weekFormate, timeformate, currentUnit]: the first two parameters are
     * swapped on the wire relative to the signature.
     */
    public static void writeTimeFormat(int timeformate, int weekFormate, int currentUnit) {
        if (BluetoothUtils.bluetoothUtils != null) {
            byte[] data = new byte[]{82, (byte)weekFormate, (byte)timeformate, (byte)currentUnit};
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    /**
     * Uses the same swapped order as the overload above. weekFormate is placed before timeformate.
     */
    public static void writeTimeFormat(int timeformate, int weekFormate, int currentUnit, BLE40Service ble40Service) {
        if (ble40Service != null) {
            byte[] data = new byte[]{82, (byte)weekFormate, (byte)timeformate, (byte)currentUnit};
            ble40Service.sendDataToPedometer(data);
        }

    }

    /**
     * Builds the fixed frame {83, 1}, with no caller-supplied field.
     */
    public static void writeReadTimeFormat() {
        if (BluetoothUtils.bluetoothUtils != null) {
            byte[] data = new byte[]{83, 1};
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    public static void writeReadTimeFormat(BLE40Service ble40Service) {
        if (ble40Service != null) {
            byte[] data = new byte[]{83, 1};
            ble40Service.sendDataToPedometer(data);
        }

    }

    /**
     * Builds the fixed frame {84, 1}. It has only a BluetoothUtils form; there is no service
     * overload.
     */
    public static void writeInitializeComplete() {
        if (BluetoothUtils.bluetoothUtils != null) {
            byte[] data = new byte[]{84, 1};
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    /**
     * Builds a 33-byte frame: [0]=86, [1]=name.length() as a count of UTF-16 chars rather than of
     * the name bytes, [2..17] the name bytes, and [18..32] the number bytes. 2 + 16 + 15 = 33.
     */
    public static void writePhoneCall(String name, String number) {
        try {
            if (BluetoothUtils.bluetoothUtils != null) {
                byte[] data = new byte[33];
                data[0] = 86;
                data[1] = (byte)name.length();
                String constName = MathUtils.string2Unicode(name);
                ArrayList<String> listName = MathUtils.getName(constName);
                byte[] byteName = new byte[16];

                // Name slots past the end of the converted list are filled with -1 (0xFF), not 0
                // as in the reminder frames.
                for(int i = 0; i < byteName.length; ++i) {
                    if (i < listName.size()) {
                        byteName[i] = (byte)Integer.parseInt((String)listName.get(i), 16);
                    } else {
                        byteName[i] = -1;
                    }
                }

                int i;
                for(i = 0; i < byteName.length; ++i) {
                    data[i + 2] = byteName[i];
                }

                // getBytes uses the platform default charset. Only the first 15 number bytes fit;
                // the rest are dropped, and shorter numbers are padded with 0xFF.
                byte[] byteNumber = number.getBytes();

                for(i = 0; i < 15; ++i) {
                    if (i < byteNumber.length) {
                        data[i + 18] = byteNumber[i];
                    } else {
                        data[i + 18] = -1;
                    }
                }

                BluetoothUtils.bluetoothUtils.writeData(data);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a 62-byte variant with the same header as writePhoneCall, but with a 60-byte name
     * field padded with 0xFF and no number field. Both arguments must be non-null or nothing is
     * sent.
     */
    public static void writePhoneCall2(String name, String number) {
        try {
            if (name != null && number != null && BluetoothUtils.bluetoothUtils != null) {
                byte[] data = new byte[62];
                data[0] = 86;
                data[1] = (byte)name.length();
                String constName = MathUtils.string2Unicode(name);
                ArrayList<String> listName = MathUtils.getName(constName);
                // 60 name bytes plus the 2 header bytes fill the 62-byte frame exactly.
                byte[] byteName = new byte[60];

                int i;
                for(i = 0; i < byteName.length; ++i) {
                    if (i < listName.size()) {
                        byteName[i] = (byte)Integer.parseInt((String)listName.get(i), 16);
                    } else {
                        byteName[i] = -1;
                    }
                }

                for(i = 0; i < byteName.length; ++i) {
                    data[i + 2] = byteName[i];
                }

                BluetoothUtils.bluetoothUtils.writeData(data);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds {87, low byte of count}. For example, a count of 256 is sent as 0.
     */
    public static void writeUnReadPhone(int count) {
        if (BluetoothUtils.bluetoothUtils != null) {
            byte[] data = new byte[]{87, (byte)(count & 255)};
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    public static void writeUnReadPhone(int count, BLE40Service ble40Service) {
        if (ble40Service != null) {
            byte[] data = new byte[]{87, (byte)(count & 255)};
            ble40Service.sendDataToPedometer(data);
        }

    }

    public static void writeUnReadMsm(int count) {
        if (BluetoothUtils.bluetoothUtils != null) {
            byte[] data = new byte[]{-79, (byte)(count & 255)};
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    /**
     * Builds the same {0xB1, count & 255} frame as writeSMSRemind, sent through the service.
     */
    public static void writeUnReadMsm(int count, BLE40Service mBle40Service) {
        if (mBle40Service != null) {
            byte[] data = new byte[]{-79, (byte)(count & 255)};
            mBle40Service.sendDataToPedometer(data);
        }

    }

    /**
     * Sends a name of up to 90 bytes in 62-byte frames with a 4-byte header: [0]=94, [1]=total
     * byte length, [2]=frame count (1 or 2), [3]=MsgId. Each frame carries up to 57 payload bytes.
     * A name over 57 bytes needs one call with MsgId 1 and a second call with another MsgId to
     * reach the band in full.
     */
    public static void writeSms_contactName(String name, int MsgId) {
        if (BluetoothUtils.bluetoothUtils != null) {
            if (name != null && name.length() != 0) {
                Log.d("MyPushMsgService", "content original:" + MathUtils.bytesToHexString(name.getBytes()));
                byte[] str_name;
                // Bytes come from getBytes in the platform default charset. Anything beyond 90
                // bytes is cut off, so two 57-byte frames always have room for the rest.
                if (name.getBytes().length <= 90) {
                    str_name = name.getBytes();
                } else {
                    str_name = new byte[90];
                    System.arraycopy(name.getBytes(), 0, str_name, 0, 90);
                }

                Log.d("MyPushMsgService", "after cut 120 content :" + MathUtils.bytesToHexString(str_name));
                byte[] data = new byte[62];

                for(int i = 0; i < 62; ++i) {
                    data[i] = 0;
                }

                data[0] = 94;
                data[1] = (byte)str_name.length;
                // 57 is the payload room left after the 4-byte header in a 62-byte frame. Above
                // that, the text needs a second frame and data[2] says so.
                if (str_name.length > 57) {
                    data[2] = 2;
                } else {
                    data[2] = 1;
                }

                data[3] = (byte)MsgId;
                // Worked example: a 70-byte name sets data[1]=70 and data[2]=2. MsgId 1 sends
                // bytes 0 to 56. Any other MsgId sends bytes 57 to 69, 13 bytes, at data[4..16],
                // leaving the rest zero.
                if (MsgId == 1) {
                    if (str_name.length <= 57) {
                        System.arraycopy(str_name, 0, data, 4, str_name.length);
                    } else {
                        System.arraycopy(str_name, 0, data, 4, 57);
                    }
                } else {
                    if (str_name.length <= 57) {
                        // A second-part request for text that fits in one frame returns without
                        // sending anything, since there is no remainder.
                        return;
                    }

                    System.arraycopy(str_name, 57, data, 4, str_name.length - 57);
                }

                Log.d("MyPushMsgService", "send  msg name  data:" + MathUtils.bytesToHexString(data));

                BluetoothUtils.bluetoothUtils.writeData(data);
            }
        }
    }

    /**
     * Builds the same two-part name framing with first byte 94, sent through the service.
     */
    public static void writeSms_contactName(String name, int MsgId, BLE40Service mBle40Service) {
        if (mBle40Service != null) {
            if (name != null && name.length() != 0) {
                Log.d("new-test2", "content original:" + MathUtils.bytesToHexString(name.getBytes()));
                byte[] str_name;
                if (name.getBytes().length <= 90) {
                    str_name = name.getBytes();
                } else {
                    str_name = new byte[90];
                    System.arraycopy(name.getBytes(), 0, str_name, 0, 90);
                }

                Log.d("new-test2", "after cut 120 content :" + MathUtils.bytesToHexString(str_name));
                byte[] data = new byte[62];

                for(int i = 0; i < 62; ++i) {
                    data[i] = 0;
                }

                data[0] = 94;
                data[1] = (byte)str_name.length;
                if (str_name.length > 57) {
                    data[2] = 2;
                } else {
                    data[2] = 1;
                }

                data[3] = (byte)MsgId;
                if (MsgId == 1) {
                    if (str_name.length <= 57) {
                        System.arraycopy(str_name, 0, data, 4, str_name.length);
                    } else {
                        System.arraycopy(str_name, 0, data, 4, 57);
                    }
                } else {
                    if (str_name.length <= 57) {
                        return;
                    }

                    System.arraycopy(str_name, 57, data, 4, str_name.length - 57);
                }

                Log.d("new-test2", "send  msg name  data:" + MathUtils.bytesToHexString(data));
                mBle40Service.sendDataToPedometer(data);
            }
        }

    }

    /**
     * Uses the same framing as writeSms_contactName, but with first byte 95 and a 114-byte cap.
     * 114 = 2 × 57, so the capped text always fits exactly in the two frames.
     */
    public static void writeSms_content(String text, int MsgId) {
        if (BluetoothUtils.bluetoothUtils != null) {
            if (text != null && text.length() != 0) {
                Log.d("new-test2", "content original:" + MathUtils.bytesToHexString(text.getBytes()));
                byte[] str_content;
                if (text.getBytes().length <= 114) {
                    str_content = text.getBytes();
                } else {
                    str_content = new byte[114];
                    System.arraycopy(text.getBytes(), 0, str_content, 0, 114);
                }

                Log.d("new-test2", "after cut 120 content :" + MathUtils.bytesToHexString(str_content));
                byte[] data = new byte[62];

                for(int i = 0; i < 62; ++i) {
                    data[i] = 0;
                }

                data[0] = 95;
                data[1] = (byte)str_content.length;
                if (str_content.length > 57) {
                    data[2] = 2;
                } else {
                    data[2] = 1;
                }

                data[3] = (byte)MsgId;
                if (MsgId == 1) {
                    if (str_content.length <= 57) {
                        System.arraycopy(str_content, 0, data, 4, str_content.length);
                    } else {
                        System.arraycopy(str_content, 0, data, 4, 57);
                    }
                } else {
                    // If MsgId is not 1 and the text fits in one frame, the method returns and
                    // nothing is sent.
                    if (str_content.length <= 57) {
                        return;
                    }

                    System.arraycopy(str_content, 57, data, 4, str_content.length - 57);
                }

                BluetoothUtils.bluetoothUtils.writeData(data);
            }
        }

    }

    /**
     * Builds the same content framing with first byte 95, sent through the service. Empty or null
     * text sends nothing.
     */
    public static void writeSms_content(String text, int MsgId, BLE40Service mBle40Service) {
        if (mBle40Service != null) {
            if (text != null && text.length() != 0) {
                Log.d("new-test2", "content original:" + MathUtils.bytesToHexString(text.getBytes()));
                byte[] str_content;
                if (text.getBytes().length <= 114) {
                    str_content = text.getBytes();
                } else {
                    str_content = new byte[114];
                    System.arraycopy(text.getBytes(), 0, str_content, 0, 114);
                }

                byte[] data = new byte[62];

                for(int i = 0; i < 62; ++i) {
                    data[i] = 0;
                }

                data[0] = 95;
                data[1] = (byte)str_content.length;
                if (str_content.length > 57) {
                    data[2] = 2;
                } else {
                    data[2] = 1;
                }

                data[3] = (byte)MsgId;
                if (MsgId == 1) {
                    if (str_content.length <= 57) {
                        System.arraycopy(str_content, 0, data, 4, str_content.length);
                    } else {
                        System.arraycopy(str_content, 0, data, 4, 57);
                    }
                } else {
                    if (str_content.length <= 57) {
                        return;
                    }

                    System.arraycopy(str_content, 57, data, 4, str_content.length - 57);
                }

                Log.d("new-test2", "send  content  data:" + MathUtils.bytesToHexString(data));
                mBle40Service.sendDataToPedometer(data);
            }
        }

    }

    /**
     * Uses the same framing and 90-byte cap as writeSms_contactName, but with first byte 93. The
     * name is logged before any null check.
     */
    public static void writeUnReadCallName(String name, int MsgId) {
        Log.d(TAG, "write uncall name data   content " + name);
        if (BluetoothUtils.bluetoothUtils != null) {
            if (name != null && name.length() != 0) {
                Log.d("new-test2", "content original:" + MathUtils.bytesToHexString(name.getBytes()));
                byte[] str_name;
                if (name.getBytes().length <= 90) {
                    str_name = name.getBytes();
                } else {
                    str_name = new byte[90];
                    System.arraycopy(name.getBytes(), 0, str_name, 0, 90);
                }

                Log.d("new-test2", "after cut 120 content :" + MathUtils.bytesToHexString(str_name));
                byte[] data = new byte[62];

                for(int i = 0; i < 62; ++i) {
                    data[i] = 0;
                }

                data[0] = 93;
                data[1] = (byte)str_name.length;
                if (str_name.length > 57) {
                    data[2] = 2;
                } else {
                    data[2] = 1;
                }

                data[3] = (byte)MsgId;
                if (MsgId == 1) {
                    if (str_name.length <= 57) {
                        System.arraycopy(str_name, 0, data, 4, str_name.length);
                    } else {
                        System.arraycopy(str_name, 0, data, 4, 57);
                    }
                } else {
                    if (str_name.length <= 57) {
                        return;
                    }

                    System.arraycopy(str_name, 57, data, 4, str_name.length - 57);
                }

                Log.d("new-test2", "send  msg name  data:" + MathUtils.bytesToHexString(data));

                BluetoothUtils.bluetoothUtils.writeData(data);
            }
        }
    }

    /**
     * Builds the same 93 framing through the service. As with the other two-part senders, MsgId 1
     * carries the first 57 bytes and any other value carries the remainder.
     */
    public static void writeUnReadCallName(String name, int MsgId, BLE40Service mBle40Service) {
        Log.d(TAG, "write uncall name data");
        if (mBle40Service != null) {
            if (name != null && name.length() != 0) {
                Log.d("new-test2", "content original:" + MathUtils.bytesToHexString(name.getBytes()));
                byte[] str_name;
                if (name.getBytes().length <= 90) {
                    str_name = name.getBytes();
                } else {
                    str_name = new byte[90];
                    System.arraycopy(name.getBytes(), 0, str_name, 0, 90);
                }

                Log.d("new-test2", "after cut 120 content :" + MathUtils.bytesToHexString(str_name));
                byte[] data = new byte[62];

                for(int i = 0; i < 62; ++i) {
                    data[i] = 0;
                }

                data[0] = 93;
                data[1] = (byte)str_name.length;
                if (str_name.length > 57) {
                    data[2] = 2;
                } else {
                    data[2] = 1;
                }

                data[3] = (byte)MsgId;
                if (MsgId == 1) {
                    if (str_name.length <= 57) {
                        System.arraycopy(str_name, 0, data, 4, str_name.length);
                    } else {
                        System.arraycopy(str_name, 0, data, 4, 57);
                    }
                } else {
                    if (str_name.length <= 57) {
                        return;
                    }

                    System.arraycopy(str_name, 57, data, 4, str_name.length - 57);
                }

                mBle40Service.sendDataToPedometer(data);
            }
        }

    }

    /**
     * Builds a 16-byte frame: [0]=97, [1..8] the ASCII digits yyyyMMdd, [9] the fixed byte 84, and
     * [10..15] the ASCII digits HHmmss. SimpleDateFormat uses the default locale and time zone, so
     * the digits reflect local time.
     */
    public static void writeSms_date(long time) {
        if (BluetoothUtils.bluetoothUtils != null) {
            byte[] data = new byte[16];
            data[0] = 97;
            data[9] = 84;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String date = sdf.format(new Date(time));
            byte[] byte_date = date.getBytes();
            // The formatted string has 14 characters: the first 8 are the date and the last 6 the
            // time, split around index 9.
            System.arraycopy(byte_date, 0, data, 1, 8);
            System.arraycopy(byte_date, 8, data, 10, 6);
            BluetoothUtils.bluetoothUtils.writeData(data);
        }
    }

    /**
     * Builds the same 16-byte timestamp frame through the service.
     */
    public static void writeSms_date(long time, BLE40Service mbBle40Service) {
        if (mbBle40Service != null) {
            byte[] data = new byte[16];
            data[0] = 97;
            data[9] = 84;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String date = sdf.format(new Date(time));
            byte[] byte_date = date.getBytes();
            System.arraycopy(byte_date, 0, data, 1, 8);
            System.arraycopy(byte_date, 8, data, 10, 6);
            mbBle40Service.sendDataToPedometer(data);
        }
    }

    /**获取目标值
     *
     */
    public static void writeGetTarget() {
        if (BluetoothUtils.bluetoothUtils != null) {
            byte[] data = new byte[0];
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    /**
     * Builds a 14-byte frame: [0]=89, then steps (3 bytes), distance × 1000 (3 bytes), active (2
     * bytes), cal (3 bytes) and sleep × 60 (2 bytes), each little-endian. Higher bits are masked
     * away, so steps above 0xFFFFFF would lose their top byte.
     */
    public static void writeSetTarget(String step, String dis, String active, String cal, String sleep) {
        try {
            if (BluetoothUtils.bluetoothUtils != null) {
                int temp = 0;
                temp = Integer.parseInt(step);
                byte[] byte_steps = new byte[]{0, 0, 0};
                // Example: 10000 steps is 0x002710, giving byte_steps {0x10, 0x27, 0x00}.
                byte_steps[2] = (byte)((temp & 0xff0000) >> 16);
                byte_steps[1] = (byte)((temp & 0xff00) >> 8);
                byte_steps[0] = (byte)(temp & 255);
                // The distance is scaled by 1000 before encoding. For example, "5" becomes 5000 =
                // 0x001388, giving {0x88, 0x13, 0x00}.
                temp = Integer.parseInt(dis) * 1000;
                byte[] byte_dis = new byte[]{0, 0, 0};
                byte_dis[2] = (byte)((temp & 0xff0000) >> 16);
                byte_dis[1] = (byte)((temp & 0xff00) >> 8);
                byte_dis[0] = (byte)(temp & 255);
                temp = Integer.parseInt(active);
                byte[] byte_active = new byte[]{0, 0};
                byte_active[1] = (byte)((temp & 0xff00) >> 8);
                byte_active[0] = (byte)(temp & 255);
                temp = Integer.parseInt(cal);
                byte[] byte_cal = new byte[]{0, 0, 0};
                byte_cal[2] = (byte)((temp & 0xff0000) >> 16);
                byte_cal[1] = (byte)((temp & 0xff00) >> 8);
                byte_cal[0] = (byte)(temp & 255);
                int temp01 = Integer.parseInt(sleep);
                // Sleep is multiplied by 60 and kept to 16 bits. For example, "8" becomes 480 =
                // 0x01E0, giving {0xE0, 0x01}. Values above 65535 after scaling lose their high
                // bits.
                temp01 *= 60;
                byte[] byte_sleep = new byte[]{0, 0};
                byte_sleep[1] = (byte)((temp01 & 0xff00) >> 8);
                byte_sleep[0] = (byte)(temp01 & 255);
                // The fields go out low byte first, in the order steps, distance, active,
                // calories, sleep, after the fixed byte 89.
                byte[] data = new byte[]{89, byte_steps[0], byte_steps[1], byte_steps[2], byte_dis[0], byte_dis[1], byte_dis[2], byte_active[0], byte_active[1], byte_cal[0], byte_cal[1], byte_cal[2], byte_sleep[0], byte_sleep[1]};
                BluetoothUtils.bluetoothUtils.writeData(data);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the same 14-byte target frame through the service. A parse failure on any of the five
     * strings skips the send.
     */
    public static void writeSetTarget(String step, String dis, String active, String cal, String sleep, BLE40Service bleService) {
        if (bleService != null) {
            try {
                int temp = 0;
                temp = Integer.parseInt(step);
                byte[] byte_steps = new byte[]{0, 0, 0};
                byte_steps[2] = (byte)((temp & 0xff0000) >> 16);
                byte_steps[1] = (byte)((temp & 0xff00) >> 8);
                byte_steps[0] = (byte)(temp & 255);
                temp = Integer.parseInt(dis) * 1000;
                byte[] byte_dis = new byte[]{0, 0, 0};
                byte_dis[2] = (byte)((temp & 0xff0000) >> 16);
                byte_dis[1] = (byte)((temp & 0xff00) >> 8);
                byte_dis[0] = (byte)(temp & 255);
                temp = Integer.parseInt(active);
                byte[] byte_active = new byte[]{0, 0};
                byte_active[1] = (byte)((temp & 0xff00) >> 8);
                byte_active[0] = (byte)(temp & 255);
                temp = Integer.parseInt(cal);
                byte[] byte_cal = new byte[]{0, 0, 0};
                byte_cal[2] = (byte)((temp & 0xff0000) >> 16);
                byte_cal[1] = (byte)((temp & 0xff00) >> 8);
                byte_cal[0] = (byte)(temp & 255);
                int temp01 = Integer.parseInt(sleep);
                temp01 *= 60;
                byte[] byte_sleep = new byte[]{0, 0};
                byte_sleep[1] = (byte)((temp01 & 0xff00) >> 8);
                byte_sleep[0] = (byte)(temp01 & 255);
                byte[] data = new byte[]{89, byte_steps[0], byte_steps[1], byte_steps[2], byte_dis[0], byte_dis[1], byte_dis[2], byte_active[0], byte_active[1], byte_cal[0], byte_cal[1], byte_cal[2], byte_sleep[0], byte_sleep[1]};
                bleService.sendDataToPedometer(data);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds a 6-byte frame starting with the same 81 as writeEditeOpenClose, but with five
     * settings instead of eight. Each value is masked to its low 8 bits.
     */
    public static void writeDeviceSet(int light, int lost, int reminder, int msm, int phone) {
        if (BluetoothUtils.bluetoothUtils != null) {
            byte[] data = new byte[]{81, (byte)(light & 255), (byte)(lost & 255), (byte)(reminder & 255), (byte)(msm & 255), (byte)(phone & 255)};
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    public static void writeDeviceSet(int light, int lost, int reminder, int msm, int phone, BLE40Service bleService) {
        if (bleService != null) {
            byte[] data = new byte[]{81, (byte)(light & 255), (byte)(lost & 255), (byte)(reminder & 255), (byte)(msm & 255), (byte)(phone & 255)};
            bleService.sendDataToPedometer(data);
        }

    }

    /**
     * A single byte, 0x50, with no payload.
     */
    public static void writeGetDeviceSwitch() {
        if (BluetoothUtils.bluetoothUtils != null) {
            byte[] data = new byte[]{0x50};
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    public static void writeGetDeviceSwitch(BLE40Service ble40Service) {
        if (ble40Service != null) {
            byte[] data = new byte[]{0x50};
            ble40Service.sendDataToPedometer(data);
        }

    }

    /**
     * A single byte, 0x33, with no payload.
     */
    public static void outSyning() {
        if (BluetoothUtils.bluetoothUtils != null) {
            byte[] data = new byte[]{0x33};
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    public static void outSyning(BLE40Service ble40Service) {
        if (ble40Service != null) {
            byte[] data = new byte[]{0x33};
            ble40Service.sendDataToPedometer(data);
        }

    }

    /**
     * Builds {90, low byte of count}. The println calls run whether or not a transport exists.
     */
    public static void writeUnReadEmail(int count) {
        System.out.println("----writeUnReadEmail----");
        if (BluetoothUtils.bluetoothUtils != null) {
            System.out.println("");
            byte[] data = new byte[]{90, (byte)(count & 255)};
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    public static void writeUnReadEmail(int count, BLE40Service mBle40Service) {
        System.out.println("----writeUnReadEmail----");
        if (mBle40Service != null) {
            System.out.println("");
            byte[] data = new byte[]{90, (byte)(count & 255)};
            mBle40Service.sendDataToPedometer(data);
        }

    }

    /**
     * Builds {91, low byte of count}, following the same pattern as writeUnReadEmail.
     */
    public static void writeUnReadSchedule(int count) {
        System.out.println("----writeUnReadSchedule----");
        if (BluetoothUtils.bluetoothUtils != null) {
            System.out.println("");
            byte[] data = new byte[]{91, (byte)(count & 255)};
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    public static void writeUnReadSchedule(int count, BLE40Service mBle40Service) {
        System.out.println("----writeUnReadSchedule----");
        if (mBle40Service != null) {
            System.out.println("");
            byte[] data = new byte[]{91, (byte)(count & 255)};
            mBle40Service.sendDataToPedometer(data);
        }

    }

    /**
     * Builds {92, low byte of count}, following the same pattern as writeUnReadEmail.
     */
    public static void writeUnReadSocial(int count) {
        System.out.println("----writeUnReadSocial----");
        if (BluetoothUtils.bluetoothUtils != null) {
            System.out.println("");
            byte[] data = new byte[]{92, (byte)(count & 255)};
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    public static void writeUnReadSocial(int count, BLE40Service mBle40Service) {
        System.out.println("----writeUnReadSocial----");
        if (mBle40Service != null) {
            System.out.println("");
            byte[] data = new byte[]{92, (byte)(count & 255)};
            mBle40Service.sendDataToPedometer(data);
        }

    }

    /**
     * Builds {101, low byte of value} and sends it through the service only; there is no
     * BluetoothUtils form.
     */
    public static void writeSound(int value, BLE40Service mBle40Service) {
        if (mBle40Service != null) {
            byte[] data = new byte[]{101, (byte)(value & 255)};
            mBle40Service.sendDataToPedometer(data);
        }

    }

    /**
     * Sends the fixed frame {100, 1}, one less than the first byte that writeSound uses.
     */
    public static void readSound(BLE40Service mBle40Service) {
        if (mBle40Service != null) {
            byte[] data = new byte[]{100, 1};
            mBle40Service.sendDataToPedometer(data);
        }

    }

    /**
     * Builds a 4-byte frame [99, mode, hour, minute]. A time such as "22:30" is split on ':' and
     * each half is parsed as decimal, giving 22 and 30.
     */
    public static void writeSleepPreSet(int tuenMode, String inTime, String outTime, BLE40Service mBle40Service) {
        System.out.println("----writeSleepPreSet----");
        if (mBle40Service != null) {
            try {
                byte[] data = new byte[]{99, (byte)(tuenMode & 255), 0, 0};
                String[] sData;
                if (!TextUtils.isEmpty(inTime)) {
                    // Only the first two pieces of the split are read. Text without a ':' leaves
                    // sData with a single element, so sData[1] fails.
                    sData = inTime.split(":");
                    data[2] = (byte)Integer.parseInt(sData[0]);
                    data[3] = (byte)Integer.parseInt(sData[1]);
                }

                if (!TextUtils.isEmpty(outTime)) {
                    sData = outTime.split(":");
                    data[2] = (byte)Integer.parseInt(sData[0]);
                    data[3] = (byte)Integer.parseInt(sData[1]);
                }

                mBle40Service.sendDataToPedometer(data);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends the fixed frame {98, 1} through the service.
     */
    public static void readSleep(BLE40Service mBle40Service) {
        if (mBle40Service != null) {
            byte[] data = new byte[]{98, 1};
            mBle40Service.sendDataToPedometer(data);
        }

    }

    /**
     * Sends the fixed frame {102, 1} through the service.
     */
    public static void readSleepModel(BLE40Service mBle40Service) {
        if (mBle40Service != null) {
            byte[] data = new byte[]{102, 1};
            mBle40Service.sendDataToPedometer(data);
        }

    }
}
