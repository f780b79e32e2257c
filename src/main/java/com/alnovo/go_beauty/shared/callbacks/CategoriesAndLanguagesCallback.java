/*
 * Callback with one method receiving loaded categories and languages.
 */
package com.alnovo.go_beauty.shared.callbacks;

import com.alnovo.go_beauty.shared.model.unguarded.CategoriesAndLanguages;

public interface CategoriesAndLanguagesCallback {
    void onCategoriesLoaded(CategoriesAndLanguages categoriesAndLanguages);
}
