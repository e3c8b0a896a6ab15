/*
 * Hosts a photo editor: an EditPhotoView sized to the full display, a paged tool menu with a
 * circle indicator, and several tool panels stacked over the image. One shared click listener
 * routes every tool tap by view id to EditPhotoView calls and toggles panel visibility. The
 * pager's visibility serves as the mode flag: VISIBLE means the main menu, INVISIBLE means a tool
 * screen is open. Both apply and onBackPressed read that flag. Seek bars only record their
 * progress into fields while moving and push the value to the view when released. Done opens
 * FinalScreen and closes this activity.
 */
package com.evvemex.switcher.swap.morphing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorbemex.icon.IconAd;
import com.lorbemex.rate.RateDialog;
import com.viewpagerindicator.CirclePageIndicator;

public class ImageEditorActivity extends FragmentActivity {

	RelativeLayout editorImageView;
	EditPhotoView editPhotoView;
	LinearLayout framesLayout;
	LinearLayout orientationLayout;
	LinearLayout drawLayout;
	LinearLayout splashLayout;
	LinearLayout picColorLayout;
	SeekBar contrastSeekBar;
	SeekBar brushSeekBar;
	SeekBar sharpenSeekBar;
	SeekBar brightnessSeekBar;
	CirclePageIndicator indicator;
	int selectedIndex = -1;
	/**
	 * Shared by the contrast and brightness listeners, so a release applies the last progress
	 * written by whichever of those two bars moved most recently.
	 */
	int seekValue;
	/**
	 * Last progress of the brush seek bar. It reaches EditPhotoView only when the finger lifts.
	 */
	int brushSize;
	/**
	 * Always 200 plus the sharpen bar's progress. It starts at 200, so a release at progress 0
	 * sends 200.
	 */
	int sharpenValue = 200;
	private ViewPager viewPager;
	ImageView arrowNextImage;
	ImageView arrowBackImage;
	TextView titleText;

	ImageButton rotateClockWiseButton;
	ImageButton rotateAntiClockButton;
	ImageButton mirrorXButton;
	ImageButton mirrorYButton;
	ImageButton cropButton;
	ImageButton drawBrushButton;
	ImageButton drawColorButton;
	ImageButton drawClearButton;
	ImageButton applyButton;
	ImageButton deleteButton;
	ImageButton doneButton;
	ImageButton splashBrushButton;
	ImageButton splashClearButton;
	ImageButton lightButton;
	ImageButton resetCropButton;
	ImageButton editorTextButton;
	ImageButton drawEraserButton;
	ImageButton picColorDoneButton;
	ImageButton picColorButton;

	/**
	 * A thumbnail's position in this array is the index that a tap passes to setFrame. There are
	 * 26 entries, indices 0 to 25.
	 */
	int[] frameThumbs = { R.drawable.framethumb1, R.drawable.framethumb2,
			R.drawable.framethumb3, R.drawable.framethumb4,
			R.drawable.framethumb5, R.drawable.framethumb6,
			R.drawable.framethumb7, R.drawable.framethumb8,
			R.drawable.framethumb9, R.drawable.framethumb10,
			R.drawable.framethumb11, R.drawable.framethumb12,
			R.drawable.framethumb13, R.drawable.framethumb14,
			R.drawable.framethumb15, R.drawable.framethumb16,
			R.drawable.framethumb17, R.drawable.framethumb18,
			R.drawable.framethumb19, R.drawable.framethumb20,
			R.drawable.framethumb21, R.drawable.framethumb22,
			R.drawable.framethumb23, R.drawable.framethumb24,
			R.drawable.framethumb25, R.drawable.framethumb26

	};

	/**
	 * A thumbnail's position here is the index passed to setSticker. There are 50 entries, indices
	 * 0 to 49.
	 */
	int[] stickerThumbs = { R.drawable.st1, R.drawable.st2, R.drawable.st3,
			R.drawable.st4, R.drawable.st5, R.drawable.st6, R.drawable.st7,
			R.drawable.st8, R.drawable.st9, R.drawable.st10, R.drawable.st11,
			R.drawable.st12, R.drawable.st13, R.drawable.st14, R.drawable.st15,
			R.drawable.st16, R.drawable.st17, R.drawable.st18, R.drawable.st19,
			R.drawable.st20, R.drawable.st21, R.drawable.st22, R.drawable.st23,
			R.drawable.st24, R.drawable.st25, R.drawable.st26, R.drawable.st27,
			R.drawable.st28, R.drawable.st29, R.drawable.st30, R.drawable.st31,
			R.drawable.st32, R.drawable.st33, R.drawable.st34, R.drawable.st35,
			R.drawable.st36, R.drawable.st37, R.drawable.st38, R.drawable.st39,
			R.drawable.st40, R.drawable.st41, R.drawable.st42, R.drawable.st43,
			R.drawable.st44, R.drawable.st45, R.drawable.st46, R.drawable.st47,
			R.drawable.st48, R.drawable.st49, R.drawable.st50,

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_editor_activity);

		// Full display size is passed because editorImageView has not been measured yet during
		// onCreate, so its own width and height would still be zero.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// The view gets this activity twice, once as its Context and once as a second argument.
		editPhotoView = new EditPhotoView(this, this, width, height);
		framesLayout = (LinearLayout) findViewById(R.id.framesLinearLayout);
		orientationLayout = (LinearLayout) findViewById(R.id.orientationLayout);
		drawLayout = (LinearLayout) findViewById(R.id.drawLayout);
		splashLayout = (LinearLayout) findViewById(R.id.splashLayout);
		picColorLayout = (LinearLayout) findViewById(R.id.picColorLayout);
		titleText = (TextView) findViewById(R.id.titleText);

		// Tool panels start hidden while the pager stays visible, which is the main-menu state
		// that onBackPressed and apply test for.
		orientationLayout.setVisibility(View.INVISIBLE);
		drawLayout.setVisibility(View.INVISIBLE);

		contrastSeekBar = (SeekBar) findViewById(R.id.contrastSeekBar);
		sharpenSeekBar = (SeekBar) findViewById(R.id.sharpenSeekBar);
		brightnessSeekBar = (SeekBar) findViewById(R.id.brightnessSeekBar);
		brushSeekBar = (SeekBar) findViewById(R.id.drawBurshSeek);

		rotateClockWiseButton = (ImageButton) findViewById(R.id.rotateClockWise);
		rotateAntiClockButton = (ImageButton) findViewById(R.id.rotateAntiClock);
		mirrorXButton = (ImageButton) findViewById(R.id.mirrorX);
		mirrorYButton = (ImageButton) findViewById(R.id.mirrorY);
		cropButton = (ImageButton) findViewById(R.id.cropImage);
		drawBrushButton = (ImageButton) findViewById(R.id.drawbrush);
		drawColorButton = (ImageButton) findViewById(R.id.drawColor);
		drawClearButton = (ImageButton) findViewById(R.id.drawClear);
		applyButton = (ImageButton) findViewById(R.id.apply);
		deleteButton = (ImageButton) findViewById(R.id.delete);
		lightButton = (ImageButton) findViewById(R.id.lightButton);
		resetCropButton = (ImageButton) findViewById(R.id.resetCrop);
		doneButton = (ImageButton) findViewById(R.id.doneEditing);
		splashBrushButton = (ImageButton) findViewById(R.id.splashbrush);
		splashClearButton = (ImageButton) findViewById(R.id.splashClear);
		editorTextButton = (ImageButton) findViewById(R.id.editorText);
		drawEraserButton = (ImageButton) findViewById(R.id.drawerase);
		arrowNextImage = (ImageView) findViewById(R.id.arrownext);
		arrowBackImage = (ImageView) findViewById(R.id.arrowback);
		picColorDoneButton = (ImageButton) findViewById(R.id.picColorDone);
		picColorButton = (ImageButton) findViewById(R.id.PicColor);

		viewPager = (ViewPager) findViewById(R.id.horizontalScrollButtonView);
		FragmentManager fm = getSupportFragmentManager();
		EditorPagerAdapter adapter = new EditorPagerAdapter(fm, this);
		// The adapter must be set before the indicator is bound, because
		// CirclePageIndicator.setViewPager throws when the pager has no adapter.
		viewPager.setAdapter(adapter);
		
		// The IconAd instance is not stored; only its constructor runs here.
		new IconAd(this,"swiss",(ImageView) findViewById(R.id.iconad));


		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);

		editorImageView = (RelativeLayout) findViewById(R.id.editorImageView);
		// The editor view is added at runtime into this container. The crop case later renders the
		// whole container, not just this view.
		editorImageView.addView(editPhotoView);

		// Every tool button shares one listener, which tells them apart by getId in its switch.
		picColorButton.setOnClickListener(toolClickListener);
		picColorDoneButton.setOnClickListener(toolClickListener);

		rotateClockWiseButton.setOnClickListener(toolClickListener);
		rotateAntiClockButton.setOnClickListener(toolClickListener);
		mirrorXButton.setOnClickListener(toolClickListener);
		mirrorYButton.setOnClickListener(toolClickListener);
		cropButton.setOnClickListener(toolClickListener);

		drawColorButton.setOnClickListener(toolClickListener);
		drawBrushButton.setOnClickListener(toolClickListener);
		drawClearButton.setOnClickListener(toolClickListener);
		applyButton.setOnClickListener(toolClickListener);
		deleteButton.setOnClickListener(toolClickListener);
		lightButton.setOnClickListener(toolClickListener);
		doneButton.setOnClickListener(toolClickListener);

		splashBrushButton.setOnClickListener(toolClickListener);
		splashClearButton.setOnClickListener(toolClickListener);
		resetCropButton.setOnClickListener(toolClickListener);
		editorTextButton.setOnClickListener(toolClickListener);
		drawEraserButton.setOnClickListener(toolClickListener);
		// Delete stays hidden until setDeleteVisible(true) is called.
		deleteButton.setVisibility(View.INVISIBLE);
		// Progress 0 keeps sharpenValue at its starting 200.
		sharpenSeekBar.setProgress(0);

		sharpenSeekBar.setOnSeekBarChangeListener(sharpenListener);
		contrastSeekBar.setOnSeekBarChangeListener(contrastListener);
		brightnessSeekBar.setOnSeekBarChangeListener(brightnessListener);
		brushSeekBar.setOnSeekBarChangeListener(brushSizeListener);
		// Set after the listener is attached, so onProgressChanged copies 10 into brushSize. No
		// stop-tracking event fires, so EditPhotoView itself is not updated here.
		brushSeekBar.setProgress(10);
	}

	@SuppressWarnings("deprecation")
	final void addFrameThumbnails() {
		ImageView frameThumbImage;
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		// A weight of 1.0 leaves the computed size unchanged.
		float weight = 1.0f;

		int widthParameters = (int) ((width * weight) * 0.14522f);
		int heightParameters = (int) ((height * weight) * 0.14522f);

		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				widthParameters, heightParameters);

		// Margins are raw pixels: 4 on the left and right, none above or below.
		layoutParam.setMargins(4, 0, 4, 0);
		for (int i = 0; i < frameThumbs.length; i++) {
			frameThumbImage = new ImageView(this);
			frameThumbImage.setLayoutParams(layoutParam);
			frameThumbImage.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), frameThumbs[i]));
			// Captures the loop position for the click handler. The index sent to setFrame is the
			// thumbnail's place in frameThumbs, so reordering that array changes what each tap
			// selects.
			final int frameIndex = i;
			frameThumbImage.setOnClickListener(new OnClickListener() {
				
				public void onClick(View arg0) {
					editPhotoView.setFrame(frameIndex);

				}
			});
			framesLayout.addView(frameThumbImage);
		}

	}

	@SuppressWarnings("deprecation")
	final void addStickerThumbnails() {
		ImageView stickerThumbImage;
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		float weight = 1.0f;
		int widthParameters = (int) ((width * weight) * 0.14522f);
		int heightParameters = (int) ((height * weight) * 0.14522f);

		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				widthParameters, heightParameters);
		layoutParam.setMargins(4, 0, 4, 0);
		for (int i = 0; i < stickerThumbs.length; i++) {
			stickerThumbImage = new ImageView(this);
			stickerThumbImage.setLayoutParams(layoutParam);
			stickerThumbImage.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), stickerThumbs[i]));
			final int stickerIndex = i;
			stickerThumbImage.setOnClickListener(new OnClickListener() {
				
				public void onClick(View arg0) {
					editPhotoView.setSticker(stickerIndex);

				}
			});
			// This is the same container the frame thumbnails use. The next non-delete tool tap or
			// a back press clears it with removeAllViews.
			framesLayout.addView(stickerThumbImage);

		}

	}

	
	/**
	 * Invisible keeps the button's layout space.
	 */
	final void setDeleteVisible(boolean visibility) {
		if (visibility) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Records 200 plus the progress while dragging and sends one applySharpen call on release. For
	 * example, progress 35 sends 235.
	 */
	SeekBar.OnSeekBarChangeListener sharpenListener = new SeekBar.OnSeekBarChangeListener() {

		
		public void onStopTrackingTouch(SeekBar arg0) {
			editPhotoView.applySharpen(sharpenValue);
		}

		
		public void onStartTrackingTouch(SeekBar arg0) {

		}

		
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			sharpenValue = 200 + arg1;
		}
	};

	/**
	 * On release this hides its own bar before sending the recorded size. Draw-brush or
	 * splash-brush has to show it again.
	 */
	SeekBar.OnSeekBarChangeListener brushSizeListener = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar arg0) {
			brushSeekBar.setVisibility(View.INVISIBLE);
			editPhotoView.setBrushSize(brushSize);
		}

		
		public void onStartTrackingTouch(SeekBar arg0) {

		}

		
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			brushSize = arg1;
		}
	};
	/**
	 * Writes the shared seekValue field and applies it on release as contrast.
	 */
	SeekBar.OnSeekBarChangeListener contrastListener = new SeekBar.OnSeekBarChangeListener() {

		
		public void onStopTrackingTouch(SeekBar arg0) {
			editPhotoView.applyContrast(seekValue);
		}

		
		public void onStartTrackingTouch(SeekBar arg0) {

		}

		
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			seekValue = arg1;
		}
	};

	/**
	 * Writes the same seekValue that contrast uses and applies it on release as brightness.
	 */
	SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {

		
		public void onStopTrackingTouch(SeekBar arg0) {
			editPhotoView.applyBrightness(seekValue);
		}

		
		public void onStartTrackingTouch(SeekBar arg0) {

		}

		
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			seekValue = arg1;
		}
	};

	/**
	 * Before dispatching, every tap hides the contrast and brightness bars, shows apply and hides
	 * done. Each case then only changes what differs from that baseline.
	 */
	OnClickListener toolClickListener = new OnClickListener() {

		
		public void onClick(View arg0) {

			contrastSeekBar.setVisibility(SeekBar.INVISIBLE);
			brightnessSeekBar.setVisibility(SeekBar.INVISIBLE);

			// A delete tap leaves the thumbnail strip in place. Every other id empties it before
			// the switch runs, so the frames and sticker cases always rebuild an empty strip.
			if (arg0.getId() != R.id.delete) {
				framesLayout.removeAllViews();

				System.gc();
			}
			applyButton.setVisibility(View.VISIBLE);
			// Within this class, done becomes visible again only in onBackPressed's return to the
			// main menu and in onResume.
			doneButton.setVisibility(View.INVISIBLE);
			switch (arg0.getId()) {
			

			case R.id.rotateClockWise:
				editPhotoView.rotateRight();
				break;

			case R.id.doneEditing:
				// Logs the stored rating under the tag "chec" before leaving.
				Log.d("chec", "rate "
						+ RateDialog.getRating(ImageEditorActivity.this));

				Intent i = new Intent(ImageEditorActivity.this, FinalScreen.class);

				startActivity(i);
				// Finishing right after startActivity takes this editor off the back stack, so
				// backing out of FinalScreen does not return here.
				finish();
				break;
			case R.id.rotateAntiClock:
				editPhotoView.rotateLeft();
				break;
			case R.id.mirrorX:

				// The mirrorX button calls flipVertical, and mirrorY below calls flipHorizontal.
				editPhotoView.flipVertical();

				break;
			case R.id.mirrorY:
				editPhotoView.flipHorizontal();

				break;
			case R.id.delete:
				editPhotoView.showDeleteDialog();
				break;
			case R.id.drawbrush:

				// Brush mode disables the editor view, turns off eraser and colour picking, and
				// shows the size bar.
				editPhotoView.setEnabled(false);
				editPhotoView.setEraserState(false);
				brushSeekBar.setVisibility(SeekBar.VISIBLE);
				editPhotoView.setColorPicker(false);
				break;
			case R.id.PicColor:
				picColorLayout.setVisibility(View.VISIBLE);
				drawLayout.setVisibility(View.INVISIBLE);
				brushSeekBar.setVisibility(SeekBar.INVISIBLE);
				editPhotoView.setEraserState(false);
				editPhotoView.setColorPicker(true);
				break;
			case R.id.picColorDone:
				editPhotoView.setColorPicker(false);
				picColorLayout.setVisibility(View.INVISIBLE);
				drawLayout.setVisibility(View.VISIBLE);
				// The picker is switched off before useEyeColor is called, and the draw panel
				// comes back in place of the picker panel.
				editPhotoView.useEyeColor();
				break;
			case R.id.drawColor:
				editPhotoView.pickBrushColor();
				editPhotoView.setEraserState(false);
				editPhotoView.setColorPicker(false);
				break;
			case R.id.drawerase:
				editPhotoView.setEraserState(true);
				editPhotoView.setColorPicker(false);
				break;
			case R.id.drawClear:
				editPhotoView.setEraserState(false);
				editPhotoView.clearStrokes();
				editPhotoView.setColorPicker(false);
				break;
			case R.id.splashbrush:
				brushSeekBar.setVisibility(SeekBar.VISIBLE);
				break;
			case R.id.splashClear:
				editPhotoView.clearStrokes();
				break;
			case R.id.apply:

				// Order matters here: the first-call flag is set and the transform committed
				// before clearAll and resetAll discard the working state.
				editPhotoView.setFirstCall(true);
				editPhotoView.commitTransform();

				editPhotoView.clearAll();
				editPhotoView.resetAll();
				// INVISIBLE on the pager means a tool screen is open. In that case apply also
				// returns to the main menu through onBackPressed.
				if (viewPager.getVisibility() == View.INVISIBLE) {
					onBackPressed();
				}
				break;
			case R.id.cropImage:

				// Swaps crop for reset-crop so that only one of the two is visible at a time.
				resetCropButton.setVisibility(View.VISIBLE);
				cropButton.setVisibility(View.INVISIBLE);
				editPhotoView.setCropValue(false);
				// Takes an ARGB_8888 snapshot at the container's current size and draws the
				// container into it, including editPhotoView and any sibling children. That
				// composite is what applyCrop receives.
				Bitmap returnedBitmap = Bitmap.createBitmap(
						editorImageView.getWidth(), editorImageView.getHeight(),
						Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(returnedBitmap);

				editorImageView.draw(canvas);

				editPhotoView.applyCrop(returnedBitmap);

				System.gc();

				break;

			case R.id.editorText:
				editPhotoView.showTextDialog();

				break;
			case R.id.resetCrop:

				// Reverses the crop case: it restores the crop button, hides reset and turns crop
				// mode back on.
				editPhotoView.resetAll();
				cropButton.setVisibility(View.VISIBLE);
				resetCropButton.setVisibility(View.INVISIBLE);
				editPhotoView.setCropValue(true);
				break;
			case R.id.lightButton:
				editPhotoView.pickColor();
				break;
			// Each menu entry from here down hides the pager and indicator. That is the
			// tool-screen state that apply and onBackPressed detect. Most entries also call
			// resetAll before enabling their own tool.
			case R.id.light:
				titleText.setText("Lights");
				viewPager.setVisibility(View.INVISIBLE);
				indicator.setVisibility(View.INVISIBLE);
				orientationLayout.setVisibility(View.INVISIBLE);
				editPhotoView.resetAll();

				lightButton.setVisibility(View.VISIBLE);
				editPhotoView.pickColor();
				break;
			// The frame strip is rebuilt from empty, because the listener cleared framesLayout
			// before the switch.
			case R.id.frames:

				orientationLayout.setVisibility(View.INVISIBLE);
				viewPager.setVisibility(View.INVISIBLE);
				indicator.setVisibility(View.INVISIBLE);
				arrowBackImage.setVisibility(View.VISIBLE);
				arrowNextImage.setVisibility(View.VISIBLE);

				editPhotoView.resetAll();

				titleText.setText("Frames");

				addFrameThumbnails();
				break;
			case R.id.sticker:

				orientationLayout.setVisibility(View.INVISIBLE);
				viewPager.setVisibility(View.INVISIBLE);
				indicator.setVisibility(View.INVISIBLE);
				arrowBackImage.setVisibility(View.VISIBLE);
				arrowNextImage.setVisibility(View.VISIBLE);
				editPhotoView.resetAll();
				titleText.setText("Stickers");

				addStickerThumbnails();
				break;
			case R.id.crop:
				titleText.setText("Crop");
				orientationLayout.setVisibility(View.INVISIBLE);
				viewPager.setVisibility(View.INVISIBLE);
				indicator.setVisibility(View.INVISIBLE);
				editPhotoView.resetAll();
				cropButton.setVisibility(View.VISIBLE);
				editPhotoView.setCropValue(true);
				break;

			case R.id.orientation:
				viewPager.setVisibility(View.INVISIBLE);
				indicator.setVisibility(View.INVISIBLE);
				editPhotoView.resetAll();
				titleText.setText("Orientation");
				orientationLayout.setVisibility(View.VISIBLE);
				break;

			case R.id.text:
				titleText.setText("Text");
				editorTextButton.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.INVISIBLE);
				indicator.setVisibility(View.INVISIBLE);
				orientationLayout.setVisibility(View.INVISIBLE);
				editPhotoView.resetAll();

				editPhotoView.showTextDialog();
				break;
			case R.id.draw:
				titleText.setText("Draw");
				orientationLayout.setVisibility(View.INVISIBLE);
				viewPager.setVisibility(View.INVISIBLE);
				indicator.setVisibility(View.INVISIBLE);
				editPhotoView.resetAll();
				drawLayout.setVisibility(View.VISIBLE);
				editPhotoView.setDrawState(true);
				editPhotoView.setColorPicker(false);
				break;
			case R.id.splash:
				titleText.setText("Splash");
				editPhotoView.resetAll();
				editPhotoView.setSplashState(true);
				viewPager.setVisibility(View.INVISIBLE);
				indicator.setVisibility(View.INVISIBLE);
				splashLayout.setVisibility(View.VISIBLE);

				break;
			case R.id.contrast:
				viewPager.setVisibility(View.INVISIBLE);
				indicator.setVisibility(View.INVISIBLE);
				orientationLayout.setVisibility(View.INVISIBLE);
				editPhotoView.resetAll();
				titleText.setText("Contrast");
				contrastSeekBar.setVisibility(SeekBar.VISIBLE);
				break;
			// Whiten reuses the splash panel and switches the view into whiten mode instead of
			// splash mode.
			case R.id.whiten:

				titleText.setText("Whiten");
				viewPager.setVisibility(View.INVISIBLE);
				indicator.setVisibility(View.INVISIBLE);
				splashLayout.setVisibility(View.VISIBLE);
				editPhotoView.resetAll();
				editPhotoView.setWhiten(true);

				break;
			case R.id.Brightness:
				viewPager.setVisibility(View.INVISIBLE);
				indicator.setVisibility(View.INVISIBLE);
				orientationLayout.setVisibility(View.INVISIBLE);
				editPhotoView.resetAll();
				brightnessSeekBar.setVisibility(SeekBar.VISIBLE);

				titleText.setText("Brightness");

				break;
			case R.id.sharpeness:
				titleText.setText("Sharpness");
				viewPager.setVisibility(View.INVISIBLE);
				indicator.setVisibility(View.INVISIBLE);
				editPhotoView.resetAll();
				sharpenSeekBar.setVisibility(SeekBar.VISIBLE);
				break;

			}

		}
	};

	@Override
	public void onBackPressed() {

		// The picker panel is visible only while the draw panel is hidden, so this pair of checks
		// identifies the picker sub-screen.
		if (drawLayout.getVisibility() == View.INVISIBLE
				&& picColorLayout.getVisibility() == View.VISIBLE) {
			picColorLayout.setVisibility(View.INVISIBLE);
			drawLayout.setVisibility(View.VISIBLE);
			editPhotoView.setColorPicker(false);
		} else {
			if (viewPager.getVisibility() == View.INVISIBLE) {
				editPhotoView.resetAll();
				// The bar and the view field are both reset to 10. setProgress only reaches the
				// activity's brushSize through the listener and never calls setBrushSize.
				brushSeekBar.setProgress(10);
				editPhotoView.brushSize = 10;
				titleText.setText("Image Editor");
				editPhotoView.setColorPicker(false);
				viewPager.setVisibility(View.VISIBLE);
				arrowBackImage.setVisibility(View.INVISIBLE);
				arrowNextImage.setVisibility(View.INVISIBLE);
				indicator.setVisibility(View.VISIBLE);
				cropButton.setVisibility(View.INVISIBLE);
				drawLayout.setVisibility(View.INVISIBLE);
				// Drops any frame or sticker thumbnails so the next visit starts with an empty
				// strip.
				framesLayout.removeAllViews();
				orientationLayout.setVisibility(View.INVISIBLE);
				contrastSeekBar.setVisibility(SeekBar.INVISIBLE);
				brightnessSeekBar.setVisibility(SeekBar.INVISIBLE);
				splashLayout.setVisibility(View.INVISIBLE);
				brushSeekBar.setVisibility(SeekBar.INVISIBLE);
				sharpenSeekBar.setVisibility(SeekBar.INVISIBLE);
				applyButton.setVisibility(View.INVISIBLE);
				doneButton.setVisibility(View.VISIBLE);
				resetCropButton.setVisibility(View.INVISIBLE);
				editPhotoView.setDrawState(false);
				editPhotoView.setWhiten(false);
				editorTextButton.setVisibility(View.INVISIBLE);
				lightButton.setVisibility(View.INVISIBLE);
				// Resets the view's frame first-call flag on every return to the main menu.
				editPhotoView.setFrameFirstCall(true);
			} else {
				if (orientationLayout.getVisibility() == View.VISIBLE) {
					orientationLayout.setVisibility(View.INVISIBLE);
					editPhotoView.resetAll();

				} else {
					// setCancelable(false) lets only the two buttons dismiss the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Message");
					builder.setMessage(
							"On going back," + "all the work done by you will delete.")
							.setCancelable(false)
							.setPositiveButton("Proceed",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// Proceed clears the editor, nulls MorphingActivity's
											// static resultBitmap, flags WellcomeActivity to
											// reload on resume, and then finishes.
											editPhotoView.clearAll();

											MorphingActivity.resultBitmap = null;

											WellcomeActivity.reloadOnResume = true;
											System.gc();
											dialog.cancel();
											finish();
										}
									}).setNegativeButton(
									"Cancel",new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
							}
								});
					AlertDialog alert = builder.create();
					alert.show();

				}

			}
		}

	}

	

	/**
	 * Every resume shows done and hides apply, whichever tool screen was open, without changing
	 * any other panel.
	 */
	protected void onResume() {
		doneButton.setVisibility(View.VISIBLE);
		applyButton.setVisibility(View.INVISIBLE);
		super.onResume();
	}
}
