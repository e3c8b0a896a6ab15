/*
 * Runs the home screen of a two-face swap app: it shows two tilted, framed face thumbnails, lets
 * the user replace either face from the gallery or camera, and hands the chosen face to a marker
 * editor before the morphing screen is opened. The face bitmaps, display size and per-face marker
 * coordinates are static fields, so they are shared through the class rather than held per
 * instance. A picked image goes through loadScaledBitmap, then onActivityResult, renderFrame and
 * the marker view, and the Done button writes the edited marker positions back through
 * updateMarkers. Ad SDK calls run at creation, on offer-wall confirmation and on back press, and a
 * Handler loop blinks two instruction images.
 */
package com.evvemex.switcher.swap.morphing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.lorbemex.icon.IconAd;
import com.lorbemex.interstitial.InterstitialAd2;
import com.lorbemex.rate.RateDialog;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class WellcomeActivity extends Activity implements AdListener
{
	/**
	 * Request codes passed to startActivityForResult and matched again as switch cases in
	 * onActivityResult; they must stay distinct.
	 */
	final int cameraRequestCode=2,galleryRequestCode=1;
	
	/**
	 * Used as fallbacks until onCreate or onResume reads the real display size; scaling and
	 * thumbnail layout are all derived from these two values.
	 */
	static int displayWidth=480,displayHeight=800;
	
	/**
	 * When set, the next onResume restores the default faces and markers and then clears the flag.
	 */
	static boolean reloadOnResume;
	
	/**
	 * Current face images for slots 1 and 2, already scaled to fit the display width and 80% of
	 * its height.
	 */
	static Bitmap faceOneBitmap,faceTwoBitmap;
	/**
	 * Rendered, rotated thumbnails shown in pic1View and pic2View; renderFrame rebuilds them.
	 */
	Bitmap frameOneBitmap,frameTwoBitmap;
	/**
	 * Which face is being edited: 0 before any pick, then 1 or 2, set in onActivityResult and used
	 * by flip, rotate and updateMarkers.
	 */
	int selectedImageIndex=0;
	ImageView arrowUpView,arrowDownView;
	
	
	ImageView pic1View,pic2View;
	
	
	ImageButton doneButton,flipButton,startButton,rotateButton;
	ImageView bannerView;
	LinearLayout flipLayout;
	RelativeLayout imageButtonLayout;
	
	ImageView blinkImageOne,blinkImageTwo;
	/**
	 * True while blinkImageOne is the visible image; the runnable flips it on each tick.
	 */
	boolean blinkVisible=true;
	
	private final static long BLINK_INTERVAL = 1000;
	Handler handler=new Handler();
	// Alternates the two instruction images and reschedules itself
	Runnable blinkRunnable=new Runnable() {
		
		@Override
		public void run() {
			if(blinkVisible){
				blinkImageOne.setVisibility(View.INVISIBLE);
				blinkImageTwo.setVisibility(View.VISIBLE);
				blinkVisible=false;
			}else{
				blinkImageOne.setVisibility(View.VISIBLE);
				blinkImageTwo.setVisibility(View.INVISIBLE);
				blinkVisible=true;
			}
			// Reposting from inside run keeps the toggle going until onDestroy removes the
			// callback.
			handler.postDelayed(blinkRunnable, BLINK_INTERVAL);
		}
	};
	
	
	/**
	 * Remembers which thumbnail opened the source dialog, so that onActivityResult knows which
	 * face slot the new image replaces.
	 */
	ImageView selectedView;
	MarkerPositionControllerView markerView;
	/**
	 * URI handed to the camera as its output target; it is read back when the camera result
	 * arrives.
	 */
	Uri tempPhotoUri;
	RelativeLayout markerLayout;
	ActivityHolder launcher;
	InterstitialAd interstitialAd;
	FaceMarkerController markerController;
	AdView adView;
	TextView hintView;
	InterstitialAd2 homeInterstitial;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wellcome_activity);
        // The ad SDK is initialised before the offer wall is shown at the end of this method.
        MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION);
        homeInterstitial = new InterstitialAd2(this, "swiss", InterstitialAd2.smartAdType);
        // Default faces come from bundled drawables and are scaled further down, once the display
        // size is known.
        faceOneBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.switcher_face1);
        faceTwoBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.switcher_face2);
        adView=(AdView) findViewById(R.id.adView);
        
        // The display size must be read before the default markers and scaleFaceBitmap, which both
        // derive their values from it.
        displayWidth=getWindowManager().getDefaultDisplay().getWidth();
        displayHeight=getWindowManager().getDefaultDisplay().getHeight();
        
        blinkImageOne=(ImageView) findViewById(R.id.click_instruction_image_one);
        blinkImageTwo=(ImageView) findViewById(R.id.click_instruction_image_two);
        
		rotateButton=(ImageButton) findViewById(R.id.rotate);
        rotateButton.setOnClickListener(clickListener);
       
        // The first toggle happens one second after creation; blinkRunnable then reschedules
        // itself every BLINK_INTERVAL ms.
        handler.postDelayed(blinkRunnable, BLINK_INTERVAL);
        
        markerView=new MarkerPositionControllerView(this, this);
        
        markerLayout=(RelativeLayout) findViewById(R.id.markerImage);
        doneButton=(ImageButton) findViewById(R.id.Done);
        flipButton=(ImageButton) findViewById(R.id.flip);
        flipLayout=(LinearLayout) findViewById(R.id.mainScreenFlipLayout);
        imageButtonLayout=(RelativeLayout) findViewById(R.id.mainScreenImageButton);
        bannerView=(ImageView) findViewById(R.id.banner);
        
		arrowUpView=(ImageView) findViewById(R.id.arrowup);
		arrowDownView=(ImageView) findViewById(R.id.arrowdown);
		
		pic1View=(ImageView) findViewById(R.id.pic1);
		pic2View=(ImageView) findViewById(R.id.pic2);
		hintView=(TextView) findViewById(R.id.markerHint);
		startButton=(ImageButton) findViewById(R.id.start);
		
		
		pic1View.setOnClickListener(clickListener);
		pic2View.setOnClickListener(clickListener);
		startButton.setOnClickListener(clickListener);
		doneButton.setOnClickListener(clickListener);
		flipButton.setOnClickListener(clickListener);
		arrowUpView.setOnClickListener(clickListener);

		arrowDownView.setOnClickListener(clickListener);
		launcher=new ActivityHolder(this);
        
        new IconAd(this, "swiss", (ImageView) findViewById(R.id.iconad));
        
        // Draws both thumbnails from the faces as decoded; renderFrame rescales each face to the
        // thumbnail height itself.
        redrawFrames();
        
        // Default marker coordinates for both faces, each a fixed fraction of the display height
        // (X values included); on an 800-pixel-high display faceOneLeftX is about 151.5.
        faceOneLeftX=displayHeight*0.18937f;
		faceOneLeftY=displayHeight*0.3375f;
		faceOneRightX=displayHeight*0.32f;
		faceOneRightY=displayHeight*0.33625f;
		faceOneSpanX=displayHeight*0.13062f;
		faceTwoLeftX=displayHeight*0.21f;
		faceTwoLeftY=displayHeight*0.375f;
		faceTwoRightX=displayHeight*0.35187f;
		
		faceTwoRightY=displayHeight*0.375f;
		faceTwoSpanX=displayHeight*0.14187f;
		// Shrinks or grows each default face so it fits the display width and 80% of the height.
		scaleFaceBitmap(1);
		scaleFaceBitmap(2);
		RelativeLayout.LayoutParams pic2Params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Margins are fractions of the display; on 480x800, pic2 gets left 144, top 100 and right
		// -96, and pic1 below gets left -57 (from -57.6 truncated) and top 100.
		pic2Params.setMargins((int)(0.30f*displayWidth),(int)(0.125f*displayHeight), (int)(-0.20f*displayWidth), 0);
		pic2View.setLayoutParams(pic2Params);
		
		RelativeLayout.LayoutParams pic1Params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pic1Params.setMargins((int)(-0.12f*displayWidth),(int)(0.125f*displayHeight), 0, 0);
		pic1View.setLayoutParams(pic1Params);
		
		 MobileCore.showOfferWall(this, offerCallback); 
    }
	  /**
	   * Loads an interstitial once the offer wall reports a confirmation, unless the activity is
	   * already closing.
	   */
	  CallbackResponse offerCallback = new CallbackResponse() {
		    @Override
		    public void onConfirmation(CallbackResponse.TYPE type) {
		        if (!(isFinishing())) {
		            loadInterstitialAd();
		        }
		    }
		};
	
	/**
	 * Creates a fresh interstitial on each call and registers this activity as its listener, so
	 * onReceiveAd shows it once it has loaded.
	 */
	final void loadInterstitialAd()
	{
		interstitialAd=new InterstitialAd(this, "YOUR_ADMOB_PUBLISHER_ID");
		AdRequest adRequest=new AdRequest();
		
		interstitialAd.loadAd(adRequest);
		
		interstitialAd.setAdListener(this);
	}
	
	/**
	 * Fits the face in slot 1 or 2 inside displayWidth by 0.8*displayHeight, keeping its aspect
	 * ratio; for example, a 600x800 face on 480x800 gives min(0.8, 640/800) = 0.8 and becomes
	 * 480x640. Any other index leaves both faces unchanged.
	 */
	private static void scaleFaceBitmap(int index) {
		float scale=1.0f;
		Matrix mat;
		switch (index) {
		case 1:
			scale=Math.min((1.0f*displayWidth)/faceOneBitmap.getWidth(), (0.8f*displayHeight)/faceOneBitmap.getHeight());
			mat=new Matrix();
			mat.setScale(scale, scale);
			faceOneBitmap=Bitmap.createBitmap(faceOneBitmap, 0, 0, faceOneBitmap.getWidth(), faceOneBitmap.getHeight(), mat, true);
			break;
		case 2:
			scale=Math.min((1.0f*displayWidth)/faceTwoBitmap.getWidth(), (0.8f*displayHeight)/faceTwoBitmap.getHeight());
			mat=new Matrix();
			mat.setScale(scale, scale);
			faceTwoBitmap=Bitmap.createBitmap(faceTwoBitmap, 0, 0, faceTwoBitmap.getWidth(), faceTwoBitmap.getHeight(), mat, true);
			break;
		default:
			break;
		}
		System.gc();
	}
	/**
	 * Re-renders a thumbnail only when the marker view reports a non-zero angle, since an
	 * unrotated face already matches its thumbnail; an index other than 1 or 2 does nothing.
	 */
	public final void redrawIfRotated(int faceIndex)
	{
		switch (faceIndex) {
		case 1:
			if(markerView.getAngle()!=0f)
				renderFrame(1);
			break;
		case 2:
			if(markerView.getAngle()!=0f)
				renderFrame(2);
			break;
		default:
			break;
		}
	}
	/**
	 * Rebuilds both thumbnails from the current faceOneBitmap and faceTwoBitmap.
	 */
	private void redrawFrames() 
	{
		renderFrame(1);
		renderFrame(2);
	}
	

	// Exchanges the two faces together with their frames and marker positions
	public final void swapFaces()
	{
		// Slot one's coordinates are saved first because the assignments below overwrite them
		// before slot two can receive them.
		float tempLeftX=faceOneLeftX,tempLeftY=faceOneLeftY,tempRightX=faceOneRightX,tempRightY=faceOneRightY,tempSpanX=faceOneSpanX;
		
		Bitmap tempBitmap=faceOneBitmap;
		faceOneBitmap=faceTwoBitmap;
		faceTwoBitmap=tempBitmap;
		
		// Frames are exchanged through a temporary bitmap copy and then shown at once, so the
		// thumbnails swap without calling renderFrame.
		tempBitmap=Bitmap.createBitmap(frameOneBitmap);
		frameOneBitmap=Bitmap.createBitmap(frameTwoBitmap);
		frameTwoBitmap=Bitmap.createBitmap(tempBitmap);
		
		
		pic1View.setImageBitmap(frameOneBitmap);
		pic2View.setImageBitmap(frameTwoBitmap);
		
		
		// Marker sets move with their faces, so each face keeps its own eye positions after the
		// swap.
		faceOneLeftX=faceTwoLeftX;faceOneLeftY=faceTwoLeftY;faceOneRightX=faceTwoRightX;faceOneRightY=faceTwoRightY;faceOneSpanX=faceTwoSpanX;
		faceTwoLeftX=tempLeftX;faceTwoLeftY=tempLeftY;faceTwoRightX=tempRightX;faceTwoRightY=tempRightY;faceTwoSpanX=tempSpanX;
		System.gc();
	}
	
	/**
	 * Copies marker 0 (left) and marker 1 (right) from the marker controller into the coordinates
	 * of the face being edited; for example, x values 100 and 220 give a span of 120. Nothing
	 * changes when selectedImageIndex is 0.
	 */
	final void updateMarkers()
	{
		if(selectedImageIndex==1){
			if(markerController.getFaceCount()==0){
				faceOneLeftX=markerController.getMarker(0).x;
				faceOneLeftY=markerController.getMarker(0).y;
				faceOneRightX=markerController.getMarker(1).x;
				faceOneRightY=markerController.getMarker(1).y;
				faceOneSpanX=faceOneRightX-faceOneLeftX;
				
			}else{
				faceOneLeftX=markerController.getMarker(0).x;
				faceOneLeftY=markerController.getMarker(0).y;
				faceOneRightX=markerController.getMarker(1).x;
				faceOneRightY=markerController.getMarker(1).y;
				faceOneSpanX=faceOneRightX-faceOneLeftX;
				
			}
			
		}else if(selectedImageIndex==2){
			faceTwoLeftX=markerController.getMarker(0).x;
			faceTwoLeftY=markerController.getMarker(0).y;
			faceTwoRightX=markerController.getMarker(1).x;
			faceTwoRightY=markerController.getMarker(1).y;
			faceTwoSpanX=faceTwoRightX-faceTwoLeftX;
			
		}
		System.gc();
	}

	
	/**
	 * Routes every button and thumbnail click on this screen by view id.
	 */
	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// There is no break here, so the up and down arrows both swap the faces.
			case R.id.arrowup:


			case R.id.arrowdown:
				swapFaces();
				
				break;
			case R.id.pic1:
				
				showImageSourceDialog(pic1View);
				// The banner ad is hidden while a new image is chosen for a face.
				adView.setVisibility(View.INVISIBLE);
				break;
			case R.id.pic2:
				adView.setVisibility(View.INVISIBLE);
				
				showImageSourceDialog(pic2View);
				break;
			case R.id.start:
				Intent intent=new Intent(WellcomeActivity.this,MorphingActivity.class);
				startActivity(intent);
				break;
			// Leaves marker editing: restores the home layout and then stores the edited marker
			// positions for the selected face.
			case R.id.Done:
				flipLayout.setVisibility(View.INVISIBLE);
				markerLayout.setVisibility(View.INVISIBLE);
				hintView.setVisibility(View.INVISIBLE);
				pic1View.setVisibility(View.VISIBLE);
				pic2View.setVisibility(View.VISIBLE);
				bannerView.setVisibility(View.VISIBLE);
				// Called before the marker controller is read, so a rotated face gets a fresh
				// thumbnail.
				redrawIfRotated(markerView.getSelectedImageIndex());
				imageButtonLayout.setVisibility(View.VISIBLE);
				startButton.setVisibility(View.VISIBLE);
				// Detaches markerView so it can be added to markerLayout again on the next pick;
				// adding a view that still has a parent throws.
				markerLayout.removeAllViews();
				markerController=markerView.getMarkerController();
				updateMarkers();
				break;
			case R.id.flip:
				// Flip and rotate act on the face chosen by the last pick, through the marker
				// view.
				markerView.flipImage(selectedImageIndex);
				break;
			case R.id.rotate:
				markerView.rotateImage(selectedImageIndex);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows a borderless, cancelable chooser with a gallery button and a camera button; each
	 * button starts its request and closes the dialog.
	 */
	public final void showImageSourceDialog(ImageView imageView)
	{
		selectedView=imageView;
	Dialog dialog=new Dialog(this);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	dialog.setContentView(R.layout.new_image_select_option_dialog);
	
	dialog.setCancelable(true);	
	
	dialog.setCanceledOnTouchOutside(true);
	ImageButton galleryButton=(ImageButton) dialog.findViewById(R.id.picfromgallery);
	ImageButton cameraButton=(ImageButton) dialog.findViewById(R.id.picFromCamera);
	galleryButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The gallery result comes back to onActivityResult under galleryRequestCode.
			launcher.activity.startActivityForResult(intent, galleryRequestCode);
			dialog.dismiss();
		}
	});
	
	cameraButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			launchCamera();
			dialog.dismiss();
		}
	});
	dialog.show();
	}
	
	/**
	 * Starts the camera with a file URI in a hidden temp folder as its output; the result arrives
	 * under cameraRequestCode.
	 */
	final void launchCamera()
	{
		Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		File temp;
		 try {
			 File baseDir = Environment.getExternalStorageDirectory();
		        baseDir = new File(baseDir.getAbsolutePath() + "/." + "temp" + "/");
		        if (!baseDir.exists())
		            baseDir.mkdir();
			  // Creates a uniquely named JPEG path; if the folder or file can't be created, no
			  // camera is started.
			  temp=File.createTempFile("picture", ".jpg",baseDir);
		} catch (Exception e) 
		{
			return;
		}  
		tempPhotoUri=Uri.fromFile(temp);
		// Only the unique path is kept; the empty file is removed before the camera writes to that
		// location.
		temp.delete();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoUri);
		startActivityForResult(intent, cameraRequestCode);
		 
	}
	
	/**
	 * Gallery results need RESULT_OK and an intent. Camera results only need RESULT_OK, since
	 * the photo goes to tempPhotoUri. A pick that yields a bitmap replaces that face and scales it
	 * to fit the width and 80% of the height. It then switches the screen to marker editing and
	 * re-renders that face's thumbnail.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case galleryRequestCode:
			// Cancelled picks, missing data and undecodable images all leave the current faces and
			// layout unchanged.
			if (resultCode == RESULT_OK&&data!=null ) {
		        // Let's read picked image data - its URI
		        Uri pickedImage = data.getData();
		        if (pickedImage != null) {
		        	Bitmap tempBitmap=loadScaledBitmap(pickedImage);
		        	
		        	// Any view other than pic1View is treated as slot two.
		        	if(selectedView==pic1View){
		        		if(tempBitmap!=null){
		        			float scale=Math.min((1.0f*displayWidth)/tempBitmap.getWidth(), (0.8f*displayHeight)/tempBitmap.getHeight());
							Matrix mat=new Matrix();
							mat.setScale(scale, scale);
							if(faceOneBitmap!=null){
								faceOneBitmap=null;
								System.gc();
							}
							faceOneBitmap=Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), mat, true);
							pic1View.setVisibility(View.INVISIBLE);
							pic2View.setVisibility(View.INVISIBLE);
							hintView.setVisibility(View.VISIBLE);
							bannerView.setVisibility(View.INVISIBLE);
							startButton.setVisibility(View.INVISIBLE);
							// The layout switches to marker editing; the image index is given to
							// markerView before it is attached, so it shows the new face.
							markerLayout.setVisibility(View.VISIBLE);
							flipLayout.setVisibility(View.VISIBLE);
							imageButtonLayout.setVisibility(View.INVISIBLE);
								selectedImageIndex=1;
								markerView.setImage(1);
							markerView.setSelectedImageIndex(1);
							markerLayout.addView(markerView);
							renderFrame(1);
		        			System.gc();
		        		}
		        	}else{
		        		
		        		if(tempBitmap!=null){
							float scale=Math.min((1.0f*displayWidth)/tempBitmap.getWidth(), (0.8f*displayHeight)/tempBitmap.getHeight());
							Matrix mat=new Matrix();
							mat.setScale(scale, scale);
							if(faceTwoBitmap!=null){
								faceTwoBitmap=null;
								System.gc();
							}
							faceTwoBitmap=Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), mat, true);
							pic1View.setVisibility(View.INVISIBLE);
							pic2View.setVisibility(View.INVISIBLE);
							hintView.setVisibility(View.VISIBLE);
							bannerView.setVisibility(View.INVISIBLE);
							startButton.setVisibility(View.INVISIBLE);
							markerLayout.setVisibility(View.VISIBLE);
							flipLayout.setVisibility(View.VISIBLE);
							imageButtonLayout.setVisibility(View.INVISIBLE);
								selectedImageIndex=2;
								markerView.setImage(2);
							markerView.setSelectedImageIndex(2);
							markerLayout.addView(markerView);
							renderFrame(2);
		        			System.gc();
		        		}
		        		
		        	}
		        }
		    }
			break;
		case cameraRequestCode:
			// Only RESULT_OK is checked; if no URI was prepared, the URI returned in the intent is
			// used instead.
			if(resultCode==RESULT_OK)
			{
				if(tempPhotoUri==null && data!=null)
					tempPhotoUri=data.getData();
				if(tempPhotoUri!=null)
				{
					
					Bitmap tempBitmap=loadScaledBitmap(tempPhotoUri);
					// A photo that can't be decoded ends the camera case without changing
					// anything.
					if(tempBitmap==null)
						break;
					if(selectedView==pic1View)
					{
					
						float scale=Math.min((1.0f*displayWidth)/tempBitmap.getWidth(), (0.8f*displayHeight)/tempBitmap.getHeight());
						Matrix mat=new Matrix();
						mat.setScale(scale, scale);
						if(faceOneBitmap!=null){
							faceOneBitmap=null;
							System.gc();
						}
						faceOneBitmap=Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), mat, true);
						
						pic1View.setVisibility(View.INVISIBLE);
						hintView.setVisibility(View.VISIBLE);
						pic2View.setVisibility(View.INVISIBLE);
						bannerView.setVisibility(View.INVISIBLE);
						startButton.setVisibility(View.INVISIBLE);
						markerLayout.setVisibility(View.VISIBLE);
						flipLayout.setVisibility(View.VISIBLE);
						imageButtonLayout.setVisibility(View.INVISIBLE);
							selectedImageIndex=1;
							markerView.setImage(1);
						markerView.setSelectedImageIndex(1);
						markerLayout.addView(markerView);
						renderFrame(1);
						System.gc();
					}else{
						
						float scale=Math.min((1.0f*displayWidth)/tempBitmap.getWidth(), (0.8f*displayHeight)/tempBitmap.getHeight());
						Matrix mat=new Matrix();
						mat.setScale(scale, scale);
						if(faceTwoBitmap!=null){
							faceTwoBitmap=null;
							System.gc();
						}
						 faceTwoBitmap=Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), mat, true);
					
						 pic1View.setVisibility(View.INVISIBLE);
						 pic2View.setVisibility(View.INVISIBLE);
						 hintView.setVisibility(View.VISIBLE);
						startButton.setVisibility(View.INVISIBLE);
						bannerView.setVisibility(View.INVISIBLE);
						markerLayout.setVisibility(View.VISIBLE);
						flipLayout.setVisibility(View.VISIBLE);
						imageButtonLayout.setVisibility(View.INVISIBLE);
							selectedImageIndex=2;
							markerView.setImage(2);
						markerView.setSelectedImageIndex(2);
						markerLayout.addView(markerView);
						renderFrame(2);
						System.gc();
					}
				}
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Decodes the image at the URI at roughly screen size and upright. It reads the size with a
	 * bounds-only pass, picks target dimensions from the EXIF or MediaStore rotation, and decodes
	 * through BitmapLoader. It then rotates the result if needed.
	 */
	private Bitmap loadScaledBitmap(Uri uri) {
		
		Bitmap bitmap = null;
		int width= getWindowManager().getDefaultDisplay().getWidth();
		int height= getWindowManager().getDefaultDisplay().getHeight();
		InputStream istr = null;
		InputStream istr2 = null;
		try {
			
			istr = getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// Get original size
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(istr, null, options);
		int origWidth = options.outWidth;
		int origHeight = options.outHeight;
		// Get EXIF Info
		int orientation = (int)readExifRotation(this,uri);
		
		try {
			istr2 = getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		float fullWidth = origWidth, fullHeight = origHeight;
		
		float factor = 1.0f;
		// Unrotated case: a portrait image is capped at 90% of the screen height, and a landscape
		// image at the screen width. For example, 3000x4000 on 480x800 gives a factor of 720/4000
		// = 0.18, so the target is 540x720.
		if (orientation == 0) {
			if (fullWidth < fullHeight) {
				if (fullHeight > height*0.9f) {
					factor = 1.0f * (height*0.9f) / (1.0f*fullHeight) ;
					fullWidth *= factor;
					fullHeight *= factor;
				}
				
			} else {
				if (fullWidth > width) {
					factor =1.0f* width /  (1.0f*fullWidth);
					fullWidth *= factor;
					fullHeight *= factor;
				}
			}
		} else {
			// Rotated case: the stored width is compared with the height, because the image will
			// be turned later; for example, 4000x3000 with 90 degrees gives 720/3000 = 0.24, so
			// the target is 960x720 before rotation.
			if (fullWidth > fullHeight) {
				if (fullHeight > height*0.9f) {
					factor = 1.0f * (height*0.9f) / (1.0f*fullHeight) ;
					fullWidth *= factor;
					fullHeight *= factor;
				}
			} else {
				if (fullWidth > width) {
					factor = 1.0f*width / (1.0f*fullWidth) ;
					fullWidth *= factor;
					fullHeight *= factor;
				}
			}
		}
		// The target size is passed to BitmapLoader, and any non-zero orientation is then applied
		// with rotateBitmap.
		bitmap = BitmapLoader.decodeSampledBitmap(this, uri, (int)fullWidth, (int)fullHeight);
		if (orientation != 0) {
			bitmap = rotateBitmap(bitmap, orientation);
		}
		
		// Both streams are closed, if they were opened, whatever the decode outcome.
		if (istr != null) {
			try {
				istr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (istr2 != null) {
			try {
				istr2.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return bitmap;
	}
	
	
	/**
	 * Returns a copy turned by the angle about its centre. A zero angle or a null bitmap is
	 * returned as is, and an OutOfMemoryError also leaves the original unrotated.
	 */
	private static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
		if (angle == 0 || bitmap == null) {
			return bitmap;
		}
		
		Matrix mat = new Matrix();
		mat.setRotate(angle, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
		
		try {
			Bitmap nBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
			// The source is recycled only when createBitmap produced a different object, so the
			// returned bitmap is never a recycled one.
			if (bitmap != nBitmap) {
				bitmap.recycle();
				bitmap = nBitmap;
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	
	/**
	 * Returns the rotation in degrees: from the MediaStore ORIENTATION column for content URIs, or
	 * from the EXIF tag for file URIs. Other schemes, unreadable files and unknown tags give 0.
	 */
	private static float readExifRotation(Context ctx, Uri uri) {
		int rotation = 0;
		
		// The first row's ORIENTATION value is used as is; the cursor is closed whether or not a
		// row was found.
		if (uri.getScheme().equals("content")) {
			String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
			
			Cursor cur = ctx.getContentResolver().query(uri, projection, null, null, null);
			
			if (cur != null && cur.moveToFirst()) {
				rotation = cur.getInt(0);
			}
			if (cur != null)
				cur.close();
			
		} else if (uri.getScheme().equals("file")) {
			// Only the 90, 180 and 270 EXIF rotation tags map to angles; flips and NORMAL give 0.
			try {
				String path = uri.getPath();
				ExifInterface ei = new ExifInterface(path);
				int rot = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				
				switch (rot) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotation = 270;
					break;
				default:
					rotation = 0;
					break;
				}
			} catch (IOException e) {
			}
		}
		
		return rotation;
	}
	
	/**
	 * Per-face marker coordinates in screen pixels, set from defaults in onCreate and onResume,
	 * exchanged by swapFaces and written by updateMarkers; each span is the right x minus the left
	 * x.
	 */
	static float faceOneLeftX,faceOneLeftY,faceOneRightX,faceOneRightY,faceOneSpanX;
	static float faceTwoLeftX,faceTwoLeftY,faceTwoRightX,faceTwoRightY,faceTwoSpanX;
	/**
	 * Sets the hint text for a marker step: -1 is the final step, 0 and 1 both show the eye hint,
	 * 2 the mouth and 3 the chin. Other values keep the current text.
	 */
	public final void setHintForStep(int type)
	{
		switch (type) {
		case -1:
			hintView.setText("Set Markers and Press Done");
			break;
		case 1:
		case 0:
			hintView.setText("Set Eye");
			break;
		case 2:
			hintView.setText("Set Mouth");
			break;
		case 3:
			hintView.setText("Set chin");
			break;
		default:
			break;
		}
	}
	
	
/**
 * Builds the thumbnail for slot 1 or 2: it scales the face to the canvas height, masks it with the
 * frame shape, draws the frame on top and rotates the whole canvas. It stores the result in
 * frameOneBitmap or frameTwoBitmap and shows it.
 */
private void renderFrame(int index) 
{
		// A zero width would give an empty canvas size, so nothing is rendered.
		if(displayWidth==0)
			return;
	// The canvas is 0.6 by 0.7 of the display width; 480 wide gives 288x336.
	Bitmap bitmap=	Bitmap.createBitmap((int)(0.60f*displayWidth), (int)(0.70f*displayWidth), Bitmap.Config.ARGB_8888);
	Paint paint=new Paint();
	PorterDuffXfermode mode=new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	paint.setXfermode(mode);
	switch (index) {
	case 1:
		if(faceOneBitmap!=null)
		{
			Canvas canvas=new Canvas(bitmap);
			// The CLEAR mode wipes the canvas to fully transparent pixels.
			canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
			// The face is scaled so its height fills the canvas height; a 480x640 face with a 336
			// canvas gives a scale of 0.525, so it becomes 252x336.
			float scaleValue=(0.70f*displayWidth)/faceOneBitmap.getHeight();
			Bitmap faceBitmap=Bitmap.createScaledBitmap(faceOneBitmap, (int)(faceOneBitmap.getWidth()*scaleValue), (int)(faceOneBitmap.getHeight()*scaleValue), true);
			Bitmap faceWithFrame=applyFrame(faceBitmap,scaleValue);
			// Centred horizontally: 0.5*288 - 0.5*252 = 18, with a y offset of 0. A face wider
			// than the canvas is clipped at the sides.
			canvas.drawBitmap(faceWithFrame, (0.5f*bitmap.getWidth())-(0.5f*(faceOneBitmap.getWidth()*scaleValue)), (0.5f*bitmap.getHeight())-(0.5f*(faceOneBitmap.getHeight()*scaleValue)),null);
			Bitmap frameBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.switcher_imageframe);
			frameBitmap=Bitmap.createScaledBitmap(frameBitmap, (int)(faceOneBitmap.getWidth()*scaleValue), (int)(faceOneBitmap.getHeight()*scaleValue), true);
			canvas.drawBitmap(frameBitmap, (0.5f*bitmap.getWidth())-(0.5f*(faceOneBitmap.getWidth()*scaleValue)), (0.5f*bitmap.getHeight())-(0.5f*(faceOneBitmap.getHeight()*scaleValue)),null);
			Matrix mat=new Matrix();
			// Thumbnail one is tilted +20 degrees and thumbnail two -20 degrees; the rotated copy
			// is larger than the canvas, to hold the corners.
			mat.setRotate(20f);
			frameOneBitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
			pic1View.setImageBitmap(frameOneBitmap);
		}
		break;
	case 2:
		if(faceTwoBitmap!=null)
		{
			Canvas canvas=new Canvas(bitmap);
			canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
			float scale=(0.70f*displayWidth)/faceTwoBitmap.getHeight();
			Bitmap faceBitmap=Bitmap.createScaledBitmap(faceTwoBitmap, (int)(faceTwoBitmap.getWidth()*scale), (int)(faceTwoBitmap.getHeight()*scale), true);
			Bitmap faceWithFrame=applyFrame(faceBitmap,scale);
			canvas.drawBitmap(faceWithFrame, (0.5f*bitmap.getWidth())-(0.5f*(faceTwoBitmap.getWidth()*scale)), (0.5f*bitmap.getHeight())-(0.5f*(faceTwoBitmap.getHeight()*scale)),null);	
			Bitmap frameBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.switcher_imageframe);
			frameBitmap=Bitmap.createScaledBitmap(frameBitmap, (int)(faceTwoBitmap.getWidth()*scale), (int)(faceTwoBitmap.getHeight()*scale), true);
			canvas.drawBitmap(frameBitmap, (0.5f*bitmap.getWidth())-(0.5f*(faceTwoBitmap.getWidth()*scale)), (0.5f*bitmap.getHeight())-(0.5f*(faceTwoBitmap.getHeight()*scale)),null);
			Matrix mat=new Matrix();
			mat.setRotate(-20f);
			frameTwoBitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
			pic2View.setImageBitmap(frameTwoBitmap);
		}
		break;
	default:
		break;
	}
	// The unrotated canvas is no longer needed once the rotated copy has been made.
	if(bitmap!=null){
		bitmap.recycle();
		bitmap=null;
	}
	System.gc();
	
}


// Masks the face with the demo frame shape
private Bitmap applyFrame(Bitmap faceBitmap, float scale) 
{
	
	// Scales the demo frame drawable, stretches it to exactly the face's size, and draws it as the
	// mask layer.
	Matrix mat=new Matrix();
	mat.setScale(scale, scale);
	Bitmap frameBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.switcher_demo_frame);
	frameBitmap=Bitmap.createBitmap(frameBitmap,0,0,frameBitmap.getWidth(),frameBitmap.getHeight(),mat,true);
	Bitmap bitmap=Bitmap.createBitmap(faceBitmap.getWidth(), faceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
	Canvas canvas=new Canvas(bitmap);
	canvas.drawBitmap(Bitmap.createScaledBitmap(frameBitmap, faceBitmap.getWidth(), faceBitmap.getHeight(), true), 0, 0,null);
	Paint paint=new Paint() ;
	// SRC_IN keeps face pixels only where the frame already has alpha, so the face takes on the
	// frame's shape and transparency.
	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	canvas.drawBitmap(faceBitmap, 0, 0,paint);
	return bitmap;
}

	
	/**
	 * Only acts when reloadOnResume is set: it rereads the display and repeats onCreate's default
	 * face, marker and scaling setup, then redraws both thumbnails.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(reloadOnResume){
			faceOneBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.switcher_face1);
			faceTwoBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.switcher_face2);
			displayWidth=getWindowManager().getDefaultDisplay().getWidth();
			displayHeight=getWindowManager().getDefaultDisplay().getHeight();
			 faceOneLeftX=displayHeight*0.18937f;
				faceOneLeftY=displayHeight*0.3375f;
				faceOneRightX=displayHeight*0.32f;
				faceOneRightY=displayHeight*0.33625f;
				faceOneSpanX=displayHeight*0.13062f;
				faceTwoLeftX=displayHeight*0.21f;
				faceTwoLeftY=displayHeight*0.375f;
				faceTwoRightX=displayHeight*0.35187f;
				
				faceTwoRightY=displayHeight*0.375f;
				faceTwoSpanX=displayHeight*0.14187f;
				scaleFaceBitmap(1);
				scaleFaceBitmap(2);
			// The flag is cleared before the redraw, so the reset runs once for each time the flag
			// is set.
			reloadOnResume=false;
			redrawFrames();
		}
	}
	
	/**
	 * Stores a flag that suppresses the rating dialog in onBackPressed from then on.
	 */
	final void markRated() {
		SharedPreferences sp = getSharedPreferences("rate", MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean("rate", true);
		e.commit();

	}


	@Override
	public void onBackPressed() {
		// The rating dialog appears only if RateDialog reports more than 3 and the app has not
		// been marked as rated; otherwise back just loads an interstitial and finishes.
		if (RateDialog.getRating(this) > 3&& !getSharedPreferences("rate", MODE_PRIVATE).getBoolean("rate", false)) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);

			// set title
			alertDialogBuilder.setIcon(R.drawable.icon);
			alertDialogBuilder.setTitle("Rate This App");

			// set dialog message
			alertDialogBuilder.setMessage("If you like the application please rate us 5 Star in the market")
					.setCancelable(false)
					.setNegativeButton("Rate 5 Star",new DialogInterface.OnClickListener() {
								// Opens the store page for this package, closes the screen and
								// marks the app as rated.
								public void onClick(DialogInterface dialog,int id) {
									String marketUri = String.format("market://details?id=%s",
							                getPackageName());
							        Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(marketUri));
							        startActivity(marketIntent);
							        dialog.cancel();
							        finish();
							        markRated();

								}
							})
							.setNeutralButton("Need Work",new DialogInterface.OnClickListener() {
								// Marks the app as rated without opening the store, after
								// requesting an interstitial.
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
									loadInterstitialAd();
							        finish();
							        markRated();
								}
							})
							
							.setPositiveButton("Cancel",new DialogInterface.OnClickListener() {
								// Closes without marking as rated, so the dialog can appear again
								// on the next back press.
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
									loadInterstitialAd();
									finish();
								}
							});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		} else {
			loadInterstitialAd();
			finish();
		}
	}

	/**
	 * Stops the blink loop, so the handler does not keep touching views after the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(blinkRunnable);
		super.onDestroy();
	}
	@Override
	public void onDismissScreen(Ad ad) {
		
		
	}
	/**
	 * If no ad is received, the offer wall is shown instead, with no callback.
	 */
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		
		MobileCore.showOfferWall(this, null);
	}
	@Override
	public void onLeaveApplication(Ad ad) {
		
		
	}
	@Override
	public void onPresentScreen(Ad ad) {
		
		
		
	}
	/**
	 * Only the interstitial is shown on arrival; other ads reporting to this listener are just
	 * logged.
	 */
	@Override
	public void onReceiveAd(Ad ad) {
		Log.d("faceswap", "onReceiveAd");
		if(ad==interstitialAd)
		interstitialAd.show();
	}
	
}
