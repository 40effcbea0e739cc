package com.chat.uikit.view;

import android.content.Context;

/** The app's load-more footer: the refresh library's classic footer. */
public class ClassicsFooter extends com.scwang.smart.refresh.footer.ClassicsFooter {
    public ClassicsFooter(Context context) {
        super(context);
    }
}
