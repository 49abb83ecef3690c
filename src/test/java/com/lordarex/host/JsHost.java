package com.lordarex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.brirarix.activities.TagDetector;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.xml.bind.DatatypeConverter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import standin.card.CardStandIn;

/**
 * Plays React Native's part and its JS side on a JVM, where React Native's bridge cannot load:
 * it builds a ReactApplicationContext around a started activity, takes the packages from the
 * app's React Native host as React Native does, creates every module and view manager from them,
 * calls @ReactMethods as JS would, and records every callback, promise settlement, event and
 * dialog as a line of output.
 */
public class JsHost {

    public final Activity activity;
    public final ReactApplicationContext context;
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();
    public final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();
    public final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final Consumer<String> echo;
    private AlertDialog lastDialog;
    private int mark;

    public JsHost(Consumer<String> echo) throws Exception {
        this.echo = echo;
        CardStandIn.installNfc();
        // Google Play services, a host app that these machines lack: a plain screen of its
        // package opens provisionNXP's link, and whoever answers it decides its result
        ComponentName playServices = new ComponentName("com.google.android.gms", "com.google.android.gms.StandInActivity");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(playServices);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        packageManager.addIntentFilterForActivity(playServices, view);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.initializeWithInstance(jsStandIn(CatalystInstance.class));
        for (ReactPackage reactPackage : packages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                viewManagers.put(manager.getName(), manager);
            }
        }
        context.onHostResume(activity);
    }

    /**
     * The packages of the app's React Native host, as React Native takes them.
     */
    @SuppressWarnings("unchecked")
    public static List<ReactPackage> packages() throws Exception {
        ReactNativeHost host = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        return (List<ReactPackage>) getPackages.invoke(host);
    }

    /**
     * Calls module.method as JS does: jsArgs fill the JS-valued parameters in order, and each
     * Callback or Promise parameter gets one that records how it is settled.
     */
    public void call(String moduleName, String methodName, Object... jsArgs) throws Exception {
        NativeModule module = modules.get(moduleName);
        Method method = null;
        for (Method candidate : module.getClass().getDeclaredMethods()) {
            if (candidate.getName().equals(methodName) && candidate.isAnnotationPresent(ReactMethod.class)) {
                method = candidate;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("no @ReactMethod " + moduleName + "." + methodName);
        }
        String label = moduleName + "." + methodName;
        mark = output.size();
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Callback.class) {
                args[i] = (Callback) values -> record(label + " -> callback " + join(values));
            } else if (types[i] == Promise.class) {
                args[i] = promise(label);
            } else {
                args[i] = jsArgs[next++];
            }
        }
        method.setAccessible(true);
        method.invoke(module, args);
        settle(200);
    }

    /**
     * A view as React Native creates it: with the tag as its id, and its props set.
     */
    public View createView(String managerName, int tag, Map<String, Object> props) {
        ViewManager manager = viewManagers.get(managerName);
        List<Object> keysAndValues = new ArrayList<>();
        props.forEach((key, value) -> keysAndValues.addAll(Arrays.asList(key, value)));
        View view = manager.createView(tag, new ThemedReactContext(context, activity),
                new ReactStylesDiffMap(JavaOnlyMap.of(keysAndValues.toArray())), null, null);
        record(managerName + " " + tag + " created");
        return view;
    }

    /**
     * Answers the activity last started for a result, as the screen it started would: its intent
     * with the extras given comes back under its request code.
     */
    public void answerStartedActivity(int resultCode, Map<String, String> extras) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            record("no activity was started for a result");
            return;
        }
        Intent data = new Intent(started.intent);
        extras.forEach(data::putExtra);
        record("answer " + started.intent + " (request " + started.requestCode + ") with " + resultCode);
        context.onActivityResult(activity, started.requestCode, resultCode, data);
        settle(200);
    }

    /**
     * Plays the NFC host: a card of the kind given ("DESFire" or "Classic") enters the field, and
     * TagDetector gets the TECH_DISCOVERED intent for it.
     */
    public Tag presentCard(String kind) {
        CardStandIn.enableNfc();
        Tag tag = CardStandIn.tag(kind);
        Robolectric.buildActivity(TagDetector.class,
                new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)).setup();
        record("card " + kind + " " + DatatypeConverter.printHexBinary(tag.getId()) + " in the field");
        return tag;
    }

    /**
     * Runs the main looper until background work has had quiet time to finish, or until the
     * timeout.
     */
    public void settle(long quietMillis) {
        long quietSince = System.currentTimeMillis();
        int seen = output.size();
        while (System.currentTimeMillis() - quietSince < quietMillis) {
            shadowOf(Looper.getMainLooper()).idle();
            noteDialog();
            if (output.size() != seen) {
                seen = output.size();
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Runs the main looper until a line of output since the last call starts with prefix, or the
     * timeout passes.
     */
    public String await(String prefix, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            synchronized (output) {
                for (String line : output.subList(mark, output.size())) {
                    if (line.startsWith(prefix)) {
                        return line;
                    }
                }
            }
            settle(50);
        }
        return null;
    }

    public void record(String line) {
        output.add(line);
        echo.accept(line);
    }

    private void noteDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            ShadowAlertDialog shown = shadowOf(dialog);
            record("dialog " + shown.getTitle() + ": " + shown.getMessage());
        }
    }

    private Promise promise(String label) {
        return (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[] { Promise.class },
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    record(label + " -> " + method.getName() + " " + join(args));
                    return null;
                });
    }

    /**
     * The JS side: every JS module call is recorded (events arrive as RCTEventEmitter.receiveEvent).
     */
    @SuppressWarnings("unchecked")
    private <T> T jsStandIn(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getJSModule":
                    return jsStandIn((Class<?>) args[0]);
                case "getReactQueueConfiguration":
                    return jsStandIn(ReactQueueConfiguration.class);
                case "getUIQueueThread":
                case "getNativeModulesQueueThread":
                case "getJSQueueThread":
                    return jsStandIn(MessageQueueThread.class);
                case "runOnQueue":
                    // every queue is this thread
                    ((Runnable) args[0]).run();
                    return true;
                case "isOnThread":
                    return true;
                case "receiveEvent":
                    record("event " + args[1] + " to view " + args[0] + ": " + args[2]);
                    return null;
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return type.getSimpleName() + " stand-in";
                default:
                    if (method.getReturnType() == boolean.class) {
                        return false;
                    }
                    return null;
            }
        });
    }

    private static String join(Object[] values) {
        if (values == null) {
            return "";
        }
        List<String> parts = new ArrayList<>();
        for (Object value : values) {
            parts.add(value instanceof Throwable ? value.getClass().getSimpleName() + ": " + ((Throwable) value).getMessage()
                    : String.valueOf(value));
        }
        return String.join(" | ", parts);
    }
}
