/*
 * Common base for the SDK's activities. onCreate removes the title, makes the window full-screen,
 * keeps a context reference and installs a crash guard whose callbacks send exceptions to the
 * crash reporter. Subclasses set orientationToRestore from their intent and call
 * restoreOrientation before finishing. enterImmersiveMode hides system UI on the cached decor view
 * and attaches a visibility listener that applies the hiding again when the bars come back.
 */
package com.fennora.websdk.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fennora.sdk.utils.SenLogger;
import com.fennora.sdk.utils.crash.CrashCallback;
import com.fennora.sdk.utils.crash.CrashGuard;

public class BaseActivity extends AppCompatActivity {

    /**
     * The orientation that restoreOrientation requests; it stays portrait unless a subclass
     * overwrites it.
     */
    protected int orientationToRestore = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // This must run before any setContentView, and subclasses call setContentView only after
        // super.onCreate returns, which keeps that order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Logs whether a guard was already installed before this activity installs its own.
        Log.i("tago", String.format("before_create_base: %s", CrashGuard.isInstalled()));
        installCrashGuard();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home item finishes the activity; the super call still runs and its result is
        // returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public Context getContext (){
        return this;
    }

    /**
     * Cached decor view; a non-null value also means the first visibility listener has already
     * been attached.
     */
    View decorView = null;
    public void enterImmersiveMode() {
        try {
            // Does nothing once the activity is finishing.
            if(isFinishing()){
                return;
            }
            if(decorView == null) {
                decorView = getWindow().getDecorView();
                // Because a view holds only one such listener, on API 19 and above this one is
                // replaced by the listener set further down on every call.
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0) {
                            enterImmersiveMode();
                        }
                    }
                });
            }
            if ( Build.VERSION.SDK_INT> 11 && Build.VERSION.SDK_INT< 19) {
                decorView.setSystemUiVisibility(View.GONE);
            } else if (Build.VERSION.SDK_INT >= 19) {
                // The fixed flag value 5894 is set here and set again by the listener below
                // whenever the fullscreen bit clears, for example after the user swipes the bars
                // back in.
                int newUIOptions = 5894;
                decorView.setSystemUiVisibility(newUIOptions);

                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        SenLogger.d("BaseAct","onSystemUiVisibilityChange="+visibility);
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            SenLogger.d("BaseAct","onSystemUiVisibilityChange aaa");
                            decorView.setSystemUiVisibility(5894);
                        }else{
                            SenLogger.d("BaseAct","onSystemUiVisibilityChange bbb");
                        }
                    }
                });

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void restoreOrientation (){

        // The orientation is requested only on API 27 and above; on older versions finish leaves
        // it untouched.
        if(Build.VERSION.SDK_INT >= 27) {

            setRequestedOrientation(orientationToRestore);
        }
    }



    // Installs a crash guard that forwards caught exceptions to the crash reporter
    private void installCrashGuard() {
        // Uncaught exceptions and exceptions passed to onException both end in the same
        // reportCrash call; onFinished does nothing.
        CrashGuard.install(this, new CrashCallback() {
            @Override
            protected void onUncaughtException(Thread t, Throwable e) {
                com.fennora.sdk.sen.CrashReporter.getInstance(BaseActivity.this).reportCrash(e);
            }

            @Override
            protected void onException(Throwable e) {
                com.fennora.sdk.sen.CrashReporter.getInstance(BaseActivity.this).reportCrash(e);
            }

            @Override
            protected void onFinished() {
            }
        });
    }

}
