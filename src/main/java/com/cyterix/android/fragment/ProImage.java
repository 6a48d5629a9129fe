package com.cyterix.android.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.cyterix.android.R;
import com.cyterix.android.util.Events;
import com.cyterix.android.util.GlobalBus;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bottom sheet to pick a cover with the system picker or remove the current one. A picked image
 * is copied into a cache file, so Publish gets a file path to upload. The result is posted as
 * Events.ProImage.
 */
public class ProImage extends BottomSheetDialogFragment {

    // The system picker (ACTION_GET_CONTENT, image/*); a null uri means nothing was picked.
    private final ActivityResultLauncher<String> picker = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
        if (uri != null) {
            try {
                File file = new File(requireContext().getCacheDir(), "cover_" + System.currentTimeMillis() + ".jpg");
                try (InputStream in = requireContext().getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                GlobalBus.getBus().post(new Events.ProImage(false, file.getPath()));
            } catch (Exception e) {
                Log.d("exception_error", e.toString());
            }
        }
        dismiss();
    });

    public ProImage() {

    }

    /**
     * The aspect ratio the cover is meant to have; the picked image is used as it is.
     */
    public ProImage(int aspectX, int aspectY) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pro_image_sheet, container, false);
        view.findViewById(R.id.textView_pick_proImage).setOnClickListener(v -> picker.launch("image/*"));
        view.findViewById(R.id.textView_remove_proImage).setOnClickListener(v -> {
            GlobalBus.getBus().post(new Events.ProImage(true, ""));
            dismiss();
        });
        return view;
    }

}
