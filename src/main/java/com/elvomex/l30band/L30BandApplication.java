package com.elvomex.l30band;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;

import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.model.DeviceMsg;
import com.elvomex.l30band.model.Target;
import com.elvomex.l30band.model.User;
import com.teltetra.common.broadcast.NetworkBroadcastReceiver;

import java.io.File;
import java.util.Map;

/**
 * The app's shared state: the signed-in user, the bound band and the preferences file "user"
 * (sp). A signed-in user (logout_key not 1) is restored from sp at start.
 */
public class L30BandApplication extends Application {

	private static L30BandApplication instance;

	public static SharedPreferences sp;

	public User user = new User();
	public DeviceMsg deviceMsg = new DeviceMsg();
	/** BLE MAC address of the bound band (sp keybindmacaddress). */
	public String macDeviceAddress;
	/** True while a firmware update runs. */
	public boolean isFirmUpdating = false;
	/** Makes the home and sleep screens reload their data from the server. */
	public boolean isShouldLoadSportData = false;
	/** Directory for downloads, ending in a separator. */
	public String dataSavePath;
	public int SCREEN_WIDTH;

	/** sp keys of saveInfoToSP type 1, as the server's login reply names them. */
	private static final String[] USER_KEYS = { "id", "birthDate", "mail", "gender", "height", "userId",
			"registerTime", "nickName", "weight", "lengthUnit", "weightUnit", "password", "imgUrl" };
	/** sp keys of saveInfoToSP type 4. */
	private static final String[] DEVICE_KEYS = { "watchId", "watchType", "address" };

	public L30BandApplication() {
		// Set here, not in onCreate: activity field initialisers already call getInstance().
		instance = this;
	}

	public static L30BandApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// sp is static and set only here, so anything reading it before Application.onCreate sees
		// null.
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
		// getExternalFilesDir returns null when external storage is not available. The app's
		// internal files directory is used instead.
		File saveDir = getExternalFilesDir(null);
		if (saveDir == null) {
			saveDir = getFilesDir();
		}
		dataSavePath = saveDir.getAbsolutePath() + File.separator;
		// The databases directory may not exist before the first database is opened.
		// SQLService.dir must be set before createTables runs.
		File dbDir = getDatabasePath("L30BAND.db").getParentFile();
		dbDir.mkdirs();
		SQLService.dir = dbDir.getAbsolutePath();
		SQLService.createTables();
		// logout_key 1 means signed out. Then user, deviceMsg and Target keep their defaults.
		if (sp.getInt("logout_key", 0) != 1) {
			loadInfoFromSP();
		}
		// ExchangeBase reads the network state this receiver keeps.
		registerReceiver(new NetworkBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Whether the BLE API (API 18) is there. */
	public boolean isSdkVersionGt18() {
		// JELLY_BEAN_MR2 is API 18.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	/** True for the BLE band, false for the classic Bluetooth band (isl30b true). */
	public boolean isBlutootch4() {
		// The default is false, so a band whose model was never chosen counts as the BLE band.
		return !sp.getBoolean("isl30b", false);
	}

	/** Firmware version "major.minor" of the bound band. */
	public String getSpDeviceVersion(String def) {
		return sp.getString("bind.version", def);
	}

	public void putSpDeviceVersion(String version) {
		sp.edit().putString("bind.version", version).commit();
	}

	public void clearSpDeviceVersion() {
		sp.edit().remove("bind.version").commit();
	}

	/**
	 * Stores sign-in data, each entry under its own key: type 1 user map, 2 access_token map,
	 * 3 Target, 4 device map (watchId, watchType, address). Keys a map does not hold are left as
	 * they are.
	 */
	@SuppressWarnings("unchecked")
	public void saveInfoToSP(int type, Object data) {
		// There is one editor with a single commit at the end, so all keys of one call are written
		// together and synchronously.
		SharedPreferences.Editor editor = sp.edit();
		if (type == 3) {
			Target target = (Target) data;
			editor.putString("step_target", target.getStep_target());
			editor.putString("distance_target", target.getDistance_target());
			editor.putString("active_minutes_target", target.getActive_minutes_target());
			editor.putString("calories_target", target.getCalories_target());
			editor.putString("sleep_target", target.getSleep_target());
		} else {
			Map<String, String> map = (Map<String, String>) data;
			// Any type other than 1, 2 or 3 is treated as the device map.
			String[] keys = type == 1 ? USER_KEYS : type == 2 ? new String[] { "access_token" } : DEVICE_KEYS;
			for (String key : keys) {
				// A key present with a null value still goes through. SharedPreferences treats
				// putString with null as removing the key.
				if (map.containsKey(key)) {
					editor.putString(key, map.get(key));
				}
			}
			if (type == 1 && map.containsKey("mail")) {
				// HomePageActivity signs in again with user_name and password.
				editor.putString("user_name", map.get("mail"));
			}
		}
		editor.commit();
	}

	/** Puts what saveInfoToSP stored back into user, deviceMsg and Target. */
	private void loadInfoFromSP() {
		user.setId(sp.getString("id", null));
		user.setUserId(sp.getString("userId", null));
		user.setEmail(sp.getString("mail", null));
		user.setName(sp.getString("nickName", null));
		user.setGendar(sp.getString("gender", null));
		String height = sp.getString("height", null);
		try { // height may come as a floating point number
			// A height of "170.5" becomes "170". A value that does not parse is kept as it is, and
			// null stays null.
			user.setHeight(height == null ? null : "" + (int) Double.parseDouble(height));
		} catch (NumberFormatException e) {
			user.setHeight(height);
		}
		user.setHeight_unit(sp.getString("lengthUnit", null));
		user.setWeight(sp.getString("weight", null));
		user.setWeight_unit(sp.getString("weightUnit", null));
		String birthDate = sp.getString("birthDate", null);
		// Only the date part is kept: "1990-05-01 00:00:00" becomes "1990-05-01". A value with no
		// space is kept whole.
		user.setBirthday(birthDate == null ? null : birthDate.split(" ")[0]);
		user.setLast_syn_time(sp.getString("registerTime", null));
		user.setPassWord(sp.getString("password", null));
		user.setAccess_token(sp.getString("access_token", null));
		user.imageUrl = sp.getString("imgUrl", null);

		deviceMsg.setDeviceId(sp.getString("watchId", null));
		deviceMsg.setDeviceType(sp.getString("watchType", null));
		deviceMsg.setDeviceMac(sp.getString("address", null));
		deviceMsg.deviceInformation = sp.getString("keyServerInfo", "");
		macDeviceAddress = sp.getString("keybindmacaddress", null);

		Target target = Target.Instance();
		// Each default is Target's current value, so keys never saved leave Target's own defaults
		// in place.
		target.setStep_target(sp.getString("step_target", target.getStep_target()));
		target.setDistance_target(sp.getString("distance_target", target.getDistance_target()));
		target.setActive_minutes_target(sp.getString("active_minutes_target", target.getActive_minutes_target()));
		target.setCalories_target(sp.getString("calories_target", target.getCalories_target()));
		target.setSleep_target(sp.getString("sleep_target", target.getSleep_target()));
	}
}
