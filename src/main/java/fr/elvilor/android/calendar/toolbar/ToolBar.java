/*
 * Toolbar of event actions whose buttons report to a ToolBarListener and show the chosen mode with
 * a pressed icon. Each click goes through updateButtonsState, which turns a second click on the
 * selected button into DEFAULT_BUTTON; forceButtonState then fires the listener callback, swaps
 * the icons and records the choice in the static lastSelected. Copy, delete and share act once and
 * leave nothing selected. A caller obtains the view with getToolBarInstance, sets a listener, then
 * calls init, which wires the buttons and reapplies the remembered choice unless something is
 * copied.
 */
package fr.elvilor.android.calendar.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import fr.elvilor.android.calendar.ApplicationContext;
import fr.elvilor.android.calendar.CopyPaste;
import fr.elvilor.android.calendar.R;

@SuppressLint("InflateParams")
public class ToolBar extends LinearLayout {

	/**
	 * Button codes shared by lastSelected, updateButtonsState and forceButtonState; DEFAULT_BUTTON
	 * is the no-selection code.
	 */
	public static final int ALARM_BUTTON = 6;
	public static final int COLOR_BUTTON = 3;
	public static final int COPY_BUTTON = 4;
	public static final int DEFAULT_BUTTON = -1;
	public static final int DELETE_BUTTON = 7;
	public static final int PICTURE_BUTTON = 2;
	public static final int PRIMARY_CALENDAR_BUTTON = 1;
	/**
	 * Unlike the other codes this one is private, so only this class can force it.
	 */
	private static final int SHARE_BUTTON = 8;
	public static final int TITLE_BUTTON = 0;
	
	/**
	 * Static so the selection outlives the view; DEFAULT_BUTTON means nothing selected.
	 */
	private static int lastSelected = DEFAULT_BUTTON;
	
	/**
	 * These stay null until init looks them up in the inflated layout.
	 */
	ImageButton alarmButton;
	ImageButton colorButton;
	ImageButton copyButton;
    ImageButton deleteButton;
    private ToolBarListener listener;
    ImageButton pictureButton;
    ImageButton primaryCalendarButton;
    ImageButton shareButton;
    ImageButton titleButton;

    @SuppressWarnings("unused")
	public ToolBar(Context context) {
        super(context);
    }

    public ToolBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
     
    /**
     * A non-null instanceRoot is returned as is and must be a ToolBar for the cast; with null, a
     * new tool_bar layout is inflated and given RelativeLayout params.
     */
    public static ToolBar getToolBarInstance(Context context, View instanceRoot) {
        ToolBar toolBar = (ToolBar) instanceRoot;
        if (toolBar == null) {
        	toolBar = (ToolBar) LayoutInflater.from(context).inflate(R.layout.tool_bar, null);
        	RelativeLayout.LayoutParams params;
        	// Landscape gives a full-width bar toolbar_height tall along the bottom; otherwise a
        	// toolbar_height-wide column spans the height at the top end, with a 20 px end margin.
        	if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.toolbar_height));
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_START);
			} else {
				params = new RelativeLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.toolbar_height), LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_END);
				params.setMarginEnd(20);
			}
        	toolBar.setLayoutParams(params);
        }
        return toolBar;
    }
	
    public static void reset(Context context) {
        // Inflates a fresh toolbar and drops it; lastSelected is not changed here.
        getToolBarInstance(context, null);
    }
    
	public static int getLastSelected() {
		return lastSelected;
	}

	public static void setLastSelected(int lastSelected) {
		ToolBar.lastSelected = lastSelected;
	}

	public void setListener(ToolBarListener listener) {
		this.listener = listener;
	}

	/**
	 * Call after setListener, because forceButtonState fires the listener, including the
	 * DEFAULT_BUTTON path that runs when nothing was selected.
	 */
	public void init() {
		initTitleButton();
		initPrimaryCalendarButton();
		initPictureButton();
		initColorButton();
		initCopyButton();
		initAlarmsButton();
		initShareButton();
		initDeleteButton();
		// Restores the buttons copyingEvent hid; the copy button is not among them and is left as
		// is.
		titleButton.setVisibility(VISIBLE);
		primaryCalendarButton.setVisibility(VISIBLE);
		pictureButton.setVisibility(VISIBLE);
		colorButton.setVisibility(VISIBLE);
		alarmButton.setVisibility(VISIBLE);
		shareButton.setVisibility(VISIBLE);
		deleteButton.setVisibility(VISIBLE);
		// The remembered mode is re-fired and redrawn only while nothing is copied; otherwise
		// icons and listener are left untouched.
		if (CopyPaste.getCopied() == null)
			forceButtonState(lastSelected);
	}

	private void initTitleButton() {
		titleButton = (ImageButton) findViewById(R.id.titleButton);
		// Each mode button's click goes through updateButtonsState, so a repeat click toggles it
		// off.
		titleButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateButtonsState(TITLE_BUTTON);
			}
		});
	}
	
	private void initPrimaryCalendarButton() {
		primaryCalendarButton = (ImageButton) findViewById(R.id.primaryCalendar1Button);
		primaryCalendarButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateButtonsState(PRIMARY_CALENDAR_BUTTON);
			}
		});
	}
	
	private void initPictureButton() {
		pictureButton = (ImageButton) findViewById(R.id.pictureButton);
		pictureButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateButtonsState(PICTURE_BUTTON);
			}
		});
	}
	
	private void initColorButton() {
		colorButton = (ImageButton) findViewById(R.id.colorButton);
		colorButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateButtonsState(COLOR_BUTTON);
			}
		});
	}
	
	private void initCopyButton() {
		copyButton = (ImageButton) findViewById(R.id.copyButton);
		copyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateButtonsState(COPY_BUTTON);
			}
		});
		// A long press drops the copied item; the toolbar hides when the current grid has no
		// selected item, otherwise only the copy icon returns to normal.
		copyButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.remove_paste_button), Toast.LENGTH_SHORT);
				toast.show();
				CopyPaste.setCopied(null);
				if (ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().getSelected() == null) {
					ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().hideToolBar();
				} else {
					copyButton.setImageResource(R.drawable.tl_copy);
				}
				return true;
			}
		});
	}
	
	private void initAlarmsButton() {
		alarmButton = (ImageButton) findViewById(R.id.alarmsButton);
		alarmButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateButtonsState(ALARM_BUTTON);
			}
		});
	}
	
	private void initShareButton() {
		shareButton = (ImageButton) findViewById(R.id.shareButton);
		shareButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateButtonsState(SHARE_BUTTON);
			}
		});
	}
	
	private void initDeleteButton() {
		deleteButton = (ImageButton) findViewById(R.id.deleteButton);
		// Deletion needs a long press; a plain click only shows a hint toast.
		deleteButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				updateButtonsState(DELETE_BUTTON);
				Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.event_removed), Toast.LENGTH_SHORT);
				toast.show();
				return true;
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.long_click_to_remove), Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
	
	/**
	 * Example: with lastSelected == COLOR_BUTTON, another click on colour forces DEFAULT_BUTTON,
	 * firing fireDefault and resetting the icons. Copy, delete and share are never stored, so
	 * their clicks always fire.
	 */
	private void updateButtonsState(int button) {
		int actionToDo;
		if (lastSelected == button) {
			actionToDo = DEFAULT_BUTTON;
        } else {
        	actionToDo = button;
        }
        forceButtonState(actionToDo);
	}
	
	/**
	 * Public so callers can set a mode without the toggle; the listener must be set and init must
	 * have run, since every case calls the listener and most set icons.
	 */
	public void forceButtonState(int actionToDo) {
		switch (actionToDo) {
        case TITLE_BUTTON:
            listener.fireSetTitle();
        	titleButton.setImageResource(R.drawable.tl_title_pressed);
        	primaryCalendarButton.setImageResource(R.drawable.tl_primary_calendar);
        	pictureButton.setImageResource(R.drawable.tl_secondary_calendar);
        	colorButton.setImageResource(R.drawable.tl_color);
        	alarmButton.setImageResource(R.drawable.tl_alarms);
            break;
        case PRIMARY_CALENDAR_BUTTON:
            listener.fireSelectPrimaryCalendar();
        	titleButton.setImageResource(R.drawable.tl_title);
        	primaryCalendarButton.setImageResource(R.drawable.tl_primary_calendar_pressed);
        	pictureButton.setImageResource(R.drawable.tl_secondary_calendar);
        	colorButton.setImageResource(R.drawable.tl_color);
        	alarmButton.setImageResource(R.drawable.tl_alarms);
            break;
        case PICTURE_BUTTON:
            listener.firePicture();
        	titleButton.setImageResource(R.drawable.tl_title);
        	primaryCalendarButton.setImageResource(R.drawable.tl_primary_calendar);
        	pictureButton.setImageResource(R.drawable.tl_secondary_calendar_pressed);
        	colorButton.setImageResource(R.drawable.tl_color);
        	alarmButton.setImageResource(R.drawable.tl_alarms);
            break;
        case COLOR_BUTTON:
            listener.fireSelectColor();
        	titleButton.setImageResource(R.drawable.tl_title);
        	primaryCalendarButton.setImageResource(R.drawable.tl_primary_calendar);
        	pictureButton.setImageResource(R.drawable.tl_secondary_calendar);
        	colorButton.setImageResource(R.drawable.tl_color_pressed);
        	alarmButton.setImageResource(R.drawable.tl_alarms);
        	break;
        case COPY_BUTTON:
            listener.fireCopy();
        	titleButton.setImageResource(R.drawable.tl_title);
        	primaryCalendarButton.setImageResource(R.drawable.tl_primary_calendar);
        	pictureButton.setImageResource(R.drawable.tl_secondary_calendar);
        	colorButton.setImageResource(R.drawable.tl_color);
        	alarmButton.setImageResource(R.drawable.tl_alarms);
            // Only the copy case changes the copy icon; the other cases leave it as it was.
            copyButton.setImageResource(R.drawable.tl_copy_selected);
            break;
        case ALARM_BUTTON:
            listener.fireAlarmsSelection();
        	titleButton.setImageResource(R.drawable.tl_title);
        	primaryCalendarButton.setImageResource(R.drawable.tl_primary_calendar);
        	pictureButton.setImageResource(R.drawable.tl_secondary_calendar);
        	colorButton.setImageResource(R.drawable.tl_color);
            alarmButton.setImageResource(R.drawable.tl_alarms_pressed);
            break;
        // Delete leaves every icon as it was.
        case DELETE_BUTTON:
            listener.fireDelete();
            break;
        case SHARE_BUTTON:
            // No break: share falls through to the default case, so fireDefault also runs and the
            // icons are reset.
            listener.fireShare();
        default:
            listener.fireDefault();
        	titleButton.setImageResource(R.drawable.tl_title);
        	primaryCalendarButton.setImageResource(R.drawable.tl_primary_calendar);
        	pictureButton.setImageResource(R.drawable.tl_secondary_calendar);
        	colorButton.setImageResource(R.drawable.tl_color);
        	alarmButton.setImageResource(R.drawable.tl_alarms);
            break;
		}
		// One-shot actions clear the selection, so a later init does not replay them; every other
		// code, DEFAULT_BUTTON included, is stored.
		if (actionToDo == DELETE_BUTTON || actionToDo == COPY_BUTTON || actionToDo == SHARE_BUTTON) {
			lastSelected = DEFAULT_BUTTON;
		} else {
			lastSelected = actionToDo;
		}
	}
	
	/**
	 * Leaves only the copy button visible and marked selected while an item is being copied; init
	 * makes the others visible again.
	 */
	public void copyingEvent() {
		titleButton.setVisibility(INVISIBLE);
		primaryCalendarButton.setVisibility(INVISIBLE);
		pictureButton.setVisibility(INVISIBLE);
		colorButton.setVisibility(INVISIBLE);
		alarmButton.setVisibility(INVISIBLE);
		shareButton.setVisibility(INVISIBLE);
		deleteButton.setVisibility(INVISIBLE);
		copyButton.setImageResource(R.drawable.tl_copy_selected);
	}
	
}
