/*
 * Shows the image held in MainActivity.bitmap in a CropImageView and lets the user choose a crop
 * shape before continuing. The free-form, square and fifteen ratio buttons all reconfigure the
 * same crop view, so the last button pressed decides the shape of the crop window. Done writes the
 * cropped result back into MainActivity.bitmap, starts WorkActivity and closes this screen. Back
 * closes it without touching that field. MainActivity.bitmap must already hold the source image
 * when this activity starts.
 */
package com.dorvinia.glixeleffect.glitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvinia.crop.CropImageView;
import com.dorvinia.glixeleffect.MainActivity;
import com.dorvinia.glixeleffect.R;

public class CropActivitySize extends Activity {
	CropImageView cropimage;
	Bitmap bitmap;
	Button done,custom,square,
	ratio1,ratio2,ratio3,ratio4, ratio5,ratio6,
	ratio7,ratio8,ratio9,ratio10,ratio11,ratio12,
	ratio13,ratio14,ratio15;
	RelativeLayout header,footer,rel;
	Animation bottomUp,bottomDown;
	TextView headertext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, because requesting one after
        // content is set raises an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_crop);
		header=findViewById(R.id.header);
		rel = findViewById(R.id.rel);
		footer=findViewById(R.id.footer);
		footer.setVisibility(View.INVISIBLE);
		cropimage=findViewById(R.id.cropimage);

		done=findViewById(R.id.done);
		custom=findViewById(R.id.cutom);
		square=findViewById(R.id.square);

		ratio1=findViewById(R.id.ratio1);
		ratio2=findViewById(R.id.ratio2);
		ratio3=findViewById(R.id.ratio3);
		ratio4=findViewById(R.id.ratio4);
		ratio5=findViewById(R.id.ratio5);
		ratio6=findViewById(R.id.ratio6);
		ratio7=findViewById(R.id.ratio7);
		ratio8=findViewById(R.id.ratio8);
		ratio9=findViewById(R.id.ratio9);
		ratio10=findViewById(R.id.ratio10);
		ratio11=findViewById(R.id.ratio11);
		ratio12=findViewById(R.id.ratio12);
		ratio13=findViewById(R.id.ratio13);
		ratio14=findViewById(R.id.ratio14);
		ratio15=findViewById(R.id.ratio15);

		headertext=findViewById(R.id.headertext);

		bottomUp = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.bottom_up);
		bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.bottom_down);

		footer.setVisibility(View.VISIBLE);
		footer.startAnimation(bottomUp);
		headertext.setTypeface(Typeface.createFromAsset(getAssets(), "CoralinesCat.ttf"));
		// The source image comes from the static field MainActivity.bitmap, not from the Intent;
		// WorkActivity reads the same field.
		bitmap=MainActivity.bitmap;

		getIntent().getIntExtra("forcal",102);

		cropimage.setImageBitmap(bitmap);

		// Back finishes without writing anything, so MainActivity.bitmap keeps the uncropped
		// image.
		findViewById(R.id.btn_bck).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getCroppedImage returns the area inside the current crop window; storing it in
				// the shared field is how WorkActivity receives the cropped version.
				bitmap=cropimage.getCroppedImage();
				MainActivity.bitmap=bitmap;
				Intent intent=new Intent(CropActivitySize.this,WorkActivity.class);
				startActivity(intent);
				// Finishing removes the crop screen from the back stack, so leaving WorkActivity
				// does not return here.
				finish();
			}
		});

		custom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlocking the ratio lets the crop window be dragged to any shape.
				cropimage.setFixedAspectRatio(false);
			}
		});
		
		square.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each fixed-ratio handler turns the lock back on before setting the ratio,
				// because a tap on custom leaves it off.
				cropimage.setFixedAspectRatio(true);
				cropimage.setAspectRatio(1, 1);
				
			}
		});
		// ratio1 to ratio15 repeat this handler with 1:2, 2:1, 2:3, 3:2, 3:4, 3:5, 4:3, 4:5, 4:7,
		// 5:3, 5:4, 5:6, 5:7, 9:16 and 16:9 in that order.
		ratio1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cropimage.setFixedAspectRatio(true);
				cropimage.setAspectRatio(1, 2);
				
			}
		});
		ratio2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cropimage.setFixedAspectRatio(true);
				cropimage.setAspectRatio(2, 1);
				
			}
		});
		ratio3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cropimage.setFixedAspectRatio(true);
				cropimage.setAspectRatio(2, 3);
				
			}
		});
		ratio4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cropimage.setFixedAspectRatio(true);
				cropimage.setAspectRatio(3, 2);
				
			}
		});
		ratio5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cropimage.setFixedAspectRatio(true);
				cropimage.setAspectRatio(3, 4);
				
			}
		});
		ratio6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cropimage.setFixedAspectRatio(true);
				cropimage.setAspectRatio(3, 5);
				
			}
		});
		ratio7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cropimage.setFixedAspectRatio(true);
				cropimage.setAspectRatio(4, 3);
				
			}
		});
		ratio8.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cropimage.setFixedAspectRatio(true);
				cropimage.setAspectRatio(4, 5);
				
			}
		});
		ratio9.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cropimage.setFixedAspectRatio(true);
				cropimage.setAspectRatio(4, 7);
				
			}
		});
		ratio10.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cropimage.setFixedAspectRatio(true);
				cropimage.setAspectRatio(5, 3);
				
			}
		});
		ratio11.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cropimage.setFixedAspectRatio(true);
				cropimage.setAspectRatio(5, 4);
				
			}
		});
		ratio12.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cropimage.setFixedAspectRatio(true);
				cropimage.setAspectRatio(5, 6);
				
			}
		});
		ratio13.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cropimage.setFixedAspectRatio(true);
				cropimage.setAspectRatio(5, 7);
				
			}
		});
		ratio14.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cropimage.setFixedAspectRatio(true);
				cropimage.setAspectRatio(9, 16);
				
			}
		});
		ratio15.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cropimage.setFixedAspectRatio(true);
				cropimage.setAspectRatio(16, 9);
				
			}
		});
		
	}
	
	// This method is using for resizing of bitmap
		Bitmap resizeBitmap(Bitmap bit, int forcal) {
			// Keeps the aspect ratio while fitting the image to the display width or to the
			// display height less forcal. An image wider than the screen is fitted to the width.
			// Otherwise, one taller than the reduced height is fitted to that height. An image
			// that exceeds neither limit fills the width, unless its height is more than 1.5 times
			// its width, in which case it fills the height.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			float wr = dm.widthPixels;
			float hr = dm.heightPixels;
			// With a 1080x1920 screen and forcal 100, hr is 1820.
			hr = hr - forcal;

			float wd = bit.getWidth();
			float he = bit.getHeight();

			float rat1 = wd / he;
			float rat2 = he / wd;

			if (wd > wr) {
				wd = wr;
				he = wd * rat2;
			} else if (he > hr) {
				he = hr;
				wd = he * rat1;
			} else {
				// On that screen, 600x1200 gives rat1 0.5 and rat2 2, so the image fills the
				// height as 910x1820. 800x1000 gives rat1 0.8 and becomes 1080x1350.
				if (rat1 > (0.75f)) {
					wd = wr;
					he = wd * rat2;
				} else if (rat2 > (1.5f)) {
					he = hr;
					wd = he * rat1;
				} else {

					wd = wr;
					he = wd * rat2;
				}
			}

			// The float sizes are truncated to int, and filter false means unfiltered scaling.
			bit = Bitmap.createScaledBitmap(bit, (int) wd, (int) he, false);
			return bit;
		}
	
	/**
	 * This is true only when an active network exists and reports itself connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
}
