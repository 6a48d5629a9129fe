package com.cyterix.android.interfaces;

public interface OnClick {
    /**
     * A row tapped in an adapter: its position, the adapter's type, the item's id, a second id
     * (sub-category or author), its title and image, an unused slot, and a flag whose meaning is the
     * adapter's (series id or "1" for a series, or a category id).
     */
    void position(int position, String type, String id, String subId, String title, String image, String extra, String flag);
}
