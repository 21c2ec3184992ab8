/*
 * Integer constants for placing the clickable part at top, center or bottom.
 */
package com.dralevo.view.span;

/**
 * 可点击部分的位置
 */
public class SpecialGravity
{
    public static final int TOP = 0x0001;
    
    public static final int CENTER = 0x0002;
    
    public static final int BOTTOM = 0x0003;
}
