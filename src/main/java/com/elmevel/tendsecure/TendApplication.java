/*
 * Sets up process-wide state when the app starts. It configures the SDK and its REST base URL from
 * saved preferences, then initialises authentication, account, event, face and analytics
 * components, and loads or measures the maximum video decode frame rates. Frame rates already in
 * shared preferences go straight into a static holder. When none are saved, a background thread
 * measures them and reports back through OnVideoDecoderMaxFPS, which saves and applies them. Any
 * exception during SDK setup is printed and swallowed, so app components and FPS settings still
 * initialise after a failed SDK step.
 */
package com.elmevel.tendsecure;

import android.app.Application;

import com.amplitude.api.Amplitude;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.CheckVideoDecoderPerformance;
import com.renriza.mobilesdk.CheckVideoDecoderPerformanceListener;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.EventsManager;
import com.renriza.mobilesdk.FacesManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.MobilePageUrlsManager;
import com.renriza.mobilesdk.SdkConfig;
import com.renriza.mobilesdk.RenrizaAccountManager;
import com.renriza.util.MyStaticObject;
import com.elmevel.tendsecure.application.ApplicationCallBackHandler;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.Utils;

public class TendApplication extends Application
        implements CheckVideoDecoderPerformanceListener, MobilePageUrlsManager.MobilePageUrlsListener {
    private static final String TAG = TendApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        
        LogUtils.setLoggingState(false);

        // Initialize SDK manager components
        try {        	
        	SdkConfig.prepareSdk(this, "TendSecure", "0");
        	final String restApiBaseUrl = SharedPrefsHelper.getTendServer(this);
       		// The saved server name is swapped for a different host before the SDK gets it; every
       		// other saved value passes through unchanged.
       		if( "server.renriza.com".equals(restApiBaseUrl)) {
       			SdkConfig.setRestApiBaseUrl("www.renriza.com");
       		} else {
       			SdkConfig.setRestApiBaseUrl(restApiBaseUrl);
       		}
       		AuthenticationManager.init();
            MobilePageUrlsManager.getInstance().retrieveMobilePageUrls(this);

			RenrizaAccountManager.init("YOUR_RENRIZA_ACCOUNT_KEY");
			EventsManager.init();
            FacesManager.init();
            
            // Amplitude
            Amplitude.getInstance().initialize(this, "YOUR_AMPLITUDE_API_KEY").enableForegroundTracking
                    (this);

            // The push service is turned on or off to match the check's result, so this call also
            // disables it when it is not needed.
            Utils.enableBaiduPushService(this, Utils.isBaiduPushNeeded(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Initialize app components
        ApplicationCallBackHandler.init(this);
        
        // FPS settings for decoding video stream
        initFPSSettings();
    }
    
    public void initFPSSettings() {
    	int fps720P = SharedPrefsHelper.getFps720p(TendApplication.this);
    	int fpsVGA = SharedPrefsHelper.getFpsVGA(TendApplication.this);
    	// A zero for either resolution counts as no saved measurement, so both rates are measured
    	// again together.
    	if (fps720P == 0 || fpsVGA == 0) {
	 		// fps history was not saved
    		LogUtils.println("LibLoad", "check performance");
    		// This application object is both the context and the listener, so the measured
    		// results come back to OnVideoDecoderMaxFPS below.
    		new Thread(new CheckVideoDecoderPerformance(TendApplication.this, TendApplication.this),
    				"CheckVideoDecodePfmcThread").start();
    	}
    	else {
    		LogUtils.println(TAG, "MaxFPS, 720P="+fps720P+", VGA="+fpsVGA);
            MyStaticObject.setMaxDecodeFPS(fps720P, fpsVGA);
    	}
    }

	/**
	 * Saves the measured rates so later launches take the cached branch of initFPSSettings, then
	 * applies them to the current process.
	 */
	@Override
	public void OnVideoDecoderMaxFPS(int _720p, int _VGA) {
		LogUtils.println(TAG, "OnVideoDecoderMaxFPS, 720P="+_720p+", VGA="+_VGA);
		SharedPrefsHelper.setFps720p(TendApplication.this, _720p);
		SharedPrefsHelper.setFpsVGA(TendApplication.this, _VGA);
		MyStaticObject.setMaxDecodeFPS(_720p, _VGA);
	}

    /**
     * Retrieval results are ignored, so the request made in onCreate has no follow-up here.
     */
    @Override
    public void onMobilePageUrlsRetrievalSucceeded() {
    }

    @Override
    public void onMobilePageUrlsRetrievalFailed(int errorCode, ErrorResponse errorResponse) {
    }
}
