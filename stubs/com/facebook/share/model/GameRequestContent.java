/*
 * Stand-in for the Facebook SDK (a sign-in service that no reachable registry serves as a usable
 * jar): only the members this project calls. Its screens are started for result on the activity
 * given, and their results come back through CallbackManager.
 */
package com.facebook.share.model;

import java.util.List;

public final class GameRequestContent {
    private final String m_message;
    private final List<String> m_recipients;

    private GameRequestContent(Builder builder) {
        m_message = builder.m_message;
        m_recipients = builder.m_recipients;
    }

    @Override
    public String toString() {
        return "message " + m_message + ", recipients " + m_recipients;
    }

    public static final class Builder {
        private String m_message;
        private List<String> m_recipients;

        public Builder setMessage(String message) {
            m_message = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            m_recipients = recipients;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
