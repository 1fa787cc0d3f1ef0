/*
 * Stand-in for the Baidu map SDK (2.x) class com.baidu.mapapi.search.MKRoute: one route. The
 * stand-in never makes one: the search needs the refused key.
 */
package com.baidu.mapapi.search;

/**
 * A route.
 */
public abstract class MKRoute {
}
