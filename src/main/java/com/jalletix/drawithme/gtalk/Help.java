package com.jalletix.drawithme.gtalk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.jalletix.utils.Utils;

public class Help extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature is requested before setContentView, because window features must be
		// set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		
		setContentView(R.layout.help);
		
		// When ads are disabled the ad view is hidden (GONE) rather than left empty.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		if (Utils.isAdsEnabled()) {
		AdRequest request = new AdRequest();
		
		adView.loadAd(request)	;
		}else{
			
			adView.setVisibility(View.GONE);
		}
		
		// Starts a tracker session for this screen; onStop ends it.
		MainApplication.tracker.startNewSession("UA-XXXXXXXX-X", 30,this);
		MainApplication.tracker.trackPageView("/Help");
		
    	WebView helpView = (WebView) this.findViewById(R.id.helpView);
    	helpView.loadUrl("file:///android_asset/web/help.htm");
    	helpView.setScrollContainer(true);

    	// The left menu button only closes this screen.
    	ImageButton btnLeftMenu = (ImageButton)this.findViewById(R.id.leftmenu);
		btnLeftMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();


			}
		});
	}
	@Override
	protected void onStop() {
		super.onStop();
		MainApplication.tracker.stopSession()	;


	}
}
