package com.raltetor.fragment;

import com.raltetor.common.BaseFragment;

public class EmptyFragment extends BaseFragment{
}
