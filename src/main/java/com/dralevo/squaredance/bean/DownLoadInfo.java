/*
 * Pairs a download URL with an int type code.
 */
package com.dralevo.squaredance.bean;

public class DownLoadInfo {
    public String url;
    public int type;

    public DownLoadInfo() {

    }

    public DownLoadInfo(String url,int type) {
        this.url = url;
        this.type =type;
    }
}
