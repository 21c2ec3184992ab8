package com.dralevo.view.label;

/**
 * 标签文本内容
 */
public class BaseLabel {

    private String text;

    public BaseLabel(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
