/*
 * Base for the app's activities that applies the app locale through LocaleHelper.
 */
package com.alnovo.go_beauty_client.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alnovo.android.base_library.ui.DataViewModel;
import com.alnovo.go_beauty_client.utils.LocaleHelper;

public abstract class BaseActivity<T extends DataViewModel> extends com.alnovo.android.base_library.ui.BaseActivity<T> {
    /**
     * The locale is applied in the constructor, ahead of onCreate and every other lifecycle
     * callback of a subclass.
     */
    public BaseActivity() {
        LocaleHelper.applyLocale(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
