/*
 * Edits the selected event's title, description and location in a post-it. Typing in any field
 * copies the text into the event and redraws it. Losing focus saves the event through the content
 * resolver. init wires the title field, then calls the two manage methods, which load the other
 * two fields from the event and attach their listeners. Each title edit calls those methods again.
 */
package fr.elvilor.android.calendar.centralview.postit;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.centralview.EventView;

public class PostItTitle extends AbstractPostIt {
	
	private	EditText title = null;
	private EditText description = null;
	/**
	 * Copies the description into the event on every keystroke; it is saved only when the field
	 * loses focus.
	 */
	private TextWatcher descTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			selected.getEvent().setDescription(description.getText().toString());
			selected.update();
		}
	
	};
	
	private EditText location = null;
	/**
	 * Works like the description watcher, but for the location field.
	 */
	private TextWatcher locationTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			selected.getEvent().setLocation(location.getText().toString());
			selected.update();
		}
	
	};

	public PostItTitle(Context context) {
		super(context);
	}
	
	public PostItTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PostItTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void init(EventView event) {
		// super.init comes first; everything below reads selected and looks up child views.
		super.init(event);
		title = (EditText) findViewById(R.id.title);
		title.setText(selected.getEvent().getTitle());
		title.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
			public void afterTextChanged(Editable s) {
				selected.getEvent().setTitle(title.getText().toString());
				selected.update();
				// Each title change reruns both manage methods, which reset description and
				// location text from the event and add their listeners again.
				manageDescriptionField();
				manageLocationField();
			}
		});
		title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the field stores the final text and persists the event; keystrokes alone
				// change it only in memory.
				if(!hasFocus) {
					selected.getEvent().setTitle(title.getText().toString());
					selected.update();
					selected.getEvent().update(getContext().getContentResolver());
				}
			}
		});
		
		// The title wraps within at most three lines and shows a Done key. It takes focus so it is
		// ready for typing as soon as init finishes.
		title.setHorizontallyScrolling(false);
		title.setMaxLines(3);
		title.setActivated(true);
		title.setImeOptions(EditorInfo.IME_ACTION_DONE);
		title.setFocusableInTouchMode(true);
		title.requestFocus();
		
		manageDescriptionField();
		manageLocationField();
	}
	
	private void manageLocationField() {
		location  = (EditText) findViewById(R.id.location);
		location.setText(selected.getEvent().getLocation());
		location.addTextChangedListener(locationTextWatcher);
		location.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					// Leaving the field persists the location, as the title's focus listener does
					// for the title.
					selected.getEvent().setLocation(location.getText().toString());
					selected.update();
					selected.getEvent().update(getContext().getContentResolver());
				}
			}
		});
		location.setHorizontallyScrolling(false);
		location.setMaxLines(3);
		location.setActivated(true);
		location.setImeOptions(EditorInfo.IME_ACTION_DONE);
		location.setFocusableInTouchMode(true);
	}
	
	private void manageDescriptionField() {
		description = (EditText) findViewById(R.id.description);
		description.setText(selected.getEvent().getDescription());
		description.addTextChangedListener(descTextWatcher);
		description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					// Only persists here, because descTextWatcher has already copied each change
					// into the event.
					selected.getEvent().update(getContext().getContentResolver());
				}
			}
		});
		description.setFocusableInTouchMode(true);
		// Unlike title and location, the description is multi-line and asks the keyboard for no
		// Enter action.
		description.setSingleLine(false);
		description.setActivated(true);
		description.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		
	}
	
}
