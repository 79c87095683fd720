package com.baidu.navisdk.adapter;

/**
 * A node of a route handed to launchNavigator.
 */
public class BNRoutePlanNode {
}
