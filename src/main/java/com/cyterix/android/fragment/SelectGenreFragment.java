package com.cyterix.android.fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SelectGenreFragment extends BottomSheetDialogFragment {

}
