package com.cyterix.android.fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ProImage extends BottomSheetDialogFragment {

    public ProImage() {

    }

    public ProImage(int aspectX, int aspectY) {

    }

}
