/*
 * Callback a list adapter can invoke with the clicked item view and its position.
 */
package com.raltetor.view;

import android.view.View;

public interface RecyclerViewListener {
    public void OnItemClickListener(View view, int position);
}
