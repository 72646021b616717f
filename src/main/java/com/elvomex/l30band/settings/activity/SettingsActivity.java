/*
 * Settings screen for the band app, built as a child-fragment host inside MainActivity's tab
 * stack. onCreateView wires one click listener to every row, and onResume refreshes the pairing
 * label, battery panel and last-sync text from the application's SharedPreferences and deviceMsg.
 * Clicks either push another settings fragment through MainActivity.toNextFragment, launch
 * binding, or run two dialog flows. The firmware flow uses a cached .bin file or asks a server and
 * downloads one, then opens FirmwareUpdateFragment. The logout flow closes BLE, wipes stored user
 * data and returns to the welcome screen. The BLE service is bound in onStart and unbound in
 * onStop only in Bluetooth 4 mode.
 */
package com.elvomex.l30band.settings.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.BleBaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.activity.DeviceBindSelectActivity;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BLE40Service;
import com.elvomex.l30band.login.activity.WelcomehomeActivity;
import com.elvomex.l30band.model.DeviceMsg;
import com.elvomex.l30band.model.User;
import com.elvomex.l30band.utils.CommentUtil;
import com.elvomex.l30band.utils.FileUtil;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.dialog.DialogTipUtil;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Despite its name this is a fragment; BleBaseFragment supplies mBle40Service, mContext,
 * l30apApplication, the progress-dialog helpers and the abstract BLE callbacks overridden at the
 * bottom.
 */
public class SettingsActivity extends BleBaseFragment {
  private static final String TAG = SettingsActivity.class.getSimpleName();
  private Button myprofile_btn;
  private Button notifications_btn;
  private Button advanced_btn;
  private Button about_btn;
  private Button help_btn;
  private Button setup_btn;
  private Button reset_btn;
  private View view;
  private RelativeLayout myprofile_layout;
  private RelativeLayout notifications_layout;
  private RelativeLayout advanced_layout;
  private RelativeLayout setup_layout;
  private RelativeLayout reset_layout;
  private RelativeLayout help_layout;
  private RelativeLayout about_layout;
  private LinearLayout list_layout;
  private RelativeLayout bg_rl;
  /**
   * Kept as a field so setUpdateVisible can attach the same listener to the update row each time
   * it becomes visible.
   */
  private mOnClickListener mMoClickListener;
  private FragmentTransaction ft;
  /**
   * Child manager of this fragment, handed to MainActivity's stack entry in onCreate.
   */
  private FragmentManager fm;
  private RelativeLayout mRLUpdate;
  private TextView title_setup;
  private TextView last_synced;
  private TextView battery_text;
  private ImageView electric_quantity;
  private RelativeLayout mRlBatteryInfo;
  /**
   * Both dialogs are created lazily on first click and reused on later clicks.
   */
  private DialogTipUtil mDialogUpdateTip;
  private DialogTipUtil mDialogExitTip;

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Routes events raised through the base fragment's listener into mOnfragmentListener, where
    // only key 101 is handled.
    setFragmentListener(new mOnfragmentListener());
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    fm = getChildFragmentManager();
    // Registers this fragment's child manager with entry index 3 of
    // MainActivity.fragmentStackArray; the list must already hold at least four entries or get(3)
    // throws.
    MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflated without a parent, so layout params on the root of R.layout.setting are not applied
    // from a container.
    view = inflater.inflate(R.layout.setting, null);
    mMoClickListener = new mOnClickListener();
    // Logout shares the stored listener, while the other rows get new instances; onClick uses no
    // per-instance state, so every instance behaves the same.
    view.findViewById(R.id.rl_logout).setOnClickListener(mMoClickListener);
    list_layout = (LinearLayout) view.findViewById(R.id.list_layout);
    // list_layout and bg_rl have no case in onClick, so clicks on them fall through the switch and
    // do nothing.
    list_layout.setOnClickListener(new mOnClickListener());
    bg_rl = (RelativeLayout) view.findViewById(R.id.bg_rl);
    bg_rl.setOnClickListener(new mOnClickListener());
    myprofile_layout = (RelativeLayout) view.findViewById(R.id.myprofile_layout);
    myprofile_layout.setOnClickListener(new mOnClickListener());
    notifications_layout = (RelativeLayout) view.findViewById(R.id.notifications_layout);
    notifications_layout.setOnClickListener(new mOnClickListener());
    advanced_layout = (RelativeLayout) view.findViewById(R.id.advanced_layout);
    advanced_layout.setOnClickListener(new mOnClickListener());
    setup_layout = (RelativeLayout) view.findViewById(R.id.setup_layout);
    setup_layout.setOnClickListener(new mOnClickListener());
    reset_layout = (RelativeLayout) view.findViewById(R.id.reset_layout);
    reset_layout.setOnClickListener(new mOnClickListener());
    help_layout = (RelativeLayout) view.findViewById(R.id.help_layout);
    help_layout.setOnClickListener(new mOnClickListener());
    about_layout = (RelativeLayout) view.findViewById(R.id.about_layout);
    about_layout.setOnClickListener(new mOnClickListener());
    last_synced = (TextView) view.findViewById(R.id.last_synced);
    battery_text = (TextView) view.findViewById(R.id.battery);
    electric_quantity = (ImageView) view.findViewById(R.id.electric_quantity);
    mRlBatteryInfo = (RelativeLayout) view.findViewById(R.id.rl_battery_info);
    // The update row gets its click listener only when setUpdateVisible makes it visible.
    mRLUpdate = (RelativeLayout) view.findViewById(R.id.rl_update);

    return view;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
  }

  private class mOnfragmentListener implements BaseFragment.OnfragmentListener {

    @Override public void mListener(Object... object) {
      // The event key is read from the second argument, so callers must pass at least two values
      // with an Integer at index 1; anything else throws on the cast or the array access.
      int key = (int) object[1];

      switch (key) {

        // Key 101 re-evaluates whether the firmware update row should be shown.
        case 101:

          setUpdateVisible();
          break;

        default:
          break;
      }
    }
  }

  /**
   * Shows the update row only in Bluetooth 4 mode, with a non-empty device id, a server version
   * above the local one, and a known local version. Example: server "1.2", local "1.1" gives 1.2 >
   * 1.1, so the row is shown; local "0" hides it. Missing keys default to "0". A stored string
   * that is not a number makes parseFloat throw NumberFormatException.
   */
  private void setUpdateVisible() {
    float server_version =
        Float.parseFloat(L30BandApplication.getInstance().sp.getString("server.firmware.version", "0"));
    float localVersion =
        Float.parseFloat(L30BandApplication.getInstance().getSpDeviceVersion("0"));
    if (L30BandApplication.getInstance().isBlutootch4() && !TextUtils.isEmpty(L30BandApplication
        .getInstance().deviceMsg.getDeviceId())
        && server_version > localVersion && localVersion != 0) {
      mRLUpdate.setVisibility(View.VISIBLE);
      mRLUpdate.setOnClickListener(mMoClickListener);
    } else {
      mRLUpdate.setVisibility(View.GONE);
    }
  }

  @Override public void onResume() {
    System.out.println("****************** +");
    title_setup = (TextView) view.findViewById(R.id.title_setup);
    // A device id that is null, empty or the literal text "null" counts as unbound; the
    // setup_layout click uses the same three-way test.
    if ("null".equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())
        || L30BandApplication.getInstance().deviceMsg.getDeviceId() == null
        || "".equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {

      title_setup.setText(getResourcesString(R.string.SETUPZeWatch));
    } else {
      title_setup.setText(getResourcesString(R.string.UNPAIRZeWatch));
    }

    TextView title_reset = (TextView) view.findViewById(R.id.title_reset);
    title_reset.setText(getResourcesString(R.string.RESETZeWatch));
    // The battery and sync panel is filled only in Bluetooth 4 mode; otherwise it is hidden.
    if (L30BandApplication.getInstance().isBlutootch4()) {
      setUpdateVisible();

      mRlBatteryInfo.setVisibility(View.VISIBLE);
      // A missing battery key reads as 0 and so shows the empty-cell icon.
      int battery = L30BandApplication.getInstance().sp.getInt("battery", 0);
      // In this branch the icon's background is not set, so it keeps whatever drawable it already
      // has.
      if (battery == -86) {
        // 电量为 -86 时显示 100%
        battery_text.setText(getResourcesString(R.string.Battery) + " " + "100%");
      } else {
        // Icon bands: exactly 0 uses cell; any other value up to 15, negatives other than -86
        // included, uses battery_20; 16–45 uses 40; 46–65 uses 60; 66–80 uses 80; above 80 uses
        // 100. Example: 50 fails the first two tests and lands in the 46–65 band, giving
        // battery_60.
        if (battery == 0) {
          battery_text.setText(getResourcesString(R.string.Battery) + " " + battery + "" + "%");
          electric_quantity.setBackgroundResource(R.drawable.cell);
        } else if (battery <= 15) {
          battery_text.setText(getResourcesString(R.string.Battery) + " " + battery + "" + "%");
          electric_quantity.setBackgroundResource(R.drawable.battery_20);
        } else if (battery > 15 && battery <= 45) {
          battery_text.setText(getResourcesString(R.string.Battery) + " " + battery + "" + "%");
          electric_quantity.setBackgroundResource(R.drawable.battery_40);
        } else if (battery > 45 && battery <= 65) {
          battery_text.setText(getResourcesString(R.string.Battery) + " " + battery + "" + "%");
          electric_quantity.setBackgroundResource(R.drawable.battery_60);
        } else if (battery > 65 && battery <= 80) {
          battery_text.setText(getResourcesString(R.string.Battery) + " " + battery + "" + "%");
          electric_quantity.setBackgroundResource(R.drawable.battery_80);
        } else {
          battery_text.setText(getResourcesString(R.string.Battery) + " " + battery + "" + "%");
          electric_quantity.setBackgroundResource(R.drawable.battery_100);
        }
      }

      // Placeholder text is set first and replaced only when a last-sync time has been stored.
      last_synced.setText(getResourcesString(R.string.LastSynced) + "00:00");
      String lastSyn = L30BandApplication.getInstance().sp.getString("KeyLastSynTimeBPlus", null);
      if (lastSyn != null) {
        last_synced.setText(getResourcesString(R.string.LastSynced) + " " + lastSyn);
      }
    } else {

      mRlBatteryInfo.setVisibility(View.GONE);
    }
    // super.onResume runs after the views are refreshed.
    super.onResume();
  }

  /**
   * Clear all user information
   */
  private void delInfoSP() {
    // logout_key is set to 1 before any removal. Each key is removed in its own edit and committed
    // synchronously, so every removal is on disk before the next begins. Keys not listed here,
    // such as two.remind, are left untouched.
    SharedPreferences sp = L30BandApplication.getInstance().sp;
    sp.edit().putInt("logout_key", 1).commit();
    sp.edit().remove("id").commit();
    sp.edit().remove("birthDate").commit();
    sp.edit().remove("mail").commit();
    sp.edit().remove("height").commit();
    sp.edit().remove("gender").commit();
    sp.edit().remove("password").commit();
    sp.edit().remove("userId").commit();
    sp.edit().remove("registerTime").commit();
    sp.edit().remove("nickName").commit();
    sp.edit().remove("weight").commit();
    sp.edit().remove("lengthUnit").commit();
    sp.edit().remove("weightUnit").commit();
    sp.edit().remove("imgUrl").commit();
    sp.edit().remove("step_target").commit();
    sp.edit().remove("distance_target").commit();
    sp.edit().remove("active_minutes_target").commit();
    sp.edit().remove("calories_target").commit();
    sp.edit().remove("sleep_target").commit();
    sp.edit().remove("access_token").commit();
    sp.edit().remove("watchId").commit();
    Log.i("welcomehome", "清空在sp中保存的信息...");
  }

  private void requestPermission() {
    // The prompt appears only when both read and write storage are denied; if either is granted
    // the profile screen opens at once. Request code 1 is not checked in the result handler.
    if (ActivityCompat.checkSelfPermission(getActivity(),
        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
        ActivityCompat.checkSelfPermission(getActivity(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(getActivity(), new String[] {

            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE

            }, 1);
        } else {
            enterpro();
        }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Log.e("TAG","requestcode="+requestCode);
        // Any request code is accepted; only the first result is checked, which matches
        // READ_EXTERNAL_STORAGE because that permission is listed first in the request array.
        if (grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            enterpro();
        } else {
            //拒绝授权之后的效果
            Log.e("TAG", "没有权限!");
        }
  }
  /**
   * Picks the profile screen variant from the Bluetooth 4 mode flag; both are pushed into
   * content_framelayout with no arguments.
   */
  private void enterpro() {
    if (L30BandApplication.getInstance().isBlutootch4()) {
      //goto blplus
      Log.e("TAG",">>>>>>>>>>>>>>>11");
      MainActivity.toNextFragment(new SettingsMyProfileActivity(), R.id.content_framelayout, null);

    } else {
      //goto l30b
      Log.e("TAG",">>>>>>>>>>>>>>>22");
      MainActivity.toNextFragment(new SettingsMyProfileActivityL30(), R.id.content_framelayout, null);
    }
  }

  private class mOnClickListener implements View.OnClickListener {

    @Override public void onClick(View v) {
      Bundle b = null;
      switch (v.getId()) {

        case R.id.myprofile_layout:
          // The profile screen opens only after the storage permission check in requestPermission.
          requestPermission();


          break;

        case R.id.rl_update:
          if (mDialogUpdateTip == null) {
            mDialogUpdateTip = new DialogTipUtil();
          }

          // The prompt reads "V" plus the stored server firmware version and the download text,
          // for example "V1.2 <Download_now>?".
          mDialogUpdateTip.showDialog(getActivity(), true, "V" + L30BandApplication.getInstance().sp
                  .getString("server.firmware.version", "0") + " " + SettingsActivity.this.mContext
                  .getString(R.string.Download_now) + "?",
              new DialogTipUtil.OkOrCancel() {
                @Override public void ok() {
                  Logger.msg(TAG, "确定---------");
                  // A firmware file already at dataSavePath is reused without a server call;
                  // otherwise isHaveNewFirmWare checks the server and downloads to that same path.
                  if (FileUtil.isFileExits(
                      L30BandApplication.getInstance().dataSavePath + "L30Bplus_Update_App.bin")) {
                    // The live BLE link is closed first, but only when isHaveMobleType does not
                    // return -1 and the service reports a connection.
                    if (CommentUtil.isHaveMobleType() != -1) {
                      if (BLE40Service.isConnected) {
                        mBle40Service.real_close();
                      }
                    }
                    Bundle bundle = new Bundle();
                    // Key 3 marks entry from an already-downloaded file; downLoadFirmware passes 0
                    // after a fresh download.
                    bundle.putInt("key", 3);
                    MainActivity.toNextFragment(new FirmwareUpdateFragment(), R.id.content_framelayout,
                        bundle);
                  } else {
                    isHaveNewFirmWare();
                  }
                }

                @Override public void cancel() {

                }
              }
          );
          break;

        case R.id.notifications_layout:
          MainActivity.toNextFragment(new NotificationsActivity(), R.id.content_framelayout, null);

          break;
        case R.id.advanced_layout:
          MainActivity.toNextFragment(new AdvancedSettingsActivity(), R.id.content_framelayout, null);

          break;
        case R.id.setup_layout:

          // An unbound device starts binding selection with code 12. The break inside the if keeps
          // the unbind screen from also being pushed.
          if ("null".equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())
              || L30BandApplication.getInstance().deviceMsg.getDeviceId() == null
              || "".equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
            DeviceBindSelectActivity.startActivity(getActivity(), 12, null);
            break;
          }

          b = new Bundle();
          // type 3 is passed to UnBindActivity through the bundle.
          b.putInt("type", 3);
          MainActivity.toNextFragment(new UnBindActivity(), R.id.content_framelayout, b);
          break;
        case R.id.reset_layout:
          MainActivity.toNextFragment(new ResetZeWatchActivity(), R.id.content_framelayout, null);

          break;
        case R.id.help_layout:
          MainActivity.toNextFragment(new HelpActivity(), R.id.content_framelayout, null);

          break;
        case R.id.about_layout:
          MainActivity.toNextFragment(new AboutUsActivity(), R.id.content_framelayout, null);

          break;
        case R.id.rl_logout:
          if (mDialogExitTip == null) {
            mDialogExitTip = new DialogTipUtil();
          }
          // 90 and 148 are passed through to DialogTipUtil.showDialog as given.
          mDialogExitTip.showDialog(getActivity(), true,
              getResourcesString(R.string.DeterminedToExit), 90, 148,
              new DialogTipUtil.OkOrCancel() {
                // Order: close BLE, wipe preferences, set two.remind, start the welcome screen,
                // reset user, deviceMsg and macDeviceAddress on the application, stop the
                // services, then finish. real_close runs before stopService so the link is closed
                // while the service is still bound.
                @Override public void ok() {
                  Logger.msg( TAG,
                      "mBle40Service.isConnected：　" + BLE40Service.isConnected + "　　　null!=mBle40Service：　"
                          + (null != mBle40Service));
                  // Both checks are needed because mBle40Service stays null when the service was
                  // never bound, for example outside Bluetooth 4 mode.
                  if (BLE40Service.isConnected && null != mBle40Service) {
                    mBle40Service.real_close();
                  }
                  delInfoSP();
                  L30BandApplication.getInstance().sp.edit().putBoolean("two.remind", true).commit();
                  Intent intent = new Intent(getActivity(), WelcomehomeActivity.class);
                  startActivity(intent);
                  ((L30BandApplication) L30BandApplication.getInstance()).user = new User();
                  ((L30BandApplication) L30BandApplication.getInstance()).deviceMsg =
                      new DeviceMsg();
                  ((L30BandApplication) L30BandApplication.getInstance()).macDeviceAddress =
                      null;
                  // BLE40Service is stopped only when isSdkVersionGt18 is true; the push service
                  // is always stopped.
                  if (L30BandApplication.getInstance().isSdkVersionGt18()) {
                    mContext.stopService(new Intent(mContext, BLE40Service.class));
                  }
                  mContext.stopService(new Intent(mContext, MyPushMsgService.class));
                  getActivity().finish();
                }

                @Override public void cancel() {

                }
              }
          );
          break;
      }
    }
  }

  private void isHaveNewFirmWare() {
    // Asks the server whether newer firmware exists, sending the local version as a float. The
    // default is "0.01" when none is stored, and a stored "1.5" is formatted as "1.5". The
    // progress dialog is dismissed on success or failure.
    showDialog();
    HttpUtils http = new HttpUtils();
    float version =
        Float.parseFloat(L30BandApplication.getInstance().getSpDeviceVersion("0.01"));
    String str = String.format(
        "http://firmware.example/common/api/check_version?deviceType=%s&version=%s",
        "150930B1200000", version);
    Logger.msg("下载固件  即将开始   " + str);
    http.send(HttpRequest.HttpMethod.GET, str, new RequestCallBack<String>() {
      @Override public void onLoading(long total, long current, boolean isUploading) {
        Logger.msg("onLoading");

      }

      @Override public void onSuccess(ResponseInfo<String> responseInfo) {
        // Dismissed before parsing, so a malformed reply still clears the progress dialog.
        dismissDialog();
        Logger.msg("" + responseInfo.result);
        String result = responseInfo.result;
        if (!TextUtils.isEmpty(result)) {
          JSONObject json = null;
          JSONObject jsonData = null;
          try {
            json = new JSONObject(result);
            jsonData = json.getJSONObject("data");
            // A download starts only when result is 0 and data.isneedupdate is true. Missing keys
            // throw JSONException, which is only printed, and nothing further happens.
            if (json.getInt("result") == 0 && null != jsonData) {
              if (jsonData.getBoolean("isneedupdate")) {
                downLoadFirmware(jsonData.getString("updateurl"));
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }

      @Override public void onStart() {
        Logger.msg("onStart");

      }

      @Override public void onFailure(HttpException error, String msg) {
        Logger.msg("onFailure");
        dismissDialog();
      }
    });
  }

  public void downLoadFirmware(String downloadUrl) {
    // An empty or null URL does nothing and shows no dialog.
    if (!TextUtils.isEmpty(downloadUrl)) {
      showDialog();
      HttpUtils http = new HttpUtils();
      // Writes to the same path the update dialog checks, so the next confirmation takes the
      // cached-file branch; resume is enabled and auto-rename is off.
      http.download(downloadUrl,
          L30BandApplication.getInstance().dataSavePath + "L30Bplus_Update_App.bin",
          true, false, new RequestCallBack<File>() {

            @Override public void onStart() {
              Logger.msg("onstart");
            }

            @Override public void onLoading(long total, long current, boolean isUploading) {
              Logger.msg("onLoading" + total + "  current " + current + "  isUploading " + isUploading);

            }

            @Override public void onSuccess(ResponseInfo<File> responseInfo) {
              Logger.msg("onSuccess ");
              // Navigation happens only if the progress dialog is still showing when the download
              // ends; otherwise the file is kept but no update screen opens.
              if (isDialogShow()) {
                dismissDialog();
                if (CommentUtil.isHaveMobleType() != -1) {
                  if (BLE40Service.isConnected) {
                    mBle40Service.real_close();
                  }
                }
                Bundle bundle = new Bundle();
                bundle.putInt("key", 0);
                MainActivity.toNextFragment(new FirmwareUpdateFragment(), R.id.content_framelayout,
                    bundle);
              }
            }

            @Override public void onFailure(HttpException error, String msg) {
              Logger.msg("onFailure " + msg);
              dismissDialog();
            }
          });
    }
  }

  /**
   * The BLE events are not used here; the binding only supplies mBle40Service for the firmware and
   * logout paths.
   */
  @Override public void bleDisCovered(Intent intent) {

  }

  @Override public void onServiceConncted() {

  }

  @Override public void bleGattConnected(Intent intent) {

  }

  @Override public void bleGattServiceTimeOut(Intent intent) {

  }

  @Override public void bleGattDissConnected(Intent intent) {

  }

  @Override public void bleDataAvailable(Intent intent) {

  }

  @Override public void onStart() {
    // Binding in onStart pairs with the unbind in onStop under the same mode check, so each bind
    // is undone while the fragment is not visible.
    if (l30apApplication.isBlutootch4()) {
      bindLeService();
    }
    super.onStart();
  }

  @Override public void onStop() {
    if (l30apApplication.isBlutootch4()) {
      unbindService();
    }
    super.onStop();
  }
}
