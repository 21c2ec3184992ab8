/*
 * Integer flags choosing whether regex matches become clickable spans for only the first match,
 * only the last, or all of them.
 */
package com.dralevo.view.span;

public class SpecialConvertMode
{
    /**
     * 正则表达式转换成ClickableSpan 方式 仅只转换匹配到的第一个ClickableSpan
     */
    public static final int ONLY_FIRST = 0x0001;
    
    /**
     * 正则表达式转换成ClickableSpan方式  仅只转换匹配到的最后的一个ClickableSpan
     */
    public static final int ONLY_LAST = 0x0002;
    
    /**
     * 正则表达式转换成ClickableSpan方式  转换所有匹配到的ClickableSpan
     */
    public static final int ALL = 0x0003;
}
