package com.raltetor.adapter;

import android.content.Context;

/**
 * The school list has the same indexed shape as the city list: letters mapped to entries with
 * "name".
 */
public class PickSchoolListAdapter extends PickCityListAdapter {

    public PickSchoolListAdapter(Context context) {
        super(context);
    }
}
