/*
 * Stand-in for the maker's analytics data type of package information, and base of data types.
 */
package com.mbs.analytics.model;

public class BusinessModel {
}
