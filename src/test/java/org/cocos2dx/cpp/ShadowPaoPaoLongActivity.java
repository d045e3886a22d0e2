package org.cocos2dx.cpp;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stands for the C++ game: answers PaoPaoLongActivity's native callbacks and records each one the
 * game receives, in order.
 */
@Implements(PaoPaoLongActivity.class)
public class ShadowPaoPaoLongActivity extends ShadowActivity {
    private static final List<String> RECEIVED = new ArrayList<>();

    @Implementation
    protected static void initShiPinSuccess() {
        receive("initShiPinSuccess");
    }

    @Implementation
    protected static void getReward() {
        receive("getReward");
    }

    @Implementation
    protected static void buyResult(int code, int result) {
        receive("buyResult(" + code + ", " + result + ")");
    }

    /**
     * The callbacks received since the last call, which clears them.
     */
    public static synchronized List<String> takeReceived() {
        List<String> received = new ArrayList<>(RECEIVED);
        RECEIVED.clear();
        return received;
    }

    private static synchronized void receive(String callback) {
        RECEIVED.add(callback);
    }
}
