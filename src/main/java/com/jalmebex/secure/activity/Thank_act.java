/*
 * Thank-you screen that plays two animated drawables through Glide, one into each star view, then
 * closes itself after 3000 ms. Each drawable also serves as its own placeholder, so the view shows
 * it while loading.
 */
package com.jalmebex.secure.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.jalmebex.freevpnmaster.R;

public class Thank_act extends AppCompatActivity {
    public ImageView starImage;
    public ImageView starImage2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_act);

        starImage=findViewById(R.id.strar);
        starImage2=findViewById(R.id.strar2);

        Glide.with(Thank_act.this)
                .load(R.drawable.thanyougif)
                .placeholder(R.drawable.thanyougif)
                .centerCrop()
                .into(starImage);

        Glide.with(Thank_act.this)
                .load(R.drawable.staranimation)
                .placeholder(R.drawable.staranimation)
                .centerCrop()
                .into(starImage2);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, not only this screen.
                finishAffinity();
            }
        },3000);

    }
}
