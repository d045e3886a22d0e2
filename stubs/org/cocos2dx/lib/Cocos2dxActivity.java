/*
 * Stand-in for the Cocos2d-x engine's activity: a plain Activity. The engine itself (its GL view
 * and the C++ game) is not rebuilt here.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public abstract class Cocos2dxActivity extends Activity {
}
