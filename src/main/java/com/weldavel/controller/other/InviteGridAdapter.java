/*
 * Feeds the invite share grid, rendering each Referral as an ImageView with the icon for its
 * ShareTarget; the list it receives is kept in contents, which InviteFragment's click listener
 * indexes by position.
 */
package com.weldavel.controller.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.weldavel.R;
import com.weldavel.model.Referral;

import java.util.List;

public class InviteGridAdapter extends ArrayAdapter<Referral> {

	List<Referral> contents;
	LayoutInflater inflater;
	final InviteFragment fragment;

	public InviteGridAdapter(final InviteFragment fragment,
			final Context context, List objects) {
		super(context, R.layout.invite_grid_item, objects);
		this.fragment = fragment;
		// The same list is handed to the superclass, so the count and positions used by the grid
		// match contents.
		contents = objects;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// Function is called for every element while user scrolls
	@Override
	public View getView(int position, View cell, ViewGroup parent) {
		// Recycled cells are reused as they are and only a missing cell is inflated, without a
		// parent.
		if (cell == null) {
			cell = inflater.inflate(R.layout.invite_grid_item, null);
		}

		// The root of invite_grid_item must be an ImageView, or this cast throws.
		ImageView imageCell = (ImageView) cell;

		// A target with no case here, such as PAGE, sets no icon, so the cell keeps the recycled
		// cell's image or the layout default.
		switch (contents.get(position).getTarget()) {
		case TWITTER:
			imageCell.setImageResource(R.drawable.twitter);
			break;
		case WHATSAPP:
			imageCell.setImageResource(R.drawable.whatsapp);
			break;
		case FACEBOOK:
			imageCell.setImageResource(R.drawable.facebook);
			break;
		case LINKEDIN:
			imageCell.setImageResource(R.drawable.linkedin);
			break;
		case SMS:
			imageCell.setImageResource(R.drawable.mesaj_android);
			break;
		case EMAIL:
			imageCell.setImageResource(R.drawable.mail_android);
			break;
		case COPY:
			imageCell.setImageResource(R.drawable.copy);
			break;
		case GOOGLEPLUS:
			imageCell.setImageResource(R.drawable.google);
			break;
		}

		return (imageCell);
		}

	}
