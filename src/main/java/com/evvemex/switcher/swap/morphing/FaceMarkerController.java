/*
 * Places four markers on a face photo and draws them with a preview of the photo under the
 * selected one. detectFaces finds at most one face in a grayscale copy and crops and scales the
 * region around it into one of WellcomeActivity's face bitmaps and
 * MarkerPositionControllerView.currentBitmap. It then fills the marker list in a fixed order: two
 * eyes (the smaller x first), mouth, chin. The other methods work in that cropped, scaled space:
 * selectMarkerAt picks a marker and loads preview bitmaps by its index, moveSelectedMarker drags
 * it, drawMarkers paints markers and preview, and clearSelection drops the selection.
 */
package com.evvemex.switcher.swap.morphing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.FaceDetector;
import android.util.Log;

import java.util.ArrayList;

/**
 * Detects a face and places markers for the eyes, mouth and chin,
 * and draws them with a preview of the area under the selected marker
 */

public final class FaceMarkerController 
{
	private ArrayList <Marker>markers = new ArrayList<Marker>();
	/**
	 * The index into markers of the selected marker, or -1 when none; drawMarkers,
	 * moveSelectedMarker and clearSelection all test for -1.
	 */
	int selectedIndex=-1;
	private int faceCount;
	/**
	 * Set to the crop's zoom ratio by detectFaces only when a face is found; otherwise it keeps
	 * its previous value, starting at 1.0.
	 */
	private float scale=1.0f;

	Bitmap maskBitmap,boundaryBitmap,markerBitmap,sourceBitmap;
	Context context;
	float eyeDistance;
	
	WellcomeActivity activity;
	
	int displayWidth;
	
	FaceMarkerController(Context context,int displayWidth,WellcomeActivity activity)
	{
		this.context=context;
		this.displayWidth=displayWidth;
		this.activity=activity;
	}
	
	private void addMarker( Marker marker ) {
		markers.add(marker);
	}
	
	public int getFaceCount() {
		return faceCount;
	}

	/**
	 * Each marker is drawn centred on its x, y. The preview is built only while a marker is
	 * selected and selectMarkerAt has loaded the mask and boundary bitmaps.
	 */
	final void drawMarkers(Canvas c) {
		for ( int i = 0; i < markers.size(); i++ ) {
			Marker marker = markers.get(i);
			c.save();
			c.rotate(0, marker.x, marker.y);
			c.drawBitmap(marker.bitmap, marker.x - (marker.bitmap.getWidth() / 2.0f), marker.y - (marker.bitmap.getHeight() / 2.0f), null);
			c.restore();
		}
		
		// draw the eye area
		if(selectedIndex!=-1 && maskBitmap !=null && boundaryBitmap !=null)
		{
			float currentX = markers.get(selectedIndex).x;
			float currentY = markers.get(selectedIndex).y;
			
			// A mask-sized composite: the mask is drawn first, so with SRC_IN the photo crop that
			// follows shows only where the mask is opaque.
			Bitmap tempBitmap =Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas finalCanvas = new Canvas(tempBitmap);
			Paint paint =new Paint();
			paint.setAntiAlias(true);
			finalCanvas.drawBitmap(maskBitmap, 0, 0, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			
			// The crop start is clamped to 0, and width and height are trimmed to stay inside
			// currentBitmap. Example: mask 200 wide at currentX 50 gives x 0. The else branch then
			// crops 150 wide and draws it at 50, so the pixel under the marker still lands at the
			// mask centre. A clamped y is drawn lower by top in the same way.
			int x = (int)(currentX- maskBitmap.getWidth()/2.0f) >0 ? (int)(currentX- maskBitmap.getWidth()/2.0f) :  0 ;
			int y = (int)(currentY- maskBitmap.getHeight()/2.0f) >0 ? (int)(currentY- maskBitmap.getHeight()/2.0f) : 0;
			int top = (currentY- maskBitmap.getHeight()/2.0f)>0 ? 0 : (int)(maskBitmap.getHeight()/2.0f-currentY);
			int width = maskBitmap.getWidth()+x > MarkerPositionControllerView.currentBitmap.getWidth() ?
					MarkerPositionControllerView.currentBitmap.getWidth() -x: maskBitmap.getWidth();
			int height = maskBitmap.getHeight()+y > MarkerPositionControllerView.currentBitmap.getHeight() ?
					MarkerPositionControllerView.currentBitmap.getHeight()-y : maskBitmap.getHeight();
			if(height<0){
				Log.d("check", "height "+ height);
			}
			// A marker beyond the right or bottom edge of currentBitmap can make width or height
			// zero or negative; the photo crop is then skipped and only the boundary and icon are
			// drawn.
			if(width >0 && height>0){
			if((currentX- maskBitmap.getWidth()/2.0f)>0)
						{
							Bitmap tBitmap = Bitmap.createBitmap(MarkerPositionControllerView.currentBitmap, x,y,width,height);
							finalCanvas.drawBitmap(tBitmap, 0, top, paint);
						}
						else
						{
							Bitmap tBitmap = Bitmap.createBitmap(MarkerPositionControllerView.currentBitmap, x,y,(int)(maskBitmap.getWidth()/2.0f+currentX),height);
							finalCanvas.drawBitmap(tBitmap, (int)(maskBitmap.getWidth()/2.0f-currentX), top, paint);
						}
			}
			
			finalCanvas.drawBitmap(boundaryBitmap,0, 0, null);
			finalCanvas.drawBitmap(markerBitmap,(boundaryBitmap.getWidth()-markerBitmap.getWidth())/2.0f,
					(boundaryBitmap.getHeight()-markerBitmap.getHeight())/2.0f, null);
			// The preview is centred horizontally on the marker and sits above it, with its bottom
			// edge half a marker height above the marker's centre.
			c.drawBitmap(tempBitmap, currentX - maskBitmap.getWidth()/2.0f, currentY- maskBitmap.getHeight() - 
					(markers.get(selectedIndex).bitmap.getHeight()/2), null);
			System.gc();
      	
		}
	}

	/**
	 * An index at or past the end gives null instead of throwing; a negative index still throws
	 * from ArrayList.
	 */
	final Marker getMarker( int index ) {
		if ( index < markers.size() ) {
			return markers.get(index);
		} else {
			return null;
		}
	}
	
	/**
	 * Checks the markers in list order against each marker bitmap's bounds, edges excluded, and
	 * selects the first hit; a miss changes nothing. Indices 0 and 1 are the eyes and get the eye
	 * preview; 2 and 3 share the mouth mask and boundary but use different icons. The same index
	 * is passed to the activity as the hint step.
	 */
	final void selectMarkerAt( float x, float y ) {
		for ( int i = 0; i < markers.size(); i++ ) {
			Marker marker = markers.get(i);
			boolean hit = (x > marker.x - (marker.bitmap.getWidth()/2) && 
						   x < marker.x + (marker.bitmap.getWidth()/2) && 
						   y > marker.y - (marker.bitmap.getHeight()/2) && 
						   y < marker.y + (marker.bitmap.getHeight()/2));
			if ( hit ) {
				markers.get(i).selected = true;
				selectedIndex =i;
				activity.setHintForStep(i);
				// just change the bitmaps
				if(i<2)
				{
					maskBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.switcher_mask_eye);
					boundaryBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.switcher_preview_eyeboundry);
					markerBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.switcher_markers_eye);
				}
				else
				{
					maskBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.switcher_mask_mouth);
					boundaryBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.switcher_preview_mouthboundry);
					if(selectedIndex == 2)
					markerBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.switcher_markers_mouth);
					else
					markerBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.switcher_markers_chin);
					
				}
				return;
			}
		}
	}
	
	/**
	 * dx and dy are in the markers' own coordinates. A step that takes x or y below 0 is undone on
	 * that axis, while going past WellcomeActivity's display width or height pins the value there.
	 * Example: x 5 with dx -10 gives -5, so x returns to 5.
	 */
	final void moveSelectedMarker(float dx, float dy) {
		if (selectedIndex != -1) {
			Marker marker = markers.get(selectedIndex);
			if (marker.selected == true) {
				marker.x += dx;
				marker.y += dy;

				// We will try to prevent the marker from going off the canvas area
				if (marker.x < 0 ) marker.x -= dx;
				if (marker.x > WellcomeActivity.displayWidth) marker.x = WellcomeActivity.displayWidth;
				if (marker.y < 0 ) marker.y -= dy;
				if (marker.y > WellcomeActivity.displayHeight) marker.y = WellcomeActivity.displayHeight;
			}
		}
	}

	/**
	 * Nulling the three preview bitmaps makes drawMarkers skip the preview until the next
	 * selectMarkerAt; the hint is reset with step -1.
	 */
	final void clearSelection() {
		if(selectedIndex !=-1)
			markers.get(selectedIndex).selected = false;
		activity.setHintForStep(-1);
		selectedIndex=-1;
		maskBitmap = null;
		boundaryBitmap = null;
		markerBitmap = null;
	}
	
	/**
	 * A target of 1 or 2 chooses which of WellcomeActivity's face bitmaps receives the crop; other
	 * values still rebuild the markers but store no crop. Returns true when findFaces reports zero
	 * or more faces.
	 */
	final boolean detectFaces(Bitmap bitmap,int target) {
		sourceBitmap=bitmap;
		// Android's FaceDetector needs RGB_565 input of even width. Saturation 0 draws the photo in
		// grayscale.
		Bitmap gray = Bitmap.createBitmap(bitmap.getWidth()-bitmap.getWidth()%2, bitmap.getHeight(), Bitmap.Config.RGB_565);
		Canvas grayCanvas = new Canvas(gray);
		Paint paint = new Paint();
		ColorMatrix saturation = new ColorMatrix();
		float saturationValue = 0;
		saturation.setSaturation(saturationValue);
		paint.setColorFilter(new ColorMatrixColorFilter(saturation));
		grayCanvas.drawBitmap(bitmap, 0, 0, paint);
				
		FaceDetector faces = null;
		
		FaceDetector.Face[] faceArray = new FaceDetector.Face[1];

		// Searches for at most one face, so only faceArray[0] is filled.
		faces = new FaceDetector(gray.getWidth(), gray.getHeight(), 1);
		int count = faces.findFaces(gray, faceArray);
		System.gc();
		Log.d("MarkerController", "No. of facedetected "+count);
		faceCount = count; 
		if (count > 0 ) {
			FaceDetector.Face face = faceArray[0];
			PointF eyeMidPoint = new PointF();
			face.getMidPoint(eyeMidPoint);
			eyeDistance = face.eyesDistance();
			
			float midX = eyeMidPoint.x;
			float midY = eyeMidPoint.y;
			
			// The crop box starts 1.5 eye distances left of and 2 above the eye midpoint, and is 3
			// wide and 4.5 tall; x2 and y2 are sizes, trimmed at the photo's right and bottom
			// edges. Example: midpoint (400, 300) and eye distance 100 in a 1000 x 1000 photo give
			// x1 250, y1 100, width 300, height 450.
			int x1 = (int)((midX- 1.5 * eyeDistance) > 0 ? (midX- 1.5 * eyeDistance) : 0);
			int y1 = (int)((midY- 2 * eyeDistance) > 0 ? (midY - 2 * eyeDistance) : 0);

			int x2 = (x1 + (int)(3 * eyeDistance)) > bitmap.getWidth() ? bitmap.getWidth() - x1 : 
				(int)(3 * eyeDistance);

			int y2 = (y1+ (int)(4.5 * eyeDistance)) > bitmap.getHeight() ? bitmap.getHeight() - y1 :
				(int)(4.5 * eyeDistance);

			Log.d("MarkerController", "face x "+ x1 + " y "+ y1+ " width  "+ x2 + " height " + y2);

			// Scales the 3-eye-distance crop width to the display width, e.g. 720 / 300 = 2.4 for
			// the example above.
			float zoomRatio = WellcomeActivity.displayWidth/ (3 * eyeDistance);
			Matrix m = new Matrix();
			m.setScale(zoomRatio,zoomRatio);
			markers.clear();
			
			// crop and scale the face region for the target
				if(target == 1)
				{	
					WellcomeActivity.faceOneBitmap=Bitmap.createBitmap(bitmap, x1,y1,x2,y2,m, true);
					// currentBitmap is a separate copy of the crop; drawMarkers samples it for the
					// preview.
					MarkerPositionControllerView.currentBitmap=Bitmap.createBitmap(WellcomeActivity.faceOneBitmap);
				}
				else if(target == 2)
				{	
					WellcomeActivity.faceTwoBitmap=Bitmap.createBitmap(bitmap, x1,y1,x2,y2,m, true);
					MarkerPositionControllerView.currentBitmap=Bitmap.createBitmap(WellcomeActivity.faceTwoBitmap);
				}
				
				scale = zoomRatio;
				
			Bitmap eyeMarker = BitmapFactory.decodeResource(context.getResources(), R.drawable.switcher_markers_eye);
			// Marker positions are offsets from the crop origin times zoomRatio, so they match
			// pixels of the scaled crop. With the example numbers the eyes land at (240, 480) and
			// (360, 480), the mouth one eye distance lower at (360, 720), and the chin 1.8 eye
			// distances lower at (360, 912).
			addMarker(new Marker(eyeMarker, (midX-x1 - eyeDistance/2)*zoomRatio,(midY-y1) * zoomRatio));
			addMarker(new Marker(eyeMarker, (midX-x1 + eyeDistance/2)*zoomRatio,(midY-y1) *zoomRatio));
			
			Bitmap mouthMarker = BitmapFactory.decodeResource(context.getResources(), R.drawable.switcher_markers_mouth);
			addMarker(new Marker(mouthMarker, (midX-x1)*zoomRatio, (midY-y1+eyeDistance)*zoomRatio));

			Bitmap chinMarker = BitmapFactory.decodeResource(context.getResources(), R.drawable.switcher_markers_chin);
			addMarker(new Marker(chinMarker, (midX-x1)*zoomRatio, (midY-y1+(eyeDistance*1.8f))*zoomRatio));
			
		}
		else if (count == 0) {
			// Creating markers incase we didn't detect a face
			markers.clear();
			Bitmap eyeMarker =  BitmapFactory.decodeResource(context.getResources(), R.drawable.switcher_markers_eye);
			// Without a face, the markers are spread around the middle of the grayscale width,
			// which is used for y as well. Example: width 600 gives diff 60 and mid 300, so the
			// eyes go at (240, 240) and (360, 240), the mouth at (300, 360) and the chin at (300,
			// 420).
			float diff = gray.getWidth()*0.1f;
			float mid = gray.getWidth()*0.5f;
			addMarker(new Marker(eyeMarker, mid - diff, mid - diff));
			addMarker(new Marker(eyeMarker, mid + diff, mid - diff));

			Bitmap mouthMarker = BitmapFactory.decodeResource(context.getResources(), R.drawable.switcher_markers_mouth);
			addMarker(new Marker(mouthMarker, mid, mid + diff));

			Bitmap chinMarker = BitmapFactory.decodeResource(context.getResources(), R.drawable.switcher_markers_chin);
			addMarker(new Marker(chinMarker, mid, mid + (2 * diff )));
			System.gc();
		}else{
			// detection failed
			return false;
		}
		return true;
	}
}
