/*
 * Shows a grid of event pictures in a post-it and lets a tap set or clear the picture of the
 * selected event. The static list fixes which cells exist and their order. The inner adapter
 * builds one PictureView per cell and highlights the one matching the event's picture. The click
 * listener toggles the choice. Each change goes through setSelectedPicture, which writes the
 * picture into the event, redraws it and saves it through the content resolver.
 */
package fr.elvilor.android.calendar.centralview.postit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.centralview.EventStates;
import fr.elvilor.android.calendar.centralview.EventView;

import java.util.ArrayList;
import java.util.List;

public class PostItPicture extends AbstractPostIt {
	
	/**
	 * Grid order follows insertion order here, so position 0 is REPAS and the adapter reports nine
	 * cells.
	 */
	private static List<Pictures> values = new ArrayList<Pictures>();
	static {
		values.add(Pictures.REPAS);
		values.add(Pictures.RENDEZ_VOUS);
		values.add(Pictures.FETE);
		values.add(Pictures.SPORT);
		values.add(Pictures.TRAVAIL);
		values.add(Pictures.CULTURE);
		values.add(Pictures.SHOPPING);
		values.add(Pictures.SANTE);
		values.add(Pictures.TRANSPORT);
	}
	
	/**
	 * Holds the cell built for position 0, so later requests for that position with no matching
	 * recycled view reuse it instead of building a new one.
	 */
	PictureView zeroPosition = null;

	public PostItPicture(Context context) {
		super(context);
	}
	
	public PostItPicture(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PostItPicture(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void init(EventView event) {
		super.init(event);
		GridView gridView = (GridView) findViewById(R.id.pictures);
		gridView.setAdapter(new PicturesAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				PictureView pictv = (PictureView) v;
				// Picking a picture other than the event's current one moves the highlight to it.
				// Tapping the current picture again clears it and leaves the event with no
				// picture.
				if(selected.getEvent().getPicture() == null || selected.getEvent().getPicture() != pictv.getPicture()) {
					if(selectedPicture != null) {
						selectedPicture.unSelect();
					}
					pictv.select();
					setSelectedPicture(pictv);
				} else {
					pictv.unSelect();
					setSelectedPicture(null);
				}
			}
		});
	}
	
	/**
	 * Cell currently highlighted, or null; the next pick reads it to remove its highlight.
	 */
	private PictureView selectedPicture = null;
	
	public void setSelectedPicture(PictureView pv) {
		selectedPicture  = pv;
		// The event's picture follows the view, so a null view sets it to null. The event is then
		// redrawn, put in SELECTED mode and written back to storage.
		if(selectedPicture != null) selected.getEvent().setPicture(pv.getPicture());
		else selected.getEvent().setPicture(null);
		selected.update();
		selected.setMode(EventStates.SELECTED);
		selected.getEvent().update(getContext().getContentResolver());
	}
	
	private class PicturesAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return values.size();
		}
		
		@Override
		public Object getItem(int pos) {
			return values.get(pos);
		}
		
		@Override
		public long getItemId(int pos) {
			// Every item has id 0; the click listener reads the picture from the clicked view, not
			// from the id.
			return 0;
		}
		
		@Override 
		public View getView(int position, View view, ViewGroup viewGroup) {
			
			PictureView pictv = (PictureView) view;
			
			// A recycled view is returned as is only when it shows this position's picture; else the
			// cell is built as for no view.
			if (pictv == null || pictv.getPicture() != getItem(position)) {
				if(position == 0 
						&& zeroPosition != null) {
					pictv = zeroPosition;
				} else {
					pictv = new PictureView(getContext());
					final Pictures pic = (Pictures) getItem(position);
					pictv.setPicture(pic);
					// Building a cell for the event's current picture highlights it and calls
					// setSelectedPicture, so the event is saved again each time that cell is
					// created.
					if(selected.getEvent().getPicture() != null && selected.getEvent().getPicture() == pic) {
						pictv.select();
						setSelectedPicture(pictv);
					} else {
						pictv.unSelect();
					}
					if(position == 0) {
						zeroPosition  = pictv;
					}
				} 
			}
			return pictv;
		}
	}
	
}
