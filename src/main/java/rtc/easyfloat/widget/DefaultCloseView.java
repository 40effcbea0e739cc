package rtc.easyfloat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Area of the float window's drag-to-close zone holding its icon and label. */
public class DefaultCloseView extends LinearLayout {
    public DefaultCloseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
