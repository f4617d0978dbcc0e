/*
 * Shows the image files named in the launching intent as swipeable full-screen pages, and any tap
 * closes the screen. onCreate builds the pager from loadImages. That method measures each file,
 * picks a downsampling divisor against the display size and lets Picasso load a scaled bitmap into
 * that file's ImageView. The same list is kept in images and cleared in onDestroy.
 */
package com.lanveria.customer.service.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.adapter.ImagePagerAdapter;
import com.lanveria.customer.service.utils.BitmapUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class LanveriaImageBrowser extends Activity implements View.OnClickListener {

    private ViewPager pager;
    private ArrayList<ImageView> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before setContentView, because window features can't be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lanveria_kefu_image_browser);
        pager = (ViewPager) findViewById(R.id.pager_image_browser);
        pager.setAdapter(new ImagePagerAdapter(loadImages()));
    }

    private ArrayList<ImageView> loadImages() {
        Intent intent = getIntent();
        String[] paths = intent.getStringArrayExtra("imagePaths");
        images = new ArrayList<>();
        for (int i = 0; i < paths.length; i++) {
            ImageView imgView = new ImageView(getApplicationContext());
            imgView.setOnClickListener(this);
            imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            WindowManager manager = this.getWindowManager();
            Display display = manager.getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // allocates no pixels, so large files are cheap to measure.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(paths[i], options);
            int imgHeight = options.outHeight;
            int imgWidth = options.outWidth;
            // A file that can't be decoded reports non-positive bounds and gets no page, so the
            // page count can be less than paths.length.
            if (imgWidth <= 0 || imgHeight <= 0) {
                continue;
            }
            options.inSampleSize = BitmapUtils.calculateInSampleSize(options, width, height);
            Log.e("", "inSampleSize = " + options.inSampleSize);
            // The target size is the raw size divided by the divisor: a 4000x3000 file with
            // inSampleSize 4 is resized to 1000x750.
            Picasso.with(getApplicationContext()).load(new File(paths[i])).
                    resize(imgWidth / options.inSampleSize, imgHeight / options.inSampleSize).into(imgView);
            images.add(imgView);
        }
        return images;
    }

    @Override
    public void onClick(View v) {
        // Every page view has this activity as its click listener, so tapping any image closes the
        // browser.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        images.clear();
    }
}
