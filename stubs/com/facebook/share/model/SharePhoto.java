// Part of the Facebook SDK stand-in (a sign-in and share service, not rebuilt): see login/LoginManager.java.
package com.facebook.share.model;

import android.net.Uri;

public class SharePhoto {
    public final Uri imageUrl;

    private SharePhoto(Uri imageUrl) {
        this.imageUrl = imageUrl;
    }

    public static class Builder {
        private Uri imageUrl;

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(imageUrl);
        }
    }
}
