package com.baidu.navisdk.adapter;

/**
 * Route guidance types of the navigation SDK.
 */
public class BNRouteGuideManager {
    public interface OnNavigationListener {
        void onNaviGuideEnd();

        void notifyOtherAction(int actionType, int arg1, int arg2, Object obj);
    }

    /**
     * An item of a customized layer shown during guidance.
     */
    public static class CustomizedLayerItem {
    }
}
