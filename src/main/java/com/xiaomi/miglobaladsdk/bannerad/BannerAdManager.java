/*
 * Builds a banner request for one ad unit from a list of requested sizes. It then shows the loaded
 * ad either in a container the caller supplies or in a FrameLayout this object owns and attaches
 * to an Activity. The constructor tags the request with "is_banner", creates the empty size list
 * and that FrameLayout, and registers as listener so that load and interaction events are relayed
 * to the BannerAdCallback. Sizes must be supplied before loadAd, because a load with no sizes only
 * logs an error. The activity-based show and hide post their view work with runOnUiThread, so the
 * view changes happen on the UI thread whichever thread calls them.
 */
package com.xiaomi.miglobaladsdk.bannerad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 该接口作为常规banner广告的唯一接口，app无需关注具体的实现
 */
public class BannerAdManager implements NativeAdManager.NativeAdManagerListener {
  private final String TAG = "BannerAdManager";
  private AdManagerInternal mBannerAdManagerInternal;
  private BannerAdCallback mBannerAdCallback;
  /**
   * Starts empty. setBannerSize appends to it while setBannerSizeList replaces it:
   * setBannerSize(A) then setBannerSizeList([B]) leaves [B], and setBannerSizeList(L) then
   * setBannerSize(C) appends C into the caller's list L.
   */
  private List<BannerAdSize> mBannerSizes;
  /**
   * The container this object owns; the activity-based showAd calls reuse it for every display.
   */
  private ViewGroup viewGroup;

  /**
   * 构造方法
   *
   * @param context  一般给context.getApplicationContext()
   * @param adUnitId IXIAOMI CONFIG
   */
  public BannerAdManager(Context context, String adUnitId) {
    viewGroup = new FrameLayout(context);
    mBannerAdManagerInternal = new AdManagerInternal(context, adUnitId);
    mBannerAdManagerInternal.setListener(this);
    mBannerAdManagerInternal.putParam("is_banner", true);
    mBannerSizes = new ArrayList<>();
  }

  /**
   * 该方法作为广告初始化的配置接口，需至于其他所有方法调用的最前方，可以控制相应配置参数
   *
   * @param loadConfigBean loadConfigBean
   */
  public void setLoadConfig(LoadConfigBean loadConfigBean) {
    if (mBannerAdManagerInternal != null) {
      mBannerAdManagerInternal.setLoadConfig(loadConfigBean);
    }
  }

  /**
   * 监听状态变化
   *
   * @param bannerAdCallback bannerAdCallback
   */
  public void setBannerAdCallback(BannerAdCallback bannerAdCallback) {
    mBannerAdCallback = bannerAdCallback;
    mBannerAdManagerInternal.setCallback(bannerAdCallback);
  }

  /**
   * Banner广告设置是否支持webView
   *
   * @param isWebViewBannerSupported 是否支持webView
   */
  public void setIsWebViewBannerSupported(boolean isWebViewBannerSupported) {
    mBannerAdManagerInternal.putParam("support_webview", isWebViewBannerSupported);
  }

  /**
   * Banner/Card广告设置，和{@link #setBannerSizeList(List)}二选一设置
   *
   * @param bannerAdSize 尺寸大小
   */
  public void setBannerSize(BannerAdSize bannerAdSize) {
    // Appends, so two calls request two sizes; a null argument is added as it is.
    mBannerSizes.add(bannerAdSize);
  }

  /**
   * Banner/Card广告设置，和{@link #setBannerSize(BannerAdSize)}二选一设置
   *
   * @param bannerAdSizes 尺寸大小集合
   */
  public void setBannerSizeList(List<BannerAdSize> bannerAdSizes) {
    // Keeps the caller's list reference rather than a copy; a null list makes loadInternal refuse
    // to load.
    mBannerSizes = bannerAdSizes;
  }

  /**
   * 主动获取并加载广告，该方法获取的广告源只在 {@link #showAd(ViewGroup adContainer)} 中展示。
   */
  public void loadAd() {
    loadInternal(false);
  }

  private void loadInternal(boolean preload) {
    // A null or empty size list ends the load here with only a log entry; the callback gets no
    // adFailedToLoad from this path.
    if (mBannerSizes == null || mBannerSizes.size() == 0) {
      MLog.e(TAG, "Please setAdSize or setAdSizeList!");
      return;
    }
    if (mBannerAdManagerInternal == null) {
      return;
    }
    // The current size list is written just before each load, so size changes made between loads
    // take effect on the next load.
    mBannerAdManagerInternal.putParam("banner_ad_sizes", mBannerSizes);
    mBannerAdManagerInternal.load(preload);
  }

  @Override
  public void adLoaded() {
    if (mBannerAdCallback != null) {
      mBannerAdCallback.adLoaded();
    }
  }

  @Override
  public void adFailedToLoad(int errorCode) {
    if (mBannerAdCallback != null) {
      mBannerAdCallback.adFailedToLoad(errorCode);
    }
  }

  @Override
  public void adImpression(INativeAd ad) {
    if (mBannerAdCallback != null) {
      mBannerAdCallback.adImpression(ad);
    }
  }

  @Override
  public void adClicked(INativeAd ad) {
    if (mBannerAdCallback != null) {
      mBannerAdCallback.adClicked(ad);
    }
  }

  @Override
  public void adDisliked(INativeAd ad, int code) {
    if (mBannerAdCallback != null) {
      mBannerAdCallback.adDisliked(ad, code);
    }
  }

  /**
   * 停止加载Banner类广告
   */
  public void destroyAd() {
    // Clearing the callback first stops any later events from being relayed; the null is also
    // passed to the internal manager.
    setBannerAdCallback(null);
    mBannerAdManagerInternal.destroy();
  }

  /**
   * 检查广告位是否准备就绪
   *
   * @return 准备就绪返回true，否则返回false，强烈建议在子线程中调用
   */
  public boolean isReady() {
    return isReady(1);
  }

  private boolean isReady(int isRunOnUIThread) {
    if (mBannerAdManagerInternal != null) {
      return mBannerAdManagerInternal.isReady(isRunOnUIThread);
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
    if (mBannerAdManagerInternal != null) {
      return mBannerAdManagerInternal.isAdPositionOpen();
    } else {
      return false;
    }
  }

  /**
   * 原生广告自展示
   *
   * @param adContainer 广告容器
   * @return true 广告展示成功 false 广告展示失败
   */
  public boolean showAd(ViewGroup adContainer) {
    // Returns the internal manager's result unchanged.
    return mBannerAdManagerInternal.showAd(adContainer);
  }


  /**
   * 在活动页上展示Banner广告
   *
   * @param activity 活动页
   * @param gravity  显示位置
   * @param width    像素宽度
   * @param height   像素高度
   * @return activity为空时返回false，否则返回true
   */
  public boolean showAd(final Activity activity, int gravity, int width, int height) {
    // A null activity is the only case that returns false. Otherwise true is returned as soon as
    // the work is posted, before the ad is shown, so it does not report whether display succeeded.
    if (activity == null) {
      MLog.e(TAG, "Activity Is Null");
      return false;
    }
    // The layout params are computed on the calling thread and then used both for the container
    // and for addContentView.
    final FrameLayout.LayoutParams layoutParams =
        BannerLayoutHelper.createLayoutParams(activity, gravity, width, height);
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        viewGroup.setLayoutParams(layoutParams);
        // The shared FrameLayout can have only one parent, so it is detached from any earlier
        // parent first; adding a view that still has a parent throws IllegalStateException.
        ViewGroup parentView = (ViewGroup) viewGroup.getParent();
        if (parentView != null) {
          parentView.removeView(viewGroup);
        }

        activity.addContentView(viewGroup, layoutParams);
        // Each call shows into the same FrameLayout, which now sits in this activity's content.
        mBannerAdManagerInternal.showAd(viewGroup);
      }
    });
    return true;
  }

  /**
   * 隐藏活动页Banner广告
   *
   * @param activity 活动页
   */
  public void hideBannerAd(Activity activity) {
    if (activity == null) {
      MLog.e(TAG, "Activity Is Null");
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (viewGroup != null) {
          // Only the children are removed; the FrameLayout itself stays in the activity's content
          // until the next showAd detaches and re-adds it.
          viewGroup.removeAllViews();
        }
      }
    });
  }
}
