/*
 * Loads a native library and exposes its rooting and debugging-tool checks to Java, along with a
 * way back to the wrapped activity.
 */
package kr.go.syvatia.disasteralert_eng;

import android.app.Activity;

import androidx.annotation.Keep;

import kr.go.syvatia.disasteralert_eng.activity.IntroActivity;

public class JNI
{
    public Activity activity;

    public JNI(Activity activity) {
        this.activity = activity;
    }

    static {
        System.loadLibrary("ndk-build");
    }

    

    // 루팅 검사
    public native boolean checkForRooting();

    // 디버깅 도구 검사
    public native boolean checkDebugTool();

    @Keep
    public IntroActivity getActivity()
    {
        return (IntroActivity)this.activity;
    }
}
