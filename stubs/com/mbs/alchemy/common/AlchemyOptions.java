/*
 * Stand-in for the maker's push service options.
 */
package com.mbs.alchemy.common;

public final class AlchemyOptions {

    public final String appId;
    public final String channel;
    public final String clientKey;
    public final String serverUrl;

    private AlchemyOptions(Builder builder) {
        appId = builder.appId;
        channel = builder.channel;
        clientKey = builder.clientKey;
        serverUrl = builder.serverUrl;
    }

    public static Builder newBuilder(String appId) {
        return new Builder(appId);
    }

    public static final class Builder {

        private final String appId;
        private String channel;
        private String clientKey;
        private String serverUrl;

        private Builder(String appId) {
            this.appId = appId;
        }

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder clientKey(String clientKey) {
            this.clientKey = clientKey;
            return this;
        }

        public Builder serverUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public AlchemyOptions build() {
            return new AlchemyOptions(this);
        }
    }
}
