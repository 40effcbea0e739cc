package rtc.easyfloat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Area of the float window's drag-to-add zone holding its icon and label. */
public class DefaultAddView extends LinearLayout {
    public DefaultAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
