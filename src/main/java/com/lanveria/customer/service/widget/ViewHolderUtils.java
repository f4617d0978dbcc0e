package com.lanveria.customer.service.widget;

import android.util.SparseArray;
import android.view.View;

/**
 * Row-view holder kept in the row's tag: the child views found by id, and one extra object (the
 * row's badge).
 */
public class ViewHolderUtils {

    private static class Holder {
        final SparseArray<View> views = new SparseArray<>();
        Object extra;
    }

    private static Holder holder(View row) {
        if (!(row.getTag() instanceof Holder)) {
            row.setTag(new Holder());
        }
        return (Holder) row.getTag();
    }

    public static View getView(View row, int id) {
        Holder holder = holder(row);
        View view = holder.views.get(id);
        if (view == null) {
            view = row.findViewById(id);
            holder.views.put(id, view);
        }
        return view;
    }

    public static void setTag(View row, BadgeView badge) {
        holder(row).extra = badge;
    }

    public static Object getTag(View row) {
        return holder(row).extra;
    }
}
