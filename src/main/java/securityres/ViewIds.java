package securityres;

import com.sylavio.com.R;

/** Views of the security screens. */
public abstract class ViewIds {
    public static final int deviceName = R.id.deviceName;
    public static final int deviceModel = R.id.deviceModel;
}
