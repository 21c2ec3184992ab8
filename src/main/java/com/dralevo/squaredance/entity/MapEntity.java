/*
 * Holds an untyped String-to-String map as res_data; toString prints the map's contents.
 */
package com.dralevo.squaredance.entity;

import java.util.Map;

public class MapEntity extends  BaseEntity{

    public Map<String,String> res_data;

    @Override
    public String toString() {
        return "MapEntity{" +
                "res_data=" + res_data +
                '}';
    }
}
