/*
 * Turns a list of cards into rows showing each card's name and reports a tapped row's card to the
 * listener given at construction. The list is kept by reference, and each view holder remembers
 * the card it was last bound to so its click handler can report it.
 */
package com.alnovo.go_beauty_client.ui.main.d.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.model.EpayCard;

import java.util.ArrayList;

public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.CardViewHolder> {

    /**
     * May be null, which getItemCount treats as an empty list.
     */
    private ArrayList<EpayCard> cards;
    private CardSelectListener listener;

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    @NonNull
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public interface CardSelectListener {
        void onCardSelected(EpayCard card);
    }

    public CardListAdapter(ArrayList<EpayCard> cards, CardSelectListener listener) {
        this.cards = cards;
        this.listener = listener;
    }

    //region +++ View Holder +++

    class CardViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameText;
        /**
         * Replaced on every bind as holders are recycled, so a click reports the card currently
         * shown in that row.
         */
        private EpayCard card;

        public CardViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvCardName);

            //add item click event
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onCardSelected(card);
                }
            });
        }

        /**
         * Views item data
         *
         * @param card - record to bind
         */
        void bind(EpayCard card) {
            this.card = card;
            nameText.setText(card.getName());
        }
    }

    //endregion

    @NonNull
    public CardViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Not attached to the parent here; the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false);
        return new CardViewHolder(view);
    }

    public void bindItem(@NonNull CardViewHolder holder, int position) {
        holder.bind(cards.get(position));
    }

    @Override
    public int getItemCount() {
        return cards == null ? 0 : cards.size();
    }
}
