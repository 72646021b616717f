/*
 * Receives connectivity broadcasts and stores the connection type from
 * NetWorkUtils.getConnectedType in the static NETWORK_STATE. It then rebroadcasts one of four
 * app-level actions to match that type. ExchangeBase.start reads NETWORK_STATE to refuse requests
 * when it is -1, and queries the type itself while it is still 0.
 */
package com.teltetra.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltetra.common.utils.LogUtil;
import com.teltetra.common.utils.NetWorkUtils;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    public static String ACTION_2G_NETWORK = "ACTION_2G_NETWORK";

    public static String ACTION_3G_NETWORK = "ACTION_3G_NETWORK";

    public static String ACTION_WIFI_NETWORK = "ACTION_WIFI_NETWORK";

    public static String ACTION_NO_NETWORK = "ACTION_NO_NETWORK";

    public static double _2G = 0;

    public static double _3G = 0;

    public static double _WIFI = 0;

    /**
     * 0:没有初始化
     * -1：没有网络
     * 1：2G
     * 2：3G
     * 3：WIFI
     */
    public static int NETWORK_STATE = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        NETWORK_STATE = NetWorkUtils.getConnectedType(context);
        if (NETWORK_STATE == 1) {
            LogUtil.d(NetworkBroadcastReceiver.class.getSimpleName(), "当前网络为2G");
            context.sendBroadcast(new Intent(ACTION_2G_NETWORK));
        } else if (NETWORK_STATE == 2) {
            LogUtil.d(NetworkBroadcastReceiver.class.getSimpleName(), "当前网络为3G");
            context.sendBroadcast(new Intent(ACTION_3G_NETWORK));
        } else if (NETWORK_STATE == 3) {
            LogUtil.d(NetworkBroadcastReceiver.class.getSimpleName(), "当前网络为WIFI");
            context.sendBroadcast(new Intent(ACTION_WIFI_NETWORK));
        } else {
            // Any result outside 1 to 3, including 0, is stored as -1, which makes
            // ExchangeBase.start refuse every later request until another broadcast arrives.
            NETWORK_STATE = -1;
            LogUtil.d(NetworkBroadcastReceiver.class.getSimpleName(), "当前网络已中断");
            context.sendBroadcast(new Intent(ACTION_NO_NETWORK));
        }
    }

}
