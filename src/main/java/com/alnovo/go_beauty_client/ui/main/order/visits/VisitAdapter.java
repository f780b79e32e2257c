/*
 * Renders a list of visits as cards and forwards a tap on a card's see-more link to an
 * OnVisitClickListener. The adapter copies the given list and binds each position into a
 * VisitViewHolder, which holds the listener and the visit it last showed. Without a listener the
 * see-more link is hidden and bind skips the background styling. The status text is applied from
 * the visit in both cases.
 */
package com.alnovo.go_beauty_client.ui.main.order.visits;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.android.base_library.utils.TextStyleUtils;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.images.ImageVisitHelper;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty_client.utils.VisitUtils;

import java.util.ArrayList;

public class VisitAdapter extends RecyclerView.Adapter<VisitAdapter.VisitViewHolder> {

    private ArrayList<Visit> visits;
    private OnVisitClickListener listener;

    /**
     * Items must not be null, since the copy constructor throws on null. Because of the copy,
     * later changes to the caller's list don't reach this adapter.
     */
    public VisitAdapter(ArrayList<Visit> items, OnVisitClickListener listener) {
        visits = new ArrayList<>(items);
        this.listener = listener;
    }

    @NonNull
    @Override
    public VisitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_visitation, parent, false);
        return new VisitViewHolder(root, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull VisitViewHolder holder, int position) {
        if(visits != null && position < visits.size()) {
            holder.bind(visits.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return visits == null ? 0 : visits.size();
    }

    public static class VisitViewHolder extends RecyclerView.ViewHolder {

        private OnVisitClickListener listener;
        private final LinearLayout container;

        private final TextView dateView;
        private final TextView nameView;
        private final TextView statusView;
        private final TextView seeMoreView;
        private Visit visit;

        public VisitViewHolder(View itemView, OnVisitClickListener listener) {
            super(itemView);
            this.listener = listener;
            container = itemView.findViewById(R.id.llItem);
            dateView = itemView.findViewById(R.id.tvDate);
            nameView = itemView.findViewById(R.id.tvName);
            statusView = itemView.findViewById(R.id.tvStatus);
            seeMoreView = itemView.findViewById(R.id.tvSeeMore);

            // The click handler reads the visit field at click time, so after recycling it reports
            // whichever visit the holder was last bound to.
            if(!hasNoListener()) {
                seeMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (VisitViewHolder.this.listener != null) {
                            VisitViewHolder.this.listener.onVisitClick(visit);
                        }
                    }
                });
                TextStyleUtils.styleAsLink(seeMoreView);
            } else {
                seeMoreView.setVisibility(View.GONE);
            }
        }

        public void bind(Visit visit) {
            this.visit = visit;
            // Every visit needs a category and a status here; a null one throws.
            nameView.setText(visit.getCategory().getName());
            dateView.setText(VisitUtils.getVisitDateText(visit));

            if(!hasNoListener()) {
                // A finished visit gets the past look only when its status is neither EXPIRED nor
                // DECLINED. For example, a finished DECLINED visit still gets the gradient button
                // and the shadow box.
                if(visit.isFinished()
                        && !visit.getStatus().equals("EXPIRED")
                        && !visit.getStatus().equals("DECLINED")) {
                    seeMoreView.setBackgroundResource(R.drawable.btn_request_item);
                    container.setBackgroundResource(R.drawable.box_item_request_past);
                } else {
                    seeMoreView.setBackgroundResource(R.drawable.btn_request_item_gradient);
                    container.setBackgroundResource(R.drawable.box_shadow);
                    statusView.setVisibility(View.VISIBLE);
                }
            }

            // Runs whether or not a listener is set.
            ImageVisitHelper.applyStatus(visit, statusView);
        }

        private boolean hasNoListener() {
            return listener == null;
        }
    }

    public interface OnVisitClickListener {
        void onVisitClick(Visit visit);
    }
}
