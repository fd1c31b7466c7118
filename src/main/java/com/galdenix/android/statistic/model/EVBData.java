package com.galdenix.android.statistic.model;

import com.mbs.analytics.model.BusinessModel;

/**
 * Statistic data type of core events, such as the page view.
 */
public class EVBData extends BusinessModel {
}
