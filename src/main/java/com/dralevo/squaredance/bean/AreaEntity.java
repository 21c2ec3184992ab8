/*
 * Pairs an area's display name with its string id.
 */
package com.dralevo.squaredance.bean;

public class AreaEntity {
    public String name;
    public String id;

    public AreaEntity(String name, String id) {
        this.name = name;
        this.id = id;
    }
}
