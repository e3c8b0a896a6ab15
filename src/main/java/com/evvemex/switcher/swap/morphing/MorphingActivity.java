/*
 * Screen where two faces are blended through a Morphing view. Buttons forward reset, swap and undo
 * to that view, and the brush button reveals a seek bar that sets the static brushSize. Done
 * captures the result into the static resultBitmap before opening ImageEditorActivity. Done and a
 * confirmed back press both release the view and finish; the back path also clears resultBitmap
 * and sets WellcomeActivity.reloadOnResume.
 */
package com.evvemex.switcher.swap.morphing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.lorbemex.icon.IconAd;

public class MorphingActivity extends Activity{
	
	Morphing morphView;
	RelativeLayout imageContainer;
	ImageButton resetButton,switchButton,brushButton,undoButton,doneButton;
	SeekBar brushSeekBar;
	/**
	 * Static and set from the seek bar's progress; setProgress(15) in onCreate runs after the
	 * listener is attached, which keeps this in step with the bar.
	 */
	static int brushSize = 15;
	static Bitmap resultBitmap;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.morphing_activity);
		morphView = new Morphing(this);
		imageContainer = (RelativeLayout)findViewById(R.id.startImageView);
		imageContainer.addView(morphView);
		resetButton=(ImageButton)findViewById(R.id.startReset);
		switchButton=(ImageButton)findViewById(R.id.startSwitch);
		brushSeekBar = (SeekBar)findViewById(R.id.startBrushSeek);
		undoButton=(ImageButton)findViewById(R.id.startUndo);
		doneButton=(ImageButton)findViewById(R.id.startDone);
		brushButton=(ImageButton)findViewById(R.id.startBrush);
		
		resetButton.setOnClickListener(clickListener);
		switchButton.setOnClickListener(clickListener);
		undoButton.setOnClickListener(clickListener);
		doneButton.setOnClickListener(clickListener);
		brushButton.setOnClickListener(clickListener);
		
		new IconAd(this, "swiss", (ImageView) findViewById(R.id.iconad));
		brushSeekBar.setOnSeekBarChangeListener(brushSeekListener);
		brushSeekBar.setProgress(15);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.startReset:
				morphView.clearStrokes();
				break;
	
			case R.id.startSwitch:
				morphView.swapImages();
				break;
				
			case R.id.startUndo:
				morphView.undo();
				break;
				
			case R.id.startBrush:
				brushSeekBar.setVisibility(View.VISIBLE);
				break;
				
			case R.id.startDone:
				
				// Drawing the container into a container-sized bitmap captures the morph view as
				// it is shown on screen.
				resultBitmap = Bitmap.createBitmap(imageContainer.getWidth(), imageContainer.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(resultBitmap);                    
				imageContainer.draw(canvas);  
				
				
				
				// Crops from the top-left to the smaller of the background and the container, then
				// scales uniformly to fit the full display width and 80% of its height. Example: a
				// 600 x 800 background in a 720 x 1000 container on a 720 x 1280 display gives
				// scaleX 1.2 and scaleY 1.28, so the scale is 1.2 and the result is 720 x 960.
				float width = Math.min(morphView.getBackgroundWidth(),imageContainer.getWidth());
				float height = Math.min(morphView.getBackgroundHeight(),imageContainer.getHeight());
				float scaleX = WellcomeActivity.displayWidth*1.0f/width;
				float scaleY = WellcomeActivity.displayHeight*0.8f/height;
				float scale = Math.min(scaleX, scaleY);
				Matrix m = new Matrix();
				m.setScale(scale, scale);
				resultBitmap = Bitmap.createBitmap(resultBitmap, 0, 0,(int)width, (int)height,m, true);	
				
				// resultBitmap is static, so it outlives this activity after finish; the face
				// bitmaps in WellcomeActivity are cleared only after the editor has been started.
				Intent intent = new Intent(MorphingActivity.this,ImageEditorActivity.class);
				MorphingActivity.this.startActivity(intent);
				morphView.release();
				WellcomeActivity.faceOneBitmap = null;
				WellcomeActivity.faceTwoBitmap = null;
			
				System.gc();
				finish();
			
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Message");
		builder.setMessage("On going back,all the work done by you will delete.")
	           .setCancelable(false)
	           .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	           			// Only Proceed discards the work; Cancel just closes the dialog and leaves
	           			// everything as it was.
	           			MorphingActivity.resultBitmap = null;
	           			WellcomeActivity.reloadOnResume = true;
	           			morphView.release();
	           			System.gc();
	                    dialog.cancel();
	            	   finish();
	               }
	           })
	           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	               }
	           });
		builder.create().show();
	}
	
	/*----------------To change brush size------------------*/
	
	SeekBar.OnSeekBarChangeListener brushSeekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The bar hides again as soon as the user lets go, and the brush button shows it.
			seekBar.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			brushSize = progress;
		}
	};
}
