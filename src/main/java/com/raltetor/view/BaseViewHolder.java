package com.raltetor.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A row holder that reports a tap on its row to the listener with the row's position. */
public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final RecyclerViewListener listener;

    public BaseViewHolder(View itemView, RecyclerViewListener listener) {
        super(itemView);
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        if (listener != null && position != RecyclerView.NO_POSITION) {
            listener.OnItemClickListener(v, position);
        }
    }
}
