/*
 * Completes a deep-link attribution lookup. On success, the incoming pairs are merged into the map
 * given at construction, the merged map is sent as JSON under "deeplinkAttribution", and it is
 * then passed to a static AppsFlyerLib helper. On failure, and only while the static field ˋॱ is
 * non-null, the unmerged map is sent and the error text goes to its onAttributionFailure.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$4 implements t.b {
    private AppsFlyerLib appsFlyerLib;
    private Map attributionData;
    private WeakReference contextReference;

    AppsFlyerLib$4(AppsFlyerLib appsFlyerLib, Map map, WeakReference weakReference) {
        this.appsFlyerLib = appsFlyerLib;
        this.attributionData = map;
        this.contextReference = weakReference;
    }

    @Override
    public final void ˎ(Map<String, String> map) {
        for (String str : map.keySet()) {
            this.attributionData.put(str, map.get(str));
        }
        sendAttribution(this.attributionData);
        AppsFlyerLib.access$11100(this.attributionData);
    }

    @Override
    public final void ॱ(String str) {
        if (AppsFlyerLib.ˋॱ != null) {
            sendAttribution(this.attributionData);
            AppsFlyerLib.ˋॱ.onAttributionFailure(str);
        }
    }

    private void sendAttribution(Map<String, String> map) {
        // The context is held weakly, so once it has been collected nothing is serialized or sent.
        if (this.contextReference.get() != null) {
            String jSONObject = new JSONObject(map).toString();
            AppsFlyerLib.ˏ((Context) this.contextReference.get(), "deeplinkAttribution", jSONObject);
        }
    }
}
