/*
 * Wraps the response body, in which res_data holds a list of CityInfo beans and nothing else.
 */
package com.dralevo.squaredance.entity;

import com.dralevo.squaredance.bean.CityInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 获取已开通业务城市列表实体类
 */
public class CityInfoEntity extends BaseEntity {
    public CityInfoData res_data;

    public static class CityInfoData implements Serializable {
        public List<CityInfo> list;
    }
}
