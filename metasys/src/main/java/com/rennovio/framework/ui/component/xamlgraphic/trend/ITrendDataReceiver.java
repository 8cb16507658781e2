package com.rennovio.framework.ui.component.xamlgraphic.trend;

import com.rennovio.domain.trend.Samples;

/**
 * Hears the trend samples of an item (or why there are none); the tag is what the request handed in.
 */
public interface ITrendDataReceiver
{
    void receiveTrendData(String ref, Samples samples, String errorMsg, Object tag);

    void receiveTrendData(String errorMsg, Object tag);
}
