/*
 * Draws one calendar event as a coloured block with time and text, an optional picture and an
 * alarm icon. In the selected state it also gets a thicker border and a floating resize button,
 * which is placed in the current grid's resizer coordinator layout. The constructors build the
 * text view; initContent then binds the event, colour, width and owning grid. update redraws size,
 * text, colour, picture and reminder, then tells the grid to re-check overlaps. setMode switches
 * the border stroke and adds or removes the resize button, while subclasses supply size, alpha and
 * text size.
 */
package fr.elvilor.android.calendar.centralview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fr.elvilor.android.calendar.ApplicationContext;
import fr.elvilor.android.calendar.CalendarUtils;
import fr.elvilor.android.calendar.ColorUtils;
import fr.elvilor.android.calendar.CustomBorderDrawable;
import fr.elvilor.android.calendar.ExpandableTextView;
import fr.elvilor.android.calendar.GillSansTextView;
import fr.elvilor.android.calendar.MainActivity;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.centralview.monthview.MonthEventView;
import fr.elvilor.android.calendar.centralview.monthview.PopupEventView;

import java.util.Calendar;

public abstract class EventView extends RelativeLayout {

	/**
	 * Date last passed to update(Calendar); update() with no argument redraws with it, so it is
	 * null until set here or through setDisplayedDate.
	 */
	protected Calendar displayedDate;

	/**
	 * Width handed to initContent; this class stores it but never reads it.
	 */
	protected float layoutWidth;

	/**
	 * Starts as ON_CREATION; update re-applies it only when it is SELECTED, to restore the border
	 * that setEventColor drops.
	 */
	private EventStates mode = EventStates.ON_CREATION;

	protected GillSansTextView textView;

	/**
	 * The grid's hoursGridView, found in initContent and passed to the resize button's touch
	 * listener.
	 */
	protected LockableScrollView scrollView;

	/**
	 * The grid given to initContent; it stays null before that, which is why update checks it
	 * before calling fireUpdateDisplay.
	 */
	protected EventChangeListener changeListener;

	protected Event event;

	/**
	 * Position values are assigned by GridManager.manageConflicts depending on overlaps with other
	 * event views.
	 */
	public static final int POSITION_LEFT = 0;

	public static final int POSITION_RIGHT = 1;

	public static final int POSITION_CENTRAL = 2;

	private int position = POSITION_CENTRAL;

	public EventView(final Context context) {
		super(context);
		init();
	}

	public EventView(final Context context,	final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EventView(final Context context,	final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs from every constructor, so getTextSize and getDefaultAlpha are called before any
	 * subclass field initialisers have run. Month views get no text view, leaving textView null;
	 * setEventColor checks for that. Popups get an ExpandableTextView with wrap-content height,
	 * and every other view gets a GillSansTextView filling the block. Both padded cases use a
	 * quarter of MainActivity.screenWidth on the left and right, so a value of 8 gives 2 px on
	 * each side.
	 */
	protected void init() {
		if(!(this instanceof MonthEventView || this instanceof PopupEventView)) {
			textView = new GillSansTextView(getContext());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
			textView.setSingleLine(false);
			textView.setFontFamily(Typeface.NORMAL, this.getContext());
			// The child's alpha multiplies with the view's own alpha, so 1.0 leaves the text as
			// faded as the whole block and no more.
			textView.setAlpha(1.0f);
			RelativeLayout.LayoutParams textparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			setAlpha(getDefaultAlpha());
			setPadding(MainActivity.screenWidth / 4,0,MainActivity.screenWidth / 4,0);
			addView(textView, textparams);
		} else if(this instanceof PopupEventView){
			textView = new ExpandableTextView(getContext());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
			textView.setFontFamily(Typeface.NORMAL, this.getContext());
			textView.setAlpha(1.0f);
			RelativeLayout.LayoutParams textparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			setAlpha(getDefaultAlpha());
			setPadding(MainActivity.screenWidth / 4,0,MainActivity.screenWidth / 4,0);
			addView(textView, textparams);
		}
	}



	public Event getEvent() {
		return event;
	}

	public void setEvent(final Event event) {
		this.event = event;
	}

	/**
	 * The event has to be set before setEventColor, which reads its colour. The scroll view cast
	 * yields null if the grid has no hoursGridView.
	 */
	public void initContent(final Event e, final float lw, final GridManager grid) {
		setEvent(e);
		setEventColor();
		layoutWidth = lw;
		changeListener = grid;
		scrollView = (LockableScrollView) grid.findViewById(R.id.hoursGridView);
	}

	/**
	 * Looks for an existing button in the grid's resizer layout and builds one only when none is
	 * there, so selecting again does not stack buttons. The new button is screenWidth square and
	 * anchored at the bottom centre of the view carrying R.id.selected. It starts at scale 0 and
	 * animates over 200 ms to full size while moving down by screenWidth / 1.5. It is tinted with
	 * the event colour, and its touch listener receives this view and the grid's scroll view.
	 */
	protected void addChangeSizeButton() {
		FloatingActionButton button = (FloatingActionButton) ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().findViewById(R.id.resizerEvent).findViewById(R.id.changeSizeButton);
		if(button == null) {
			CoordinatorLayout.LayoutParams viewParams = new CoordinatorLayout.LayoutParams(MainActivity.screenWidth,MainActivity.screenWidth);
			viewParams.setAnchorId(R.id.selected);
			viewParams.anchorGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			ChangeSizeButtonOnTouchListener listener = new ChangeSizeButtonOnTouchListener(getContext());
			listener.setEvent(this);
			listener.setScrollView(scrollView);
			FloatingActionButton changeSizeButton = (FloatingActionButton) inflate(getContext(),R.layout.change_size_button,null);
			changeSizeButton.setUseCompatPadding(true);
			changeSizeButton.setOnTouchListener(listener);
			changeSizeButton.setScaleX(0);
			changeSizeButton.setScaleY(0);
			changeSizeButton.animate().setDuration(200).translationY(MainActivity.screenWidth / 1.5f).scaleX(1).scaleY(1);
			changeSizeButton.setBackgroundTintList(ColorStateList.valueOf(event.getColor()));
			changeSizeButton.setRippleColor(Color.WHITE);
			changeSizeButton.setAlpha(getDefaultAlpha());
			((CoordinatorLayout)ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().findViewById(R.id.resizerEvent)).addView(changeSizeButton,viewParams);
		}
	}

	/**
	 * Removes the resize button only if it exists, so calling this when nothing is selected does
	 * nothing.
	 */
	protected void removeChangeSizeButton() {
		FloatingActionButton button = (FloatingActionButton) ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().findViewById(R.id.resizerEvent).findViewById(R.id.changeSizeButton);
		if(button != null) {
			((CoordinatorLayout) ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().findViewById(R.id.resizerEvent)).removeView(button);
		}
	}

	/**
	 * Builds an HTML string that starts with the bold start and end times, using the format from
	 * CalendarUtils.getTimeFormat. A title is appended only if it is non-blank after trimming; a
	 * location and a description are each appended after " - " when non-empty. For example, 09:00
	 * to 10:00 titled Gym with description legs and no location gives "<b>09:00 - 10:00</b> Gym -
	 * legs".
	 */
	protected CharSequence getEventText() {
		CharSequence debut = android.text.format.DateFormat.format(CalendarUtils.getTimeFormat(this.getContext()), this.event.getStartTime());
		CharSequence fin = android.text.format.DateFormat.format(CalendarUtils.getTimeFormat(this.getContext()), this.event.getEndTime());
		CharSequence res = "<b>" + debut + " - " + fin + "</b>";
		if (event.getTitle() != null && !"".equals(event.getTitle().toString().trim())) {
			res = res + " " + event.getTitle().toString();
		}
		if (event.getLocation() != null && !"".equals(event.getLocation())) {
			res = res + " - " + event.getLocation();
		}
		if (event.getDescription() != null && !"".equals(event.getDescription())) {
			res = res + " - " + event.getDescription().toString();
		}

		// From API 24 on, the flags overload is used with 0, which is legacy mode; older versions
		// take the single-argument form.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? Html.fromHtml(res.toString(),0)
				: Html.fromHtml(res.toString());
	}

	/**
	 * Falls back to R.color.default_color when the event has no colour. The background is rebuilt
	 * with zero stroke. Text is white on a dark colour and black on a light one, as judged by
	 * ColorUtils.isColorDark.
	 */
	public void setEventColor() {
		Integer color = event.getColor() != null ? event.getColor() : ContextCompat.getColor(getContext(),R.color.default_color);
		this.setBackground(getEventShape(color, 0));
		// The resize button, there only for the selected event, is recoloured when this view is
		// the one carrying R.id.selected, so it keeps matching it; each lookup may be null before
		// the grid exists.
		if (getId() == R.id.selected
				&& ApplicationContext.getApplicationContextInstance().getScrollingEventsMode() != null
				&& ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager() != null) {
			CoordinatorLayout coordinatorLayout = ((CoordinatorLayout) ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().findViewById(R.id.resizerEvent));
			if (coordinatorLayout != null) {
				FloatingActionButton changeSizeButton = (FloatingActionButton) coordinatorLayout.findViewById(R.id.changeSizeButton);
				if (changeSizeButton != null) {
					changeSizeButton.setBackgroundTintList(ColorStateList.valueOf(color));
				}
			}
		}
		if(this.textView != null) {
			if(ColorUtils.isColorDark(color)) {
				this.textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
			} else {
				this.textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
			}
		}
	}

	/**
	 * All-day events keep square corners; timed events are rounded by the daysTabs_sideroundsize
	 * dimension. A stroke of 0 is the normal look, and CustomBorderDrawable.WIDTH marks the
	 * selected one.
	 */
	private GradientDrawable getEventShape(int color, int strokeWidth) {
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(color);
		if(!event.isAllDay()) {
			gd.setCornerRadius(getResources().getDimension(R.dimen.daysTabs_sideroundsize));
		}
		gd.setStroke(strokeWidth, Color.BLACK);
		return gd;
	}

	@Override
	public boolean equals(final Object o) {
		// Two event views are equal when their events are equal. GridManager.setSelected depends
		// on this: a different view of the same event does not reset the current selection.
		return o != null && o instanceof EventView ? this.event.equals(((EventView) o).getEvent()) : super.equals(o);
	}

	protected abstract void updateEventSize();

	protected abstract float getDefaultAlpha();

	protected abstract float getTextSize();

	/**
	 * Reuses the image with id event_picture if this view already has one; otherwise it inflates
	 * one and anchors it at the end edge, centred, with an end margin of half screenWidth. The
	 * icon uses the white variant on dark colours. getPicture must not be null, which update
	 * checks before calling this.
	 */
	protected void addPicture() {
		ImageView picture = (ImageView) findViewById(R.id.event_picture);
		if (picture == null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMarginEnd(MainActivity.screenWidth / 2);
			params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			picture = (ImageView) inflate(getContext(), R.layout.event_picture, null);
			picture.setScaleType(ImageView.ScaleType.FIT_END);
			addView(picture, params);
		}
		Integer color = event.getColor() != null ? event.getColor() : ContextCompat.getColor(getContext(),R.color.default_color);
		if(ColorUtils.isColorDark(color)) {
			picture.setImageDrawable(ContextCompat.getDrawable(getContext(),getEvent().getPicture().eventPictureWhiteId()));
		} else {
			picture.setImageDrawable(ContextCompat.getDrawable(getContext(),getEvent().getPicture().eventPictureId()));
		}
	}

	/**
	 * Only clears the drawable and keeps the ImageView, so a later addPicture finds it and reuses
	 * it.
	 */
	private void removePicture() {
		ImageView picture = (ImageView) findViewById(R.id.event_picture);
		if(picture != null) {
			picture.setImageDrawable(null);
		}
	}

	/**
	 * With at least one alarm, the alarm icon is created once at the bottom-right corner, at half
	 * screenWidth square, then made visible and matched to the colour's darkness. With no alarms
	 * an existing icon is set INVISIBLE, so it keeps its layout space.
	 */
	public void updateReminder() {
		ImageView reminderPicture = (ImageView) findViewById(R.id.event_alarm);
		if (!getEvent().getAlarms().isEmpty()) {
			if (reminderPicture == null) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MainActivity.screenWidth / 2, MainActivity.screenWidth / 2);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params.setMargins(0, MainActivity.screenWidth / 10, 0, MainActivity.screenWidth / 10);
				reminderPicture = (ImageView) inflate(getContext(), R.layout.event_alarm, null);
				addView(reminderPicture, params);
			}
			reminderPicture.setVisibility(View.VISIBLE);
			Integer color = event.getColor() != null ? event.getColor() : ContextCompat.getColor(getContext(),R.color.default_color);
			if(ColorUtils.isColorDark(color)) {
				reminderPicture.setImageResource(R.drawable.alarm_white);
			} else {
				reminderPicture.setImageResource(R.drawable.alarm);
			}
		} else {
			if(reminderPicture != null) {
				reminderPicture.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Order matters here. Size is set first, then the text is set and brought in front of the
	 * picture. setEventColor then resets the background to zero stroke, which is why SELECTED is
	 * re-applied at the end to restore the border and button. Notifying the grid runs
	 * GridManager.manageConflicts, which calls update again only on views whose position changed,
	 * so the nested calls stop once positions settle.
	 */
	private void update(Calendar workingDate) {
		displayedDate = workingDate;
		updateEventSize();
		textView.setText(this.getEventText());
		textView.bringToFront();
		setEventColor();
		if (getEvent().getPicture() != null) {
			addPicture();
		} else {
			removePicture();
		}
		updateReminder();
		if(changeListener != null) {
			changeListener.fireUpdateDisplay();
		}
		if(mode == EventStates.SELECTED) {
			setMode(mode);
		}
	}

	/**
	 * ON_CREATION and ON_MOVE only redraw a borderless background. STABLE also removes the resize
	 * button, and SELECTED draws the thick stroke and adds the button. These branches read
	 * event.getColor() directly, without the default-colour fallback used by setEventColor.
	 */
	public void setMode(final EventStates state) {
		this.mode = state;
		switch (state) {
		case ON_CREATION:
		case ON_MOVE:
			setBackground(getEventShape(event.getColor(), 0));
			break;
		case STABLE:
			setBackground(getEventShape(event.getColor(), 0));
			removeChangeSizeButton();
			break;
		case SELECTED:
			setBackground(getEventShape(event.getColor(), CustomBorderDrawable.WIDTH));
			addChangeSizeButton();
			break;
		default:

			break;
		}
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Redraws using the date from the last update or setDisplayedDate.
	 */
	public void update() {
		this.update(this.displayedDate);
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public void setDisplayedDate(final Calendar displayedDate) {
		this.displayedDate = displayedDate;
	}
}
