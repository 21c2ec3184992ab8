/*
 * Holds one text string, fixed at construction and only read back.
 */
package com.dralevo.view.label;

/**
 * Label text content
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
