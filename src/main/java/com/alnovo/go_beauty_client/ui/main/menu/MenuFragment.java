/*
 * Builds a side menu in which the close icon, the avatar, eight menu entries and the logout text
 * all share one click listener. That listener forwards the clicked View to the host's
 * onMenuItemSelected, so the host decides what each tap does. Entries set up through initMenuItem
 * get the default text style, and logout gets the accent style instead. The host must implement
 * MenuListener, or attaching throws.
 */
package com.alnovo.go_beauty_client.ui.main.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alnovo.android.base_library.utils.TextStyleUtils;
import com.alnovo.go_beauty.R;

public class MenuFragment extends Fragment {

    private MenuListener listener;
    private TextView contactAppText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement MenuListener. Clicks are forwarded to it, and a wrong host is
        // caught here at attach time.
        if (context instanceof MenuListener) {
            this.listener = (MenuListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    public MenuFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        // The close icon and the avatar are wired the same way as the menu entries, so the host
        // also gets onMenuItemSelected for them.
        initMenuItem(view.findViewById(R.id.ivCloseMenu));
        initMenuItem(view.findViewById(R.id.ivAvatar));
        initMenuItem(view.findViewById(R.id.menuRequest));
        initMenuItem(view.findViewById(R.id.menuAccount));
        initMenuItem(view.findViewById(R.id.menuContact));
        initMenuItem(view.findViewById(R.id.menuHistory));
        initMenuItem(view.findViewById(R.id.menuInvite));
        initMenuItem(view.findViewById(R.id.menuFAQ));
        initMenuItem(view.findViewById(R.id.menuFavorites));
        initMenuItem(view.findViewById(R.id.menuCompany));
        // Logout uses the shared listener but skips initMenuItem, so it can take the accent style
        // in place of the default one.
        View logout = view.findViewById(R.id.tvLogout);
        logout.setOnClickListener(menuClickListener);
        TextStyleUtils.applyAccentStyle(logout);

        contactAppText = view.findViewById(R.id.tvContactApp);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once this is null, menuClickListener drops taps that arrive after detach.
        listener = null;
    }

    /**
     * Attaches the shared listener and applies the default style. Passing a null view, such as an
     * id missing from the layout, throws a NullPointerException.
     */
    public void initMenuItem(View menuItem) {
        menuItem.setOnClickListener(menuClickListener);
        TextStyleUtils.applyDefaultStyle(menuItem);
    }

    public interface MenuListener {
        /**
         * Receives the View that was clicked, so the host has to tell the items apart by that
         * view, for example by its id.
         */
        void onMenuItemSelected(View view);
    }

    /**
     * A field initializer runs before the constructor body, so this listener already exists when
     * onCreateView hands it to the items.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // listener is null after onDetach, and any click arriving then is ignored.
            if (listener != null) {
                listener.onMenuItemSelected(v);
            }
        }
    };
}
