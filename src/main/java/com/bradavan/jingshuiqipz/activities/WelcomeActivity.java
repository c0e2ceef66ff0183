/*
 * Splash screen that starts device-cloud listening, asks for external storage read/write
 * permission, and after two seconds opens the main screen if App already has a current user or the
 * login screen if not. The permission request and the timer run independently, so navigation is
 * scheduled whether or not the permission dialog has been answered. Once both storage permissions
 * are held, by either path, the app-wide uncaught exception handler is installed. Pending
 * navigation is cancelled in onDestroy so it cannot fire after the activity is gone.
 */
package com.bradavan.jingshuiqipz.activities;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.business.RollerSkatesPrefs_;
import com.bradavan.jingshuiqipz.db.User;
import com.bradavan.jingshuiqipz.device.DeviceInfoManager;
import com.bradavan.jingshuiqipz.misc.AppUncaughtExceptionHandler;
import com.bradavan.jingshuiqipz.utils.Debugger;

import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

@EActivity(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {


    @Pref
    RollerSkatesPrefs_ pref;
    /**
     * Created during construction on the main thread, so the delayed navigation runnables run on
     * the UI thread.
     */
    private Handler handler = new Handler();
    private static final int REQUEST_FILE_READ_WRITE_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //DT云监听设置
        DeviceManager.registerDeviceMessageCallback(DeviceInfoManager.getInstance());
        DeviceManager.registerDeviceStateCallback(DeviceInfoManager.getInstance());

        setHasFinishAnim(false);
        setHasStartAnim(false);
        // The request is asynchronous, so loginIfNeed starts its timer immediately, even while the
        // system dialog is still showing.
        requestStorageAccessPermissions();
        loginIfNeed();
    }


    /**
     * The destination is chosen once, at creation time: a non-null user goes to MainActivity_
     * after 2000 ms, and null goes to LoginActivity_ after the same delay.
     */
    private void loginIfNeed() {
        User user = App.getInstance().getCurrentUser();
        if (user != null) {
            handler.postDelayed(() -> {
                goToMain();
            }, 2000);
        } else {
            handler.postDelayed(() -> {
                goToLogin();
            }, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every posted runnable, so leaving within the two seconds (for
        // example with back) stops the navigation from starting a screen out of a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    final void goToLogin() {
        LoginActivity_.intent(this).start();
        // Finishing removes the splash from the back stack, so back from login or main does not
        // return here.
        finish();
    }

    void goToMain() {
        MainActivity_.intent(this).start();
        finish();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions routes the result to onPermissionsGranted or onPermissionsDenied, and
        // re-invokes the @AfterPermissionGranted method when every requested permission was
        // granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Installs the same handler as the already-granted branch below, so either route ends with
        // it in place.
        Thread.setDefaultUncaughtExceptionHandler(AppUncaughtExceptionHandler.getInstance());
        Debugger.logD("onPermissions", "onPermissionsGranted");

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * When request code 1 is fully granted, EasyPermissions calls this method again;
     * hasPermissions then passes and the else branch runs.
     */
    @AfterPermissionGranted(REQUEST_FILE_READ_WRITE_PERMISSIONS)
    private void requestStorageAccessPermissions() {


        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "应用需要读写SD卡文件的权限",
                    REQUEST_FILE_READ_WRITE_PERMISSIONS, perms);
        } else {
            // Have permission, do the thing!
            Thread.setDefaultUncaughtExceptionHandler(AppUncaughtExceptionHandler.getInstance());
            Debugger.logD("onPermissions", "requestStorageAccessPermissions has");
        }
    }
}
