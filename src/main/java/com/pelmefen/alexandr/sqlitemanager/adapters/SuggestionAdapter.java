/*
 * Shows a list of strings in a RecyclerView, one TextView row per string, and reports taps to one
 * optional listener. Each view holder registers itself as its row's click handler and looks up the
 * listener only when a tap happens, so a listener set after binding still receives clicks.
 * setSuggestions swaps the whole list and redraws every row.
 */
package com.pelmefen.alexandr.sqlitemanager.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmefen.alexandr.sqlitemanager.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {
    /**
     * Starts empty so getItemCount works before any suggestions are set; passing a null list later
     * would make size() throw.
     */
    private List<String> suggestions = new ArrayList<>();
    private LayoutInflater inflater;

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView label;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // The inflated root of item_suggestion is cast directly, so that layout's root must be
            // a TextView.
            label = (TextView) itemView;
        }

        public void bindText(String suggestion) {
            label.setText(suggestion);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the item is
                // being removed or before layout, so the listener may receive -1.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public SuggestionAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setSuggestions(List<String> suggestions) {
        // The caller's list is kept by reference, so later changes to it appear only after another
        // notify call.
        this.suggestions = suggestions;

        notifyDataSetChanged();
    }


    public SuggestionViewHolder createSuggestionViewHolder(ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.item_suggestion, parent, false);
        return new SuggestionViewHolder(rootView);
    }

    public void bindSuggestion(SuggestionViewHolder holder, int position) {
        holder.bindText(suggestions.get(position));
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSuggestionViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {
        bindSuggestion(holder, position);
    }
}
