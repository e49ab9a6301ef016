// Stand-in for AMap's navigation SDK (routing engine and servers, not served): a model type that
// the navigation callbacks carry; the stand-in never fills it.
package com.amap.api.navi.model;

public class AimLessModeStat {
}
