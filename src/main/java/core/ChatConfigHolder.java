package core;

import android.content.Context;

import com.chat.base.utils.DiagnosticLog;
import com.xinbida.wukongim.WKIMApplication;

/**
 * Holds the application context; init() starts what may only run once the user has agreed to
 * the privacy policy.
 */
public class ChatConfigHolder {
    private static final ChatConfigHolder INSTANCE = new ChatConfigHolder();
    private Context context;

    public static ChatConfigHolder getInstance() {
        return INSTANCE;
    }

    public void attach(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void init() {
        DiagnosticLog.init(context);
    }

    /** Closes the signed-in account's IM database. */
    public void closeDatabase() {
        WKIMApplication.getInstance().closeDbHelper();
    }
}
