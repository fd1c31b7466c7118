/*
 * Stand-in for the maker's push receive result.
 */
package com.mbs.alchemy.push;

public class AlchemyNotificationReceivedResult {
}
