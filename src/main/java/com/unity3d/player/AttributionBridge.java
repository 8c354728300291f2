/*
 * Sorts the install's campaign using attribution callbacks and exposes the result as an ordinal.
 * On conversion success, the listener from getAttributionListener stores the id, name and data map
 * and marks the type Normal. parseCompaign then raises it to Purchase when the media source and
 * name match one of three networks, and it reports the name through AnalyticsBridge.
 * AdsBridge.getCompaignType reads the result, which stays None until a conversion succeeds.
 */
package com.unity3d.player;

import android.util.Log;

import com.plugin.analytics.AFAttributionANDDeepLinkListener;

import java.util.Map;

public class AttributionBridge {

    /**
     * Callers get the ordinals, not the names: None is 0, Normal is 1 and Purchase is 2, so
     * reordering these changes the values that getCompType returns.
     */
    public enum E_Compaign
    {
        None,
        Normal,
        Purchase
    };

    private static AttributionBridge mInstance;
    private String TAG = "BBB_ATTR";

    private static final String MEDIA_SOURCE_KEY                = "media_source";
    private static final String AF_STATUS_KEY                   = "af_status";

    private static final String FB_MEDIA_SOURCE                 = "Facebook Ads";
    private static final String UNITY_MEDIA_SOURCE              = "unityads_int";
    private static final String ADWORDS_MEDIA_SOURCE            = "googleadwords_int";

    /**
     * Each name is matched as a case-insensitive substring of the campaign name, and only together
     * with its own media source.
     */
    private static final String FB_PURCHASE_COMP_NAME           = "AEO@Purchase";                       //Facebook 的 pirchase 广告名称
    private static final String UNITY_PURCHASE_COMP_NAME        = "ROAS";                               //Unity Ads 的 pirchase 广告名称
    private static final String ADWORDS_PURCHASE_COMP_NAME      = "UAC2.5@Purchase";                    //AdWords的 pirchase 广告名称

    private static final String NON_ORGANIC                     = "Non-organic";                        //非自然用户
    private static final String ORGANIC                         = "Organic";                            //自然用户

    private static final String ATTR_EVENT                      = "g_name";
    private static final String ATTR_POINT_EVENT                = "g_get_compaign";

    private String campaignID           = "";
    private String campaignName         = "";
    private Map    campaignDataMap      = null;
    /**
     * Written by the listener callbacks and read by getCompType.
     */
    private AttributionBridge.E_Compaign   compaignType = AttributionBridge.E_Compaign.None;

    public static AttributionBridge getInstance() {
        if (mInstance == null) {
            mInstance = new AttributionBridge();
        }
        return mInstance;
    }

    public AttributionBridge() {
    }

    public int getCompType()
    {
        return compaignType.ordinal();
    }

    public AFAttributionANDDeepLinkListener getAttributionListener()
    {
        // Each call builds a new listener, but every one writes into this single instance's
        // fields.
        return  new AFAttributionANDDeepLinkListener(){

            @Override
            public void onAppOpenAttribution(Map map) {

            }

            @Override
            public void onConversionDataSuccess(String id, String name, Map map) {
                campaignID       = id;
                campaignName     = name;
                campaignDataMap  = map;
                // Set to Normal before parsing, so parseCompaign only has to decide on the
                // Purchase upgrade; a later success also turns an earlier Purchase back into
                // Normal before checking again.
                compaignType     = E_Compaign.Normal;
                parseCompaign();
                if(map != null)
                {
                    Log.d(TAG, "onConversionDataSuccess map " + map.toString());
                }
                Log.d(TAG, "onConversionDataSuccess " + id + " " + name);
            }

            @Override
            public void onConversionDataFail(String s) {

                Log.d(TAG, "onConversionDataFail " + s);
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d(TAG, "onAttributionFailure " + s);
            }
        };
    }

    private void parseCompaign()
    {
        // A null or empty name skips both the Purchase check and the attribution event, and the
        // type stays Normal.
        if(campaignName == null || campaignName.equals(""))
        {
            return;
        }
        // A null conversion map or a missing media_source entry leaves the source null, so the
        // type stays Normal and the event is still sent.
        String mediaSource = campaignDataMap == null ? null : (String)campaignDataMap.get(MEDIA_SOURCE_KEY);
        Log.d(TAG, "mediaSource = " + mediaSource);
        Log.d(TAG, "campaignName = " + campaignName);

        // Example: source "Facebook Ads" with the name "us_aeo@purchase_v2" becomes
        // "US_AEO@PURCHASE_V2" in uppercase, contains AEO@PURCHASE and gives Purchase; the same
        // name from googleadwords_int stays Normal.
        if((FB_MEDIA_SOURCE.equals(mediaSource) && campaignName.toUpperCase().indexOf(FB_PURCHASE_COMP_NAME.toUpperCase())!= -1)
            || (UNITY_MEDIA_SOURCE.equals(mediaSource) && campaignName.toUpperCase().indexOf(UNITY_PURCHASE_COMP_NAME.toUpperCase())!= -1)
            || (ADWORDS_MEDIA_SOURCE.equals(mediaSource) && campaignName.toUpperCase().indexOf(ADWORDS_PURCHASE_COMP_NAME.toUpperCase())!= -1))
        {
            compaignType     = E_Compaign.Purchase;
        }
        Log.d(TAG, "compaignType = " + compaignType);
        // The payload is built by concatenation, with the name and the value quoted as JSON strings.
        AnalyticsBridge.getInstance().sendEventPoint(ATTR_POINT_EVENT, "{\"" + ATTR_EVENT + "\":\"" + campaignName + "\"}");
    }
}
