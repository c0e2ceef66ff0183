package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.db.User;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a tap on the app's icon, under Robolectric: the manifest's Application, then its
 * launcher activity; after the welcome screen's 2 s it prints the screen that opened and its visible texts.
 * Run: tools/start.sh (or mvn -B test -Dtest=AppStart); -Dstart.user=<phone> logs a user in first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static Activity start() {
        String phone = System.getProperty("start.user");
        if (phone != null && !phone.isEmpty()) {
            // The user is saved before launch, so the welcome screen finds someone logged in.
            saveUser(phone);
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity welcome = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        // Lets the welcome screen's 2 s delay run out, so it starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        return Robolectric.buildActivity(activityClass(next), next).setup().get();
    }

    /** A user who logged in before (third-party login on the cloud stand-in), as the app keeps one. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void saveUser(String phone) {
        AtomicBoolean done = new AtomicBoolean();
        UserManager.loginOtherUser(phone, new DTIOperateCallback() {
            public void onSuccess(Object result, int code) { done.set(true); }
            public void onFail(Object errmsg, int errcode, String msg) { throw new IllegalStateException("login: " + errmsg); }
        });
        // At most 1000 rounds of 10 ms, about 10 s; the main looper is run each round so callbacks
        // posted there can fire.
        for (int i = 0; i < 1000 && !done.get(); i++) { // the cloud answers on Volley's threads, in real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            LockSupport.parkNanos(10_000_000);
        }
        User user = new User();
        user.uid = UserManager.getUid();
        user.token = UserManager.getToken();
        // The phone number serves as the nickname too.
        user.phone = user.nickname = phone;
        user.type = 1;
        user.save();
        // The current user is read back from the database, not taken from the object just saved.
        App.getInstance().setCurrentUser(User.getCurrentUser());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Resolves the activity the intent names; a class missing from the build fails the
            // start.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void printTexts(View view) {
        // A hidden view is skipped together with everything inside it.
        if (!view.isShown()) {
            return;
        }
        // An empty field prints its hint in brackets; other texts print only when not empty.
        if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
            CharSequence hint = ((EditText) view).getHint();
            if (hint != null && hint.length() > 0) System.out.println("  [" + hint + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start_the_app() {
        Activity screen = start();
        System.out.println("Opened: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
    }
}
