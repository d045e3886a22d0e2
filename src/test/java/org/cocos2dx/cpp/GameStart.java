package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the app as Android does (the application, then the game screen, with the
 * Play Store installed), then makes the C++ game's JNI calls named by the system property
 * game.calls, such as startLevel:1,finishLevel:1,initShiPinGuangGao,isVideoAdReady,showShiPinGuangGao.
 * After each call it idles the main looper and prints the call's result and the native callbacks
 * the game received; the device log is printed as it is written. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // Robolectric's clock, which the ad code reads, starts near 0; a device's reads the date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Robolectric.buildActivity(PaoPaoLongActivity.class).setup();
        idle();
        report("start", null);

        String calls = System.getProperty("game.calls", "");
        for (String call : calls.split(",")) {
            if (!call.isBlank()) {
                String[] nameAndArgument = call.trim().split(":", 2);
                Object result = invoke(nameAndArgument[0], nameAndArgument.length > 1 ? nameAndArgument[1] : null);
                idle();
                report(call.trim(), result);
            }
        }
    }

    private static Object invoke(String name, String argument) throws Exception {
        for (Method method : PaoPaoLongActivity.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())) {
                Class<?>[] types = method.getParameterTypes();
                Object[] arguments = new Object[types.length];
                if (types.length == 1) {
                    arguments[0] = types[0] == int.class ? Integer.parseInt(argument) : argument;
                }
                return method.invoke(null, arguments);
            }
        }
        throw new IllegalArgumentException("PaoPaoLongActivity has no static method " + name);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        GameTestSupport.flushAnalytics();
    }

    private static void report(String call, Object result) {
        System.out.println(">>> " + call + (result == null ? "" : " returned " + result)
                + ", the game received " + Arrays.toString(ShadowPaoPaoLongActivity.takeReceived().toArray()));
    }
}
