package com.chat.base.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.chat.base.act.WKWebViewActivity;
import com.chat.base.utils.DialogManager;
import com.lxj.xpopup.impl.LoadingPopupView;

/**
 * Base of the app's screens: inflates the view binding, then runs initPresenter, initView,
 * initListener and initData in that order.
 */
public abstract class WKBaseActivity<VB extends ViewBinding> extends AppCompatActivity {
    protected VB wkVBinding;
    /** The screen's loading indicator, shown and dismissed by the screen's own steps. */
    public LoadingPopupView loadingPopup;

    protected abstract VB getViewBinding();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingPopup = new LoadingPopupView(this);
        wkVBinding = getViewBinding();
        setContentView(withTitleBar(wkVBinding.getRoot()));
        initPresenter();
        initView();
        initListener();
        initData();
        toggleStatusBarMode();
    }

    protected void initPresenter() {
    }

    protected void initView() {
    }

    protected void initListener() {
    }

    protected void initData() {
    }

    /** Whether a swipe from the edge closes the screen. */
    protected boolean supportSlideBack() {
        return true;
    }

    /** Lays the adapter's rows out in a vertical list. */
    protected void initAdapter(androidx.recyclerview.widget.RecyclerView recyclerView,
                               androidx.recyclerview.widget.RecyclerView.Adapter<?> adapter) {
        recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int textId) {
        showToast(getString(textId));
    }

    public void showWebView(String url, String title) {
        Intent intent = new Intent(this, WKWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /** Sets the title bar's title; a screen that sets none and has no right text gets no bar. */
    protected void setTitle(TextView titleTv) {
    }

    /** Text of the title bar's right action; empty for none. */
    protected String getRightTvText(TextView rightTv) {
        return "";
    }

    protected void rightLayoutClick() {
    }

    /** The status bar's look; the base leaves the theme's. */
    protected void toggleStatusBarMode() {
    }

    /** Colour resource of the title bar's background; 0 keeps none. */
    protected int getTitleBg(View titleView) {
        return 0;
    }

    /** A cancel/confirm dialog; the callback gets 0 for cancel and 1 for confirm. */
    public void showDialog(String content, DialogManager.IClick click) {
        DialogManager.getInstance().showDialog(this, null, content, true, "取消", "确定", 0, 0, click);
    }

    private View withTitleBar(View content) {
        TextView titleTv = new TextView(this);
        setTitle(titleTv);
        TextView rightTv = new TextView(this);
        rightTv.setId(base.R.id.rightTv);
        String rightText = getRightTvText(rightTv);
        if (TextUtils.isEmpty(titleTv.getText()) && TextUtils.isEmpty(rightText)) {
            return content;
        }
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        if (getTitleBg(bar) != 0) bar.setBackgroundColor(getColor(getTitleBg(bar)));
        bar.setPadding(padding, padding / 2, padding, padding / 2);
        titleTv.setTextSize(17);
        bar.addView(titleTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        if (!TextUtils.isEmpty(rightText)) {
            rightTv.setText(rightText);
            rightTv.setOnClickListener(v -> rightLayoutClick());
            bar.addView(rightTv);
        }
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(bar);
        page.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return page;
    }
}
