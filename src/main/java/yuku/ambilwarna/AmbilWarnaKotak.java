/*
 * Paints the box as the product of two gradients. A vertical gradient runs white to black, and a
 * horizontal one runs white to the pure hue. The top-left corner therefore stays white, the
 * top-right shows the hue at full strength, and the bottom row is black. setHue changes only the
 * hue and asks for a redraw.
 */
package yuku.ambilwarna;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The saturation/value box of the colour picker for one hue: saturation grows left to right and
 * value falls top to bottom.
 */
public class AmbilWarnaKotak extends View {
	final Paint paint = new Paint();
	/**
	 * HSV triple with saturation and value fixed at 1, so HSVToColor yields the hue at full
	 * strength.
	 */
	final float[] color = { 1.f, 1.f, 1.f };

	public AmbilWarnaKotak(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Shader value = new LinearGradient(0.f, 0.f, 0.f, getMeasuredHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		Shader saturation = new LinearGradient(0.f, 0.f, getMeasuredWidth(), 0.f, Color.WHITE, Color.HSVToColor(color), Shader.TileMode.CLAMP);
		paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(0.f, 0.f, getMeasuredWidth(), getMeasuredHeight(), paint);
	}

	void setHue(float hue) {
		color[0] = hue;
		invalidate();
	}
}
