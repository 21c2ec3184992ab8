package com.dralevo.squaredance.api4;

/**
 * api接口标记类
 */
public interface ApiMarker {
}
