/*
 * Caches the child views of one FAQ row so a recycled row is rebound without new lookups;
 * FaqListAdapter fills the fields on inflation and stores the holder as the row's tag.
 */
package com.weldavel.adapter;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class FaqRowViewHolder {
    final FaqListAdapter adapter;
    TextView countText;
    TextView questionText;
    TextView answerText;
    RelativeLayout answerLayout;
    LinearLayout headerLayout;
    ImageButton downIcon;

    FaqRowViewHolder(FaqListAdapter adapter) {
        this.adapter = adapter;
    }
}
