// Stand-in for the maker's analytics SDK: the attribution listener it answers at init.
package com.plugin.analytics;

import java.util.Map;

public interface AFAttributionANDDeepLinkListener {
    void onAppOpenAttribution(Map map);

    void onConversionDataSuccess(String campaignId, String campaignName, Map map);

    void onConversionDataFail(String error);

    void onAttributionFailure(String error);
}
