/*
 * A white, centered "AD" text badge. Its click handler, set up in the constructor, opens
 * AdProtoWebviewActivity with the URL and orientation last passed to setPrivacyUrl.
 */
package com.fennora.websdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fennora.websdk.activity.AdProtoWebviewActivity;

/**
 * The "AD" badge of an ad screen; a tap opens the privacy page in the screen's orientation.
 */
public class AdProtoView extends TextView {
    private String privacyUrl;
    private int orientation;

    public AdProtoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("AD");
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until setPrivacyUrl supplies a non-null URL. Both fields are
                // read when the tap happens, so a later setPrivacyUrl call changes what the next
                // tap opens.
                if (privacyUrl != null) {
                    AdProtoWebviewActivity.launch(getContext(), privacyUrl, orientation);
                }
            }
        });
    }

    public void setPrivacyUrl(String url, int orientation) {
        this.privacyUrl = url;
        this.orientation = orientation;
    }
}
