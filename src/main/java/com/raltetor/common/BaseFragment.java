package com.raltetor.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltetor.App;
import com.raltetor.DataManager;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInjectUtils;

/**
 * Base of the app's fragments: inflates the annotated layout, injects its views and events, then
 * calls initUI and initData. mParam1 / mParam2 come from the arguments "param1" / "param2".
 */
public class BaseFragment extends Fragment {

    protected DataManager globalData = App.instance.getDataManager();

    protected String mParam1;
    protected String mParam2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ContentView contentView = getClass().getAnnotation(ContentView.class);
        View view = inflater.inflate(contentView.value(), container, false);
        ViewInjectUtils.inject(this, view);
        initUI((ViewGroup) view);
        initData();
        return view;
    }

    protected void initUI(ViewGroup viewGroup) {
    }

    protected void initData() {
    }
}
