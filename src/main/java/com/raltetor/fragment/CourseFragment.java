package com.raltetor.fragment;

import com.raltetor.common.BaseFragment;

public class CourseFragment extends BaseFragment {

}
