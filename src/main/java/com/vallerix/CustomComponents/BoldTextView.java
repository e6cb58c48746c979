/*
 * A TextView that puts the bold font file from the app's assets on itself in each of its three
 * constructors, so it shows that face whether it is built in code or inflated from XML.
 */
package com.vallerix.CustomComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class BoldTextView extends TextView{

    public BoldTextView(Context context) {
        super(context);
        init(context);
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Each new view loads the font from assets again; nothing here caches the Typeface between
        // views.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SF-Pro-Text-Bold.otf"));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
