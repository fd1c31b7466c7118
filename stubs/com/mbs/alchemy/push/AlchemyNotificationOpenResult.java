/*
 * Stand-in for the maker's push open result: the payload of the opened notification.
 */
package com.mbs.alchemy.push;

public class AlchemyNotificationOpenResult {

    public final Payload payload;

    public AlchemyNotificationOpenResult(String uri) {
        payload = uri == null ? null : new Payload(uri);
    }

    public static class Payload {

        public final String uri;

        Payload(String uri) {
            this.uri = uri;
        }
    }
}
