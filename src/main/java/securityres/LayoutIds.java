package securityres;

import com.sylavio.com.R;

/** Layouts of the security screens. */
public abstract class LayoutIds {
    public static final int deviceItem = R.layout.item_device;
}
