/*
 * Holds ad-load options in one string-keyed map of untyped values, where each getter reads its own
 * fixed key and returns a default when the map is gone or the key is absent. Only a few keys have
 * their own setters; any other key can be filled through setExposeExtra using the same key string,
 * which is how the typed getters below can get values. After onDestory the map is null, so setters
 * do nothing and getters fall back to their defaults.
 */
package com.xiaomi.miglobaladsdk;

import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdLoadParams {

    /**
     * Shared store for every option. It is null only after onDestory, which is why each accessor
     * checks it first.
     */
    private Map<String, Object> params = null;

    public AdLoadParams() {
        params = new HashMap<>();
    }

    /**
     * Call at most once: a second call runs clear() on the now-null map.
     */
    public void onDestory() {
        params.clear();
        params = null;
    }

    /*
     *@brief 设置展示上报时是否忽略视图
     *@param forceUseAdLoadContainer 是否强制使用输入的容器
     * */
    public void setReportShowIgnoreView(boolean forceUseAdLoadContainer) {
        if (null != params) {
            params.put("report_show_ignore_view", forceUseAdLoadContainer);
        }
    }


    public boolean getReportShowIgnoreView() {
        if (null != params) {
            Object obj = params.get("report_show_ignore_view");
            if (null != obj) {
                // Parsing toString() accepts a Boolean or a String such as "TRUE"
                // (case-insensitive); any other text gives false instead of throwing.
                return Boolean.valueOf(obj.toString());
            }
        }

        return false;
    }


    public void setFilterAdmobInstallAd(boolean isFiler) {
        if (null != params) {
            params.put("filer_admob_install_ad", isFiler);
        }

    }


    public boolean isFilterAdmobInstallAd() {
        if (null != params && params.containsKey("filer_admob_install_ad")) {
            // The cast unboxes the stored value, so a non-Boolean placed under this key through
            // setExposeExtra throws ClassCastException rather than returning false.
            return (boolean) params.get("filer_admob_install_ad");
        }

        return false;
    }


    public void setFilterAdmobContentAd(boolean isFiler) {
        if (null != params) {
            params.put("filer_admob_content_ad", isFiler);
        }
    }


    public boolean isFilterAdmobContentAd() {
        if (null != params && params.containsKey("filer_admob_content_ad")) {
            return (boolean) params.get("filer_admob_content_ad");
        }

        return false;
    }


    public Object getExtraObject() {
        if (null != params && params.containsKey("key_extra_object")) {
            return params.get("key_extra_object");
        }

        return null;
    }


    public void setExtraObject(Object object) {
        if (null != params) {
            params.put("key_extra_object", object);
        }
    }


    public void setConfigBeanExtra(String extra) {
        if (null != params) {
            params.put("key_config_bean_extra", extra);
        }
    }

    public String getConfigBeanExtra() {
        if (null != params && params.containsKey("key_config_bean_extra")) {
            // The key can hold null because setConfigBeanExtra accepts it; String.valueOf then
            // returns the text "null" rather than null.
            return String.valueOf(params.get("key_config_bean_extra"));
        }
        return null;
    }
    
    public void setExposeExtra(String key, Object value) {
        // Empty keys and null values are ignored. Any key may be written, including the fixed keys
        // used by the getters, e.g. "is_banner".
        if (this.params != null && !TextUtils.isEmpty(key) && value != null) {
            this.params.put(key, value);
        }
    }

    public Object getExposeExtra(String key) {
        if (this.params != null && !TextUtils.isEmpty(key) && this.params.containsKey(key)) {
            return params.get(key);
        }

        return null;
    }

    public boolean isAudioAd() {
        if (null != params && params.containsKey("is_audio")) {
            return (boolean) params.get("is_audio");
        }

        return false;
    }


    public Object getAudioType() {
        if (null != params && params.containsKey("audio_type")) {
            return params.get("audio_type");
        }

        return null;
    }


    public boolean isInstreamVideo() {
        if (null != params && params.containsKey("is_instream")) {
            return (boolean) params.get("is_instream");
        }

        return false;
    }


    public Object getContainerWidth() {
        if (null != params && params.containsKey("container_width")) {
            return params.get("container_width");
        }

        // When missing, an Integer 0 is returned as Object, so callers receive either the stored
        // object or a boxed zero, never null.
        return 0;
    }


    public Object getContainerHeight() {
        if (null != params && params.containsKey("container_height")) {
            return params.get("container_height");
        }

        return 0;
    }

    public Object getContainerView() {
        if (null != params && params.containsKey("ad_container_view")) {
            return params.get("ad_container_view");
        }

        return null;
    }

    public Object getAdLoadingView() {
        if (null != params && params.containsKey("ad_loading_view")) {
            return params.get("ad_loading_view");
        }

        return null;
    }

    public boolean isBannerAd() {
        if (null != params && params.containsKey("is_banner")) {
            return (boolean) params.get("is_banner");
        }

        return false;
    }


    public boolean getWebViewBannerSupported() {
        if (null != params && params.containsKey("support_webview")) {
            return (boolean) params.get("support_webview");
        }

        // Unlike the other boolean getters, this one defaults to true when the key is absent.
        return true;
    }


    public boolean getIsAdaptiveBanner() {
        if (null != params && params.containsKey("is_adaptivebanner")) {
            return (boolean) params.get("is_adaptivebanner");
        }

        return false;
    }


    public List<BannerAdSize> getAdSizes() {
        if (null != params && params.containsKey("banner_ad_sizes")) {
            // Unchecked cast: element types are not verified here, so a wrong element type fails
            // only when an element is read as BannerAdSize.
            return (List<BannerAdSize>) params.get("banner_ad_sizes");
        }

        return null;
    }

    public Object getExceptPackages() {
        if (null != params && params.containsKey("except_packages")) {
            return params.get("except_packages");
        }

        return null;
    }


    public Object getLauncherActivity() {
        if (null != params && params.containsKey("launcher_activity")) {
            return params.get("launcher_activity");
        }

        return null;
    }


    public Integer getMediaAspectRatio() {
        if (null != params && params.containsKey("native_media_aspect_ratio")) {
            // A stored non-Integer value throws ClassCastException; a missing key gives 0.
            return (Integer) params.get("native_media_aspect_ratio");
        }

        return 0;
    }

}
