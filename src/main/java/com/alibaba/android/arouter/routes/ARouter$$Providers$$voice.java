/*
 * Adds one entry to ARouter's provider index, keyed by the DegradeService interface name and
 * pointing at ARouterHelper.LostRoutes under LOST_PATH in group prouter.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.quararen.prouter.ARouterHelper;

import java.util.Map;

/** The app's ARouter services, in the form ARouter loads them (see ARouterHelper.init). */
public class ARouter$$Providers$$voice implements IProviderGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> providers) {
        // The key is the interface's full name, so a lookup of the degrade service by type finds
        // this route.
        providers.put("com.alibaba.android.arouter.facade.service.DegradeService",
                RouteMeta.build(RouteType.PROVIDER, ARouterHelper.LostRoutes.class, ARouterHelper.LOST_PATH, "prouter", null, -1, Integer.MIN_VALUE));
    }
}
