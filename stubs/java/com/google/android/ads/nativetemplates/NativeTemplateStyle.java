// Small stand-in for Google's native ads templates module (com.google.android.ads.nativetemplates),
// which is not served by any registry here. Only the members the app calls, written from its callers.
package com.google.android.ads.nativetemplates;

/**
 * The style given to TemplateView.setStyles. The app only ever builds the default one.
 */
public class NativeTemplateStyle {

    public static class Builder {

        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
