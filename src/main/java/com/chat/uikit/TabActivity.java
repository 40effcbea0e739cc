package com.chat.uikit;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.chat.uikit.setting.EngineeringModeActivity;

/** Home screen. */
public class TabActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("首页");
        // A long press on the title opens the engineering mode (logs, RTC debug, diagnostics upload).
        title.setOnLongClickListener(v -> {
            startActivity(new Intent(this, EngineeringModeActivity.class));
            return true;
        });
        setContentView(title);
    }
}
