package fenlelin.RLib;

import java.util.concurrent.atomic.AtomicInteger;

import fenlelin.RLib.RBase.RBaseSplashActivity2;

/**
 * The library's example: what an app writes for its splash screen
 * (with the manifest lines shown in the README). The test sets the statics.
 */
public class ExampleSplashActivity extends RBaseSplashActivity2 {
    /**
     * Empty by default; a test assigns these before the activity starts.
     */
    static String sDomain = "";
    static String sSenderId = "";
    static String sServer = "";
    /**
     * Volatile so a value written by the test thread is seen when the activity reads it.
     */
    static volatile boolean sReady = true;
    /**
     * Counts calls, so a test can tell how many times the splash finished.
     */
    static final AtomicInteger sFinished = new AtomicInteger();

    @Override public int GetSplashImageResorceID() { return R.drawable.r_pass_btn_blank; }
    @Override public boolean IsCamouflageCheckFlag() { return false; }
    @Override public boolean IsOfficeGpsFlag() { return false; }
    @Override public String GetGCMSenderID() { return sSenderId; }
    @Override public String GetAppKonetaDoamin() { return sDomain; }
    @Override public String GetAppManagerServerDoamin() { return sServer; }
    @Override public boolean isReady() { return sReady; }

    /** Called once the version check is over (or timed out) and isReady() holds: go on to the app. */
    @Override public void onSplashFinishProcess() {
        sFinished.incrementAndGet();
    }
}
