/*
 * Process-wide singleton that gathers application, OS, device, user and push data once, on the
 * first getInstance call. It reads tracking switches from resources, creates the request sender
 * and the lifecycle and exception controllers, then starts an advertising chain. That chain runs
 * three tasks in sequence through callbacks: the configuration load calls
 * onFinishParseConfiguration, which starts the information task if the configuration is active,
 * and onFinishCampaignInformation then starts the campaign task on success. The context is static
 * and replaced on every getInstance call, while the instance and its collected data persist.
 * Constructor failures are caught and logged, leaving every field set by a later init step null.
 */
package com.daltetra.mcmsdk.controllers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.daltetra.mcmsdk.datamodel.AdvertisingConfiguration;
import com.daltetra.mcmsdk.datamodel.AlertVersionData;
import com.daltetra.mcmsdk.datamodel.ApplicationClientData;
import com.daltetra.mcmsdk.datamodel.DeviceFeaturesData;
import com.daltetra.mcmsdk.datamodel.GCMData;
import com.daltetra.mcmsdk.datamodel.MobileSystemData;
import com.daltetra.mcmsdk.datamodel.UserData;
import com.daltetra.mcmsdk.interfaces.IAdvertisingCampaignInformationFinish;
import com.daltetra.mcmsdk.interfaces.IAdvertisingConfigurationFinish;
import com.daltetra.mcmsdk.interfaces.IAdvertisingDoCampaignFinish;
import com.daltetra.mcmsdk.io.RequestMCM;
import com.daltetra.mcmsdk.tasks.AdvertisingConfigurationTask;
import com.daltetra.mcmsdk.tasks.AdvertisingDoCampaignsTask;
import com.daltetra.mcmsdk.tasks.AdvertisingInformationTask;
import com.daltetra.mcmsdk.utils.Log;
import com.daltetra.mcmsdk.utils.Utils;

import java.util.Date;
import java.util.Locale;

public class Tracker implements IAdvertisingConfigurationFinish, IAdvertisingCampaignInformationFinish, IAdvertisingDoCampaignFinish {

    public static final String TAG = Tracker.class.getSimpleName();
    /**
     * Instancia de este singleton
     */
    private static Tracker mInstance = null;
    /**
     * Contexto para esta instancia de el tracker
     */
    private static Context mContext;
    private ApplicationClientData mApplication;
    private MobileSystemData mSystem;
    private DeviceFeaturesData mDevice;
    private UserData mUserData;
    private RequestMCM mRequestTraffic;
    /**
     * Created once in initModulesMCM; its current activity is read when the advertising
     * configuration arrives, to host the version alert.
     */
    private ApplicationLifecycleController mApplicationLifecycle;
    private ExceptionController mExceptionController;
    private GCMData mGCMData;
    private boolean mActivateGAEvents;
    private boolean mActivateMO2OEvents;
    private Date mStartDate;
    /**
     * The task fields hold the most recently launched task of each chain step.
     */
    private AdvertisingConfigurationTask mAdvertisingConfigurationTask;
    private AdvertisingInformationTask mAdvertisingInformationTask;
    private AdvertisingDoCampaignsTask mAdvertisingDoCampaignsTask;
    private AdvertisingConfiguration mAdvertisingConfiguration;
    private com.google.analytics.tracking.android.Tracker mTrackerGAViews;
    // Google Analytics
    private GoogleAnalytics mTrackerGAEvents;

    // CONSTRUCTORS

    private Tracker() {

        // The advertising chain starts last because its callback reads mApplication and
        // mApplicationLifecycle, which the earlier steps set. If initApplicationInfo throws, none
        // of the later steps run, and the request sender, controllers and tracking switches stay
        // unset.
        try {
            initApplicationInfo();
            initSystemInfo();
            initDeviceInfo();
            initUserData();
            initGCMData();
            initTrackingOptions();
            initModulesMCM();
            initAdvertisingTracker();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    // PRIVATE METHODS


    /**
     * Lanza la tarea que carga y procesa la configuración de advertising.
     */
    private void initAdvertisingTracker() {
        Log.d(TAG, "initAdvertisingTracker...");
        // Passing this registers the tracker as the listener that receives the parsed
        // configuration.
        mAdvertisingConfigurationTask = new AdvertisingConfigurationTask(mContext, this);
        mAdvertisingConfigurationTask.execute();
    }

    /**
     * Cuando se termina de parsear la configuración, se procesan las campañas
     *
     * @param advertisingConfiguration configuración cargada, o null si no se pudo cargar
     */
    @Override
    public void onFinishParseConfiguration(AdvertisingConfiguration advertisingConfiguration) {
        Log.d(TAG, "onFinishParseConfiguration...");

        // Alert failures are logged and contained in this block so the advertising step below
        // still runs.
        try{
            AlertVersionData alertVersion = mApplication.getmAlertVersionData();
            if(alertVersion != null && alertVersion.ismActive() && mApplicationLifecycle.getmActivityPresent() != null){
                mApplication.getmAlertVersionData().showAlert(mApplicationLifecycle.getmActivityPresent(), mContext);
            }
        }catch (Exception e){
            Log.d(TAG, "onFinishParseConfiguration Alert failed... " + e.getMessage());
        }

        try {
            // Stored even when null, so a failed load clears any configuration held before.
            setmAdvertisingConfiguration(advertisingConfiguration);
            if (advertisingConfiguration != null) {

                Log.d(TAG, "onFinishParseConfiguration...Se ha cargado una configuración de advertising válida");
                // An inactive configuration ends the chain here, and no campaign information is
                // sent.
                if (mAdvertisingConfiguration.isActive()) {
                    mAdvertisingInformationTask = new AdvertisingInformationTask(mContext, this);
                    mAdvertisingInformationTask.execute();
                }
            } else {
                Log.d(TAG, "onFinishParseConfiguration... No se ha podido cargar la configuración de advertising");
            }
        }catch (Exception e){
            Log.d(TAG, "onFinishParseConfiguration... " + e.getMessage());
        }
    }

    /**
     * Al terminar el envío de la información de campañas, si ha ido bien
     * se lanza la tarea que ejecuta las campañas.
     *
     * @param resultado true si el envío se realizó correctamente
     */
    @Override
    public void onFinishCampaignInformation(Boolean resultado) {
        Log.d(TAG, "onFinishCampaignInformation...");
        // The Boolean is unboxed, so a null result throws NullPointerException here.
        if (resultado) {
            Log.d(TAG, "onFinishCampaignInformation...Se han enviado los ids de campaña a MO2O satisfactorimente");
            // Built with the context only; this is the final step of the chain started in
            // initAdvertisingTracker.
            mAdvertisingDoCampaignsTask = new AdvertisingDoCampaignsTask(mContext);
            mAdvertisingDoCampaignsTask.execute();
        } else {
            Log.d(TAG, "onFinishCampaignInformation... No se ha podido procesar correctamente el envío de campañas a MO2O");
        }

    }

    /**
     * Al terminar el proceso de advertising se registra el resultado.
     *
     * @param resultado resultado del proceso de campañas
     */
    @Override
    public void onFinishDoCampaigns(Boolean resultado) {
        Log.d(TAG, "onFinishDoCampaigns..." + resultado);
    }

    private void initModulesMCM() {
        Log.d(TAG, "initModulesMCM...");
        mRequestTraffic = new RequestMCM(mContext);
        // The lifecycle controller created here is the one returned by getmApplicationLifecycle;
        // its initial stop status makes the first activity start run applicationStart.
        mApplicationLifecycle = new ApplicationLifecycleController(mContext);
        mExceptionController = new ExceptionController(mContext);
    }

    // PUBLIC METHODS

    public static synchronized Tracker getInstance(Context context) {
        // The context is replaced on every call, even when the instance exists, so tasks and
        // controllers created later use whichever context the latest caller passed. The method is
        // synchronized so two threads cannot both see null and build two instances.
        mContext = context;
        if (mInstance == null) {
            mInstance = new Tracker();
            Log.d(TAG, "Multitracking started. Version 3.3.2");
        }
        return mInstance;
    }

    private void initApplicationInfo() throws PackageManager.NameNotFoundException {
        Log.d(TAG, "initApplicationInfo...");
        mApplication = new ApplicationClientData();
        // The app id is picked from the string array resource by the index in an integer resource,
        // which defaults to 0. Example: with three keys and a selected index of 1, the second key
        // is used. An index outside the array throws, which aborts the rest of the constructor's
        // init steps.
        mApplication.setmAppId(Utils.getStringArray(mContext, "mo2o_api_keys")[Utils.getInteger(mContext, "mo2o_api_selected_key", 0)]);
        mApplication.setmAppPackage(mContext.getPackageName());
        // Concatenating with an empty string turns a null versionName into the text "null".
        mApplication.setmAppVersion(""	+ (mContext.getPackageManager().getPackageInfo(mApplication.getmAppPackage(), 0)).versionName);
        mApplication.setmAppName(Utils.getApplicationName(mContext));
        mApplication.setmContryCode(Locale.getDefault().getCountry());
        mApplication.setmLanguageCode(Locale.getDefault().getLanguage());
    }

    private void initSystemInfo() {
        Log.d(TAG, "initSystemInfo...");
        mSystem = new MobileSystemData();
        // Combines the release string with the SDK level in parentheses.
        mSystem.setmOSVersion(android.os.Build.VERSION.RELEASE +" ("+ android.os.Build.VERSION.SDK_INT +")");
        mSystem.setmOSKernel(System.getProperty("os.version"));
        mSystem.setmOSBuild(Build.ID);
        mSystem.setmOSLanguage(java.util.Locale.getDefault().getDisplayLanguage());
    }

    private void initDeviceInfo() {
        Log.d(TAG, "initDeviceInfo...");
        mDevice = new DeviceFeaturesData();
        // Reads the platform's Settings.Secure ANDROID_ID as the device identifier.
        mDevice.setmDeviceUDID(Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        mDevice.setmDeviceBrand(Build.BRAND);
        mDevice.setmDeviceManufacturer(Build.MANUFACTURER);
        mDevice.setmDeviceModel(Build.MODEL);
        mDevice.setmDeviceMAC(Utils.getMacAddress(mContext));
        mDevice.setmDeviceId(Utils.getDeviceId(mContext));
        mDevice.setmSIMSerial(Utils.getSimSerialNumber(mContext));
        mDevice.setmNetworkInterface(Utils.getNetwork(mContext));
        mDevice.setmMCC(Utils.getMCC(mContext));
        mDevice.setmMNC(Utils.getMNC(mContext));
    }

    private void initTrackingOptions() {
        Log.d(TAG, "initTrackingOptions...");
        // Both switches default to false when the boolean resource is absent.
        mActivateMO2OEvents = Utils.getBoolean(mContext, "mo2o_tracking_enabled", false);
        Log.d(TAG,"[initTrackingOptions] Tracker MO2O " + mActivateMO2OEvents);
        mActivateGAEvents = Utils.getBoolean(mContext, "ga_tracking_enabled", false);
        Log.d(TAG,"[initTrackingOptions] Tracker GA " + mActivateGAEvents);
        if (mActivateGAEvents) {
            try {
                // Falls back to an empty tracking id when the resource is missing.
                String uaGA = Utils.getString(mContext, "ga_trackingId", "");
                mTrackerGAEvents = GoogleAnalytics.getInstance(mContext);
                mTrackerGAViews = mTrackerGAEvents.getTracker(uaGA);
                GAServiceManager.getInstance().setLocalDispatchPeriod(100); // Dispatch period in seconds
                mTrackerGAEvents.setDryRun(false); // Dry run disabled
                mTrackerGAEvents.getLogger().setLogLevel(Logger.LogLevel.INFO);
            } catch (Exception e) {
                Log.d(TAG, "[initTrackingOptions] Tracker GA Error " + e.getMessage());
            }

        }

    }

    private void initUserData() {
        Log.d(TAG, "initUserData...");
        // Location tracking on this object is started and stopped by the lifecycle controller's
        // application transitions.
        mUserData = new UserData(mContext);
        mUserData.setmIPLocal(Utils.getLocalIpAddress());
        mUserData.setmUserAgent(Utils.getUA());
    }

    private void initGCMData() {
        Log.d(TAG, "initGCMData...");
        mGCMData = new GCMData();
    }

    public ApplicationClientData getmApplication() {
        return mApplication;
    }

    public MobileSystemData getmSystem() {
        return mSystem;
    }

    public DeviceFeaturesData getmDevice() {
        return mDevice;
    }


    public UserData getmUserData() {
        return mUserData;
    }

    public void setmUserData(UserData mUserData) {
        this.mUserData = mUserData;
    }

    public boolean ismActivateGAEvents() {
        return mActivateGAEvents;
    }

    // GETTERS AND SETTERS

    public void setmActivateGAEvents(boolean mActivate_GA_Events) {
        this.mActivateGAEvents = mActivate_GA_Events;
    }

    public boolean ismActivateMO2OEvents() {
        return mActivateMO2OEvents;
    }

    public void setmActivateMO2OEvents(boolean mActivate_MO2O_Events) {
        this.mActivateMO2OEvents = mActivate_MO2O_Events;
    }

    public Date getmStartDate() {
        return mStartDate;
    }

    public void setmStartDate(Date mStartDate) {
        this.mStartDate = mStartDate;
    }

    public RequestMCM getmRequestTraffic() {
        return mRequestTraffic;
    }

    public void setmRequestTraffic(RequestMCM mRequestTraffic) {
        this.mRequestTraffic = mRequestTraffic;
    }

    public GCMData getmGCMData() {
        return mGCMData;
    }

    public void setmGCMData(GCMData mGCMData) {
        this.mGCMData = mGCMData;
    }

    public ApplicationLifecycleController getmApplicationLifecycle() {
        return mApplicationLifecycle;
    }

    public ExceptionController getmExceptionController() {
        return mExceptionController;
    }

    public AdvertisingConfiguration getmAdvertisingConfiguration() {
        return mAdvertisingConfiguration;
    }

    public void setmAdvertisingConfiguration(AdvertisingConfiguration mAdvertisingConfiguration) {
        this.mAdvertisingConfiguration = mAdvertisingConfiguration;
    }

    public GoogleAnalytics getmTrackerGAEvents() {
        return mTrackerGAEvents;
    }

    public void setmTrackerGAEvents(GoogleAnalytics mTrackerGAEvents) {
        this.mTrackerGAEvents = mTrackerGAEvents;
    }

    public com.google.analytics.tracking.android.Tracker getmTrackerGAViews() {
        return mTrackerGAViews;
    }

    public void setmTrackerGAViews(com.google.analytics.tracking.android.Tracker mTrackerGAViews) {
        this.mTrackerGAViews = mTrackerGAViews;
    }


}
