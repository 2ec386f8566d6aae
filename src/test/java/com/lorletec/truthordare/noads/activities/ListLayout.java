/*
 * A RecyclerView creates no row views until it is measured and laid out, which this helper does at
 * a fixed size.
 */
package com.lorletec.truthordare.noads.activities;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Lays a RecyclerView out so its rows exist as child views. */
final class ListLayout {

    static RecyclerView laidOut(RecyclerView list) {
        // Pending main-thread work, such as adapter updates, runs first so the layout sees current
        // data.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }
}
