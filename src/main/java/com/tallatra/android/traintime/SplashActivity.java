/*
 * Shows a full-screen splash layout, then a background thread waits about two seconds, finishes
 * this activity and starts MainActivity.
 */
package com.tallatra.android.traintime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class SplashActivity extends Activity {

	private Thread mSplashThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // Kept because inside the anonymous Thread, this means the thread, not the activity.
        final SplashActivity splashActivity = this;
        /**
         * Initialize a thread to wait for 2 sec * 1000 ms before running to MainActivity
         */
        mSplashThread =  new Thread(){
        	@Override
        	public void run(){
        		try {
        			// wait() needs the monitor of the object it is called on, here the thread
        			// itself; nothing notifies it, so it returns after the 2000 ms timeout or on
        			// interrupt, and either way the activity moves on.
        			synchronized(this){
        				wait(2000);  //sleep timer
        			}
        		} catch(InterruptedException ex){}
        		
        		// finish() and startActivity() are both called from this background thread.
        		finish();
        		
        		Intent intent = new Intent();
        		intent.setClass(splashActivity, MainActivity.class);
        		startActivity(intent);
        	}
        };
        
        mSplashThread.start();
        
    }
}
