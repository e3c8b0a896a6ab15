/*
 * Shows the shared test layout, passes its button1 image view to a new IconAd along with the
 * activity and a string, and turns the moreappbtn button into one that starts SecondActivity
 * again.
 */
package com.test.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lorbemex.icon.IconAd;

public class SecondActivity extends Activity {
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_main);
		
		ImageView view =(ImageView) findViewById(R.id.button1);
		new IconAd(this, "testdev", view);
		Button btnchange=(Button) findViewById(R.id.moreappbtn);
		btnchange.setText("Second Button");
		btnchange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Targets this same class, so each click opens another SecondActivity from the
				// current one.
				Intent intent=new Intent(SecondActivity.this,SecondActivity.class);
				startActivity(intent);
			}
		});
		
	}
}
