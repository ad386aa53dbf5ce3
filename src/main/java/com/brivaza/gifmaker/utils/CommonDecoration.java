package com.brivaza.gifmaker.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap of the given dp after every item but the last, to the right for a horizontal list and
 * below for a vertical one.
 */
public class CommonDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int space;

    public CommonDecoration(Context context, int orientation, int dp) {
        this.orientation = orientation;
        this.space = (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
            return;
        }
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.right = space;
        } else {
            outRect.bottom = space;
        }
    }
}
