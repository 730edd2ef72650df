package com.cyvirel.mrt_map_uk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 *  App相關的工具，用來建立通用的對話框,toast,preference,debug信息
 */
public class AppUtils {

    /**
     * When false, only the debug-gated logs are silenced; the error logs in runGc and
     * checkGooglePlayServices are not gated and always print.
     */
    private static boolean debug = false;//開關debug，釋出前改成false

    /**
     * 讀取特殊(key,value)資料
     * @param context 內容
     * @param key pref key
     * @param def default value
     */
    public static int readPreferenceInt(final Context context, String key, int def){
        // If reading throws, -1 is returned instead of def, so callers cannot tell a failed read
        // from a stored -1.
        int value = -1;
        try {
            // The file name must match the one in savePreferenceInt, or reads will not see saved
            // values.
            SharedPreferences preferences =
                    context.getSharedPreferences("pref_MRT_UK", Context.MODE_PRIVATE);
            value = preferences.getInt(key, def);
            if (debug) Log.d("MRT_UK", "read_preference_int():"+key+"="+value);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * 查詢這版App的version字串
     * @param context 內容
     * @return 版本字串
     */
    public static String getAppVersion(Context context) {
        // Stays "0.0" only when the package lookup fails. versionName itself may be null, so the
        // About text can read "vnull".
        String version = "0.0";
        PackageManager p = context.getPackageManager();
        try {
            PackageInfo pi = p.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return version;
    }

    /**
     * 執行GC
     */
    public static void runGc() {
        Log.d("MRT_UK", "Run System.gc()...");
        // This is only a request; the VM may ignore it.
        System.gc();
    }

    /**
     * 產生about的dialog
     * @param activity 內容
     */
    public static final void showAboutDialog(final Activity activity) {
        String version = getAppVersion(activity);
        // The version goes first with a "v" prefix. For example, versionName "1.2" gives a first
        // line of "v1.2".
        String message = "v"+version+"\n" + activity.getString(R.string.app_name) + ".\n"
                + activity.getString(R.string.author_copyright) + "\n"
                + activity.getString(R.string.email) + "\n\n"
                + activity.getString(R.string.ad_desc)+"\n\n"
                + activity.getString(R.string.str_data_source)+"\n"
                + activity.getString(R.string.str_data_source1)+"\n";

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.menu_about);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 產生短時間的toast
     * @param activity 內容
     * @param message 訊息字串
     */
    public static void showShortToast(Activity activity, String message) {
        showToast(activity, false, message);
    }

    /**
     * 產生Dialog訊息框
     * @param activity 內容
     * @param title 對話框標題
     * @param message 訊息字串
     */
    public static void showOkDialog(final Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        //set title
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title.trim());
        }
        //set message
        builder.setMessage(message);
        // A null listener still closes the dialog when the button is tapped.
        builder.setNeutralButton(R.string.str_ok, null);
        // Show dialog
        builder.create().show();
        if (debug) Log.d("MRT_UK", "Showing show_ok_dialog dialog: " + message);
    }

    /**
     * Custom toast
     * @param activity content
     * @param longDuration show long time
     * @param message string message
     */
    public static void showToast(final Activity activity, boolean longDuration, String message) {
        // A null message or activity shows nothing and does not throw.
        if(message != null && activity != null) {
            Toast.makeText(activity, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * facility function to create a simple dialog (the exit button does not kill the process)
     * @param activity content
     * @param showOk show ok button
     * @param showExit show exit button
     * @param message string message
     */
    public static void showDialog(final Activity activity, boolean showOk, boolean showExit, String message){
        // Passing false means Exit only finishes the activity; the process keeps running.
        showDialogWithOptions(activity, showOk, showExit, message, false);
    }

    /**
     * facility function to create a simple dialog
     * @param activity content
     * @param showOk show ok button
     * @param showExit show exit button
     * @param message string message
     * @param killOnExit kill the process after the exit button finishes the activity
     */
    public static void showDialogWithOptions(final Activity activity, boolean showOk, boolean showExit, String message, final boolean killOnExit){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        if (showOk) {
            builder.setNeutralButton(R.string.str_ok, null);
        }

        if (showExit){
            builder.setPositiveButton(R.string.menu_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // finish() is called before the kill so the activity is closed even when the
                    // process stays alive.
                    activity.finish();
                    if (killOnExit) killProcess();
                }
            });
        }
        AlertDialog alert = builder.create();
        alert.show();

        if (debug) Log.d("MRT_UK", "Showing alert dialog: " + message);
    }

    /**
     * kill process, release all memory
     */
    public static void killProcess() {
        if (debug) Log.e("MRT_UK", "kill Process, release all memory.");
        // Ends the process immediately. Later lifecycle callbacks and pending work do not run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Quit App to Google play market
     * @param activity The Activity content
     */
    public static void showMarketDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Do you quit app and goto Google play store?");
        builder.setNeutralButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Calling cancel first means any cancel listener fires before the dismiss.
                dialog.cancel();
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://search?q=pub:Example+Studio"));
                // NEW_TASK opens the store in its own task instead of stacking it on this one.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Show MessageDialog
     * @param activity the app
     * @param message the message
     */
    public static void showMessageDialog(final Activity activity, String message) {
        showOkDialog(activity, null, message);
    }


    /**
     * 顯示要求開啟定位服務功能的對話框
     * @param activity the content
     * @param showOkBtn the dialog show ok button
     * @param showSettingsBtn the dialog show setting button
     * @param message the message string
     */
    public static void showLocationDialog(final Activity activity, boolean showOkBtn, boolean showSettingsBtn, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        if (showOkBtn) {
            builder.setPositiveButton(R.string.str_ok, null);
        }
        if (showSettingsBtn) {
            builder.setNeutralButton(R.string.menu_setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // The settings screen is started first, then this app finishes and kills its
                    // own process. On return, the app starts fresh and can re-check location.
                    activity.startActivity(intent);
                    activity.finish();
                    killProcess();
                }
            });
        }
        AlertDialog alert = builder.create();
        alert.show();

        if (debug) Log.d("MRT_UK", "Showing alert dialog: " + message);
    } 
    
    /**
     * 儲存特殊的int(key,value)資料
     * @param context 內容
     * @param key pref key
     * @param value pref value
     */
    public static void savePreferenceInt(Context context, String key, int value){
        // The file name and mode must match readPreferenceInt.
        SharedPreferences.Editor preferencesEditor =
                context.getSharedPreferences("pref_MRT_UK", Context.MODE_PRIVATE).edit();

        preferencesEditor.putInt(key, value);
        // Commit the edits
        preferencesEditor.commit();
        if (debug) Log.d("MRT_UK", "save_preference_int():"+key+"="+value);
    }

    /**
     * check internet connection
     * @param context the Activity
     * @return boolean value
     */
    public final static boolean isNetworkConnected(final Context context) {
        boolean result = false;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            // Any single network reported as CONNECTED counts as online. This checks link state,
            // not real internet reachability.
            NetworkInfo[] netinfo = connManager.getAllNetworkInfo();
            if (netinfo != null) {
                for (int i = 0; i < netinfo.length; i++) {
                    if (netinfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                        if (debug) Log.d("MRT_UK", "with internet connection.");
                        break;
                    }
                }
            }
        }

        if (!result && debug) {
            Log.e("MRT_UK", "no internet connection.");
        }
        return result;
    }

    /**
     * 檢查GooglePlayServices
     * @param activity the Activity
     * @return true: if services is available
     */
    public static boolean checkGooglePlayServices(final Activity activity) {
        // Starts as true and becomes false only on a non-SUCCESS result, so true means Play
        // services is usable.
        boolean result = true;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int googleServicesResult = googleAPI.isGooglePlayServicesAvailable(activity);
        if (googleServicesResult != ConnectionResult.SUCCESS) {
            //不支援GooglePlay APIs
            result = false;

            //如果錯誤可由使用者處理，就產生Google提供的錯誤對話框
            if (googleAPI.isUserResolvableError(googleServicesResult)) {
                // 9000 is the request code; the resolution result comes back to the activity's
                // onActivityResult with this code.
                Dialog dialog = googleAPI.getErrorDialog(activity, googleServicesResult, 9000);
                dialog.show();
            } else {
                String message = activity.getString(R.string.googleplay_fail);
                Log.e("MRT_UK", message);
                // For errors the user cannot fix, the dialog offers OK and an Exit that finishes
                // the activity without killing the process.
                AppUtils.showDialog(activity, true, true, message);
            }
        }
        else {//成功取的GooglePlay APIs
            if (debug) Log.d("MRT_UK", "GooglePlayServices is Available.");
        }
        return result;
    }
}
