/*
 * Shows a screen with one button that sends the user to the update URL from AppConfig. start
 * replaces the whole task with this activity, so the app cannot be used until it is updated.
 */
package com.alnovo.android.base_library.ui.versions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alnovo.android.base_library.R;
import com.alnovo.android.base_library.config.AppConfig;
import com.alnovo.android.base_library.utils.UrlOpener;

/**
 * Enforces the user to update application.
 */
public class UpdateActivity extends AppCompatActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, UpdateActivity.class);
        // NEW_TASK allows starting from a non-activity context; CLEAR_TASK removes every other
        // activity, so pressing back leaves the app instead of returning.
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read on each click, not once when the screen is created.
                UrlOpener.openUrl(UpdateActivity.this, AppConfig.getInstance().updateUrl);
            }
        });
    }
}
