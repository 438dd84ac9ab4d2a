/*
 * Builds JSON event records that carry app, device and client data, saves them on a background
 * task to a local Kinesis recorder, and submits all stored records every flushInterval events.
 * initialize must run first: getInstance throws without it, recordEvent and flushRecords only log
 * and return, and buildEvent reads fields of the static instance. The static instance and its
 * pendingCount counter are the state that recordEvent and flushRecords share across their
 * AsyncTasks.
 */
package com.dramerio.tmelib.internal.c;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.regions.Regions;
import com.dramerio.tmelib.ClientIdProvider;
import com.dramerio.tmelib.TmeLib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides utility methods to track events in the application
 */
public class KinesisEventLogger {

    /**
     * The single logger, set only by initialize; every static method reads its recorder,
     * credentials and app data through this field.
     */
    protected static KinesisEventLogger instance;
    protected String identityPoolId;
    protected KinesisRecorder recorder;
    protected CognitoCachingCredentialsProvider credentialsProvider;
    /**
     * Filled in by the ClientIdProvider callback, so events built before the callback arrives
     * carry a null id, and JSONObject.put with null leaves the client_id key out.
     */
    protected String clientId;
    /**
     * Counts events handed to recordEvent since the last successful flush. It is increased on
     * background tasks and set back to 0 only after submitAllRecords succeeds.
     */
    protected int pendingCount = 0;
    /**
     * With 3, the 3rd, 6th, 9th and later multiples of 3 recorded events each trigger a flush,
     * unless autoFlush is false.
     */
    protected int flushInterval = 3;
    protected boolean autoFlush = true;
    /**
     * Copied from PackageInfo in the constructor; both stay 0 if the package lookup fails.
     */
    protected long firstInstallTime;
    protected long lastUpdateTime;
    protected Context context;

    protected KinesisEventLogger(Context context, String identityPoolId, Regions region) {
        this.identityPoolId = identityPoolId;
        this.context = context;
        // Caches the Cognito identity; the recorder uses it to sign submissions, and buildEvent
        // reads its cached identity id as cognito_id.
        credentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                identityPoolId,
                region
        );

        // Null or empty ids are ignored, so clientId keeps whatever value it already had.
        ClientIdProvider.getInstance(context).requestClientId(new ClientIdProvider.ClientIdListener() {
            @Override
            public void onClientId(String id) {
                if (id == null || id.length() < 1) {
                    return;
                }

                clientId = id;
            }
        });

        // Records are stored in the app-private directory tmelib_KinesisFactory until
        // submitAllRecords sends them.
        recorder = new KinesisRecorder(
                context.getDir("tmelib_KinesisFactory", Context.MODE_PRIVATE),
                region,
                credentialsProvider
        );

        // If this fails, both times stay 0: itime is then the epoch and utime is left out, because
        // the two times are equal.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

            firstInstallTime = packageInfo.firstInstallTime;
            lastUpdateTime = packageInfo.lastUpdateTime;
        } catch (Throwable ex) {
            // catch all
        }
    }

    /**
     * Throws rather than creating an instance, because creating one needs a context, a pool id and
     * a region.
     */
    public static KinesisEventLogger getInstance() throws Exception {
        if (instance == null) {
            throw new Exception("You should initialize Kinesis Factory before " +
                    "sending events. Add KinesisFactory setup into your Application class");
        }

        return instance;
    }

    /**
     * Only the first call's arguments take effect; later calls return the existing logger and
     * ignore their arguments.
     */
    public static KinesisEventLogger initialize(Context context, String identityPoolId, Regions region){
        if (instance == null) {
            instance = new KinesisEventLogger(context, identityPoolId, region);
        }

        return instance;
    }

    public KinesisRecorder getRecorder() {
        return recorder;
    }

    /**
     * By default all stored records are submitted each time flushInterval events have been saved.
     * This method disables that, so no flush is done after saving events.
     * @return this logger
     */
    public KinesisEventLogger disableAutoFlush() {
        this.autoFlush = false;
        return this;
    }

    public static JSONObject buildEvent(String name, Map<String, String> attributes) {
        return buildEvent(name, attributes, true);
    }

    /**
     * Besides the JSON, builds a log line in str. For name "open" and attributes {screen=home}, it
     * logs "open( [timestamp]  screen=home)". With includeClientData false, the client object is
     * left out.
     */
    public static JSONObject buildEvent(String name, Map<String, String> attributes, boolean includeClientData) {
        JSONObject event = null;
        try {
            String str = name + "(";
            event = new JSONObject();
            event.put("name", name);

            // Uses the default zone, so it gives the device's offset (for example +0200), which
            // goes into device.locale.tz.
            SimpleDateFormat timezoneFormat = new SimpleDateFormat("Z");
            String timeZone = timezoneFormat.format(new Date());

            Locale locale = new Locale("en", "US");
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ"
                    , locale);
            // The event time and the itime/utime values are formatted in GMT, so they end in +0000
            // whatever the device zone is.
            timeFormat.setTimeZone(TimeZone.getTimeZone("gmt"));

            String timestamp = timeFormat.format(new Date());
            event.put("time", timestamp);
            str += " [" + timestamp + "] ";

            if (includeClientData) {
                JSONObject client = new JSONObject()
                        .put("cognito_id", instance.credentialsProvider.getCachedIdentityId())
                        .put("client_id", instance.clientId);
                event.put("client", client);
            }

            Date ctime = new Date(instance.firstInstallTime);
            Date utime = new Date(instance.lastUpdateTime);

            String itimeStr = timeFormat.format(ctime);
            String utimeStr = timeFormat.format(utime);

            JSONObject app = new JSONObject()
                    .put("package", instance.context.getPackageName())
                    .put("version", TmeLib.getConfig().buildVersion)
                    .put("template", TmeLib.getConfig().projectIdentifier)
                    .put("itime", itimeStr);

            // utime is added only when the app has been updated since install, which PackageInfo
            // shows as different install and update times.
            if (!(instance.lastUpdateTime == instance.firstInstallTime)) {
                app.put("utime", utimeStr);
            }

            event.put("app", app);

            DisplayMetrics metrics = instance.context.getResources().getDisplayMetrics();
            // Height comes first, so a 1080-wide, 1920-high portrait screen gives "1920x1080".
            String screenSize = metrics.heightPixels + "x" + metrics.widthPixels;

            TelephonyManager tm = (TelephonyManager) instance.context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkCountry = tm.getNetworkCountryIso();

            JSONObject device = new JSONObject()
                    .put("locale", new JSONObject()
                                    .put("code", Locale.getDefault().toString())
                                    .put("country", networkCountry)
                                    .put("language", Locale.getDefault().getLanguage())
                                    .put("tz", timeZone)
                    )
                    .put("make", Build.MANUFACTURER)
                    .put("model", Build.MODEL)
                    .put("size", screenSize)
                    .put("platform", new JSONObject()
                                    .put("name", "ANDROID")
                                    .put("version", Build.VERSION.RELEASE)
                    );

            event.put("device", device);

            JSONObject attributesObj = new JSONObject();
            // Null attributes leave out the attributes key altogether, while an empty map gives an
            // empty object.
            if (attributes != null) {
                for (Map.Entry<String, String> entry : attributes.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    attributesObj.put(key, value);

                    str += " " + key + "=" + value;
                }

                event.put("attributes", attributesObj);
            }

            Log.i("KINESIS", str + ")");
        } catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }

        return event;
    }

    /**
     * Saves an event built from its name and attributes to the given stream.
     * Every flushInterval saved events all stored records are submitted, unless auto flush is disabled.
     * @param streamName
     * @param name
     * @param attributes
     */
    public static void recordEvent(final String streamName , final String name, final Map<String, String> attributes){
        if (KinesisEventLogger.instance == null) {
            Log.d("KINESIS", "You should initialize Kinesis Factory before sending events. Add KinesisFactory setup into your Application class");
            return;
        }

        // The work runs in an AsyncTask's background method, so callers never block on JSON
        // building or disk writes.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                // The count goes up before the event is built, so an event that fails to build
                // still counts toward the next flush.
                instance.pendingCount++;
                JSONObject event = buildEvent(name, attributes);
                // A null event skips the save and the flush check, even if this count is a
                // multiple of flushInterval.
                if (event == null) return null;

                // If saving fails, the event is dropped, and the failure is logged.
                try {
                    instance.getRecorder().saveRecord(event.toString(), streamName);
                } catch (AmazonClientException ex) {
                    Log.d("KINESIS", "Saving the record failed", ex);
                }

                // For example, with flushInterval 3, counts 1 and 2 only save, and count 3 saves
                // and then starts flushRecords.
                if (instance.pendingCount % instance.flushInterval == 0 &&  instance.autoFlush) {
                    flushRecords();
                }

                return null;
            }

        }.execute();
    }


    /**
     * Submits all records from the storage to Kinesis
     */
    public static void flushRecords(){
        if (KinesisEventLogger.instance == null) {
            Log.d("KINESIS", "You should initialize Kinesis Factory before sending events. Add KinesisFactory setup into your Application class");
            return;
        }

        // submitAllRecords sends stored records over the network, so it runs on its own background
        // task.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    instance.getRecorder().submitAllRecords();
                    // Reset only after a successful submit. After a failure the count keeps
                    // growing, and the next flush comes at the next multiple of flushInterval.
                    instance.pendingCount = 0;
                }
                catch(AmazonClientException ex) {
                    Log.d("KINESIS", ex.getMessage());
                    ex.printStackTrace();
                    return null;
                }

                return null;
            }

        }.execute();
    }
}
