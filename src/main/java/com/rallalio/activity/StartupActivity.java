/*
 * Shows the startup layout for two seconds, then hands control to SessionManager.checkLogin and
 * finishes itself; the delayed task runs on mHandler, which onDestroy clears.
 */
package com.rallalio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.rallalio.R;
import com.rallalio.app.SessionManager;
import com.rallalio.app.RallaLio;

public class StartupActivity extends AppCompatActivity {

    private SessionManager sessionManager;
    private RallaLio mAppContext;
    /**
     * Created during construction on the main thread, so the delayed Runnable runs on the UI
     * thread; kept as a field so onDestroy can remove it.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);

        mAppContext = (RallaLio) getApplication();


        sessionManager = new SessionManager(this);

        splashTimeOut();
    }

    /*Method to manage the splash screen*/
    private void splashTimeOut() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sessionManager.checkLogin();
                // Finishing after checkLogin keeps this screen off the back stack.
                finish();
            }
        }, 2000);
    }

    /* The login check no longer runs once the user has left this screen. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }
}
