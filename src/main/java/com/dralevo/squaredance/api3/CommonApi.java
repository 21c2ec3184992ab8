package com.dralevo.squaredance.api3;

/**
 * 公共服务接口定义
 */
public interface CommonApi {
}
