package com.cyterix.android.interfaces;

public interface OnClick {
    /**
     * Only position is an int; the seven arguments after it are strings, matched by order alone.
     */
    void position(int position,String flagList,String id, String IMAGE, String UserName, String bigIcon, String bigText, String message);
}
