/*
 * Shows a custom five-star rating popup and stores the chosen rating in the "rate" preferences.
 * showRateDialog resets the static rating and builds the dialog from the rate_popup layout. Each
 * star sets rating and redraws the stars up to it as selected, and the submit button stores the
 * value through saveRating and closes the dialog. getRating reads the value back and returns 0
 * when nothing has been saved.
 */
package com.lorbemex.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.test.activity.R;

public final class RateDialog {
	
	/**
	 * Static and shared: the submit handler dismisses whatever dialog this field holds at the
	 * moment of the click.
	 */
	private static Dialog dialog;
	/**
	 * The current star selection, 0 until a star is tapped; it is static, so it is shared across
	 * dialogs.
	 */
	public static int rating;
	public static final int ACTION_CANCEL=0,
			                ACTION_NEEDWORK=1,
			                ACTION_RATE=2;
	public static void showRateDialog(final Context context,String promotionText)
	{
		// Reset so an earlier dialog's selection does not carry over.
		rating = 0;
		dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.rate_popup);
        // Outside taps do not close the popup; the back key still can, because cancelable is left
        // at its default.
        dialog.setCanceledOnTouchOutside(false);
        TextView popupTv=(TextView)dialog.findViewById(R.id.popup_message);
        popupTv.setText(promotionText);
        Button submitBtn=(Button)dialog.findViewById(R.id.submit_response);
        final ImageButton star1=(ImageButton)dialog.findViewById(R.id.rate1);
        final ImageButton star2=(ImageButton)dialog.findViewById(R.id.rate2);
        final ImageButton star3=(ImageButton)dialog.findViewById(R.id.rate3);
        final ImageButton star4=(ImageButton)dialog.findViewById(R.id.rate4);
        final ImageButton star5=(ImageButton)dialog.findViewById(R.id.rate5);
        submitBtn.setOnClickListener(new View.OnClickListener(){
         @Override
       public void onClick(View v)
         {
        	// Submitting without choosing a star stores 1, so a saved rating is always 1 to 5 and
        	// a 0 from getRating means nothing was submitted.
        	if(rating == 0) rating = 1;
        	RateDialog.saveRating(context, rating);
        	dialog.dismiss();
       }
       });
        
        // Each star handler sets rating to its position, marks that star and every star before it
        // as selected, and resets the rest; e.g. tapping star3 fills stars 1 to 3 and clears 4 and
        // 5.
        star1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				rating = 1;
				star1.setImageResource(R.drawable.star_clickstate);
				star2.setImageResource(R.drawable.stardifault);
				star3.setImageResource(R.drawable.stardifault);
				star4.setImageResource(R.drawable.stardifault);
				star5.setImageResource(R.drawable.stardifault);
				
			}
		});
        star2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				rating = 2;
				star1.setImageResource(R.drawable.star_clickstate);
				star2.setImageResource(R.drawable.star_clickstate);
				star3.setImageResource(R.drawable.stardifault);
				star4.setImageResource(R.drawable.stardifault);
				star5.setImageResource(R.drawable.stardifault);
			}
		});
        star3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				rating = 3;
				star1.setImageResource(R.drawable.star_clickstate);
				star2.setImageResource(R.drawable.star_clickstate);
				star3.setImageResource(R.drawable.star_clickstate);
				star4.setImageResource(R.drawable.stardifault);
				star5.setImageResource(R.drawable.stardifault);

			}
		});
        star4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				rating = 4;
				star1.setImageResource(R.drawable.star_clickstate);
				star2.setImageResource(R.drawable.star_clickstate);
				star3.setImageResource(R.drawable.star_clickstate);
				star4.setImageResource(R.drawable.star_clickstate);
				star5.setImageResource(R.drawable.stardifault);
			}
		});
        star5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				rating = 5;
				star1.setImageResource(R.drawable.star_clickstate);
				star2.setImageResource(R.drawable.star_clickstate);
				star3.setImageResource(R.drawable.star_clickstate);
				star4.setImageResource(R.drawable.star_clickstate);
				star5.setImageResource(R.drawable.star_clickstate);
			}
		});
        
        dialog.show();
	}
	
	/**
	 * Overwrites any earlier value; commit writes synchronously, so getRating sees the new value
	 * immediately.
	 */
	public static void saveRating(Context context,int ratingVal)
	{
		SharedPreferences pref=context.getSharedPreferences("rate", Activity.MODE_PRIVATE);
		Editor editor=pref.edit();
		editor.putInt("rating", ratingVal);
		editor.commit();
	}
	
	public static int getRating(Context context)
	{
		SharedPreferences pref=context.getSharedPreferences("rate", Activity.MODE_PRIVATE);
		return pref.getInt("rating", 0);
		
	}
}
