/*
 * Lets an Activity pick an image from the gallery or take a camera photo, then hands the result to
 * CropActivity. openPhoto and openCamera first check the runtime permissions they need and request
 * any that are missing. The host activity must forward its permission results to
 * requestPermissionCallBack, which retries the open, and its activity results to resultCallBack,
 * which starts CropActivity. On the camera path, takePhoto stores the output Uri in a field that
 * resultCallBack reads later. One shared instance is kept, tied to the activity passed on first
 * use, until instanceToEmpty clears it.
 */
package com.bradavan.jingshuiqipz.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.bradavan.jingshuiqipz.activities.CropActivity;

import java.io.File;

public class OpenPhotoOrCamera {
    /**
     * Codes 4 and 5 identify activity results, and 2 and 3 identify permission requests. Code 5 is
     * also used for the storage request made by openPhoto, so requestPermissionCallBack checks for
     * it too.
     */
    public static final int CAMERA_REQUEST_GALLERY = 4;
    public static final int PHOTO_REQUEST_GALLERY = 5;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 3;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;

    private Activity activity;

    private Uri mTakePhotoUri;


    private static OpenPhotoOrCamera openPhotoOrCamera;
    public interface  OnPickerBitMapReques{
        void onBitMap(Bitmap bitmap,String path);
    }

    /**
     * The activity argument is used only when no instance exists yet; later calls get the earlier
     * instance and its activity until instanceToEmpty is called.
     */
    public static  OpenPhotoOrCamera getInstance(Activity activity) {
        if (openPhotoOrCamera == null) {
            synchronized (OpenPhotoOrCamera.class) {
                if (openPhotoOrCamera == null) {
                    openPhotoOrCamera = new  OpenPhotoOrCamera(activity);
                }
            }
        }

        return openPhotoOrCamera;
    }

    public static void instanceToEmpty() {
        openPhotoOrCamera = null;
    }




    private OpenPhotoOrCamera(Activity activity){
        this.activity=activity;
    }

    public void openPhoto(){
        String[] requestPermission =new String[1];
        requestPermission[0]= Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, requestPermission, PHOTO_REQUEST_GALLERY);
        } else {//已经拥有权限，继续后续操作
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");//相片类型
            activity.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
        }
    }

    public void resultCallBack(int requestCode,int resultCode,Intent data){
        if (requestCode == PHOTO_REQUEST_GALLERY ) {
            // Any returned intent is passed on with its target changed to CropActivity, so the
            // picked image's data goes with it; resultCode is not checked on this path.
            if (data != null) {
                data.setClass(activity,CropActivity.class);
                activity.startActivity(data);
            }
        }

        // mTakePhotoUri was set by takePhoto before the camera app was launched.
        if (requestCode==  CAMERA_REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
            Intent intent=new Intent(activity,CropActivity.class);
            intent.putExtra("uri",mTakePhotoUri);
            activity.startActivity(intent);
        }
    }

    /**
     * A camera grant retries openCamera, which checks storage before camera. A storage grant
     * reruns whichever open asked for it, so granting both in turn ends in takePhoto. A denial or
     * an empty grant array shows a short toast.
     */
    public void requestPermissionCallBack(int requestCode, String[] permissions, int[] grantResults){
        // 回调
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(activity, "\u6743\u9650\u88ab\u62d2\u7edd,\u65e0\u6cd5\u542f\u7528\u76f8\u673a", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE || requestCode == PHOTO_REQUEST_GALLERY) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == PHOTO_REQUEST_GALLERY) openPhoto(); else openCamera();
            } else {
                Toast.makeText(activity, "\u6743\u9650\u88ab\u62d2\u7edd,\u65e0\u6cd5\u5b58\u50a8\u7167\u7247", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void openCamera() {
        String[] requestPermission =new String[1];
        requestPermission[0]= Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Storage is checked first and camera second, so each call requests at most one
        // permission; the grant callback calls this method again to continue.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, requestPermission, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {//已经拥有权限，继续后续操作
            //这里用activity做上下文
            requestPermission[0]= Manifest.permission.CAMERA;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, requestPermission, MY_PERMISSIONS_REQUEST_CAMERA);
            } else {//已经拥有权限，继续后续操作
                takePhoto();
            }
        }
    }

    /**
     * Forwards only when a listener was set with setOnPickerBitmapReques; otherwise the bitmap is
     * dropped.
     */
    public void setBitMap(Bitmap bitmap,String path){
        if (onPickerBitmapReques!=null) {
            onPickerBitmapReques.onBitMap(bitmap,path);
        }
    }

    private OnPickerBitMapReques onPickerBitmapReques;

    public void setOnPickerBitmapReques(OnPickerBitMapReques onPickerBitmapReques) {
        this.onPickerBitmapReques = onPickerBitmapReques;
    }

    private void takePhoto(){

        File appDir = Environment.getExternalStorageDirectory();
        File dir = new File(appDir, "DCIM");
        if (!dir.exists()) dir.mkdir();
        // The millisecond timestamp in the name puts each capture in a new file.
        File file = new File(dir, "head" + System.currentTimeMillis());
        // From Android N a file Uri cannot be handed to another app, so a content Uri comes from
        // FileProvider with the package name plus ".provider" as authority; that authority has to
        // match a provider declared for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mTakePhotoUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
        } else {
            mTakePhotoUri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePhotoUri);
        activity.startActivityForResult(intent, CAMERA_REQUEST_GALLERY);
    }
}
