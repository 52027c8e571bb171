/*
 * Carries the views of one ad layout: a container plus title, subtitle and call-to-action text
 * views. The subtitle and call-to-action views have setters but no getters, so other classes in
 * this package reach them through the package-private fields.
 */
package com.fennora.sdk.model;

import android.widget.LinearLayout;
import android.widget.TextView;

public class AdViewHolder {

    LinearLayout container;
    TextView titleView;
    TextView subtitleView;
    TextView ctaView;

    public void setCtaView(TextView ctaView) {
        this.ctaView = ctaView;
    }

    public LinearLayout getContainer() {
        return container;
    }

    public void setContainer(LinearLayout container) {
        this.container = container;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void setSubtitleView(TextView subtitleView) {
        this.subtitleView = subtitleView;
    }


}
