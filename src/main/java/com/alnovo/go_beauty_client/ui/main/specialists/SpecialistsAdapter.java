/*
 * Feeds a list of ServiceProvider rows to a RecyclerView, binding each one through a
 * SpecialistViewHolder in its default mode, without the favourite button. The list is stored as
 * given and is only read here.
 */
package com.alnovo.go_beauty_client.ui.main.specialists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.model.unguarded.ServiceProvider;

import java.util.ArrayList;

public class SpecialistsAdapter extends RecyclerView.Adapter<SpecialistViewHolder> {

    private ArrayList<ServiceProvider> providers;
    private SpecialistViewHolder.OnSpecialistClickListener listener;

    public SpecialistsAdapter(ArrayList<ServiceProvider> providers, SpecialistViewHolder.OnSpecialistClickListener listener) {
        this.providers = providers;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SpecialistViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View listItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_specialists, viewGroup, false);
        // The two-argument constructor hides the favourite button and makes the details area the
        // click target.
        return new SpecialistViewHolder(listItem, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull SpecialistViewHolder holder, int position) {
        holder.bind(providers.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return providers == null ? 0 : providers.size();
    }
}
