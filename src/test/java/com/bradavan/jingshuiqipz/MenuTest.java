package com.bradavan.jingshuiqipz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.dialogutils.view.ConfirmDialog;
import com.bradavan.jingshuiqipz.activities.*;
import com.bradavan.jingshuiqipz.db.User;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import cn.jpush.android.api.JPushInterface;

/** Main screen and side menu, daily sign-in, messages, feedback, FAQ, settings. */
public class MenuTest extends Screens {

    @Test
    public void mainScreenShowsTheServersUserUploadsThePushIdShowsPushedMessagesAndOpensTheMenu() {
        User user = loggedIn();
        // The avatar URL is derived from cloud.url, so "…/index.php/" becomes
        // "…/avatar/<uid>.jpg".
        String avatar = System.getProperty("cloud.url").replace("index.php/", "avatar/" + user.uid + ".jpg");
        server.user(user.phone).info.put("image", avatar);
        server.user(user.phone).info.put("nickname", "小明");
        ActivityController<MainActivity_> main = start(MainActivity_.class, new Intent());
        Activity a = main.get();
        // The profile arrives asynchronously; pause and resume then make the screen show the new
        // name.
        expect("小明", () -> User.getCurrentUser().nickname);
        main.pause().resume();
        assertEquals("小明", text(a, R.id.userName));
        assertEquals(avatar, User.getCurrentUser().avatar);
        // The JPush registration ID must reach the cloud under this user's uid.
        expect(JPushInterface.getRegistrationID(a), () -> server.account.pushTokens.get(user.uid));

        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_message_flag).getVisibility());
        a.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra(JPushInterface.EXTRA_MESSAGE, "滤芯快到期了")); // as JPush does
        expect(View.VISIBLE, () -> a.findViewById(R.id.tv_message_flag).getVisibility());
        open(MessageActivity_.class);
        // Opening the messages screen resets the unread count, and resume then hides the flag.
        expect(0, () -> App.newMessageCount);
        main.pause().resume();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_message_flag).getVisibility());
        assertEquals("版本 1.0", text(open(AboutUsActivity_.class), R.id.tv_version));

        int[] rows = {R.id.ll_menu_avatar, R.id.ll_menu_my_msg, R.id.ll_menu_about_us, R.id.ll_menu_faq, R.id.ll_menu_feedback};
        Class<?>[] screens = {PersonInfoActivity_.class, MessageActivity_.class, AboutUsActivity_.class, CommonProblemsActivity_.class, FeedBackActivity_.class};
        for (int i = 0; i < rows.length; i++) {
            click(a, rows[i]);
            started(screens[i].asSubclass(Activity.class));
        }
    }

    @Test
    public void signInOnceADayFromTheMainScreenAndFromTheSignInScreen() {
        loggedIn();
        Activity main = open(MainActivity_.class);
        // The field is set by name, so renaming it in MainActivity breaks this line only at run
        // time.
        ReflectionHelpers.setField(main, "currentDate", System.currentTimeMillis() - 24 * 3600 * 1000L); // opened yesterday
        click(main, R.id.tv_signin);
        expect(main.getString(R.string.has_sign), () -> text(main, R.id.tv_signin));
        assertFalse(main.findViewById(R.id.tv_signin).isEnabled());
        Activity signIn = open(SignInActivity_.class);
        // One sign-in is worth 5 points.
        expect("5", () -> text(signIn, R.id.tv_integer));
        assertEquals("已签到+5", text(signIn, R.id.tv_signin));

        // A second loggedIn() gives a user with 0 points, so the sign-in screen's own button is
        // tested from the start.
        loggedIn();
        Activity b = open(SignInActivity_.class);
        expect("0", () -> text(b, R.id.tv_integer));
        assertTrue(b.findViewById(R.id.tv_signin).isEnabled());
        click(b, R.id.tv_signin);
        expect("5", () -> text(b, R.id.tv_integer));
        assertEquals("已签到+5", text(b, R.id.tv_signin));
        assertFalse(b.findViewById(R.id.tv_signin).isEnabled());
        assertEquals(1, ((ListView) b.findViewById(R.id.lv_integer)).getAdapter().getCount());
    }

    /** A row of a list as it shows. */
    static View row(ListView list, int i) {
        // ListView only creates its row views during layout, so it is measured and laid out at a
        // fixed size before a child is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(i);
    }

    /** A finger held on the view past the long-press time, then lifted. */
    static void longPress(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // One second of main-looper time passes the long-press timeout before the finger is
        // lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // Idling afterwards runs whatever the release posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listLongPressAndDeleteMessages() {
        User user = loggedIn();
        server.account.message(user.uid, "欢迎", "欢迎使用净水器！");
        server.account.message(user.uid, "滤芯", "滤芯快到期了");
        App.newMessageCount = 2;
        Activity a = open(MessageActivity_.class);
        ListView list = a.findViewById(R.id.lv_message);
        // The adapter stays null until the messages are loaded.
        expect(2, () -> list.getAdapter() == null ? 0 : list.getAdapter().getCount());
        assertEquals(0, App.newMessageCount);
        // Row 0 holds the message sent last.
        assertEquals("滤芯快到期了", ((TextView) row(list, 0).findViewById(R.id.tv_message)).getText().toString());
        // Row 0 is deleted twice: first a long press shows its delete hint, then a click removes
        // it, leaving 1 and then 0 rows.
        for (int left = 1; left >= 0; left--) {
            assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.tv_hint_delete).getVisibility());
            longPress(row(list, 0).findViewById(R.id.tv_message));
            assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_hint_delete).getVisibility());
            row(list, 0).findViewById(R.id.tv_hint_delete).performClick();
            toast("message deleted");
            assertEquals(left, list.getAdapter().getCount());
        }
        assertEquals(0, list.getChildCount());
        assertTrue(server.account.messages.get(user.uid).isEmpty());
    }

    @Test
    public void sendFeedback() {
        User user = loggedIn();
        Activity a = open(FeedBackActivity_.class);
        click(a, R.id.btn_submit);
        toast(R.string.please_input);
        type(a, R.id.et_feedback_content, " 出水慢 ");
        click(a, R.id.btn_submit);
        toast(R.string.submit_success);
        assertEquals("", text(a, R.id.et_feedback_content));
        Map<String, Object> sent = server.feedback.get(0);
        // The content reaches the server trimmed, and the type id is 12.
        assertEquals(user.uid + " 出水慢 12", sent.get("uid") + " " + sent.get("content") + " " + sent.get("type_id"));

        // With a stale token the server refuses, and the screen must show its error toast.
        user.token = "stale";
        type(a, R.id.et_feedback_content, "再试一次");
        click(a, R.id.btn_submit);
        toast(R.string.submit_error);
    }

    @Test
    public void faqOpensEachLinkedPageAndBackReturns() throws Exception {
        Activity a = open(CommonProblemsActivity_.class);
        WebView web = a.findViewById(R.id.web_view);
        String help = "file:///android_asset/html/help.html";
        assertEquals(help, web.getUrl());
        shadowOf(web).pushEntryToHistory(help); // the WebView's own history of the pages it showed
        String page = new String(a.getAssets().open("html/help.html").readAllBytes(), "UTF-8");
        List<String> links = new ArrayList<>();
        // The links are read from the asset itself, so editing help.html changes this list.
        for (String part : page.split("href=\"")) if (part.contains(".html\"")) links.add(part.substring(0, part.indexOf('"')));
        assertEquals(List.of("connect.html", "clear.html", "change_long.html", "change.html", "reason.html"), links);
        for (String link : links) {
            String url = "file:///android_asset/html/" + link;
            // True means the client took over loading, and the page must then show the linked URL.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
            assertEquals(url, web.getUrl());
            // Each page is pushed by hand so that back has an entry to return from.
            shadowOf(web).pushEntryToHistory(url);
            assertTrue(a.getAssets().open("html/" + link).available() > 0);
            a.onBackPressed();
            assertEquals(help, web.getUrl());
        }
        click(a, R.id.iv_nav_left);
        assertTrue(a.isFinishing());
    }

    @Test
    public void settingsRowsAnswerAsTheirCodeSays() {
        Activity a = open(SettingActivity_.class);
        click(a, R.id.rl_user_setting);
        toast(R.string.user_setting);
        click(a, R.id.rl_change_password);
        toast(R.string.modify_password);
        click(a, R.id.rl_log_out);
        toast(R.string.log_out);
    }

    @Test
    public void confirmDialogOkCallsOnlyOnOk() {
        List<String> calls = new ArrayList<>();
        // OK must call only onOk, not onCancel, and must close the dialog.
        ConfirmDialog d = new ConfirmDialog(open(SettingActivity_.class)).setResultListener(new ConfirmDialog.OnResultListener() {
            public void onOk(DialogInterface dialog) { calls.add("ok"); }
            public void onCancel(DialogInterface dialog) { calls.add("cancel"); }
        });
        d.show();
        d.findViewById(com.bradavan.dialogutils.R.id.ok).performClick();
        assertEquals(List.of("ok"), calls);
        assertFalse(d.isShowing());
    }
}
