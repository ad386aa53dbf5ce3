package com.tourye.library.base;

import android.content.Context;

/**
 * A view a presenter talks to.
 */
public interface BaseView {
    Context getContext();
}
