/*
 * Stand-in for the Facebook SDK (a sign-in service that no reachable registry serves as a usable
 * jar): only the members this project calls. Its screens are started for result on the activity
 * given, and their results come back through CallbackManager.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    private final Uri m_contentUrl;
    private final String m_contentDescription;
    private final Uri m_imageUrl;

    private ShareLinkContent(Builder builder) {
        m_contentUrl = builder.m_contentUrl;
        m_contentDescription = builder.m_contentDescription;
        m_imageUrl = builder.m_imageUrl;
    }

    @Override
    public String toString() {
        return "link " + m_contentUrl + ", description " + m_contentDescription + ", image " + m_imageUrl;
    }

    public static final class Builder {
        private Uri m_contentUrl;
        private String m_contentDescription;
        private Uri m_imageUrl;

        public Builder setContentUrl(Uri contentUrl) {
            m_contentUrl = contentUrl;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            m_contentDescription = contentDescription;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            m_imageUrl = imageUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
