package com.alnovo.android.base_library.ui.versions;

/**
 * What the version check asks of the screen that started it.
 */
public class VersionsActivity {

    public interface VersionsListener {
        /**
         * The user chose not to update now: go on as after an up-to-date check.
         */
        void retryAutoLogin();

        /**
         * The user went to update: go on when the screen resumes.
         */
        void markPendingResume();
    }
}
