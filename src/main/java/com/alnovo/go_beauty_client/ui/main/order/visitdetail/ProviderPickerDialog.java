/*
 * Shows a list of service providers in a dialog and reports the one tapped to the parent fragment.
 * newInstance stores the list in the arguments, and onCreate reads it back. onCreateView inflates
 * the layout and binds the views, then onViewCreated attaches a SpecialistsAdapter whose click
 * callback forwards the provider and dismisses the dialog. The parent fragment, not the activity,
 * must implement OnProviderPickListener; the reference is taken in onAttach and cleared in
 * onDetach.
 */
package com.alnovo.go_beauty_client.ui.main.order.visitdetail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.model.unguarded.ServiceProvider;
import com.alnovo.go_beauty_client.ui.main.specialists.SpecialistViewHolder;
import com.alnovo.go_beauty_client.ui.main.specialists.SpecialistsAdapter;

import java.util.ArrayList;

public class ProviderPickerDialog extends DialogFragment {

    private ArrayList<ServiceProvider> providers;
    private TextView closeButton;
    private RecyclerView providersList;
    private OnProviderPickListener listener;

    public ProviderPickerDialog() {
    }

    /**
     * The list goes under the "param1" key, so it is restored with the fragment's arguments when
     * the dialog is recreated; onCreate reads the same key.
     */
    public static ProviderPickerDialog newInstance(ArrayList<ServiceProvider> providers) {
        ProviderPickerDialog fragment = new ProviderPickerDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("param1", providers);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getParentFragment is only set when the dialog is shown through a fragment's child
        // fragment manager, so shown any other way, attaching throws.
        if (getParentFragment() instanceof OnProviderPickListener) {
            listener = (OnProviderPickListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments providers stays null and is handed to the adapter as is.
        if (getArguments() != null) {
            providers = getArguments().getParcelableArrayList("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_favorite_dialog, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        providersList.setAdapter(new SpecialistsAdapter(providers, new SpecialistViewHolder.OnSpecialistClickListener() {
            @Override
            public void onSpecialistClick(ServiceProvider specialist) {
                // A pick made after detach is dropped, but the dialog still closes.
                if (listener != null) {
                    listener.onProviderPicked(specialist);
                }
                dismiss();
            }
        }));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Called from onCreateView, so providersList and closeButton are set before onViewCreated uses
     * them.
     */
    private void bindViews(View rootView) {
        providersList = rootView.findViewById(R.id.rvFavorites);
        providersList.setLayoutManager(new LinearLayoutManager(getContext()));
        closeButton = rootView.findViewById(R.id.tvCloseDialog);
    }

    /**
     * The parent fragment gets one call per tap, made just before the dialog dismisses itself.
     */
    public interface OnProviderPickListener {
        void onProviderPicked(ServiceProvider specialist);
    }
}
