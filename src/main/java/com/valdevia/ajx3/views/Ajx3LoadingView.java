package com.valdevia.ajx3.views;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.valdevia.bizOrder.R;

import unnamed.Ajx3LoadingProperty;

/**
 * The page's loading view: the app icon, a loading text and the loading state (0, 1, 2) as the
 * progress of a bar. It creates the Ajx3LoadingProperty through which the JS runtime sets its
 * attributes; they apply once the model is set.
 */
public class Ajx3LoadingView extends LinearLayout {
    public final ImageView appIcon;
    public final TextView loadingText;
    public final ProgressBar stateBar;
    public final Ajx3LoadingProperty property;
    private String model;

    public Ajx3LoadingView(IAjxContext context) {
        super(context.getNativeContext());
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        appIcon = new ImageView(getContext());
        appIcon.setImageResource(R.drawable.ic_app_logo);
        loadingText = new TextView(getContext());
        loadingText.setTextColor(Color.DKGRAY);
        stateBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        stateBar.setMax(2);
        addView(appIcon);
        addView(loadingText);
        addView(stateBar);
        property = new Ajx3LoadingProperty(this, context);
    }

    public boolean isModelAvailable() {
        return model != null;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setLoadingText(String text) {
        loadingText.setText(text);
    }

    public void setAppIconVisibility(int visibility) {
        appIcon.setVisibility(visibility);
    }

    public void updateLoadingStatus(int state) {
        stateBar.setProgress(state);
    }
}
