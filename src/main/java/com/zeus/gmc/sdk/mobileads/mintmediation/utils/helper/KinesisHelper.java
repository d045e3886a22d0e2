/*
 * Sends JSON or raw-byte records to an Amazon Kinesis stream through one shared KinesisRecorder.
 * init must run first: it builds the recorder in the app cache directory for region AP_SOUTH_1
 * with a fixed key pair. Until init has run, or if the cache directory is null, both report
 * methods silently do nothing. Each report call stores its record and then submits every stored
 * record on the cached executor, so the network work stays off the calling thread.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation.utils.helper;

import android.content.Context;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.regions.Regions;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.MLog;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.debug.Debugger;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.thread.ThreadHelper;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.thread.ThrowableCaughtRunnable;

import java.io.File;

import org.json.JSONObject;

public class KinesisHelper {
    private static final String TAG = "KinesisHelper";
    /**
     * Target stream; once a report runs in staging mode, this field is set to "staging" and stays
     * that way for all later reports on the instance.
     */
    private String streamName = "MintWaterfall";
    private KinesisRecorder kinesisRecorder;

    /**
     * The instance is created when KinesisHelperHolder is first loaded, which the JVM does once,
     * on the first call here.
     */
    public static KinesisHelper getSingleton(){
        return KinesisHelperHolder.INSTANCE;
    }

    public void init(Context context) {
        final AWSCredentials awsCredentials = new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY_ID","YOUR_AWS_SECRET_ACCESS_KEY");
        AWSCredentialsProvider awsCredentialsProvider = new AWSCredentialsProvider() {
            @Override
            public AWSCredentials getCredentials() {
                return awsCredentials;
            }

            @Override
            public void refresh() {
            }
        };

        File cacheDirectory = context.getApplicationContext().getCacheDir();
        if (cacheDirectory != null) {
            kinesisRecorder = new KinesisRecorder(cacheDirectory, Regions.AP_SOUTH_1, awsCredentialsProvider);
        }
    }

    public void report(final JSONObject jsonObject) {
        if (null != kinesisRecorder) {
            ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable(TAG, "Kinesis submit error") {
                @Override
                protected void execute() {
                    if (Debugger.isStagingMode()) {
                        streamName = "staging";
                    }
                    MLog.e(TAG, "[" + streamName + "]kinesis report: " + jsonObject.toString());
                    kinesisRecorder.saveRecord(jsonObject.toString(), streamName);

                    // submitAllRecords sends every record saved so far, including ones kept from
                    // earlier attempts, not only the one just added.
                    kinesisRecorder.submitAllRecords();
                }
            });
        }
    }

    /**
     * Follows the same flow as the JSON overload, but the bytes are saved as the record unchanged.
     */
    public void report(final byte[] bytes){
        if(null != kinesisRecorder) {
            ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable(TAG, "Kinesis submit error") {
                @Override
                protected void execute() {
                    if (Debugger.isStagingMode()) {
                        streamName = "staging";
                    }
                    MLog.e(TAG, "[" + streamName + "]kinesis report: " + bytes);
                    kinesisRecorder.saveRecord(bytes, streamName);

                    kinesisRecorder.submitAllRecords();
                }
            });
        }
    }

    private static class KinesisHelperHolder {
        private final static KinesisHelper INSTANCE = new KinesisHelper();
    }

}
