/*
 * Stand-in for Firebase Remote Config. Defaults come from an XML resource in Firebase's
 * defaultsMap format. There is no Remote Config server here: a fetch reads the values a server
 * would send from the properties file named by the system property firebase.remoteconfig.file;
 * with no such file the fetch fails, as it does offline. Typed getters read the activated value,
 * else the default, else 0, "" or false. Tasks complete later on the main looper.
 */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    public static final String FETCH_FILE_PROPERTY = "firebase.remoteconfig.file";
    private static final Set<String> TRUE_VALUES = Set.of("1", "true", "t", "yes", "y", "on");
    private static FirebaseRemoteConfig sInstance;

    private final FirebaseApp app;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    /**
     * The instance of the default FirebaseApp; a new app gets a new, empty instance.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (sInstance == null || sInstance.app != app) {
            sInstance = new FirebaseRemoteConfig(app);
        }
        return sInstance;
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        try (XmlResourceParser parser = app.getApplicationContext().getResources().getXml(resourceId)) {
            defaults.putAll(parseDefaults(parser));
            completeLater(() -> result.setResult(null));
        } catch (XmlPullParserException | IOException e) {
            completeLater(() -> result.setException(e));
        }
        return result.getTask();
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        completeLater(() -> result.setResult(null));
        return result.getTask();
    }

    /**
     * Fetches from the file that stands for the server and activates what it holds; the task's
     * result says whether the activated values changed.
     */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> result = new TaskCompletionSource<>();
        String path = System.getProperty(FETCH_FILE_PROPERTY);
        if (path == null || path.isEmpty()) {
            completeLater(() -> result.setException(new IOException("Remote Config server unreachable")));
            return result.getTask();
        }
        Properties fetched = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            fetched.load(in);
        } catch (IOException e) {
            completeLater(() -> result.setException(e));
            return result.getTask();
        }
        completeLater(() -> {
            Map<String, String> values = new HashMap<>();
            for (String key : fetched.stringPropertyNames()) {
                values.put(key, fetched.getProperty(key).trim());
            }
            boolean changed = !values.equals(activated);
            activated.clear();
            activated.putAll(values);
            Log.i(TAG, "activated " + values.size() + " values, minimum fetch interval "
                    + settings.getMinimumFetchIntervalInSeconds() + " s");
            result.setResult(changed);
        });
        return result.getTask();
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (String key : defaults.keySet()) {
            all.put(key, valueOf(key));
        }
        for (String key : activated.keySet()) {
            all.put(key, valueOf(key));
        }
        return all;
    }

    public String getString(String key) {
        return valueOf(key).asString();
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public boolean getBoolean(String key) {
        return TRUE_VALUES.contains(getString(key).toLowerCase(Locale.ROOT));
    }

    private FirebaseRemoteConfigValue valueOf(String key) {
        String value = activated.containsKey(key) ? activated.get(key) : defaults.get(key);
        String text = value == null ? "" : value;
        return () -> text;
    }

    /**
     * Reads entry elements of a defaultsMap: each holds a key and a value.
     */
    private static Map<String, String> parseDefaults(XmlResourceParser parser)
            throws XmlPullParserException, IOException {
        Map<String, String> values = new HashMap<>();
        String tag = null;
        String key = null;
        String value = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
            } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                key = parser.getText().trim();
            } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                value = parser.getText();
            } else if (event == XmlPullParser.END_TAG) {
                if ("entry".equals(parser.getName()) && key != null) {
                    values.put(key, value == null ? "" : value);
                    key = null;
                    value = null;
                }
                tag = null;
            }
        }
        return values;
    }

    private static void completeLater(Runnable completion) {
        new Handler(Looper.getMainLooper()).post(completion);
    }
}
