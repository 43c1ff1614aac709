/*
 * Builds an expandable category tree under a MainActivity host. setCategory adds one top-level row
 * per child of the given node, each with an empty collapsed container. Clicking an expandable row
 * toggles it, and the first expansion fills the container on demand with an "all" row plus one row
 * per subcategory, down to two further levels. Non-expandable rows open their category in the
 * activity. Every row's CategoryTag goes into one shared list, which toggleItem scans to collapse
 * other open rows of the same or a deeper level.
 */
package com.weldavel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weldavel.R;
import com.weldavel.controller.MainActivity;
import com.weldavel.model.CategoryNode;
import com.weldavel.tools.WeldavelUtils;

import java.util.ArrayList;

public class SectionView extends LinearLayout implements View.OnClickListener {
	
	private boolean collapseOthers = true;
	/**
	 * Holds every tag created so far, including the nested rows that toggleItem adds later.
	 */
	private ArrayList<CategoryTag> items;
	private MainActivity activity;
	private LayoutInflater inflater;
	
	public SectionView(Context context) {
		super(context);
		this.activity = (MainActivity) context;
	}

	public SectionView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		this.activity = (MainActivity) context;
	}
	
	public SectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		this.activity = (MainActivity) context;
	}
	
	public void setCategory(CategoryNode node) {
		if(node != null) {
			items = new ArrayList<CategoryTag>();
			// The inflater set here is reused by toggleItem, so rows can only expand after
			// setCategory has run.
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (int i = 0; i < node.getChildren().size(); i++) {
				CategoryNode child = node.getChildren().get(i);
				View view = inflater.inflate(R.layout.main_category_item, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.main_category_item_icon);
				if (child.getIconUrl() != null && child.getIconUrl().length() > 0) {
					ImageLoader.getInstance().displayImage(child.getIconUrl(), imageView);
				}			
				ImageView arrow = (ImageView) view.findViewById(R.id.main_category_item_arrow);
				TextView text = (TextView) view.findViewById(R.id.main_category_item_title);
				text.setText(child.getTitle());
				LinearLayout container = (LinearLayout) view.findViewById(R.id.main_category_item_layout);
				LinearLayout item = (LinearLayout) view.findViewById(R.id.main_category_item);
				ViewGroup.LayoutParams params = container.getLayoutParams();
				// Zero height keeps the child container empty on screen until the row is first
				// expanded.
				params.height = 0;
				container.requestLayout();
				CategoryTag ct = new CategoryTag(this);
				ct.expandable = true;
				// Type 1 marks top-level rows, type 2 second-level rows and their "all" rows, and
				// type 3 rows that only open a category.
				ct.type = 1;
				ct.container = container;				
				ct.arrow = arrow;
				ct.category = child;
				ct.groupIndex = i;
				ct.childIndex = -1;
				items.add(ct);
				item.setTag(ct);
				item.setOnClickListener(this);
				addView(view);
			}	
		}
	}

	@Override
	public void onClick(View v) {
		CategoryTag tag = (CategoryTag) v.getTag();
		// Type 1 rows are always expandable. A non-expandable type 2 row here is the "all" entry
		// under a top-level row, and both it and type 3 rows open their category.
		if(tag.expandable) {
			toggleItem(v);
		} else {
			switch (tag.type) {
			case 2:
				activity.openCategory(tag.category);
				break;
			case 3:
				activity.openCategory(tag.category);
				break;
			}
		}		
	}

	private void toggleItem(View v) {
		CategoryTag tag = (CategoryTag) v.getTag();
		// Expanded state is read from the container's visibility, so collapseView and expandView
		// must keep that visibility in step.
		boolean isExpanded = (tag.container.getVisibility() == View.VISIBLE);
		if(isExpanded) {
			tag.arrow.setImageResource(R.drawable.arrow_down_dark);
			if(hasIndentLine(tag)) {
				// A collapsed second-level row indents its separator line by 70 dp; expanding sets
				// the indent back to 0 so the line spans the full width.
				setLeftMargin(tag.line, 70);
			}
			WeldavelUtils.collapseView(tag.container);
		} else {
			// Rows are built only on the first expansion; later expansions reuse the views already
			// in the container.
			if(tag.container.getChildCount() == 0) {
				if(tag.type == 1) {
					View view = inflater.inflate(R.layout.sub_category_item, null);
					CustomTextView text = (CustomTextView) view.findViewById(R.id.sub_category_item_title);
					// The "all" entry points at the same category as the row being expanded.
					text.setText("Tüm " + tag.category.getTitle() + " »");
					text.setType(2);
					ImageView arrow = (ImageView) view.findViewById(R.id.sub_category_item_arrow); 
					arrow.setVisibility(View.GONE);
					LinearLayout container = (LinearLayout) view.findViewById(R.id.sub_category_item_layout);
					LinearLayout item = (LinearLayout) view.findViewById(R.id.sub_category_item);
					ViewGroup.LayoutParams params = container.getLayoutParams();
					params.height = 0;
					container.requestLayout();
					CategoryTag ct = new CategoryTag(this);
					ct.expandable = false;
					ct.type = 2;
					ct.container = container;				
					ct.arrow = arrow;
					ct.category = tag.category;
					ct.groupIndex = -1;
					ct.childIndex = tag.childIndex;
					items.add(ct);
					item.setTag(ct);
					item.setOnClickListener(this);
					tag.container.addView(view);
					for (int i = 0; i < tag.category.getChildren().size(); i++) {
						CategoryNode child = tag.category.getChildren().get(i);
						view = inflater.inflate(R.layout.sub_category_item, null);
						text = (CustomTextView) view.findViewById(R.id.sub_category_item_title);
						text.setText(child.getTitle());
						arrow = (ImageView) view.findViewById(R.id.sub_category_item_arrow); 
						container = (LinearLayout) view.findViewById(R.id.sub_category_item_layout);
						item = (LinearLayout) view.findViewById(R.id.sub_category_item);
						View line = view.findViewById(R.id.sub_category_item_line);
						// The last subcategory's separator gets no left margin, so the list ends
						// with a full-width line.
						if(i == tag.category.getChildren().size() - 1) {
							MarginLayoutParams params2 = (MarginLayoutParams) line.getLayoutParams();
							params2.leftMargin = 0;
						}
						params = container.getLayoutParams();
						params.height = 0;
						container.requestLayout();
						ct = new CategoryTag(this);
						ct.expandable = true;
						ct.type = 2;
						ct.container = container;				
						ct.arrow = arrow;
						ct.category = child;
						ct.line = line;
						ct.childIndex = i;
						ct.groupIndex = tag.groupIndex;
						// A subcategory without children becomes a type 3 leaf with a right arrow,
						// which opens the category on click.
						if(ct.category.getChildren() == null || ct.category.getChildren().size() == 0) {
							ct.expandable = false;
							ct.arrow.setImageResource(R.drawable.arrow_right_dark);
							ct.type = 3;
						}
						items.add(ct);
						item.setTag(ct);
						item.setOnClickListener(this);
						tag.container.addView(view);
					}
				} else if(tag.type == 2) {
					if(hasIndentLine(tag)) {
						setLeftMargin(tag.line, 0);
					}
					// Third-level rows carry no container, arrow or line, and every one of them is
					// non-expandable.
					View view = inflater.inflate(R.layout.last_category_item, null);					
					CustomTextView text = (CustomTextView) view.findViewById(R.id.last_category_item_title);
					text.setText("Tüm " + tag.category.getTitle() + " »");
					text.setType(2);
					ImageView arrow = (ImageView) view.findViewById(R.id.last_category_item_arrow); 
					arrow.setVisibility(View.GONE);
					CategoryTag ct = new CategoryTag(this);
					ct.expandable = false;
					ct.type = 3;
					ct.category = tag.category;
					items.add(ct);
					view.setTag(ct);
					view.setOnClickListener(this);
					tag.container.addView(view);
					if (tag.category.getChildren() != null) {
						for (int i = 0; i < tag.category.getChildren().size(); i++) {
							CategoryNode child = tag.category.getChildren().get(i);
							view = inflater.inflate(R.layout.last_category_item, null);
							text = (CustomTextView) view.findViewById(R.id.last_category_item_title);
							text.setText(child.getTitle());
							View line = view.findViewById(R.id.last_category_item_line);
							if(i == tag.category.getChildren().size() - 1) {
								MarginLayoutParams params2 = (MarginLayoutParams) line.getLayoutParams();
								params2.leftMargin = 0;
							}
							ct = new CategoryTag(this);
							ct.expandable = false;
							ct.type = 3;
							ct.category = child;
							items.add(ct);
							view.setTag(ct);
							view.setOnClickListener(this);
							tag.container.addView(view);
						}
					}					
				}
			} else {				
				// The container is already populated, so only the indent line needs moving before
				// it expands again.
				if(hasIndentLine(tag)) {
					setLeftMargin(tag.line, 0);
				}
			}
			
			if(collapseOthers) {
				for (CategoryTag ct : items) {
					// The expandable check comes first so that tags without a container are
					// skipped. With type >= tag.type, opening a top-level row closes open
					// top-level and second-level rows, while opening a second-level row leaves its
					// open parent alone. The row being opened is not visible yet, so it is not
					// touched.
					if(ct.expandable && ct.container.getVisibility() == View.VISIBLE && ct.type >= tag.type) {
						ct.arrow.setImageResource(R.drawable.arrow_down_dark);
						if(ct.type == 2) {
							if(hasIndentLine(ct)) {
								setLeftMargin(ct.line, 70);
							}
						}
						WeldavelUtils.collapseView(ct.container);
					}
				}
			}
			tag.arrow.setImageResource(R.drawable.arrow_up_dark);
			WeldavelUtils.expandView(tag.container);
		}		
	}
	
	private void setLeftMargin(View line, int marginValue) {
		MarginLayoutParams params = (MarginLayoutParams) line.getLayoutParams();
		params.setMargins(WeldavelUtils.dpToPx(marginValue), 0, 0, 0);
		line.requestLayout();
	}

	private boolean hasIndentLine(CategoryTag ct) {
		// Only second-level rows built in toggleItem carry a line; top-level rows and "all" rows
		// have none.
		return ct.type == 2 && ct.line != null;
	}
}
