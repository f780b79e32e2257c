/*
 * Base for the app's fragments that binds DataFragment to ApiService as its service type and adds
 * no behaviour beyond the inherited lifecycle.
 */
package com.alnovo.go_beauty_client.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alnovo.android.base_library.ui.DataFragment;
import com.alnovo.go_beauty_client.api.ApiService;

public class BaseFragment extends DataFragment<ApiService> {

    public BaseFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
