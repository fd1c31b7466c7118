/*
 * Stand-in for the maker's hybrid library: makes the message type a view understands.
 */
package com.mbs.hybrid;

public interface MessageFactory {

    HybridMessage create(String msg);
}
