/*
 * Checks that a TextViewFontCustomize built from code gets its typeface from the light font file
 * under assets/fonts.
 */
package com.draverio.textstyle;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextViewFontCustomizeTest {

    @Test
    public void usesAssetFont() {
        Context context = RuntimeEnvironment.getApplication();
        TextViewFontCustomize view = new TextViewFontCustomize(context);
        Typeface font = Typefaces.get(context, "fonts/myriad_pro_light.ttf");
        assertNotNull(font);
        // assertSame asks for the very instance the view holds, so Typefaces.get must return one
        // shared object for a path.
        assertSame(font, view.getTypeface());
    }
}
