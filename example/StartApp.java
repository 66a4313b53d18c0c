/*
 * The app's start in its host, Robolectric: launches the launcher activity from the launcher
 * intent, prints the consent text and agrees, reaches the game activity with the Unity stand-in,
 * then plays the game's side. Each line of the calls file, "methodName argument", is called by name
 * on UnityPlayer.currentActivity with its one string argument (private methods too), as Unity's
 * AndroidJavaObject does; then the main looper and the bridge's own threads run, and the return
 * value, each reply to the game, each toast and each started intent are printed.
 *   mvn -q test -Dtest=StartApp -Dcalls=example/calls.txt
 */
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private int replies;
    private int toasts;

    @Test
    public void start() throws Exception {
        // The device's data partition is this machine's disk.
        File disk = new File(".");
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (disk.getTotalSpace() / 4096),
                (int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity consent = launchActivity(launch);
        TextView text = consent.findViewById(id(consent, "contentTextView"));
        System.out.println("consent: " + text.getText());
        System.out.println("agree");
        consent.findViewById(id(consent, "agreeBtn")).performClick();
        letRun(new HashSet<>(Thread.getAllStackTraces().keySet()));
        System.out.println("game: " + UnityPlayer.currentActivity.getClass().getName());

        String calls = System.getProperty("calls");
        for (String line : calls == null ? List.<String>of() : Files.readAllLines(Paths.get(calls))) {
            if (line.isBlank()) {
                continue;
            }
            String[] parts = line.trim().split(" ", 2);
            System.out.println("> " + line.trim());
            Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
            Method method = find(UnityPlayer.currentActivity.getClass(), parts[0]);
            method.setAccessible(true);
            try {
                Object result = method.getParameterCount() == 0 ? method.invoke(UnityPlayer.currentActivity)
                        : method.invoke(UnityPlayer.currentActivity, parts.length > 1 ? parts[1] : "");
                if (method.getReturnType() != void.class) {
                    System.out.println("  returned: " + result);
                }
            } catch (InvocationTargetException e) {
                System.out.println("  threw: " + e.getCause());
            }
            letRun(before);
        }
    }

    private Activity launchActivity(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("start " + type.getName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Method find(Class<?> type, String name) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() <= 1) {
                    return m;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Runs the main looper until the threads the bridge started since `before` have ended, then
     * prints the started intents, what reached the game and the toasts.
     */
    private void letRun(Set<Thread> before) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            while (!before.contains(t) && t.getName().startsWith("Thread-") && t.isAlive()
                    && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                t.join(50);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Android starts the app's own activities; others are only printed.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            System.out.println("  started: " + i + (i.getExtras() == null ? "" : " " + i.getExtras()));
            if (i.getComponent() != null && app.getPackageName().equals(i.getComponent().getPackageName())) {
                launchActivity(i);
            }
        }
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("UnitySendMessage");
        for (; replies < sent.size(); replies++) {
            System.out.println("  UnitySendMessage: " + sent.get(replies).msg);
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("  toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        }
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
