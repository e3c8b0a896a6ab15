/*
 * A demo screen that lets the user pick an interstitial type from a spinner, builds an
 * InterstitialAd2 for it, and offers buttons to rebuild and show it. The spinner listener only
 * updates selectedAd. The ad object is rebuilt from that value only at startup and on the
 * re-initialise button, so a new choice takes effect after that button. The activity is the ad's
 * listener and shows the ad from onEvent when the event comes from the current instance.
 */
package com.test.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.lorbemex.icon.IconAd;
import com.lorbemex.interstitial.InterstitialAd2;
import com.lorbemex.interstitial.InterstitialListener;

public class TestActivity extends Activity implements InterstitialListener{
    InterstitialAd2 interstitialAd;
    Spinner spinner;
    String[] adNames;
    /**
     * The ad type used when building the ad. It starts as fullscreen but is overwritten from the
     * spinner's initial position in onCreate.
     */
    String selectedAd=InterstitialAd2.fullscreenAdType;
    /** Called when the activity is first created. */ 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState); 
        setContentView(R.layout.test_main); 
        ImageView view =(ImageView) findViewById(R.id.iconad);
        new IconAd(this, "testdev", view);
        spinner = (Spinner) findViewById(R.id.spinner1);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.ads, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        
	    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int position,
	        		long id) {
	        
	        	 int selectedItem=parent.getSelectedItemPosition();
	            // Read from the same array resource that backs the adapter, so the selected index
	            // names the entry the user sees.
	            adNames=getResources().getStringArray(R.array.ads);
	            Toast.makeText(getBaseContext(), "You have selected : " + adNames[selectedItem], Toast.LENGTH_SHORT).show();
	         
	        	// Positions 0 to 2 map to the three types; any other position keeps the previous
	        	// selectedAd.
	        	switch (position) {
				case 0:
					selectedAd=InterstitialAd2.moreAppAdType;
					break;
				case 1:
					selectedAd=InterstitialAd2.fullscreenAdType;
					break;
				case 2:
					selectedAd=InterstitialAd2.smartAdType;
					break;
				default:
					break;
				}
	        
	        }
	
	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) { 
	        }
	
	    });
	    // Sets selectedAd from the spinner's current position, so the first ad matches the spinner
	    // without relying on the listener having run.
	    switch (spinner.getSelectedItemPosition()) {
		case 0:
			selectedAd=InterstitialAd2.moreAppAdType;
			break;
		case 1:
			selectedAd=InterstitialAd2.fullscreenAdType;
			break;
		case 2:
			selectedAd=InterstitialAd2.smartAdType;
			break;
		default:	
			break;
		}

    	interstitialAd = new InterstitialAd2(TestActivity.this, "testdev", selectedAd);
    	interstitialAd.setListener(this);
    	Button btnchange=(Button) findViewById(R.id.interstitialbtn);
    	
    	btnchange.setText("Re Initialise Ad"); 

    	
    	btnchange.setOnClickListener(new View.OnClickListener() { 
		
			@Override
			public void onClick(View v) {
				Toast.makeText(TestActivity.this, "Re initialised app", Toast.LENGTH_SHORT).show();
				// Replaces the field while the earlier instance keeps this activity as its
				// listener; onEvent filters out its events.
				interstitialAd = new InterstitialAd2(TestActivity.this, "testdev", selectedAd);
				interstitialAd.setListener(TestActivity.this);
			}
		});
    	
    	Button btnCache=(Button) findViewById(R.id.cache);
    	
    	btnCache.setOnClickListener(new View.OnClickListener() {
			
			@Override 
			public void onClick(View v) {
			}
		});

    	// Reuses btnchange for the moreappbtn button, which becomes the manual show button.
    	btnchange=(Button) findViewById(R.id.moreappbtn);
    	btnchange.setText("Show Ad"); 
		
		btnchange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("mobAd", "interstitial isready "+interstitialAd.isReady());
				// Shows the ad only when the current instance reports ready; otherwise the click
				// just logs.
				if (interstitialAd.isReady())interstitialAd.show(); 
			}
		});
    }
	@Override
	public void onEvent(InterstitialAd2 interstitial2) {
		Log.d("mobAd", "onInterstitialAdReceiving() ");
		
	      // Identity comparison, so an event from an instance replaced by re-initialising shows
	      // nothing.
	      if (interstitial2 == interstitialAd)
	          interstitialAd.show();
	}
	@Override
	public void onDismissed() {
		Log.d("mobAd", "onFailToReceiveInHouseInterstitial() ");
		
		Toast.makeText(TestActivity.this, "onFailToReceiveInHouseInterstitial()", Toast.LENGTH_SHORT).show();

	}
	
}
