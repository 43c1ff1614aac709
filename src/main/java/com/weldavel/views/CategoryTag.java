package com.weldavel.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weldavel.model.CategoryNode;

/**
 * Tag of a SectionView row: the category, its views, and its place in the tree. Type 1 is a top
 * group, 2 a subcategory and 3 a leaf.
 */
class CategoryTag {
    /**
     * Fixed when the tag is made; the other fields are set afterwards and stay mutable.
     */
    final SectionView sectionView;
    boolean expandable;
    int type;
    ViewGroup container;
    ImageView arrow;
    View line;
    CategoryNode category;
    int groupIndex;
    int childIndex;

    CategoryTag(SectionView sectionView) {
        this.sectionView = sectionView;
    }
}
