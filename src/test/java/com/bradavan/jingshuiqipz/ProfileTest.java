package com.bradavan.jingshuiqipz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.NumberPicker;

import com.bradavan.jingshuiqipz.activities.*;
import com.bradavan.jingshuiqipz.db.User;
import com.bradavan.jingshuiqipz.utils.OpenPhotoOrCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Complete the profile after the first login, edit it, the avatar, log out. */
public class ProfileTest extends Screens {
    /**
     * Read once per class load. The birthday picker defaults to twenty years before this year, on
     * 5 May.
     */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    @Test
    public void completeTheProfileAfterTheFirstLogin() {
        String phone = loggedIn().phone;
        Activity a = open(StartPersonInfoActivity_.class);
        click(a, R.id.rl_nickname);
        // A nickname with "!" gets past the dialog and is refused only on save, with the dialog
        // already closed.
        dialogInput("小明!");
        click(a, R.id.tv_save);
        toast("昵称只能是字母数字下划线和汉字组成，请重新确认");
        assertFalse(dialog().isShowing());

        click(a, R.id.rl_nickname);
        // An empty nickname is refused in the dialog itself.
        dialogInput("");
        toast(R.string.name_no_null);
        dialogInput("小明");
        click(a, R.id.rl_phone);
        dialogInput("123");
        toast("输入的手机号码格式错误");
        dialogInput("13911112222");
        click(a, R.id.rl_mail);
        dialogInput("ming@");
        toast("输入的邮箱格式错误");
        dialogInput("ming@example.com");
        click(a, R.id.tv_sex_female);
        click(a, R.id.rl_birthday);
        ok();
        // Default picks: 5 May twenty years back, and 广东省深圳市南山区.
        assertEquals((YEAR - 20) + "-05-05", text(a, R.id.tv_birthday));
        click(a, R.id.rl_family_address);
        ok();
        assertEquals("广东省深圳市南山区", text(a, R.id.tv_family_address));
        click(a, R.id.tv_save);
        toast(R.string.save_success);
        started(MainActivity_.class);

        User user = User.getCurrentUser();
        // Choosing female stores sex as 2.
        assertEquals("小明 13911112222 ming@example.com 2 " + (YEAR - 20) + "-05-05 广东省 深圳市 南山区", String.join(" ",
                user.nickname, user.phone, user.mail, "" + user.sex, user.birth, user.province, user.city, user.district));
        // The order of the printed fields follows the keys passed to info().
        assertEquals("{nickname=小明, sex=2, birth=" + user.birth + ", contact=13911112222, mail=ming@example.com, province=广东省, city=深圳市, district=南山区}",
                info(phone, "nickname", "sex", "birth", "contact", "mail", "province", "city", "district"));
    }

    @Test
    public void theBirthdayPickerStartsAtTheSavedDate() {
        User user = loggedIn();
        user.birth = "1990-03-04";
        click(open(StartPersonInfoActivity_.class), R.id.rl_birthday);
        List<NumberPicker> wheels = wheels();
        // The wheels are year, month and day; the year wheel ends at the current year.
        assertEquals("1990 3 4 " + YEAR, wheels.get(0).getValue() + " " + wheels.get(1).getValue() + " " + wheels.get(2).getValue() + " " + wheels.get(0).getMaxValue());
    }

    /** Some of the cloud's profile fields of a user. */
    static String info(String phone, String... keys) {
        // A LinkedHashMap keeps the keys in the order given, so the string can be compared as a
        // whole; a missing field prints as null.
        Map<String, Object> info = new LinkedHashMap<>();
        for (String k : keys) info.put(k, server.user(phone).info.get(k));
        return info.toString();
    }

    @Test
    public void editTheProfileThenLogOut() {
        String phone = loggedIn().phone;
        Activity a = open(PersonInfoActivity_.class);
        click(a, R.id.rl_sex);
        // Index 1 on the sex wheel is female, saved as 2.
        wheels().get(0).setValue(1);
        ok();
        toast(R.string.save_success);
        assertEquals(a.getString(R.string.female), text(a, R.id.tv_sex));
        click(a, R.id.rl_birthday);
        wheels().get(0).setValue(1991);
        ok();
        toast(R.string.save_success);
        assertEquals("1991-05-05", text(a, R.id.tv_birthday));
        click(a, R.id.rl_phone);
        dialogInput("13933334444");
        toast(R.string.save_success);
        click(a, R.id.rl_address);
        // Index 1 on the province wheel gives 北京市北京市朝阳区 with the default city and district.
        wheels().get(0).setValue(1);
        ok();
        toast(R.string.save_success);
        assertEquals("北京市北京市朝阳区", text(a, R.id.tv_address));
        assertEquals("{sex=2, birth=1991-05-05, contact=13933334444, province=北京市, city=北京市, district=朝阳区}",
                info(phone, "sex", "birth", "contact", "province", "city", "district"));
        User user = User.getCurrentUser();
        assertEquals("2 1991-05-05 13933334444 北京市北京市朝阳区", user.sex + " " + user.birth + " " + user.phone + " " + user.province + user.city + user.district);

        click(a, R.id.rl_nickname);
        Activity nick = open(ModifyNickNameActivity_.class, started(ModifyNickNameActivity_.class));
        type(nick, R.id.et_nickname, "");
        click(nick, R.id.tv_save);
        toast(R.string.user_is_no);
        type(nick, R.id.et_nickname, "小红?");
        click(nick, R.id.tv_save);
        // This screen words the error differently from the first-login screen, and each toast is
        // matched exactly.
        toast("昵称只能是字母数字下划线或汉字组成，请重新确认");
        type(nick, R.id.et_nickname, "小红");
        click(nick, R.id.tv_save);
        toast("修改成功");
        assertEquals(Activity.RESULT_OK, shadowOf(nick).getResultCode());
        assertEquals("小红", User.getCurrentUser().nickname);
        assertEquals("{nickname=小红}", info(phone, "nickname"));

        click(a, R.id.tv_log_out);
        ok();
        started(LoginActivity_.class);
        assertNull(User.getCurrentUser());
        assertNull(App.getInstance().getCurrentUser());
        // Logging out keeps the user's row in the database, with type 2.
        assertEquals(2, User.getUserById(user.uid).type);
    }

    /** The system's answer to the screen's permission request: granted. */
    public static void grant(Activity a, String permission) {
        // A permission request shows up as an activity started for result, with the names in this
        // extra.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(permission, request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // Answering the request with a granted result lets the screen go on as if the user had
        // allowed it.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
    }

    static void photo(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 800×600 JPEG, so the crop screen has an image to decode.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The picked photo goes through CropActivity and the multipart upload, and the cloud serves it back. */
    static void cropAndUpload(Activity a, String phone) throws Exception {
        // The crop screen is opened from the intent the profile screen started, and it uploads on
        // its own.
        open(CropActivity.class, started(CropActivity.class));
        toast(R.string.head_upload_success);
        String path = User.getCurrentUser().avatar;
        assertEquals(true, new File(path).length() > 0);
        String url = (String) server.user(phone).info.get("image");
        // The cloud must serve back exactly as many bytes as the local avatar file holds.
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(new File(path).length(), in.readAllBytes().length);
        }
    }

    @Test
    public void changeTheAvatarFromTheGalleryOrTheCamera() throws Exception {
        String phone = loggedIn().phone;
        Activity a = open(PersonInfoActivity_.class);
        click(a, R.id.rl_head);
        dialog().findViewById(R.id.btn_photo).performClick();
        grant(a, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(a.getFilesDir(), "picked.jpg");
        photo(picked);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        cropAndUpload(a, phone);

        click(a, R.id.rl_head);
        dialog().findViewById(R.id.btn_take_photos).performClick();
        grant(a, Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture URI's path after "/root/" is relative to external storage. The photo is
        // written there because no camera app runs.
        photo(new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/root/".length())));
        // With EXTRA_OUTPUT set, a camera returns no data, so the screen must read the file it
        // asked for.
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, null);
        cropAndUpload(a, phone);

        // Empty name and result arrays count as a refusal and must produce the denied toast.
        a.onRequestPermissionsResult(OpenPhotoOrCamera.PHOTO_REQUEST_GALLERY, new String[0], new int[0]); // the request was broken off
        toast("权限被拒绝,无法存储照片");
    }
}
