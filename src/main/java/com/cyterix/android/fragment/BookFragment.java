package com.cyterix.android.fragment;

import androidx.fragment.app.Fragment;

public class BookFragment extends Fragment {

}
