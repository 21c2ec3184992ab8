/*
 * Pairs a url with an int process value, and the only constructor requires both.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

public class SmallVideoInfo implements Serializable {
    public String url;
    public int process;
    public SmallVideoInfo(String url, int process){
        this.url = url;
        this.process = process;
    }

}
