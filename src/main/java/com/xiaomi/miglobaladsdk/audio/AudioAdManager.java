/*
 * Configures and drives an audio ad for one ad unit by writing named parameters into an
 * AdManagerInternal and then asking it to load or show. The constructor tags the request with
 * "is_audio" and registers this object as listener. setType and loadInternal store more parameters
 * before the load is triggered. Load and interaction events come back through the listener
 * overrides and are forwarded one to one to the AudioAdCallback if one is set.
 */
package com.xiaomi.miglobaladsdk.audio;

import android.content.Context;
import android.view.ViewGroup;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

public class AudioAdManager implements NativeAdManager.NativeAdManagerListener {
  /**
   * Final and assigned a new instance in the constructor, so the methods below call it directly.
   */
  private final AdManagerInternal mAudioAdManagerInternal;
  private AudioAdCallback mAudioAdCallback;

  /**
   * 构造方法
   *
   * @param context  一般给context.getApplicationContext()
   * @param adUnitId IXIAOMI CONFIG
   */
  public AudioAdManager(Context context, String adUnitId) {
    mAudioAdManagerInternal = new AdManagerInternal(context, adUnitId);
    mAudioAdManagerInternal.setListener(this);
    mAudioAdManagerInternal.putParam("is_audio", true);
  }

  /**
   * 该方法作为广告初始化的配置接口，需至于其他所有方法调用的最前方，可以控制相应配置参数
   *
   * @param loadConfigBean loadConfigBean
   */
  public void setLoadConfig(LoadConfigBean loadConfigBean) {
    if (mAudioAdManagerInternal != null) {
      mAudioAdManagerInternal.setLoadConfig(loadConfigBean);
    }
  }

  /**
   * 监听状态变化
   *
   * @param audioAdCallback audioAdCallback
   */
  public void setAudioAdCallback(AudioAdCallback audioAdCallback) {
    mAudioAdCallback = audioAdCallback;
    // The internal manager also receives the callback directly; passing null clears both the field
    // and the internal manager's callback.
    mAudioAdManagerInternal.setCallback(audioAdCallback);
  }

  /**
   * 音频广告设置
   *
   * @param type 音频广告的类型
   */
  public void setType(String type) {
    mAudioAdManagerInternal.putParam("audio_type", type);
  }

  /**
   * 主动获取并加载广告，该方法获取的广告源只在 {@link #showAd()} 中展示
   */
  public void loadAd() {
    // Delegates with no container and a 0 by 0 size, so a stored container from an earlier load is
    // replaced by null.
    loadAd(null, 0, 0);
  }

  /**
   * 主动获取并加载广告，该方法获取的广告源只在 {@link #showAd(ViewGroup)} 中展示
   *
   * @param adContainer 广告容器
   * @param width       宽度，单位px,-1 fill_parent
   * @param height      高度，单位px,-1 fill_parent
   */
  public void loadAd(ViewGroup adContainer, int width, int height) {
    loadInternal(adContainer, false, width, height, false);
  }

  private void loadInternal(
      ViewGroup adContainer, boolean adaptive, int width, int height, boolean preload) {
    // Adaptive loads replace both sizes with MATCH_PARENT (-1). The public loadAd always passes
    // adaptive as false, so the given sizes are stored as they are: 300 and 250 stay 300 and 250.
    width = adaptive ? ViewGroup.LayoutParams.MATCH_PARENT : width;
    height = adaptive ? ViewGroup.LayoutParams.MATCH_PARENT : height;
    // The parameters are written just before load so that load sees them; each later load
    // overwrites all three.
    mAudioAdManagerInternal.putParam("container_width", width);
    mAudioAdManagerInternal.putParam("container_height", height);
    mAudioAdManagerInternal.putParam("ad_container_view", adContainer);
    // The public load paths always pass preload as false.
    mAudioAdManagerInternal.load(preload);
  }

  @Override
  public void adLoaded() {
    if (mAudioAdCallback != null) {
      mAudioAdCallback.adLoaded();
    }
  }

  @Override
  public void adFailedToLoad(int errorCode) {
    if (mAudioAdCallback != null) {
      mAudioAdCallback.adFailedToLoad(errorCode);
    }
  }

  @Override
  public void adImpression(INativeAd ad) {
    if (mAudioAdCallback != null) {
      // The ad object is passed through unchanged, unlike the app-open wrapper, whose impression
      // callback takes no argument.
      mAudioAdCallback.adImpression(ad);
    }
  }

  @Override
  public void adClicked(INativeAd ad) {
    if (mAudioAdCallback != null) {
      mAudioAdCallback.adClicked(ad);
    }
  }

  @Override
  public void adDisliked(INativeAd ad, int reason) {
    if (mAudioAdCallback != null) {
      mAudioAdCallback.adDisliked(ad, reason);
    }
  }

  /**
   * 停止加载音频类广告
   */
  public void destroyAd() {
    mAudioAdManagerInternal.destroy();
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
   * Shared by isReady(), which passes 1, and showAd(), which passes 2; returns false when there is
   * no internal manager.
   */
  private boolean isReady(int isRunOnUIThread) {
    if (mAudioAdManagerInternal != null) {
      return mAudioAdManagerInternal.isReady(isRunOnUIThread);
    } else {
      return false;
    }
  }

  /**
   * 主动展示音频广告，在屏幕最顶层 <br>
   * 该方法需要在 {@link AudioAdCallback#adLoaded()} 之后方可执行。<br>
   * 该方法需确保在UI线程上执行。<br>
   */
  public void showAd() {
    // If the check fails, nothing is shown and the caller gets no result, because this method
    // returns void.
    if (isReady(2)) {
      // The cast gives null the static type ViewGroup, so the ViewGroup overload of showAd is the
      // one chosen.
      mAudioAdManagerInternal.showAd((ViewGroup) null);
    }
  }

  /**
   * 主动展示广告，通过指定adContainerViewLayout来完成，该方式可以控制布局显示内容，注意：<br>
   * 该方法需要在 {@link AudioAdCallback#adLoaded()} 之后方可执行。<br>
   * 该方法需确保在UI线程上执行。<br>
   */
  public void showAd(ViewGroup adContainer) {
    mAudioAdManagerInternal.showAd(adContainer);
  }
}
