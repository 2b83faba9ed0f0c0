/*
 * Shows the tutorial layout as an overlay whose background is the tutorial colour at 80% alpha. A
 * tap anywhere on the tutorial view records that the tutorial was shown and closes the activity.
 * Unlike the other activities here, it sets its layout as the whole content view instead of
 * inflating it into the content container.
 */
package com.weldaza.fma.views;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.weldaza.fma.util.ColorUtils;
import com.weldaza.myfirstgym.R;

public class TutorialActivity extends FMAActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        View tutorialView = findViewById(R.id.tutorial_view);
        tutorialView.setBackgroundColor(ColorUtils.withAlpha(ContextCompat.getColor(this, R.color.tutorialBackground), 0.8f));
        tutorialView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getApp().markTutorialShown();
                finish();
            }

        });
    }
}
