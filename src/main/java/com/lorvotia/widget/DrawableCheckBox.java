/*
 * CheckBox subclass with only the XML inflation constructor; it adds no behaviour.
 */
package com.lorvotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 带图标的复选框（图标由布局中的 drawable 设置）
 */
public class DrawableCheckBox extends CheckBox {

    public DrawableCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
