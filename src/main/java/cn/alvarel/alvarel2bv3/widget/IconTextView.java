/*
 * Applies one shared icon typeface to every instance. The font is loaded from assets at most once
 * per process, and the default typeface is kept if that load fails.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows icon-font glyphs (the R.string.icon_* strings) with the app's icon typeface.
 * When the font asset is not packaged the default typeface is kept.
 */
public class IconTextView extends TextView {

    private static final String FONT_PATH = "iconfont/iconfont.ttf";

    private static Typeface iconTypeface;
    private static boolean fontLoaded;

    public IconTextView(Context context) {
        super(context);
        applyIconFont(context);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyIconFont(context);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyIconFont(context);
    }

    private void applyIconFont(Context context) {
        // The editor preview skips loading the asset.
        if (isInEditMode()) {
            return;
        }
        Typeface typeface = getIconTypeface(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    /**
     * synchronized guards the two static fields. fontLoaded is set before the attempt, so a failed
     * load is not retried and null is returned from then on.
     */
    private static synchronized Typeface getIconTypeface(Context context) {
        if (!fontLoaded) {
            fontLoaded = true;
            try {
                iconTypeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
            } catch (RuntimeException e) {
                iconTypeface = null;
            }
        }
        return iconTypeface;
    }
}
