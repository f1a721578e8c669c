/*
 * Stand-in for the pinned-section list view under the package the app was written against (not served
 * under this package by any registry): a subclass of the served widget
 * de.halfbit.pinnedsection.PinnedSectionListView (de.halfbit:pinned-section-listview), with the
 * constructor the layouts use. Its nested PinnedSectionListAdapter is inherited, so the app's adapters
 * name it through this class.
 */
package com.hb.views;

import android.content.Context;
import android.util.AttributeSet;

public class PinnedSectionListView extends de.halfbit.pinnedsection.PinnedSectionListView {

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
