/*
 * Stand-in for the Baidu map SDK (2.x) class com.baidu.mapapi.search.MKTransitRoutePlan: one
 * public-transport plan. The stand-in never makes one: the search needs the refused key.
 */
package com.baidu.mapapi.search;

/**
 * A public-transport plan.
 */
public abstract class MKTransitRoutePlan {
}
