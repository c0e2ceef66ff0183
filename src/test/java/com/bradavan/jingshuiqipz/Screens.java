package com.bradavan.jingshuiqipz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.jingshuiqipz.db.User;
import com.bradavan.jingshuiqipz.utils.OpenPhotoOrCamera;
import com.bradavan.jingshuiqipz.utils.Sp;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;

/** What the app's screen tests share: the cloud stand-in, a registered user, and the paused main looper idled while answers arrive. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
    /**
     * Started once per test class and shared by all its tests; stopClass stops it after the last
     * one.
     */
    protected static CloudServer server;
    /**
     * Static, so phone numbers stay unique across every test run in this JVM.
     */
    private static int phones;
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startCloud() throws Exception {
        // The port comes from the cloud.url system property, which must be set and must name a
        // port.
        server = new CloudServer(URI.create(System.getProperty("cloud.url")).getPort());
        // Retries every 500 ms for up to two minutes, then rethrows the last BindException.
        for (long end = System.currentTimeMillis() + 120000; ; Thread.sleep(500)) {
            try {
                server.start();
                return;
            } catch (java.net.BindException busy) { // another build's tests hold the port
                if (System.currentTimeMillis() > end) throw busy;
            }
        }
    }

    /** The app's singletons outlive a test's Application under Robolectric: let them start afresh. */
    @Before
    public void freshSingletons() throws Exception {
        // Sp keeps its instance in a static field; clearing it by reflection makes the next use
        // build one for this test's Application.
        Field sp = Sp.class.getDeclaredField("instance");
        sp.setAccessible(true);
        sp.set(null, null);
        OpenPhotoOrCamera.instanceToEmpty();
    }

    @AfterClass
    public static void stopCloud() {
        server.stop();
    }

    /** Idles the main looper until actual() gives expected (Retrofit and Volley answer on other threads), then checks it. */
    protected static <T> void expect(T expected, Supplier<T> actual) {
        // Polls every 10 ms for up to 10 s of wall time. On timeout the final assertEquals reports
        // the last value instead of hanging.
        for (long end = System.currentTimeMillis() + 10000; !Objects.equals(expected, actual.get()) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertEquals(expected, actual.get());
    }

    protected static void toast(String text) {
        expect(text, ShadowToast::getTextOfLatestToast);
        // Cleared so the next toast() cannot pass on this same toast.
        ShadowToast.reset();
    }

    protected static void toast(int id) {
        toast(RuntimeEnvironment.getApplication().getString(id));
    }

    /** Waits for the app to start a screen of this class (earlier starts are passed over) and returns its intent. */
    protected static Intent started(Class<? extends Activity> screen) {
        AtomicReference<Intent> found = new AtomicReference<>();
        expect(screen.getName(), () -> {
            // Each poll consumes one started intent. Intents for other classes are dropped and are
            // not seen by later checks.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found.set(i);
            return found.get() == null ? null : screen.getName();
        });
        return found.get();
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start, resume and visible.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c;
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return start(screen, intent).get();
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent());
    }

    /** Destroys the screens the test opened, so none stays registered with the SDK or the app's statics for later tests. */
    @After
    public void closeScreens() {
        // Destroyed newest first. A failing destroy is only printed, so the remaining screens
        // still get destroyed.
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).destroy();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // Cleared even if a destroy failed, so the next test starts with no screens.
        screens.clear();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types into the app's one-line dialog (view.ConfirmDialog / CustomDialog) and confirms. */
    protected static void dialogInput(String text) {
        ((TextView) dialog().findViewById(R.id.et_device_name)).setText(text);
        // The dialog is looked up again, because the setText above may have replaced the latest
        // dialog.
        dialog().findViewById(R.id.btn_confirm).performClick();
    }

    /** Waits for a picker or alert (an AlertDialog with an OK button) to show. */
    protected static AlertDialog alert() {
        // Waits until the positive button is visible, not just until the dialog exists.
        expect(true, () -> dialog() instanceof AlertDialog && dialog().isShowing()
                && ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
        return (AlertDialog) dialog();
    }

    /** The wheels (NumberPickers) of the picker that shows. */
    protected static List<NumberPicker> wheels() {
        List<NumberPicker> found = new ArrayList<>();
        // Breadth-first walk from the decor view. The list grows while it is walked, which is why
        // it uses an index loop rather than an iterator.
        List<View> views = new ArrayList<>(List.of(alert().getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof NumberPicker) found.add((NumberPicker) views.get(i));
            else if (views.get(i) instanceof ViewGroup) for (int j = 0; j < ((ViewGroup) views.get(i)).getChildCount(); j++) views.add(((ViewGroup) views.get(i)).getChildAt(j));
        }
        return found;
    }

    /** Presses OK on the picker or alert that shows. */
    protected static void ok() {
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String newPhone() {
        // Eleven digits up to the 9999th call, for example 13900000001 on the first call. After
        // that the number grows longer.
        return String.format("1390000%04d", ++phones);
    }

    /** Runs an SDK call to its answer; the answer's errcode (0 = success). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected static int sdk(Consumer<DTIOperateCallback> call) {
        AtomicReference<Integer> code = new AtomicReference<>();
        call.accept(new DTIOperateCallback() {
            public void onSuccess(Object result, int c) { code.set(0); }
            // A failure reporting code 0 is mapped to -1, so a failure never reads as success.
            public void onFail(Object errmsg, int c, String msg) { code.set(c == 0 ? -1 : c); }
        });
        // The answer may come on another thread, which is why the result is held in an
        // AtomicReference that expect() polls.
        expect(true, () -> code.get() != null);
        return code.get();
    }

    /** Registers a phone on the cloud (password "secret1") through the SDK. */
    protected static String registered() {
        String phone = newPhone();
        // The send's answer is not checked here. A failed send shows up when registerUser's
        // errcode is asserted.
        sdk(cb -> UserManager.getRegisterVcode(phone, cb));
        assertEquals(0, sdk(cb -> UserManager.registerUser(phone, "secret1", server.vcode(phone), cb)));
        return phone;
    }

    /** A registered user logged in as the app keeps one (db.User of type 1, App's current user). */
    protected static User loggedIn() {
        String phone = registered();
        assertEquals(0, sdk(cb -> UserManager.loginUser(phone, "secret1", cb)));
        User user = new User();
        user.uid = UserManager.getUid();
        user.token = UserManager.getToken();
        // The phone doubles as the nickname.
        user.phone = user.nickname = phone;
        user.type = 1;
        user.save();
        App.getInstance().setCurrentUser(user);
        return user;
    }

}
