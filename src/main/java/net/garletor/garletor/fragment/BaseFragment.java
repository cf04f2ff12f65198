package net.garletor.garletor.fragment;

import androidx.fragment.app.Fragment;

/**
 * Common parent of the main screen's tab fragments. The tabs share nothing beyond Fragment yet.
 */
public class BaseFragment extends Fragment {
}
