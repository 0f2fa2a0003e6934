/*
 * A RelativeLayout that makes itself square by measuring with the width spec for both sides; its
 * constructors pass straight to the superclass, for creation from code and from XML inflation.
 */
package net.brirabex.nscitizen.Common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class StampItemResize extends RelativeLayout {
    public StampItemResize(Context context) {
        super(context);
    }

    public StampItemResize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StampItemResize(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the width spec is used for both dimensions to keep the item square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
