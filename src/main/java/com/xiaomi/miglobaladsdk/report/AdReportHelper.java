/*
 * Turns dislike and page-view occurrences into events built with a builder and sends each one
 * through report. report logs the event name and passes the event, with the app context from
 * MiAdManager, to a new d instance. Page views take one private path: the current time is handed
 * to the tracker, and when the tracker has a request bean for the position, the cost is the
 * current time minus that bean's value; otherwise the cost is 0. Custom page views reuse that path
 * and add a dimension name and value to the event.
 */
package com.xiaomi.miglobaladsdk.report;

import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.MiAdManager;

import java.util.Arrays;
import java.util.List;

public class AdReportHelper {

    public static void report(a_2 event) {
        MLog.d("AdReportHelper", "reportEvent: " + event.a);
        new d(MiAdManager.getContext(), event).a();
    }

    public static void reportDislike(String positionId, String dislikeValue, String findFlowData) {
        // A null or empty positionId drops the dislike silently; dislikeValue and findFlowData are
        // passed on even when null.
        if (TextUtils.isEmpty(positionId)) {
            return;
        }
        a_2 dislikeEvent = new a_2.a_3()
                .a("DISLIKE")
                .d(positionId)
                .k(dislikeValue)
                .l(findFlowData)
                .a();
        report(dislikeEvent);
    }

    /**
     * ad show , should record this event
     *
     * @param positionId AdManager load ad for positionId
     */
    public static void reportPV(String positionId) {
        reportPvInternal(positionId);
    }

    /**
     * Passes the dimension pair through unchanged; a null name gives an event without dimension
     * fields, the same as reportPV.
     */
    public static void reportCustomPV(String positionId, String customDimensionName, String customDimension) {
        reportPvInternal(positionId, customDimensionName, customDimension);
    }

    private static void reportPvInternal(String positionId) {
        reportPvInternal(positionId, null, null);
    }

    private static void reportPvInternal(String positionId, String customDimensionName, String customDimension) {
        b tracker = b.a();
        long pvTime = System.currentTimeMillis();
        // pvTime is handed to the tracker before any check, so it is passed on even when the page
        // view ends up reported with cost 0.
        tracker.a(positionId, pvTime);
        // Both fallbacks report a cost of 0 and return before the two tracker calls at the end, so
        // those calls run only after a measured report.
        if (!tracker.a(positionId)) {
            MLog.i("AdReportHelper", "reportPVInternal: reqMap don't contain key " + positionId + ", report invalid pv");
            reportPvCost(positionId, 0, customDimensionName, customDimension);
            return;
        }
        b.a_2 requestInfoBean = tracker.b(positionId);
        if (requestInfoBean == null) {
            MLog.i("AdReportHelper", "reportPVInternal: requestInfoBean is null " + positionId + ", report invalid pv");
            reportPvCost(positionId, 0, customDimensionName, customDimension);
            return;
        }
        long reqTime = requestInfoBean.a();
        // For example, reqTime 1000 and pvTime 1750 give a cost of 750, in currentTimeMillis
        // milliseconds.
        long pvCost = pvTime - reqTime;
        MLog.i("AdReportHelper", "reportPVInternal: cost=" + pvCost + ", pvTime=" + pvTime + ", reqTime=" + reqTime);
        reportPvCost(positionId, pvCost, customDimensionName, customDimension);
        // Reached only after a measured report; passes null and then 0L for this position.
        tracker.a(positionId, null);
        tracker.a(positionId, 0L);
    }

    private static void reportPvCost(String positionId, long pvCost, String customDimensionName, String customDimension) {
        MLog.i("AdReportHelper", "reportPVCost: positionId=" + positionId + ", cost=" + pvCost
                + ", key=" + customDimensionName + ", value=" + customDimension);
        a_2.a_3 builder = new a_2.a_3()
                .a("PAGE_VIEW")
                .d(positionId)
                .b(pvCost);
        // Only the name is checked, so a non-null name with a null value still sets both fields.
        if (customDimensionName != null) {
            builder = builder
                    .k(customDimensionName) // 维度名称
                    .l(customDimension);    // 维度值
        }
        a_2 pvEvent = builder.a();
        report(pvEvent);
    }

    public static final class EventNames {
        /**
         * Arrays.asList gives a fixed-size list: add or remove throws, while set replaces an
         * element in place.
         */
        public static final List<String> eventNames = Arrays.asList("UPDATE_CONFIG", "LOAD_AD", "LOAD_SUCCESS", "NO_FILL_REASON",
                "GET_AD", "DOWNLOAD_FAILED", "PARAMS_ERROR", "GET_CONFIG", "GET_CONFIG_SUCCESS", "GET_CONFIG_FAILED",
                "IS_READY_TRUE", "IS_READY_FALSE");
    }

}
