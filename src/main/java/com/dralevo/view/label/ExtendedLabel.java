/*
 * Label text with extra values attached; of these, only level (from the constructor) and the
 * ClickSpan callback (through setListener) are assigned in this class.
 */
package com.dralevo.view.label;

/**
 * 一个封装了额外信息的标签文本内容，可设置事件回调。
 *
 */
public class ExtendedLabel extends BaseLabel {

    /**
     * 标签文本内容的自定义信息，int类型
     */
    private int level;

    /**
     * 标签文本内容的自定义信息，int类型
     */
    private int count;

    /**
     * 标签文本内容的自定义信息，float类型
     */
    private float ratio;

    /**
     * 标签文本内容的自定义信息，boolean类型
     */
    private boolean flagA;

    /**
     * 标签文本内容的自定义信息，boolean类型
     */
    private boolean flagB;

    /**
     * 标签文本内容的自定义信息，boolean类型
     */
    private boolean flagC;

    private ClickSpan listener;

    public ExtendedLabel(String str) {
        super(str);
    }

    public ExtendedLabel(String str, int level) {
        this(str);
        this.level = level;
    }

    /**
     * 设置此标签文本内容的事件回调
     */
    public ExtendedLabel setListener(ClickSpan listener) {
        // Returns this so a label can be created and given its callback in one expression.
        this.listener = listener;
        return this;
    }

    public int getLevel() {
        return level;
    }

    public int getCount() {
        return count;
    }

    public float getRatio() {
        return ratio;
    }

    public boolean isFlagA() {
        return flagA;
    }

    public boolean isFlagB() {
        return flagB;
    }

    public boolean isFlagC() {
        return flagC;
    }

    public ClickSpan getListener() {
        return listener;
    }
}
