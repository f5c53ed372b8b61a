package com.fensalia.makeme.utils;

import android.app.Activity;
import android.view.View;

import com.photostuff.MakeMeRobot_sdk.R;

/**
 * Makes room for the ad banner at the bottom of each screen.
 */
public class PublishTools {

    /**
     * Gives the layout's ad_holder a banner's height, so that the banner shown there covers none
     * of the screen's content.
     */
    public static void setupAdHolder(Activity activity) {
        View adHolder = activity.findViewById(R.id.ad_holder);
        adHolder.getLayoutParams().height = activity.getResources().getDimensionPixelSize(R.dimen.ad_banner_height);
        adHolder.requestLayout();
    }
}
