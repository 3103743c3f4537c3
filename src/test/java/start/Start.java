/*
 * main hands the command-line calls to the Robolectric test through a system property and exits
 * with 0 or 1 from the JUnit result. The test starts the StandinServer, prints activity lifecycle
 * changes, creates each provider the package manager lists, launches the launcher activity and
 * then runs each call through invoke. invoke splits text like Class.method(args), parses the
 * arguments with parseArguments and parseValue, resolves the class with findClass and calls the
 * first static method of that name and arity whose parameters convert accepts. settle separates
 * the steps by waiting until UnityPlayer.sentMessages stops growing.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start: Robolectric hosts the app as a device would. It creates the application,
 * launches the manifest's launcher activity, then plays the engine's part: each command-line
 * argument is a static call such as {@code Device.getCountry()}, run in order on the main thread,
 * with its return value printed; every message the game sends to the engine is printed by the
 * engine stand-in as it is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Prefixes tried in order when a call names a class without its package, so a short name such
     * as Device can resolve.
     */
    private static final String[] ENGINE_PACKAGES = {"com.my.hustlecastle", "games.my.anrwatchdog",
            "games.my.zc.anrreporter", "games.my.heart.anrwatchdog"};
    /** The Play libraries' event transport has no backend on this device; its warnings are noise here. */
    private static final java.util.logging.Logger TRANSPORT_LOG = java.util.logging.Logger.getLogger("com.google.android.datatransport");

    public static void main(String[] args) {
        TRANSPORT_LOG.setLevel(java.util.logging.Level.OFF);
        // The test runs in Robolectric's own class loader, so the calls travel as a property.
        System.setProperty("start.calls", String.join("\n", args));
        // Running Start as a JUnit class lets its Robolectric runner build the app; each failure
        // is printed with its full trace.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println("start failed: " + f.getTrace()));
        // Exit code 0 only when the test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        // The SDK's servers are the local stand-in; the SDK reads its host from it per call.
        standin.server.StandinServer server = standin.server.StandinServer.start();
        System.out.println("[start] stand-in server " + server.url());
        Application app = RuntimeEnvironment.getApplication();
        // Registered before any activity is built, so the launcher activity's creation is printed
        // too.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private void print(Activity a, String state) {
                System.out.println("[start] " + a.getClass().getSimpleName() + " " + state);
            }
            @Override public void onActivityCreated(Activity a, Bundle b) { print(a, "created"); }
            @Override public void onActivityStarted(Activity a) { print(a, "started"); }
            @Override public void onActivityResumed(Activity a) { print(a, "resumed"); }
            @Override public void onActivityPaused(Activity a) { print(a, "paused"); }
            @Override public void onActivityStopped(Activity a) { print(a, "stopped"); }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) { print(a, "destroyed"); }
        });
        System.out.println("[start] application " + app.getClass().getName());
        // A device creates every provider of the manifest, with the application as its context,
        // when the process starts; Robolectric creates one only when it is first asked for, so
        // each provider of the package manager's list is asked for here.
        try {
            for (ProviderInfo provider : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                // The client is closed at once; only the provider's creation is wanted.
                app.getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package not being found fails the test, so main exits with 1.
            throw new IllegalStateException(e);
        }

        // The query a launcher makes: MAIN action, LAUNCHER category, limited to this package.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // With no match resolveActivity returns null, and the dereference below then fails the
        // test.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        try {
            // The explicit component gives the activity the launch intent a device would deliver.
            launch.setClassName(app, launcher.activityInfo.name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
            // setup drives create, start, resume and making the window visible, which the
            // callbacks above print.
            Robolectric.buildActivity(activity, launch).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Lets startup work quiet down before the first call.
        settle();

        // An empty property splits into one blank entry, which the blank check skips.
        for (String call : System.getProperty("start.calls", "").split("\n")) {
            if (call.isBlank()) continue;
            System.out.println("> " + call);
            try {
                // Arrays go through arrayText, as their own toString shows only type and hash.
                Object value = invoke(call);
                System.out.println("= " + (value != null && value.getClass().isArray() ? arrayText(value) : value));
            } catch (Throwable e) {
                // Reflection wraps what the method throws in InvocationTargetException; its cause
                // is the game's own error, which is what gets printed.
                Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                System.out.println("! " + cause);
            }
            // Settling after each call lets the messages it triggers print before the next call's
            // line.
            settle();
        }
    }

    /** Lets the main looper run until the game has been quiet for a moment (background work included). */
    private static void settle() {
        // Quiet means the message count stayed the same over 8 polls in a row, 50 ms apart, so
        // roughly 400 ms of silence; the first poll never counts, since seen starts at -1. 15 s
        // caps the wait however busy the game is.
        long end = System.currentTimeMillis() + 15_000;
        int quiet = 0;
        int seen = -1;
        while (quiet < 8 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            int now = UnityPlayer.sentMessages.size();
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, without the final idle.
                return;
            }
        }
        // One last idle runs anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object invoke(String call) throws Exception {
        // Example: "Device.getCountry()" gives open 17, target "Device.getCountry", class name
        // "Device", method "getCountry" and no arguments.
        int open = call.indexOf('(');
        if (open < 0 || !call.trim().endsWith(")")) {
            throw new IllegalArgumentException("expected Class.method(args): " + call);
        }
        String target = call.substring(0, open).trim();
        // A target with no dot makes substring(0, -1) throw, which the caller prints as the call's
        // error.
        int dot = target.lastIndexOf('.');
        Class<?> type = findClass(target.substring(0, dot));
        String name = target.substring(dot + 1);
        // The argument text is what lies between the first '(' and the final ')'.
        List<Object> args = parseArguments(call.substring(open + 1, call.trim().length() - 1));
        // Candidates come in getDeclaredMethods order, which Java does not fix; the first whose
        // parameters all convert is called, so with two fitting overloads either may run.
        for (Method method : type.getDeclaredMethods()) {
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())
                    || method.getParameterCount() != args.size()) {
                continue;
            }
            Object[] converted = convert(method.getParameterTypes(), args);
            if (converted != null) {
                // Lets non-public static methods be called as well.
                method.setAccessible(true);
                return method.invoke(null, converted);
            }
        }
        // Reached when no static method of that name and argument count accepted the arguments.
        throw new NoSuchMethodException(call);
    }

    private static Class<?> findClass(String name) throws ClassNotFoundException {
        // The name as given first, then each engine package prefix in order; if all fail, the
        // first lookup's exception is thrown.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            for (String pkg : ENGINE_PACKAGES) {
                try {
                    return Class.forName(pkg + "." + name);
                } catch (ClassNotFoundException ignored) {
                }
            }
            throw e;
        }
    }

    /**
     * Returns the arguments fitted to the parameter types, or null if any one does not fit, so
     * invoke tries the next method. Parsed Integer and Long fit int, long, float and double, a
     * Long meeting int is narrowed by intValue, 2.5 fits only float or double, and null fits any
     * non-primitive.
     */
    private static Object[] convert(Class<?>[] types, List<Object> args) {
        Object[] out = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object a = args.get(i);
            Class<?> t = types[i];
            if (a == null) {
                if (t.isPrimitive()) return null;
                out[i] = null;
            } else if (t == String.class && a instanceof String || (t == boolean.class || t == Boolean.class) && a instanceof Boolean) {
                out[i] = a;
            } else if (a instanceof Number && (t == int.class || t == Integer.class) && !(a instanceof Double || a instanceof Float)) {
                out[i] = ((Number) a).intValue();
            } else if (a instanceof Number && (t == long.class || t == Long.class) && !(a instanceof Double || a instanceof Float)) {
                out[i] = ((Number) a).longValue();
            } else if (a instanceof Number && (t == float.class || t == Float.class)) {
                out[i] = ((Number) a).floatValue();
            } else if (a instanceof Number && (t == double.class || t == Double.class)) {
                out[i] = ((Number) a).doubleValue();
            } else if (a instanceof String[] && t == String[].class) {
                out[i] = a;
            } else {
                return null;
            }
        }
        return out;
    }

    /** String literals in double quotes, {"a","b"} string arrays, numbers (L and f suffixes), true, false, null. */
    static List<Object> parseArguments(String text) {
        List<Object> args = new ArrayList<>();
        // A one-element array so the parse helpers can advance a shared index.
        int[] pos = {0};
        skipSpace(text, pos);
        // Empty or blank text gives an empty list, matching a call with no arguments.
        while (pos[0] < text.length()) {
            args.add(parseValue(text, pos));
            skipSpace(text, pos);
            if (pos[0] < text.length() && text.charAt(pos[0]) == ',') pos[0]++;
            skipSpace(text, pos);
        }
        return args;
    }

    private static Object parseValue(String text, int[] pos) {
        // A quote starts a string, a brace a string array; anything else is a bare word.
        char c = text.charAt(pos[0]);
        if (c == '"') {
            StringBuilder s = new StringBuilder();
            pos[0]++;
            // A string with no closing quote runs off the end and charAt throws.
            while (text.charAt(pos[0]) != '"') {
                char ch = text.charAt(pos[0]++);
                if (ch == '\\') {
                    char esc = text.charAt(pos[0]++);
                    // \n and \t become newline and tab; any other escaped character stands for
                    // itself, so \" and \\ give a quote and a backslash.
                    s.append(esc == 'n' ? '\n' : esc == 't' ? '\t' : esc);
                } else {
                    s.append(ch);
                }
            }
            pos[0]++;
            return s.toString();
        }
        if (c == '{') {
            pos[0]++;
            List<String> items = new ArrayList<>();
            skipSpace(text, pos);
            while (text.charAt(pos[0]) != '}') {
                // The cast needs quoted strings or null as elements; a number or boolean here
                // throws ClassCastException.
                items.add((String) parseValue(text, pos));
                skipSpace(text, pos);
                if (text.charAt(pos[0]) == ',') pos[0]++;
                skipSpace(text, pos);
            }
            pos[0]++;
            return items.toArray(new String[0]);
        }
        int start = pos[0];
        while (pos[0] < text.length() && text.charAt(pos[0]) != ',' && text.charAt(pos[0]) != '}') pos[0]++;
        String word = text.substring(start, pos[0]).trim();
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        if (word.equals("null")) return null;
        // Suffixes are checked before the decimal test, so "2.5f" is a Float and "7L" a Long.
        if (word.endsWith("L") || word.endsWith("l")) return Long.valueOf(word.substring(0, word.length() - 1));
        if (word.endsWith("f") || word.endsWith("F")) return Float.valueOf(word.substring(0, word.length() - 1));
        // A point or a lowercase e makes a Double: "1e3" is 1000.0.
        if (word.contains(".") || word.contains("e")) return Double.valueOf(word);
        long value = Long.parseLong(word);
        // Values that fit an int come back as Integer, larger ones as Long: 5 is Integer,
        // 3000000000 is Long.
        return value == (int) value ? (Object) (int) value : (Object) value;
    }

    private static void skipSpace(String text, int[] pos) {
        while (pos[0] < text.length() && Character.isWhitespace(text.charAt(pos[0]))) pos[0]++;
    }

    private static String arrayText(Object array) {
        StringBuilder s = new StringBuilder("[");
        // Array.get boxes primitive elements, so int and other primitive arrays print as well.
        for (int i = 0; i < Array.getLength(array); i++) s.append(i > 0 ? ", " : "").append(Array.get(array, i));
        return s.append(']').toString();
    }
}
