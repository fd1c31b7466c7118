package com.galdenix.android.statistic.model;

import com.mbs.analytics.model.BusinessModel;

/**
 * Statistic data type of business events.
 */
public class EVBusinessData extends BusinessModel {
}
