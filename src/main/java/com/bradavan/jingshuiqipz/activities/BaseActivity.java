/*
 * Base screen for the app. Creation optionally makes the status bar translucent and passes the
 * activity to Activitystack.addActivity, and destruction removes it again. The startActivity,
 * startActivityForResult and finish overrides play configurable slide transitions, so the setters
 * must run before those calls to have any effect. It also tracks whether the screen sits between
 * onResume and onPause, and holds at most one progress dialog reference at a time.
 */
package com.bradavan.jingshuiqipz.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bradavan.dialogutils.MumProgressDialog;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.utils.Activitystack;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    public String TAG = "TTTTTT";
    private MumProgressDialog progressDialog;
    /**
     * Both flags default to true, so every subclass gets transitions unless it turns them off.
     */
    private boolean hasStartAnim = true;
    private boolean hasFinishAnim = true;
    private int startEnterAnim = R.anim.ui_enter_right_to_left;
    private int startExitAnim = R.anim.ui_exit_right_to_left;
    private int finishEnterAnim = R.anim.ui_enter_left_to_right;
    private int finishExitAnim = R.anim.ui_exit_left_to_right;
    /**
     * Starts false, so a read before the first onResume reports the screen as not resumed.
     */
    private boolean isActivityResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag exists only from KitKat (API 19), so older devices skip it
        // even when the hook returns true.
        if(isTranslucentStatus() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        Activitystack.addActivity(this);
    }

    /**
     * Subclasses override this to return false and keep an opaque status bar.
     */
    public boolean isTranslucentStatus(){
        return true;
    }

    public boolean isSystemBarTintEnable(){
        return true;
    }
    /**
     * 是否启动进入动画
     * @param hasStartAnim
     */
    public void setHasStartAnim(boolean hasStartAnim) {
        this.hasStartAnim = hasStartAnim;
    }

    /**
     * 设置进入动画
     * @param startEnterAnim
     */
    public void setStartEnterAnim(int startEnterAnim) {
        this.startEnterAnim = startEnterAnim;
    }

    /**
     * 设置消失动画
     * @param startExitAnim
     */
    public void setStartExitAnim(int startExitAnim) {
        this.startExitAnim = startExitAnim;
    }

    /**
     * 是否启动返回动画
     * @param hasFinishAnim
     */
    public void setHasFinishAnim(boolean hasFinishAnim) {
        this.hasFinishAnim = hasFinishAnim;
    }

    /**
     * 设置返回 进入动画
     * @param finishEnterAnim
     */
    public void setFinishEnterAnim(int finishEnterAnim) {
        this.finishEnterAnim = finishEnterAnim;
    }

    /**
     * 设置返回消失动画
     * @param finishExitAnim
     */
    public void setFinishExitAnim(int finishExitAnim) {
        this.finishExitAnim = finishExitAnim;
    }

    /**
     * Empty default, so subclasses that register views with this listener override only when they
     * handle clicks.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // overridePendingTransition is called right after the launch so it applies to that
        // transition; changing the animation fields later affects only later launches.
        if(hasStartAnim) {
            overridePendingTransition(startEnterAnim, startExitAnim);
        }
    }
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        if(hasStartAnim) {
            overridePendingTransition(startEnterAnim,startExitAnim);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
 
        // Set after super.onResume so the flag turns true only once the framework resume has
        // finished.
        isActivityResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
 
        isActivityResumed = false;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the addActivity call in onCreate.
        Activitystack.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Placed after super.finish() so the transition replaces the default one for this finish.
        if(hasFinishAnim){
            overridePendingTransition(finishEnterAnim, finishExitAnim);
        }
    }

    public boolean isActivityResumed() {
        return isActivityResumed;
    }

     /**
      * Resolves the string resource, then delegates to the String overload.
      */
     public void showProgressDialog(int textRes, boolean cancelableOnBack, boolean canceledOnTouchOutside){
        showProgressDialog(getString(textRes), cancelableOnBack, canceledOnTouchOutside);
    }
     public void showProgressDialog(String text,boolean cancelableOnBack, boolean canceledOnTouchOutside){
        // Any earlier dialog is closed first, so a second call replaces it rather than leaving an
        // unreferenced dialog on screen.
        closeProgressDialog();
        progressDialog = new MumProgressDialog(this);
        progressDialog.setProgressText(text);
        progressDialog.setCancelable(cancelableOnBack);
        progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        progressDialog.show();
    }
 
     public void closeProgressDialog(){
        // Cancels only a dialog that is showing, and clears the field either way, so repeated
        // calls are harmless.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.cancel();
        }
        progressDialog = null;
    }
}
