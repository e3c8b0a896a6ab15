/*
 * Builds an alert dialog for picking a color and keeps the color as hue, saturation and value in
 * the shared array j. Touches on bar c set j[0], and touches on square d set j[1] and j[2]; each
 * touch moves its marker through a() or b() and repaints swatch g. A one-time layout listener
 * places both markers once sizes are known. Callers construct the object and then call c(); the OK
 * button passes Color.HSVToColor(j) to the a_2 listener.
 */
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public final class a {
	public interface a_2 {
		public void a(int color);
	}

	/**
	 * Hue is in 0 to 360, and saturation and value are in 0 to 1. Both touch handlers, both marker
	 * methods and the OK button read or write it.
	 */
	final float j[] = new float[3];
	final View c;
	final AmbilWarnaKotak d;
	final ImageView e;
	final View f;
	final View g;
	final ImageView h;
	final ViewGroup i;
	final AlertDialog a;
	final a_2 b;

	public a(Context context, int color, a_2 listener) {
		this.b = listener;
		// Seeds j from the given color; alpha is not kept, so the color handed back is opaque.
		Color.colorToHSV(color, j);

		View view = LayoutInflater.from(context).inflate(R.layout.ambilwarna_dialog, null);
		c = view.findViewById(R.id.ambilwarna_viewHue);
		d = (AmbilWarnaKotak) view.findViewById(R.id.ambilwarna_viewSatBri);
		e = (ImageView) view.findViewById(R.id.ambilwarna_cursor);
		f = view.findViewById(R.id.ambilwarna_warnaLama);
		g = view.findViewById(R.id.ambilwarna_warnaBaru);
		h = (ImageView) view.findViewById(R.id.ambilwarna_target);
		i = (ViewGroup) view.findViewById(R.id.ambilwarna_viewContainer);

		d.setHue(j[0]);
		// f keeps the starting color while g is repainted on each handled touch.
		f.setBackgroundColor(color);
		g.setBackgroundColor(color);

		c.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				// Other actions, such as cancel, return false and leave the color unchanged.
				if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
					float y = event.getY();
					if (y < 0.f) y = 0.f;
					if (y > c.getMeasuredHeight()) y = c.getMeasuredHeight() - 0.001f; // to avoid looping from end to start.
					// The top of the bar is 360 and the bottom is 0: with height 200, y = 50 gives
					// 360 - 1.8 × 50 = 270. A touch at y = 0 gives 360, which the next line stores
					// as 0.
					float hue = 360.f - 360.f / c.getMeasuredHeight() * y;
					if (hue == 360.f) hue = 0.f;
					j[0] = hue;

					d.setHue(j[0]);
					a();
					g.setBackgroundColor(Color.HSVToColor(j));

					return true;
				}
				return false;
			}
		});

		d.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
					float x = event.getX();
					float y = event.getY();

					if (x < 0.f) x = 0.f;
					if (x > d.getMeasuredWidth()) x = d.getMeasuredWidth();
					if (y < 0.f) y = 0.f;
					if (y > d.getMeasuredHeight()) y = d.getMeasuredHeight();

					// On a 100 by 100 square, a touch at (25, 25) gives saturation 0.25 and value
					// 1 - 0.25 = 0.75.
					j[1] = 1.f / d.getMeasuredWidth() * x;
					j[2] = 1.f - 1.f / d.getMeasuredHeight() * y;

					b();
					g.setBackgroundColor(Color.HSVToColor(j));

					return true;
				}
				return false;
			}
		});

		a = new AlertDialog.Builder(context)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						if (a.this.b != null) {
							a.this.b.a(Color.HSVToColor(j));
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						if (a.this.b != null) {
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override public void onCancel(DialogInterface dialog) {
						if (a.this.b != null) {
						}
					}
				})
				.create();
		a.setView(view, 0, 0, 0, 0);

		// positions the cursor and target once the layout has been measured
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override public void onGlobalLayout() {
				a();
				b();
				// Removed after the first pass so positioning runs once; setLayoutParams in a()
				// and b() would otherwise request layouts that call it again.
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	protected void a() {
		// Inverts the touch mapping: hue 270 on a 200-pixel bar gives 150, so y = 50. Hue 0 gives
		// y equal to the height, which is moved to 0 so red sits at the top.
		float createLocation = j[0] * c.getMeasuredHeight() / 360.f;
		float y = c.getMeasuredHeight() - createLocation;
		if (y == c.getMeasuredHeight()) y = 0.f;

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) e.getLayoutParams();
		// The cursor's x follows only the bar's left edge. Both margins subtract half the marker
		// size to center it and the container padding.
		layoutParams.leftMargin = (int) (c.getLeft() - Math.floor(e.getMeasuredWidth() / 2) - i.getPaddingLeft());
		layoutParams.topMargin = (int) (y + c.getTop() - Math.floor(e.getMeasuredHeight() / 2) - i.getPaddingTop());
		e.setLayoutParams(layoutParams);
	}

	protected void b() {
		// Saturation 0.25 and value 0.75 on a 100-pixel square give x = 25 and y = 25, the same
		// point the touch handler read.
		float x = j[1] * d.getMeasuredWidth();
		float y = (1.f - j[2]) * d.getMeasuredHeight();

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) h.getLayoutParams();
		layoutParams.leftMargin = (int) (d.getLeft() + x - Math.floor(h.getMeasuredWidth() / 2) - i.getPaddingLeft());
		layoutParams.topMargin = (int) (d.getTop() + y - Math.floor(h.getMeasuredHeight() / 2) - i.getPaddingTop());
		h.setLayoutParams(layoutParams);
	}

	public void c() {
		a.show();
	}
}
