/*
 * Caches the child views found in each row in a SparseArray kept as the row's tag, so repeated
 * getView calls on a recycled row skip findViewById. The row's tag must be unused or already such
 * an array, because it is cast without a check.
 */
package com.lorvotia.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表 ViewHolder 工具类，子控件缓存在行视图的 tag 中
 */
public class HolderUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            convertView.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
