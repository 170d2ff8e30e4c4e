// Stand-in for the map SDK's SKRouteJsonAnswer (the native renderer can't run here); routes are
// only computed offline, so no server answer is ever made.

package com.zentatec.ngx.routing;

public class SKRouteJsonAnswer {
}
