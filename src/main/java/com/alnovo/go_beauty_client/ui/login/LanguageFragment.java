/*
 * Lets the user choose between English and Bulgarian in two modes set by the ARG_SELECTABLE
 * argument. In selectable mode a profile layout is inflated, whole rows take the clicks, and check
 * icons and label colours mark the current language, starting from what ApiService reports. In
 * plain mode only the labels take the clicks and no marks are drawn. A choice is stored through
 * AppSettings, reported to the required LanguageListener host and then reflected in the marks; an
 * optional ToolbarListener host receives a back button that pops the fragment back stack.
 */
package com.alnovo.go_beauty_client.ui.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alnovo.android.base_library.data.ServiceLocator;
import com.alnovo.android.base_library.utils.FragmentNavigator;
import com.alnovo.android.base_library.utils.TextStyleUtils;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.api.ApiService;
import com.alnovo.go_beauty_client.settings.AppSettings;
import com.alnovo.go_beauty_client.ui.main.BaseToolbarFragment;

/**
 *
 * Lets the user pick the app language.
 *
 */
public class LanguageFragment extends Fragment {

    private static final String ARG_SELECTABLE = "ARG_SELECTABLE";

    private LanguageListener listener;

    private LinearLayout englishLayout;
    private LinearLayout bulgarianLayout;

    private ImageView bulgarianCheck;
    private ImageView englishCheck;

    TextView englishLabel;
    TextView bulgarianLabel;

    public BaseToolbarFragment.ToolbarListener toolbarListener;

    /**
     * Defaults to false, so a fragment created without arguments uses the plain layout and label
     * clicks.
     */
    boolean selectable = false;

    public LanguageFragment() {
    }

    public static LanguageFragment newInstance(boolean selectable) {
        LanguageFragment fragment = new LanguageFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SELECTABLE, selectable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // LanguageListener is mandatory and attaching to any other context throws; the toolbar
        // listener below is optional and becomes null when the host lacks it.
        if (context instanceof LanguageListener) {
            listener = (LanguageListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }

        if (context instanceof BaseToolbarFragment.ToolbarListener)
            this.toolbarListener = (BaseToolbarFragment.ToolbarListener) context;
        else
            this.toolbarListener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectable = getArguments().getBoolean(ARG_SELECTABLE, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Toolbar setup happens before inflation and only when the host implements
        // ToolbarListener; its back button pops the activity's fragment back stack.
        if (toolbarListener != null) {
            toolbarListener.setToolbar(R.drawable.btn_back, 2, R.string.title_select_languages, 0,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentNavigator.with(getActivity()).popBackStack();
                        }
                    }, null);
        }
        // The flag read in onCreate picks the layout, so it must be set before this point;
        // bindViews then looks up the same ids in either layout.
        View v = inflater.inflate(isSelectable() ? R.layout.fragment_language_profile : R.layout.fragment_language, container, false);
        bindViews(v);
        return v;
    }

    private boolean isSelectable() {
        return selectable;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setClickListeners();
        if (isSelectable()) {
            // The initial marks follow the service: isBulgarian true gives "bg" and anything else
            // gives "en". With no service registered, the marks are left as inflated.
            ApiService apiService = (ApiService) ServiceLocator.getInstance().getService();
            if (apiService != null) {
                updateCheckmarks(apiService.isBulgarian() ? "bg" : "en");
            }
        }
    }

    private void setClickListeners() {
        // In plain mode the labels take the clicks and in selectable mode the whole rows do; each
        // passes its fixed code, "en" or "bg".
        if (!isSelectable()) {
            englishLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectLanguage("en");
                }
            });
            bulgarianLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectLanguage("bg");
                }
            });
        } else {
            englishLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectLanguage("en");
                }
            });
            bulgarianLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectLanguage("bg");
                }
            });
        }
    }

    /**
     * The language is saved before the listener is notified, so the host's onLanguageChanged runs
     * after the new value is stored; the marks are updated last.
     */
    public void selectLanguage(final String lang) {
        AppSettings.setLanguage(lang);

        if (listener != null) {
            listener.onLanguageChanged();
        }

        updateCheckmarks(lang);
    }

    /**
     * Acts only in selectable mode with an attached activity, which supplies the colours. Exactly
     * "en" selects English; every other value, null included, selects Bulgarian, so a code such as
     * "de" would mark Bulgarian.
     */
    public void updateCheckmarks(final String lang) {
        Activity activity=getActivity();
        if (isSelectable()) {
            if (activity!=null) {
                if (lang != null && lang.equals("en")) {
                    englishCheck.setImageResource(R.drawable.ic_selected_language);
                    englishLabel.setTextColor(ContextCompat.getColor(activity, R.color.regular_text));
                    bulgarianCheck.setImageResource(R.drawable.ic_deselect_language);
                    bulgarianLabel.setTextColor(ContextCompat.getColor(activity, R.color.light_text));
                } else {
                    bulgarianCheck.setImageResource(R.drawable.ic_selected_language);
                    bulgarianLabel.setTextColor(ContextCompat.getColor(activity, R.color.regular_text));
                    englishCheck.setImageResource(R.drawable.ic_deselect_language);
                    englishLabel.setTextColor(ContextCompat.getColor(activity, R.color.light_text));
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both host references are dropped on detach, so later clicks no longer notify the old
        // activity.
        listener = null;
        toolbarListener = null;
    }

    private void bindViews(View view) {
        englishLayout = view.findViewById(R.id.llEnglish);
        bulgarianLayout = view.findViewById(R.id.llBulgarian);
        bulgarianCheck = view.findViewById(R.id.ivBg);
        englishCheck = view.findViewById(R.id.ivEn);
        englishLabel = view.findViewById(R.id.tvEnglish);
        bulgarianLabel = view.findViewById(R.id.tvBulgarian);
        // Plain mode styles the two labels one by one; selectable mode styles the two row layouts
        // in a single call.
        if (!isSelectable()) {
            TextStyleUtils.applyStyle(englishLabel);
            TextStyleUtils.applyStyle(bulgarianLabel);
        } else {
            TextStyleUtils.applyStyle(englishLayout, bulgarianLayout);
        }
    }

    public interface LanguageListener {
        void onLanguageChanged();
    }
}
