package com.cyterix.android.util;

import android.app.Activity;

public class DownloadEpub {

    public DownloadEpub(Activity activity) {

    }

    public void pathEpub(String fileUrl, String bookId) {

    }

}
