/*
 * Shows a picture and lets touch gestures crop it, paint on it, whiten it, recolour parts of a
 * grey copy, sample its colours and place stickers or text on it. The picture is shown through the
 * Viewport `transform`. Each render helper rebuilds `workBitmap` from the static `original` plus
 * the current strokes, stickers, frame or grey layer, then hands the result to `transform`. The
 * mode flags set by the activity choose which branch of onTouchEvent runs: ACTION_DOWN starts a
 * stroke, ACTION_MOVE extends it and ACTION_UP finishes it, and each step re-renders. The
 * contrast, brightness and sharpen filters read `original` on AsyncTask threads behind a shared
 * ProgressDialog, and commitTransform bakes the shown bitmap back into `original`.
 */
package com.evvemex.switcher.swap.morphing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class EditPhotoView extends View
{
  /**
   * The committed base picture that every render helper and the static pixel filters start from.
   * It is static so the static filter methods can reach it; commitTransform replaces it.
   */
  static Bitmap original;
  /**
   * Grey copy of the viewport's bitmap, made by setSplashState. redrawCanvas draws it into
   * grayBitmap before replaying the splash strokes.
   */
  Bitmap      splashBitmap;
  /**
   * Layer laid over `original` in splash mode; splash strokes clear its pixels so the coloured
   * picture underneath shows through.
   */
  Bitmap      grayBitmap;
  Canvas      grayCanvas;
  /**
   * Multiply colour for setColor's LightingColorFilter.
   */
  int         filterColor;
  /**
   * Colour sampled under the eye-dropper marker; onDraw fills the marker disc with it and
   * useEyeColor copies it into brushColor.
   */
  int         pickedColor;
  /**
   * Loaded only while colorPickerMode is on, so onDraw's picker branch relies on
   * setColorPicker(true) having run first.
   */
  Bitmap      eyeMarker;
  String      text;
  /**
   * Shared by every AsyncTask helper: each onPreExecute replaces it and the matching onPostExecute
   * dismisses it.
   */
  ProgressDialog progressDialog;
  /**
   * Scratch bitmap sized from the viewport at construction; render helpers wipe it with
   * clearPaint, recomposite, and pass it to transform.
   */
  Bitmap           workBitmap;
  
  boolean      cropMode, whitenMode, colorPickerMode, splashMode;
  /**
   * Last touch point while the crop rectangle is dragged; ACTION_DOWN sets it only when the touch
   * lands inside the rectangle.
   */
  private float cropLastX, cropLastY;

  Bitmap      frameBitmap = null;
  int         brushColor  = Color.RED;
  int         textColor   = Color.BLACK;
  int         pickerColor = Color.BLACK;

  
  /**
   * Width comes from the parent's spec; height is 80% of the height given to the constructor, the
   * same 0.8 factor used for the picture area elsewhere. Example: viewHeight 1600 gives a measured
   * height of 1280.
   */
  @Override protected void onMeasure(int width, int height)
  {
      super.onMeasure(width, height);
      setMeasuredDimension(MeasureSpec.getSize(width), (int) (viewHeight*0.8f));
  }

  /**
   * Carries the shown bitmap with its centre, scale and rotation; most edits end by replacing its
   * bitmap and invalidating.
   */
  Viewport    transform;
  public float getScaleFactor()                                 { return scaleFactor; }
  private ScaleGestureDetector scaleDetector;
  /**
   * Pinch scale accumulated by PinchScaleListener and clamped to 0.1–5. Viewport zoom, sticker
   * scale and crop scale all read it.
   */
  float       scaleFactor  = 1.0f;
  /**
   * Stroke width for new paths. Paths are recorded in picture coordinates, so this is measured in
   * picture pixels.
   */
  public int            brushSize = 15;
  /**
   * Minimum change in picture pixels on either axis before ACTION_MOVE adds a segment to the
   * current path.
   */
  public int            touchTolerance = 4;
  /**
   * The stroke in progress. The same Path object is also the last entry of `strokes`, so points
   * added to it appear in the next render.
   */
  private Path          currentPath;
  
  /**
   * Every stroke since the last clear. Each render replays the whole list onto a wiped bitmap
   * instead of drawing incrementally.
   */
  private ArrayList<PaintedPath> strokes    = new ArrayList<PaintedPath>();
      
  Canvas      strokeCanvas  = new Canvas();
  Paint       strokePaint   = new Paint();
 

  /**
   * Red outline used both for the crop rectangle and for the selected sticker's border.
   */
  Paint  cropPaint  = new Paint();
  /**
   * Last pinch scale accepted for the crop rectangle; the rectangle's half-width is
   * cropWidth*0.5*cropScale.
   */
  float  cropScale  = 1.0f;

  /**
   * setSticker indexes this array by position, so a valid position is 0 to 49.
   */
  int[] stickerIds ={
          R.drawable.s1,
          R.drawable.s2,
          R.drawable.s3,
          R.drawable.s4,
          R.drawable.s5,
          R.drawable.s6,
          R.drawable.s7,
          R.drawable.s8,
          R.drawable.s9,
          R.drawable.s10,
          R.drawable.s11,
          R.drawable.s12,
          R.drawable.s13,
          R.drawable.s14,
          R.drawable.s15,
          R.drawable.s16,
          R.drawable.s17,
          R.drawable.s18,
          R.drawable.s19,
          R.drawable.s20,
          R.drawable.s21,
          R.drawable.s22,
          R.drawable.s23,
          R.drawable.s24,
          R.drawable.s25,
          R.drawable.s26,
          R.drawable.s27,
          R.drawable.s28,
          R.drawable.s29,
          R.drawable.s30,
          R.drawable.s31,
          R.drawable.s32,
          R.drawable.s33,
          R.drawable.s34,
          R.drawable.s35,
          R.drawable.s36,
          R.drawable.s37,
          R.drawable.s38,
          R.drawable.s39,
          R.drawable.s40,
          R.drawable.s41,
          R.drawable.s42,
          R.drawable.s43,
          R.drawable.s44,
          R.drawable.s45,
          R.drawable.s46,
          R.drawable.s47,
          R.drawable.s48,
          R.drawable.s49,
          R.drawable.s50,
        };

  
  
  
  /**
   * setFrame indexes this array by position, so a valid position is 0 to 25.
   */
  int[] frameIds ={
          R.drawable.frame1,
          R.drawable.frame2,
          R.drawable.frame3,
          R.drawable.frame4,
          R.drawable.frame5,
          R.drawable.frame6,
          R.drawable.frame7,
          R.drawable.frame8,
          R.drawable.frame9,
          R.drawable.frame10,
          R.drawable.frame11,
          R.drawable.frame12,
          R.drawable.frame13,
          R.drawable.frame14,
          R.drawable.frame15,
          R.drawable.frame16,
          R.drawable.frame17,
          R.drawable.frame18,
          R.drawable.frame19,
          R.drawable.frame20,
          R.drawable.frame21,
          R.drawable.frame22,
          R.drawable.frame23,
          R.drawable.frame24,
          R.drawable.frame25,
          R.drawable.frame26
          };
  
      

  /**
   * Drawn in list order, so the last sticker is on top. A touch tests from the end backwards and
   * moves the hit sticker to the end.
   */
  ArrayList<DraggableImage>    stickers           = new ArrayList<DraggableImage>();
  /**
   * Set by a single-finger ACTION_DOWN that hits a sticker; it routes the following drags, pinches
   * and two-finger turns to selectedSticker.
   */
  boolean                      stickerTouched     = false;
  private DraggableImage       selectedSticker;
  boolean                      firstFrameCall     = true;
  
  /**
   * Eye-dropper position in view coordinates. It starts in the middle of the picture area, which
   * is the top 80% of viewHeight.
   */
  float   centerX, centerY;
  /**
   * Centre of the crop rectangle in view coordinates, starting at the viewport's centre.
   */
  float   imageX, imageY;
  /**
   * Base crop size: half of the viewport's width and height at construction, before cropScale is
   * applied.
   */
  float   cropWidth, cropHeight;

  
  /**
   * Last accepted path point in picture coordinates. ACTION_MOVE uses it as the quad control
   * point, and finishStroke draws the path's closing line to it.
   */
  private float   lastX, lastY;
  /**
   * Two-finger angles in degrees; their difference between events turns the selected sticker.
   */
  private float   angle, startAngle;
  private boolean drawState;
  /**
   * While true, showTextDialog clears stickers and strokes before asking for text.
   */
  private boolean firstCall = true;
  
  /**
   * CLEAR transfer mode, so drawing a rectangle with it resets every pixel of workBitmap to
   * transparent.
   */
  Paint       clearPaint    = new Paint();
  Paint         markerPaint     = new Paint();
  Paint         markerFillPaint = new Paint();
   
  /**
   * Size handed in by the activity; the picture area is the full width and the top 80% of this
   * height.
   */
  public int viewWidth, viewHeight;
  ImageEditorActivity activity;
  Context context;
  
  /**
   * Copies MorphingActivity.resultBitmap into `original` and centres the viewport in the picture
   * area. Example: for 1080x1600 the centre is (540, 640). The crop rectangle starts at half the
   * picture's size, around that centre.
   */
  public EditPhotoView(Context context, final ImageEditorActivity activity, final int width, final int height)
  {
    super(context);

    viewWidth       = width;
    viewHeight      = height;
    this.activity   = activity;
    this.context    = context;

    original  = Bitmap.createBitmap(MorphingActivity.resultBitmap);
    transform = new Viewport(MorphingActivity.resultBitmap, viewWidth*0.5f, viewHeight*0.8f*0.5f);
    
    centerX  = viewWidth*0.5f; 
    centerY  = viewHeight*0.5f*0.8f;

    imageX     = transform.getCenterX();
    imageY     = transform.getCenterY();
    cropWidth  = transform.getWidth()*0.5f;
    cropHeight = transform.getHeight()*0.5f;
 
    cropPaint.setStyle(Paint.Style.STROKE);
    cropPaint.setColor(Color.RED);
    cropPaint.setAntiAlias(true);


    // Allocated from the viewport's width and height so composited layers line up with the shown
    // picture at (0,0).
    workBitmap=Bitmap.createBitmap((int)transform.getWidth(),(int)transform.getHeight(), Bitmap.Config.ARGB_8888);
    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));    

    scaleDetector = new ScaleGestureDetector(this.context, new PinchScaleListener());
    
    
    backgroundBitmap =BitmapFactory.decodeResource(getResources(), R.drawable.switcher_black_bg);
    
    Matrix scaleMatrix = new Matrix();
    // Scales the background so its height fills the picture area. Example: a background 400 pixels
    // high with viewHeight 1600 gives scaleF = 1280/400 = 3.2.
    float scaleF = viewHeight*0.8f/backgroundBitmap.getHeight();
    scaleMatrix.setScale(scaleF, scaleF);
        	
    backgroundBitmap=Bitmap.createBitmap(backgroundBitmap, 0, 0,backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), scaleMatrix, true);

    invalidate();
  }
 
  Bitmap backgroundBitmap;
  /**
   * The background is drawn before transform.applyTo, so it does not move with the viewport. The
   * crop rectangle and eye-dropper marker are drawn after it and inside the same save/restore.
   */
  @Override protected void onDraw(final Canvas canvas)
  {
    super.onDraw(canvas);
     
    canvas.drawBitmap(backgroundBitmap, -1, 0, null);

    canvas.save();
    transform.applyTo(canvas);
    
    if (cropMode)
    {
      canvas.drawRect(imageX - cropWidth*0.5f*cropScale, imageY - cropHeight*0.5f*cropScale,
                      imageX + cropWidth*0.5f*cropScale, imageY + cropHeight*0.5f*cropScale, cropPaint);
    }
    
   
    if (colorPickerMode)
    {
      markerPaint.setColor(pickedColor);

       markerFillPaint.setColor(Color.GRAY);
      canvas.drawBitmap(eyeMarker, centerX - eyeMarker.getWidth()*0.5f, centerY - eyeMarker.getHeight()*0.5f, null);
      // Grey disc of radius 0.08833*viewWidth above the marker bitmap, then a disc in pickedColor
      // with radius 0.08333*viewWidth, leaving a grey rim. Example: viewWidth 1080 gives radii of
      // about 95.4 and 90.
      canvas.drawCircle(centerX, centerY - (viewWidth*0.08833f + eyeMarker.getHeight()*0.5f), viewWidth*0.08833f, markerFillPaint);
      canvas.drawCircle(centerX, centerY - (viewWidth*0.0883f + eyeMarker.getHeight()*0.5f), viewWidth*0.08333f, markerPaint);
    }
    canvas.restore();
  }

  /**
   * Builds a grey copy of whatever the viewport shows now, so stickers or strokes already rendered
   * into it become part of the grey layer. It does this by drawing the copy onto itself through a
   * zero-saturation filter. It then allocates an empty grayBitmap of the same size and re-renders.
   */
  void setSplashState(final boolean value)
  {
    splashMode = value;
    
    final Bitmap      bitmap  =  transform.bitmap;
    
    final ColorMatrix matrix  =  new ColorMatrix();
    matrix.setSaturation(0.0f);    
    final ColorMatrixColorFilter filter  =  new ColorMatrixColorFilter(matrix);

    final Bitmap   copy    =  bitmap.copy(Bitmap.Config.ARGB_8888, true);
    final Paint    draw    =  new Paint();
    draw.setColorFilter(filter);
     
    final Canvas canvas    =  new Canvas(copy);
    canvas.drawBitmap(copy, 0, 0, draw);     
    
    splashBitmap = copy;
    grayBitmap   = Bitmap.createBitmap(splashBitmap.getWidth(), splashBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    grayCanvas   = new Canvas(grayBitmap);
    
    redrawCanvas();
  }

    /**
     * In splash mode, rebuilds the grey layer: it wipes it, draws the grey copy, and replays
     * strokes whose SRC_OUT transparent paint clears grey pixels. It then draws `original` first
     * and the grey layer on top, so cleared areas show the coloured picture. It relies on
     * setSplashState having created grayBitmap.
     */
    private void redrawCanvas()
    {
        if (splashMode && grayCanvas != null) {
            grayCanvas.save();
            grayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            grayCanvas.drawBitmap(splashBitmap, 0, 0, null);
            for (int i = 0; i < strokes.size(); i++) {
                grayCanvas.drawPath(strokes.get(i).path, strokes.get(i).paint);
            }
            grayCanvas.restore();

        }

        final Canvas canvas = new Canvas(workBitmap);
        canvas.drawRect(0, 0, workBitmap.getWidth(), workBitmap.getHeight(), clearPaint);
        canvas.drawBitmap(original, 0, 0, null);
        canvas.drawBitmap(grayBitmap, 0, 0, null);
        transform.setBitmap(workBitmap);
        invalidate();
        System.gc();
    }
       
  /**
   * The quadTo segments in ACTION_MOVE end halfway to the last point, so the lineTo runs the path
   * out to lastX/lastY before the mode-specific render. Whiten mode is tested before splash mode,
   * and other modes fall through to commitStrokes.
   */
  private void finishStroke()
  {
    if (currentPath != null)
    {
      currentPath.lineTo(lastX, lastY);
      strokeCanvas.drawPath(currentPath, strokePaint);
      
      if (whitenMode)
      {
        renderStrokes();
      }
      else if (splashMode)
      {
        redrawCanvas();
      }
      else
      {
        commitStrokes();  
      }
      
    }
  }
  
  /**
   * Two routes: with more than one finger, pinch scaling plus sticker rotation; with one finger, a
   * switch on the masked action that starts, extends or ends the gesture for the active mode.
   */
  public boolean onTouchEvent(final MotionEvent event)
  {
    if (event.getPointerCount() != 1)
    {
      scaleDetector.onTouchEvent(event);
      
      if (stickerTouched)
      {
        // getAction is unmasked here. A two-finger move reports plain ACTION_MOVE and reaches the
        // rotation code below, while pointer-down and pointer-up events fall to the default case.
        switch (event.getAction())
        {
          case MotionEvent.ACTION_DOWN:
          {
            if (!drawState)
            {
              if (selectedSticker.hitTest(event.getX(), event.getY()))
              {
                startAngle  = angleBetween(event);
                return true;
              }
              return super.onTouchEvent(event);
            }
            break;
          }
          case MotionEvent.ACTION_MOVE:
            break;
          default:
            return super.onTouchEvent(event);
        }

        angle       = angleBetween(event);
        // atan2 wraps at ±180 degrees. Example: going from 179 to -179 gives diff -358, which
        // exceeds 20 and is dropped, while 30 to 34 adds 4 degrees.
        float diff  = angle - startAngle;
        // ignore sudden jumps between two events
        if (Math.abs(diff) > 20.0f) diff = 0.0f;
        startAngle  = angle;

        selectedSticker.addRotation(diff);    
        renderStickers();
      }
           
      return super.onTouchEvent(event);
    
    }

    switch (event.getAction() & MotionEvent.ACTION_MASK)
    {
      case MotionEvent.ACTION_DOWN:
      {
        // Each single-finger touch first drops the sticker selection and hides the delete control;
        // the sticker branch below may select one again.
        stickerTouched = false;
        selectedSticker = null;
        activity.setDeleteVisible(false);
        
        if (drawState || cropMode || whitenMode || splashMode)
        {
          // Re-rendered with selectedSticker now null, so the selection outline disappears.
          renderStickers();
    
          // Only crop mode can remain in this branch. Returning true on ACTION_DOWN is what makes
          // Android deliver the later MOVE and UP events; a miss falls through to super.
          if (drawState == false && whitenMode == false && splashMode == false)
          {
           if (cropMode)
           {
             final float x = event.getX();
             final float y = event.getY();
    
             final float left    = imageX - (cropWidth*0.5f)*cropScale;
             final float top     = imageY - (cropHeight*0.5f)*cropScale;
             final float right   = imageX + (cropWidth*0.5f)*cropScale;
             final float bottom  = imageY + (cropHeight*0.5f)*cropScale;
    
             boolean hit = false;
             if (x > left && x < right && y > top && y < bottom)
             {
               cropLastX = x;
               cropLastY = y;
               hit = true;
             }
             if (hit) return true;
           }
          }
          else
          {
            // The eye dropper acts only while drawing, whitening or splashing is also on, because
            // this sits in the else branch of those modes.
            if (colorPickerMode)
            {
            
              if (transform.hitTest(event.getX(), event.getY()))
              {
                pickedColor = colorUnder(event.getX(), event.getY());
  
                centerX = event.getX();
                centerY = event.getY();
  
                invalidate();
                return true;
              }
            }
            else
            {
              if (event.getY() < viewHeight)
              {
                final float x = event.getX();
                final float y = event.getY();
                
                currentPath = new Path();
                final Paint  paint = new Paint();
                
                paint.setStrokeWidth(brushSize);
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                
                // Whiten: white at alpha 25 with a blur, so each pass lightens a little. Splash:
                // transparent SRC_OUT with a blur, which clears the grey layer softly. Eraser:
                // transparent SRC_OUT without a blur, which clears earlier strokes on the stroke
                // layer that commitStrokes draws. Otherwise: brushColor with a blur.
                if (whitenMode)
                {
                  paint.setColor(Color.WHITE);
                  paint.setAlpha(25);
                  paint.setMaskFilter(new BlurMaskFilter(15.0f, BlurMaskFilter.Blur.NORMAL));
                }
                else
                {                 
                
                  if (splashMode)
                  {
                    paint.setMaskFilter(new BlurMaskFilter(20.0f, BlurMaskFilter.Blur.NORMAL));
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                    paint.setColor(Color.TRANSPARENT);                    
                  }
                  else
                  {
                    if (eraserMode)
                    {
                      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                      paint.setColor(Color.TRANSPARENT);
                    }
                    else
                    {
                      paint.setColor(brushColor);
                      paint.setMaskFilter(new BlurMaskFilter(15.0f, BlurMaskFilter.Blur.NORMAL));                  
                    }
                  }
                }
                
                // Added before any points so the render calls below already include the new
                // stroke.
                strokes.add(new PaintedPath(currentPath, paint));
              
                // Maps the view point to picture coordinates: subtract the shown picture's
                // left/top edge, then divide by the scale. Example: centre 540, width 800, scale
                // 1.5 gives a left edge of -60, so touch x 300 becomes 360/1.5 = 240. These locals
                // shadow the crop-centre fields of the same name.
                final float imageX = x - (transform.getCenterX() - transform.getWidth()*0.5f*transform.getScale());
                final float imageY = y - (transform.getCenterY() - transform.getHeight()*0.5f*transform.getScale());
                
                final float touchX = imageX / transform.getScale();
                final float touchY = imageY / transform.getScale();
                currentPath.reset();
                currentPath.moveTo(touchX, touchY);
  
                lastX = touchX;
                lastY = touchY;
                
                if (whitenMode)
                {
                  renderStrokes();
                }
                else
                {
                  if (splashMode)
                  {
                    redrawCanvas();
                  }
                  else
                  {
                    commitStrokes();
                  }
                }
                
                return true;
              }
            }
          }
        }
        else
        {
            if (transform.hitTest(event.getX(), event.getY()))
            {                     
               // Walks from the top sticker downwards. The first hit is moved to the end of the
               // list so it draws on top, and it becomes selectedSticker.
               for (int n=stickers.size()-1; n>=0; n--)
               {
                 final DraggableImage sticker = stickers.get(n);
                 if (sticker.hitTest(event.getX(), event.getY()))
                 {
                   stickerTouched  = true;
                   selectedSticker = sticker;
                   stickers.add(stickers.remove(n));
                   
                   activity.setDeleteVisible(true);
                   break;
                 }
               }
               if (stickerTouched)
               {              
            	   // Passing ACTION_DOWN to the scale detector lets it follow a pinch that starts
            	   // with this finger.
            	   scaleDetector.onTouchEvent(event);
                 renderStickers();
                 return true;
               }
               
               scaleDetector.onTouchEvent(event);
               
               renderStickers();
               return true;
            }
        }
        break;
      }

      case MotionEvent.ACTION_UP:
      {
        // Ends the stroke in draw mode (unless picking colours), whiten mode or splash mode; other
        // modes need nothing on release.
        if ((!colorPickerMode && drawState) || whitenMode || splashMode)
        {
          finishStroke();
        }
        
        break;
      }
      
      case MotionEvent.ACTION_MOVE:
      {
        if (drawState || cropMode || splashMode || whitenMode)
        {
          if (drawState || whitenMode || splashMode)
          {
            if (colorPickerMode)
            {
              if (transform.hitTest(event.getX(), event.getY()))
              {
                pickedColor = colorUnder(event.getX(), event.getY());

                centerX = event.getX();
                centerY = event.getY();

                invalidate();
              }
            }
            else
            {
              if (event.getY() < viewHeight*0.8f)
              {
                final float x = event.getX();
                final float y = event.getY();
  
                final float newX = x - (transform.getCenterX() - transform.getWidth()*0.5f*transform.getScale());
                final float newY = y - (transform.getCenterY() - transform.getHeight()*0.5f*transform.getScale());
                
                final float touchX = newX / transform.getScale();
                final float touchY = newY / transform.getScale();
  
  
                // Example with touchTolerance 4: a move from 100 to 103 adds no segment, while 100
                // to 108 adds a quad with control point 100 ending at 104, and 108 becomes the
                // last point. The render below runs either way.
                final float dx = Math.abs(touchX - lastX);
                final float dy = Math.abs(touchY - lastY);
                if (dx >= touchTolerance || dy >= touchTolerance)
                {
                  currentPath.quadTo(lastX, lastY, ((lastX + touchX)/2), ((lastY + touchY)/2));
                  lastX = touchX;
                  lastY = touchY;
                }
  
                if (whitenMode)
                {
                  renderStrokes();
                }
                else
                {
                  if (splashMode)
                  {
                    redrawCanvas();
                  }
                  else
                  {
                    commitStrokes();
                  }
                }
              }
            }
          }
          else
          {
            if (cropMode)
            {
              final float x = event.getX();
              final float y = event.getY();
  
              // Moves the rectangle by the finger's change since the last event, then undoes the
              // move if any edge would reach or pass the picture's unscaled bounds. Example:
              // picture left edge 140, half-width 200, imageX 345; a 10-pixel drag left gives 135,
              // which is not above 140, so it is undone.
              final float deltaX = cropLastX - x;
              final float deltaY = cropLastY - y;
  
              imageX -= deltaX;
              imageY -= deltaY;
              
              if (!(imageX - (cropWidth*cropScale)*0.5f > (transform.getCenterX() - transform.getWidth()*0.5f)) ||
                  !(imageX + (cropWidth*cropScale)*0.5f < (transform.getCenterX() + transform.getWidth()*0.5f)) ||
                  !(imageY - (cropHeight*cropScale)*0.5f > (transform.getCenterY() - transform.getHeight()*0.5f)) ||
                  !(imageY + (cropHeight*cropScale)*0.5f < (transform.getCenterY() + transform.getHeight()*0.5f)))
              {
                imageX += deltaX;
                imageY += deltaY;
              }
              
              // Updated even when the move was undone, so the next delta is measured from the
              // finger's current spot.
              cropLastX = x;
              cropLastY = y;
              invalidate();
            }
          }
        }
        else
        {
          // With no editing mode on, a drag moves the selected sticker, or pans the whole viewport
          // if no sticker was hit.
          if (stickerTouched)
          {
            selectedSticker.dragHorizontal(event);
            selectedSticker.dragVertical(event);
            renderStickers();
          }
          else
          {
            transform.drag(event);
            invalidate();
          }
        }
        break;
      }
    }

    return super.onTouchEvent(event);
  }

  /**
   * Composites `original` with the chosen frame stretched to the viewport size. This wipes
   * whatever strokes or stickers workBitmap held. Only the first call after
   * setFrameFirstCall(true) resizes workBitmap to the viewport.
   */
  void setFrame(final int position)
  {
    
      frameBitmap  =  BitmapFactory.decodeResource(getResources(), frameIds[position]);
            
    if (firstFrameCall)
    {    	
      workBitmap   = Bitmap.createScaledBitmap(workBitmap,  (int)transform.getWidth(),(int)transform.getHeight(), true);
      firstFrameCall = false;
    }
    
    final Canvas canvas    = new Canvas(workBitmap);
    
    canvas.drawRect(0, 0, workBitmap.getWidth(), workBitmap.getHeight(), clearPaint);   
    canvas.drawBitmap(original, 0, 0, null);
    canvas.drawBitmap( Bitmap.createScaledBitmap(frameBitmap, (int)transform.getWidth(), (int)transform.getHeight(), true), 0, 0, null);
    
    transform.setBitmap(workBitmap); 
    System.gc();
    invalidate();
  }
  
  void setFrameFirstCall(final boolean value)
  {
    firstFrameCall = value;
  }
  
  /**
   * Mirrors the viewport's bitmap top-to-bottom with a -1 y scale. Bitmap.createBitmap requires
   * the viewport's width and height to fit inside that bitmap. `original` changes only at
   * commitTransform.
   */
  final void flipVertical()
  {
    final Matrix matrix = new Matrix();
    matrix.preScale(1.0f, -1.0f);

    transform.setBitmap(Bitmap.createBitmap(transform.bitmap, 0, 0, (int)transform.getWidth(),(int) transform.getHeight(), matrix , true));
    invalidate();
  }

  /**
   * Same as flipVertical, but mirrored left-to-right with a -1 x scale.
   */
  final void flipHorizontal()
  {
    final Matrix matrix = new Matrix();
    matrix.preScale(-1.0f, 1.0f);

    transform.setBitmap(Bitmap.createBitmap(transform.bitmap, 0, 0, (int)transform.getWidth(),(int) transform.getHeight(), matrix , true));
    invalidate();
  }


  /**
   * Works on `original`, not on what is shown, so results never stack before a commit. Each
   * channel is stretched around mid-grey by ((100+contrast)/100)² and clamped to 0–255, and alpha
   * is kept. Example: contrast 20 gives 1.44, so red 200 becomes (0.784-0.5)*1.44+0.5 = 0.909,
   * which is 231.
   */
  public static Bitmap adjustContrast(final double contrast) {
      Bitmap myBitmap= Bitmap.createBitmap(original);
      int width = myBitmap.getWidth();
      int height = myBitmap.getHeight();
      Bitmap bitmap = Bitmap.createBitmap(width, height, myBitmap.getConfig());

      double value = (100 + contrast) / 100;
      value = value * value;
      int A, R, G, B;
      double Pixel;

      for(int x = 0; x < width; x++) {
          for(int y = 0; y < height; y++) {
              int color = myBitmap.getPixel(x, y);
              A = Color.alpha(color);

              Pixel = Color.red(color) / 255.0;
              Pixel -= 0.5;
              Pixel *= value;
              Pixel += 0.5;
              Pixel *= 255;
              if(Pixel < 0) {
                  Pixel = 0;
              } else if(Pixel > 255) {
                  Pixel = 255;
              }
              R = (int) Pixel;

              Pixel = Color.green(color) / 255.0;
              Pixel -= 0.5;
              Pixel *= value;
              Pixel += 0.5;
              Pixel *= 255;
              if(Pixel < 0) {
                  Pixel = 0;
              } else if(Pixel > 255) {
                  Pixel = 255;
              }
              G = (int) Pixel;


              Pixel = Color.blue(color) / 255.0;
              Pixel -= 0.5;
              Pixel *= value;
              Pixel += 0.5;
              Pixel *= 255;
              if(Pixel < 0) {
                  Pixel = 0;
              } else if(Pixel > 255) {
                  Pixel = 255;
              }
              B = (int) Pixel;

                bitmap.setPixel(x, y, Color.argb(A, R, G, B));
          }
      }
      return  bitmap;
  }

  /**
   * Adds `amount` to red, green and blue of every pixel of `original` and clamps to 0–255; alpha
   * is kept. Example: amount 40 turns red 230 into 255; amount -50 turns green 30 into 0.
   */
  public static Bitmap adjustBrightness(final int amount) {
      Bitmap bitmap= Bitmap.createBitmap(original);
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      final Bitmap retBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());

      int A, R, G, B;
      for (int x = 0; x < width; x++) {
          for (int y = 0; y < height; y++) {
              int color = bitmap.getPixel(x, y);
              A = Color.alpha(color);
              R = Color.red(color);
              G = Color.green(color);
              B = Color.blue(color);

              R += amount;
              if (R > 255) {
                  R = 255;
              } else if (R < 0) {
                  R = 0;
              }

              G += amount;
              if (G > 255) {
                  G = 255;
              } else if (G < 0) {
                  G = 0;
              }

              B += amount;
              if (B > 255) {
                  B = 255;
              } else if (B < 0) {
                  B = 0;
              }
              retBitmap.setPixel(x, y, Color.argb(A, R, G, B));
          }
      }

      return  retBitmap;
  }
  
  /**
   * Only the viewport's rotation changes until commitTransform bakes it in. Reaching 360 resets to
   * 0, so 270 becomes 0.
   */
  final public void rotateRight()
  {
    float rotation = transform.getRotation() + 90;
    if (rotation >= 360)
    {
      rotation = 0;
    }
    
    transform.setRotation(rotation); 

    invalidate();
  }
  
  /**
   * The mirror of rotateRight: -270 becomes -360, which resets to 0.
   */
  final public void rotateLeft()
  {
    float rotation = transform.getRotation() - 90;
    if (rotation <= -360)
    {
      rotation = 0;
    }

    transform.setRotation(rotation);

    invalidate();
  }

  final void applyContrast(final int amount)
  {

    // onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
    // The result replaces only the viewport's bitmap.
    class BackgroundOperation extends AsyncTask<Integer, Void, Bitmap>
    {


        @Override
        protected Bitmap doInBackground(Integer... values) {
            return  adjustContrast(values[0].intValue());
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            progressDialog.dismiss();
            transform.setBitmap(result);
            invalidate();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getContext(), "wait", "Processing");
        }
    }


    new BackgroundOperation().execute(amount);
  }
      
  final void applyBrightness(final int amount)
  {

      // Same task pattern as applyContrast, running adjustBrightness off the UI thread.
      class BackgroundOperation extends AsyncTask<Integer, Void, Bitmap>
      {


          @Override
          protected Bitmap doInBackground(Integer... values) {
              return  adjustBrightness(values[0].intValue());
          }

          @Override
          protected void onPostExecute(Bitmap result) {
              progressDialog.dismiss();
              transform.setBitmap(result);
              invalidate();
          }

          @Override
          protected void onPreExecute() {
              progressDialog = ProgressDialog.show(getContext(), "wait", "Processing");
          }
      }


      new BackgroundOperation().execute(amount);




  }
  
  public void setCropValue(boolean value)
  {
  this.cropMode=value;
  
  invalidate();
  }
  
  /**
   * Constructs a yuku.ambilwarna.a with the context and pickerColor; the int passed to its
   * callback goes to setColor.
   */
  final void pickColor()
 {
 yuku.ambilwarna.a colorPickerDialog=new yuku.ambilwarna.a(context,getCurrentColor(), new yuku.ambilwarna.a.a_2() {
 @Override
 public void a(int color) {
 setColor(color);
 }
 });
 colorPickerDialog.c();
 }
  
 /**
  * Strokes are drawn on a wiped, transparent workBitmap, and that layer is laid over a fresh copy
  * of `original`. This is why eraser strokes clear only earlier strokes and never the photo. With
  * no strokes, the viewport shows a plain copy of `original`.
  */
 private void commitStrokes()
 {
   final Canvas canvas = new Canvas(workBitmap);
   canvas.drawRect(0, 0, workBitmap.getWidth(), workBitmap.getHeight(), clearPaint);  
   for (int i=0;  i<strokes.size();  i++)
   {
     canvas.drawPath(strokes.get(i).path, strokes.get(i).paint);
   }

   final Bitmap  bitmap = Bitmap.createBitmap(original);   
   final Canvas  draw   = new Canvas(bitmap);
   draw.drawBitmap(workBitmap, 0, 0, null);
   
   transform.setBitmap(bitmap);
   invalidate();
   System.gc();
 }

 /**
  * Angle in degrees, between -180 and 180, of the line from pointer 1 to pointer 0; the event must
  * carry at least two pointers. Example: pointer 0 at (200,200) and pointer 1 at (100,100) give
  * 45.
  */
 private static float angleBetween(final MotionEvent event)
 {
   final double delta_x = (event.getX(0) - event.getX(1));
   final double delta_y = (event.getY(0) - event.getY(1));
   final double radians = Math.atan2(delta_y, delta_x);
   return (float) Math.toDegrees(radians);
 }
 private int getCurrentColor()
 {
	 return pickerColor;
 }
 
 /**
  * Tints a copy of `original` on a worker thread by multiplying each channel with filterColor.
  * Example: a red component of 0x80 in filterColor turns red 200 into about 100. The invalidate
  * after execute runs at once, before the task finishes.
  */
 void setColor(final int  color)
 {
	 filterColor = color ;
	 class BackgroundOperation extends AsyncTask<Bitmap, Void, Bitmap>
	 {


		 @Override
		 protected Bitmap doInBackground(Bitmap... values)
		 {
			 final Bitmap   copy    =  values[0].copy(Bitmap.Config.ARGB_8888, true);

			  
				 final Paint    draw    =  new Paint(filterColor);
				 draw.setColorFilter(new LightingColorFilter(filterColor, 0x00000001));
				 final Canvas canvas    =  new Canvas(copy);
				 canvas.drawBitmap(copy, 0, 0, draw);     

			 return  copy;
		 }

		 @Override
		 protected void onPostExecute(Bitmap result) {
			 progressDialog.dismiss();
			 transform.setBitmap(result); 
			 invalidate();
		 }

		 @Override
		 protected void onPreExecute() {
			 progressDialog = ProgressDialog.show(getContext(), "wait", "Processing");
		 }
	 }


	 new BackgroundOperation().execute(original);
	 invalidate();
 }

 void setFirstCall(boolean value)
 {
 firstCall=value;
 }
 /**
  * Same task pattern as applyContrast, running sharpen off the UI thread.
  */
 final void applySharpen(final int amount)
  {

      class BackgroundOperation extends AsyncTask<Integer, Void, Bitmap> {


          @Override
          protected Bitmap doInBackground(Integer... values) {
              return  sharpen(values[0]);
          }

          @Override
          protected void onPostExecute(Bitmap result) {
              progressDialog.dismiss();
              transform.setBitmap(result);
              invalidate();
          }

          @Override
          protected void onPreExecute() {
              progressDialog = ProgressDialog.show(getContext(), "wait", "Processing");
          }
      }


      new BackgroundOperation().execute(amount);
    
  }


  /**
   * Applies a 3x3 sharpen to `original`, reading neighbours from the unchanged source so finished
   * pixels never feed later ones. The one-pixel border keeps the values copied by drawBitmap.
   * Output pixels are opaque because Color.rgb drops alpha.
   */
  public static Bitmap sharpen(final int amount) {
        Bitmap myBitmap= Bitmap.createBitmap(original);
      int redBucket;
      int greenBucket;
      int blueBucket;
      int height = myBitmap.getHeight();
      int width = myBitmap.getWidth();
      Bitmap bitmap = Bitmap.createBitmap(width, height, myBitmap.getConfig());
      Canvas canvas = new Canvas(bitmap);
      canvas.drawBitmap(myBitmap, 0, 0, null);

      for (int i = 1; i < width-1; i++)
      {
          for (int j = 1; j < height-1; j++)
          {
              int c00 = myBitmap.getPixel(i - 1, j - 1);
              int c01 = myBitmap.getPixel(i - 1, j);
              int c02 = myBitmap.getPixel(i - 1, j + 1);

              int c10 = myBitmap.getPixel(i, j - 1);
              int c11 = myBitmap.getPixel(i, j);
              int c12 = myBitmap.getPixel(i, j + 1);

              int c20 = myBitmap.getPixel(i + 1, j - 1);
              int c21 = myBitmap.getPixel(i + 1, j);
              int c22 = myBitmap.getPixel(i + 1, j + 1);

              // 3x3 kernel: -1 for the eight neighbours, 9 for the centre
              redBucket = ((Color.red(c00) + Color.red(c01) + Color.red(c02) + Color.red(c10) +
                            Color.red(c12) + Color.red(c20) + Color.red(c21) + Color.red(c22)) * -1) +
                            (Color.red(c11) * 9);


              greenBucket = ((Color.green(c00) + Color.green(c01) + Color.green(c02) + Color.green(c10) +
                              Color.green(c12) + Color.green(c20) + Color.green(c21) + Color.green(c22)) * -1) +
                              (Color.green(c11) * 9);

              blueBucket = ((Color.blue(c00) + Color.blue(c01) + Color.blue(c02) + Color.blue(c10) +
                             Color.blue(c12) + Color.blue(c20) + Color.blue(c21) + Color.blue(c22)) * -1) +
                             (Color.blue(c11) * 9);

              // The kernel sum is scaled by amount/255 and then clamped. Example: a flat area of
              // value 100 gives -800+900 = 100, which stays 100 at amount 255 and becomes 50 at
              // amount 128.
              redBucket *= (amount/255.0);
              greenBucket *=  (amount/255.0);
              blueBucket *= (amount/255.0);


              if (redBucket < 0 || redBucket >255)
              {
                  if (redBucket > 0)
                  {
                      redBucket = 255;
                  }
                  else
                  {
                      redBucket = 0;
                  }
              }

              if (greenBucket < 0 || greenBucket >255)
              {
                  if (greenBucket > 0)
                  {
                      greenBucket = 255;
                  }
                  else
                  {
                      greenBucket = 0;
                  }
              }
              if (blueBucket < 0 || blueBucket >255)
              {
                  if (blueBucket > 0)
                  {
                      blueBucket = 255;
                  }
                  else
                  {
                      blueBucket= 0;
                  }
              }

              bitmap.setPixel(i, j, Color.rgb(redBucket, greenBucket, blueBucket));

          }
      }
      System.gc();
      return bitmap;
    }

    /**
     * Uses the crop rectangle's view coordinates directly as pixel offsets into `bitmap`, then
     * scales the cut so it fits the picture area. Example: a 400x300 cut in a 1080x1600 view gives
     * min(2.7, 4.27) = 2.7, so the result is 1080x810.
     */
    public final void applyCrop(final Bitmap bitmap)
    {
        final Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, (int)(imageX - (cropWidth*0.5f)*cropScale), (int)(imageY - (cropHeight*0.5f)*cropScale),
                                                         (int)(cropWidth*cropScale),          (int)(cropHeight*cropScale));

        final float scaleFactor = Math.min((viewWidth*1.0f)/croppedBitmap.getWidth(), (viewHeight*0.8f)/croppedBitmap.getHeight());
        final Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleFactor, scaleFactor);

        final Bitmap scaledCroppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(),
                scaleMatrix,  true);

        transform.setBitmap(scaledCroppedBitmap);
        System.gc();
        invalidate();
    }
    /**
     * Empties both lists without re-rendering, so the viewport keeps its current bitmap.
     */
    public final void clearAll()
    {
      stickers.clear();
      strokes.clear();
    }

/**
 * Turning whiten on renders the current strokes over `original`. Turning it off drops the strokes
 * without a render, so the last whitened image stays shown until the next render.
 */
public void   setWhiten(final boolean state)
{
  whitenMode = state;
  if (whitenMode)
  {
    Log.d("ImageEditor", "whiten");
    renderStrokes();
  }
  else
  {
    strokes.clear();
  }
}

  /**
   * Unlike commitStrokes, strokes here land directly on a copy of `original`, so white strokes
   * blend into the photo's own pixels.
   */
  private void renderStrokes()
  {
    final Canvas canvas = new Canvas(workBitmap);
    canvas.drawRect(0, 0, workBitmap.getWidth(), workBitmap.getHeight(), clearPaint);
    canvas.drawBitmap(original, 0, 0, null);
    for (int i=0;  i<strokes.size();  i++)
    {
      canvas.drawPath(strokes.get(i).path, strokes.get(i).paint);
     
    }
  
    transform.setBitmap(workBitmap);

    invalidate();
    System.gc();
  }

  boolean eraserMode;
  /**
   * Re-renders through commitStrokes so existing strokes show on the stroke layer.
   */
  public void setEraserState(final boolean state)
  {
    eraserMode = state;
    commitStrokes();
  }

  /**
   * Turning the picker off releases the marker bitmap; turning it on loads the marker and samples
   * a first colour.
   */
  public void setColorPicker(final boolean state)
  {
    colorPickerMode = state;
    // The first sample is taken under centerX/centerY, mapped to the picture as a touch is. A
    // marker that a crop or turn left off the picture starts again on its centre.
    if (colorPickerMode)
    {
      eyeMarker   = BitmapFactory.decodeResource(getResources(), R.drawable.switcher_markers_eye);
      if (!transform.hitTest(centerX, centerY))
      {
        centerX = transform.getCenterX();
        centerY = transform.getCenterY();
      }
      pickedColor = colorUnder(centerX, centerY);
    }
    else
    {
      eyeMarker = null;
      System.gc();
    }

    invalidate();
  }

  /** The picture's colour under a view point, found by subtracting the picture's left/top edge. */
  private int colorUnder(final float x, final float y)
  {
    // Example: viewport centre 540, width 800 gives a left edge of 140, so view x 300 reads column
    // 160. The point must lie inside the bitmap for getPixel, which is why callers check
    // transform.hitTest first.
    return transform.bitmap.getPixel((int)(x - (transform.getCenterX() - transform.getWidth()*0.5f)),
                                     (int)(y - (transform.getCenterY() - transform.getHeight()*0.5f)));
  }

  public final void useEyeColor()
  {
    brushColor = pickedColor;
  }
    /**
     * Opens the dialog only while a sticker is selected by touch. "Yes" removes that sticker and
     * re-renders the rest; if none are left, the viewport goes back to `original`.
     */
    public final void showDeleteDialog()
    {
        deleteRequested = true;
        if (deleteRequested && stickerTouched)
        {
            final Dialog dialog  =  new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.delete_image_customized_dialog);
            final Button yes  =  (Button)dialog.findViewById(R.id.yes);
            final Button no   =  (Button)dialog.findViewById(R.id.no);

            final TextView  confirmText  = (TextView)dialog.findViewById(R.id.alertText);

            confirmText.setText("delete this");
            final ImageView image = (ImageView)dialog.findViewById(R.id.customImage);
            image.setImageBitmap(selectedSticker.bitmap);

            yes.setOnClickListener(new View.OnClickListener(){
                public void onClick(final View v)
                {
                    stickers.remove(selectedSticker);
                    selectedSticker = null;
                    activity.setDeleteVisible(false);

                    if (stickers.size() != 0) {
                        renderStickers();
                    }
                    else {
                        transform.setBitmap(original);
                        invalidate();
                    }

                    dialog.dismiss();
                }

            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            System.gc();

        }
    }

    /**
     * Decodes the sticker, copies it, and adds it on top of the list, so it draws over earlier
     * stickers.
     */
    public void setSticker(final int position)
  {
    final Bitmap bitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), stickerIds[position]));
  if (bitmap != null)
  {
    stickers.add(new DraggableImage(bitmap, this, transform));

    renderStickers();
  }
  }

  /**
   * On the first use, clears existing stickers and strokes. Trimmed text that is empty shows a
   * toast instead.
   */
  final void showTextDialog()
  {
    if(firstCall)
    {
    stickers.clear();
    strokes.clear();
    }
            
    final Dialog dialog  =  new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.popup_text);
    dialog.setCanceledOnTouchOutside(true);
    
    ImageButton button =(ImageButton)dialog.findViewById(R.id.ok);
    final TextView textField = (TextView) dialog.findViewById(R.id.textField);
    
    button.setOnClickListener(new View.OnClickListener() {
     @Override
     public void onClick(final View view)
      {
        text = textField.getText().toString();
        text=text.trim();
      if(text!="" && text!=null && text.length()>0)
      {
          
          dialog.dismiss();
          
          final yuku.ambilwarna.a colorPickerDialog=new yuku.ambilwarna.a(context, getCurrentColor(), new yuku.ambilwarna.a.a_2()
          {
              @Override
              public void a(final int color)
              {
                  textColor = color;

                  // The text bitmap is sized from the viewport width W: width W*0.1*0.65 per
                  // character, height W*0.125, text size W*0.1, baseline at 60% of the height.
                  // Example: W 800 and "Hello" give 260x100, size 80, baseline 60.
                  final Bitmap bitmap = Bitmap.createBitmap((int)(transform.getWidth()*0.1*(text.length()*0.65f)), (int)(transform.getWidth()*0.125), Bitmap.Config.ARGB_8888);
                  final Canvas canvas = new Canvas(bitmap);
                  final Paint textPaint = new Paint();
                  textPaint.setColor(textColor);
                  textPaint.setStyle(Paint.Style.FILL);
                  textPaint.setTextSize((int) (transform.getWidth()*0.1));
                  canvas.save();
                  canvas.drawText(text, 0, ((int)(bitmap.getHeight()*0.6f)), textPaint);
                  canvas.restore();

                  stickers.add(new DraggableImage(bitmap, EditPhotoView.this, transform));
                  renderStickers();
                  System.gc();
              }
          });
          colorPickerDialog.c();
          // Cleared as soon as the text is accepted, whether or not the callback runs later.
          firstCall = false;
      }
      else
      {
        Toast.makeText(
          getContext(), "error...No text entered", Toast.LENGTH_SHORT).show();
      }
    }
  });
     
   
    dialog.show();
  }
  boolean  deleteRequested;


 /**
  * Does nothing when there are no stickers. Otherwise it draws over `original` only, so strokes or
  * a frame on workBitmap are not kept. Each sticker is rotated and scaled about its position and
  * centred on it. The selected sticker is drawn again on top with its outline.
  */
 final void renderStickers()
  {

    if (stickers.size() != 0)
    {
      final Canvas canvas = new Canvas(workBitmap);
      canvas.drawRect(0, 0, workBitmap.getWidth(), workBitmap.getHeight(), clearPaint);
      canvas.drawBitmap(original, 0, 0, null);
    
      for (int i=0; i<stickers.size(); i++)
      {
        {
          canvas.save();
          canvas.rotate(stickers.get(i).getRotation(), stickers.get(i).getPosX(), stickers.get(i).getPosY());
          canvas.scale(stickers.get(i).getScale(), stickers.get(i).getScale(), stickers.get(i).getPosX(), stickers.get(i).getPosY());
          canvas.drawBitmap(stickers.get(i).bitmap, stickers.get(i).getPosX() - (stickers.get(i).bitmap.getWidth()*0.5f), stickers.get(i).getPosY() - (stickers.get(i).bitmap.getHeight()*0.5f), null);
          canvas.restore();
        }
      }
    
      if (selectedSticker != null)
     {

        canvas.save();
        canvas.rotate(selectedSticker.getRotation(), selectedSticker.getPosX(), selectedSticker.getPosY());     
        // The outline is drawn after the rotate but before the scale, so its size multiplies by
        // getScale explicitly.
        canvas.drawRect(selectedSticker.getPosX() - selectedSticker.getBitmapWidth()*selectedSticker.getScale()*0.5f,
                        selectedSticker.getPosY() - selectedSticker.getBitmapHeight()*selectedSticker.getScale()*0.5f,
                        selectedSticker.getPosX() + selectedSticker.getBitmapWidth()*selectedSticker.getScale()*0.5f,
                        selectedSticker.getPosY() + selectedSticker.getBitmapHeight()*selectedSticker.getScale()*0.5f, cropPaint);               

        canvas.scale(selectedSticker.getScale(), selectedSticker.getScale(), selectedSticker.getPosX(), selectedSticker.getPosY());
        canvas.drawBitmap(selectedSticker.bitmap, selectedSticker.getPosX()-(selectedSticker.bitmap.getWidth()*0.5f), selectedSticker.getPosY()-(selectedSticker.bitmap.getHeight()*0.5f), null);
        canvas.restore(); 
        // Half the viewport bitmap's width minus the sticker's scaled left edge. Example: bitmap
        // 800 wide, sticker at x 300, sticker bitmap 100 wide, scale 2: left edge 200, so the
        // offset is 200.
        float newX=transform.bitmap.getWidth()*0.5f-(selectedSticker.getPosX()-(selectedSticker.bitmap.getWidth()*0.5f*selectedSticker.getScale()));
        float newY=transform.bitmap.getHeight()*0.5f-(selectedSticker.getPosY()-(selectedSticker.bitmap.getHeight()*0.5f*selectedSticker.getScale()));
        selectedSticker.setOffsetX(newX);
        selectedSticker.setOffsetY(newY);
      }

     
      transform.setBitmap(workBitmap);
      invalidate();
      System.gc();
    
     }
  }
      
  
  /**
   * Stickers are rendered without the selection outline before the rotation is baked, so they turn
   * with the picture. The rotation is then reset to 0 so it is not applied twice. After this,
   * `original` holds the shown bitmap, and the lists start empty.
   */
  final public void commitTransform()
  {
    if (stickers.size() != 0)
    {
      selectedSticker = null;   
      renderStickers();
    }
    activity.setDeleteVisible(false);
    
    if (transform.getRotation() != 0.0f)
    {
      final Matrix matrix = new Matrix();
      matrix.preRotate(transform.getRotation(), transform.getWidth()*0.5f,transform.getHeight()*0.5f);
      transform.setBitmap(Bitmap.createBitmap(transform.bitmap, 0, 0, (int)transform.getWidth(),(int) transform.getHeight(), matrix , true));
      transform.normalize();
      transform.recenter();
    }
        
    original = Bitmap.createBitmap(transform.bitmap);
    if (workBitmap != null)
    {
      workBitmap  = Bitmap.createScaledBitmap(workBitmap, (int)transform.getWidth(),(int)transform.getHeight(), true);
    }
    stickers.clear();
    transform.setRotation(0);   
    strokes.clear();

    invalidate();
    System.gc();
  }


  /**
   * Shows `original` without strokes. In splash mode, redrawCanvas rebuilds the grey layer with no
   * holes.
   */
  public final void clearStrokes()
  {
    strokes.clear();
    transform.setBitmap(original);
    if (splashMode)
    {
      redrawCanvas();
    }
    else
    {
      invalidate();
    }
    
  }
  
  /**
   * Returns the view to `original` with default scale, centre, rotation and crop size, and turns
   * off drawing, crop, whiten and splash. colorPickerMode and eraserMode keep their values.
   */
  final public void resetAll()
  {
    transform.setBitmap(original);

    scaleFactor    = 1.0f;
    drawState      = false;
    cropMode       = false;
    whitenMode     = false;
    splashMode     = false;
    
    splashBitmap   = null;
    
    transform.setScale(1.0f);
    transform.setCenterX(viewWidth*0.5f);
    transform.setCenterY(viewHeight*0.8f*0.5f);

    transform.setRotation(0);
      
    selectedSticker = null;
    stickerTouched  = false;
    
    cropScale = 1.0f;

   

    stickers.clear(); 
    strokes.clear();
    
    invalidate();
    System.gc();
  }

  /**
   * Either way the stroke and sticker lists are emptied, and commitStrokes then shows a plain copy
   * of `original`.
   */
  public void setDrawState(final boolean value)
  {
    drawState = value;

    strokes.clear();
    stickers.clear();    
    
    commitStrokes();
  }

  /**
   * Read when ACTION_DOWN builds a paint, so only strokes started afterwards use it.
   */
  public void  setBrushSize(final int value)
  {
    brushSize = value;
  }
 
  
  /**
   * Same construction as pickColor, but the callback's int becomes brushColor, used by the next
   * plain brush stroke.
   */
  final public void pickBrushColor()
  {
    final yuku.ambilwarna.a colorPickerDialog=new yuku.ambilwarna.a(context, getCurrentColor(), new yuku.ambilwarna.a.a_2() {
      @Override
      public void a(int color) {
        brushColor = color;
      }
    });
    colorPickerDialog.c();
  }

/**
 * Returning true makes the detector report each next factor relative to this event, which is why
 * scaleFactor is built up by multiplication. Example: 4 × 1.5 = 6 is clamped to 5, and 0.08
 * becomes 0.1.
 */
private final class PinchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{  
  @Override
   public boolean onScale(final  ScaleGestureDetector detector)
  {
    scaleFactor *= detector.getScaleFactor();
    scaleFactor  = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
    
    // In draw mode the factor still accumulates, but nothing is scaled.
    if (drawState)
    {
      //do nothing
    }
    else
    {
      if (stickerTouched)
      {
        // The sticker's own scale is divided by the viewport scale. Example: scaleFactor 3 with
        // viewport scale 1.5 gives sticker scale 2.
        selectedSticker.setScale(scaleFactor / transform.getScale());
        renderStickers();
      }
      else
      {
        if (cropMode)
        {
          // A new crop size is kept only if it stays strictly inside the picture; otherwise
          // scaleFactor falls back to cropScale so the next pinch resumes from the last accepted
          // size. Example: picture edges 140 and 940, imageX 540, cropWidth 400. A factor of 2
          // reaches exactly 140..940 and is rejected, while 1.9 gives 160..920 and is kept.
          final float newWidth     = cropWidth*scaleFactor;
          final float newHeight    = cropHeight*scaleFactor;
          if ((imageX - newWidth*0.5f > (transform.getCenterX() - transform.getWidth()*0.5f)) &&
              (imageX + newWidth*0.5f < (transform.getCenterX() + transform.getWidth()*0.5f)) &&
              (imageY - newHeight*0.5f > (transform.getCenterY() - transform.getHeight()*0.5f)) &&
              (imageY + newHeight*0.5f < (transform.getCenterY() + transform.getHeight()*0.5f)))
          {
            cropScale = scaleFactor;
            invalidate();
          }
          else
          {
            scaleFactor = cropScale;
          }
        }
        else
        {
          transform.setScale(scaleFactor);
          invalidate();
        }
      }
    }
    return true;
  }
}




  }
