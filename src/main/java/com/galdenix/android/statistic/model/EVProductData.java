package com.galdenix.android.statistic.model;

import com.mbs.analytics.model.BusinessModel;

/**
 * Statistic data type of common (product) events.
 */
public class EVProductData extends BusinessModel {
}
