/*
 * Declares no members and relies entirely on BaseFragment's behaviour.
 */
package com.raltetor.fragment;

import com.raltetor.common.BaseFragment;

public class AskAndAnswerFragment extends BaseFragment {

}
