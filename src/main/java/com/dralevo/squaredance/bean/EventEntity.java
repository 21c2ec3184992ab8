/*
 * Serializable key/value pair. The value is an untyped Object that the receiver must cast to the
 * type it expects for that key.
 */
package com.dralevo.squaredance.bean;

import java.io.Serializable;

public class EventEntity  implements  Serializable{
    public String key;
    public Object value;

    public EventEntity(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
