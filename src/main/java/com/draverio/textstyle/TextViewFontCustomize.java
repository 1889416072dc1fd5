/*
 * Text view that sets a light font asset as its typeface in every constructor, loading it through
 * Typefaces.get with the view's context.
 */
package com.draverio.textstyle;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with custom font.
 *
 */
public class TextViewFontCustomize extends TextView {
    /**
     * Path relative to the app's assets folder.
     */
    final String fontPath = "fonts/myriad_pro_light.ttf";

    public TextViewFontCustomize(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFont();
    }

    public TextViewFontCustomize(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont();
    }

    public TextViewFontCustomize(Context context) {
        super(context);
        initFont();
    }
    private void initFont(){
        // If the font cannot be loaded, the exception is printed and the view keeps its default
        // typeface.
        try {
            Typeface tf = Typefaces.get(this.getContext(), fontPath);
            this.setTypeface(tf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
