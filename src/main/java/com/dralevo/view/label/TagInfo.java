/*
 * Label built with a null string that carries an arbitrary tag object and an index, both read-only
 * here.
 */
package com.dralevo.view.label;

/**
 * 携带自定义tag与index的标签文本。
 *
 */
public class TagInfo extends BaseLabel {

    protected TagInfo() {
        super(null);
    }

    private Object tag;

    private int index;

    public Object getTag() {
        return tag;
    }

    public int getIndex() {
        return index;
    }
}
