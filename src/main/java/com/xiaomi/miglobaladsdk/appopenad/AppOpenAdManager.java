/*
 * Wraps one AdManagerInternal for a single ad unit and exposes loading, readiness checks and
 * showing of an app-open ad. The constructor registers this object as the internal manager's
 * listener, so load results and impressions arrive in the listener overrides and are relayed to
 * the AppOpenAdCallback, which is also passed down to the internal manager. setLoadConfig is meant
 * to come before loadAd, and showAd goes ahead only after the internal readiness check passes.
 * Each method that touches the internal manager first checks it for null and falls back to false,
 * null or doing nothing.
 */
package com.xiaomi.miglobaladsdk.appopenad;

import android.content.Context;
import android.view.View;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;
import com.xiaomi.utils.ThreadHelper;

import java.util.concurrent.Callable;

public class AppOpenAdManager implements NativeAdManager.NativeAdManagerListener {
  /**
   * Does the actual loading and showing; this class only forwards calls to it.
   */
  private AdManagerInternal mAppOpenAdManagerInternal;
  /**
   * Kept here so the listener overrides can relay events, and also used as a gate by getAdType.
   */
  private AppOpenAdCallback mAppOpenAdCallback;

  /**
   * 构造方法
   *
   * @param context  一般给context.getApplicationContext()
   * @param adUnitId IXIAOMI CONFIG
   */
  public AppOpenAdManager(Context context, String adUnitId) {
    mAppOpenAdManagerInternal = new AdManagerInternal(context, adUnitId);
    // Registering as listener routes the internal manager's load and impression events into the
    // adLoaded, adFailedToLoad and adImpression overrides below.
    mAppOpenAdManagerInternal.setListener(this);
  }

  /**
   * 先于其他所有方法调用，可以控制相应配置参数
   *
   * @param loadConfigBean loadConfigBean
   */
  public void setLoadConfig(LoadConfigBean loadConfigBean) {
    if (mAppOpenAdManagerInternal != null) {
      mAppOpenAdManagerInternal.setLoadConfig(loadConfigBean);
    }
  }

  /**
   * 监听状态变化
   *
   * @param appOpenAdCallback appOpenAdCallback
   */
  public void setAppOpenAdCallback(AppOpenAdCallback appOpenAdCallback) {
    // Stored locally as well as passed down, because the overrides and getAdType read this field;
    // passing null clears both.
    mAppOpenAdCallback = appOpenAdCallback;
    if (mAppOpenAdManagerInternal != null) {
      mAppOpenAdManagerInternal.setCallback(appOpenAdCallback);
    }
  }

  /**
   * 广告加载
   */
  public void loadAd() {
    if (mAppOpenAdManagerInternal != null) {
      mAppOpenAdManagerInternal.loadAd();
    }
  }

  /**
   * 获取大类广告源类型
   *
   * @return adType 广告类型 eg. mimob
   */
  public String getAdType() {
    // Returns null until a callback has been set, even when the internal manager exists, so
    // callers should set the callback before asking for the ad type.
    if (mAppOpenAdCallback != null && mAppOpenAdManagerInternal != null) {
      return mAppOpenAdManagerInternal.getAdType();
    }
    return null;
  }

  /**
   * 获取广告对象，仅支持在收到 {@link AppOpenAdCallback#onAdLoaded()}
   * 之后，调用方法 {@link #showAd(View)}
   *
   * @return 广告对象
   */
  public INativeAd getAd() {
    // The lookup is wrapped in a Callable and handed to ThreadHelper, and that helper's return
    // value is passed straight back; the result is null when there is no internal manager.
    return ThreadHelper.runOnUiThreadBlockingNoException(new Callable<INativeAd>() {
      @Override
      public INativeAd call() throws Exception {
        return mAppOpenAdManagerInternal != null ? mAppOpenAdManagerInternal.getAd() : null;
      }
    });
  }

  /**
   * 开屏广告展示，通过指定view来完成，注意：<br>
   * 该方法需要在 {@link AppOpenAdCallback#onAdLoaded()} 之后方可执行。<br>
   * 该方法需确保在UI线程上执行。<br>
   *
   * @param view 开屏广告展示的 view
   * @return true 广告展示成功 false 广告展示失败
   */
  public boolean showAd(View view) {
    // The 2 passed here, and the 1 passed by the public isReady(), are forwarded unchanged to the
    // internal manager; a false result skips the show and returns false.
    if (isReady(2)) {
      return mAppOpenAdManagerInternal.showAd(view);
    }
    return false;
  }

  /**
   * 停止加载开屏广告
   */
  public void destroyAd() {
    if (mAppOpenAdManagerInternal != null) {
      mAppOpenAdManagerInternal.destroy();
    }
  }

  /**
   * 回收广告
   */
  public void recycleAd() {
    if (mAppOpenAdManagerInternal != null) {
      mAppOpenAdManagerInternal.recycle();
    }
  }

  /**
   * 检查广告位是否准备就绪
   *
   * @return 准备就绪返回true，否则返回false，强烈建议在子线程中调用
   */
  public boolean isReady() {
    return isReady(1);
  }

  /**
   * Shared by isReady() and showAd(View), which differ only in the int they pass; returns false
   * when there is no internal manager.
   */
  private boolean isReady(int isRunOnUIThread) {
    if (mAppOpenAdManagerInternal != null) {
      return mAppOpenAdManagerInternal.isReady(isRunOnUIThread);
    } else {
      return false;
    }
  }

  /**
   * 当前广告目前在负载下，是否能够展示
   *
   * @return 开启广告展示true，否则false
   */
  public boolean isAdPositionOpen() {
    if (mAppOpenAdManagerInternal != null) {
      return mAppOpenAdManagerInternal.isAdPositionOpen();
    } else {
      return false;
    }
  }

  @Override
  public void adLoaded() {
    // Events that arrive before a callback is set are dropped, not queued.
    if (mAppOpenAdCallback != null) {
      mAppOpenAdCallback.onAdLoaded();
    }
  }

  @Override
  public void adFailedToLoad(int errorCode) {
    if (mAppOpenAdCallback != null) {
      mAppOpenAdCallback.onAdFailedToLoad(errorCode);
    }
  }

  @Override
  public void adImpression(INativeAd ad) {
    // The ad object is not passed on, because onAdImpression takes no argument.
    if (mAppOpenAdCallback != null) {
      mAppOpenAdCallback.onAdImpression();
    }
  }

  @Override
  public void adClicked(INativeAd ad) {

  }

  @Override
  public void adDisliked(INativeAd ad, int code) {

  }
}
