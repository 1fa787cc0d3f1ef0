/*
 * Stand-in for the Baidu map SDK (2.x) class com.baidu.mapapi.map.Overlay: something drawn over a
 * MapView (the stand-in draws nothing).
 */
package com.baidu.mapapi.map;

/**
 * Base of the overlays a MapView holds.
 */
public abstract class Overlay {
}
