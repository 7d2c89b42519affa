package fr.elvilor.android.calendar.centralview;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.Toast;

import fr.elvilor.android.calendar.ApplicationContext;
import fr.elvilor.android.calendar.Constants;
import fr.elvilor.android.calendar.CopyPaste;
import fr.elvilor.android.calendar.MainActivity;
import fr.elvilor.android.calendar.Mode;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.centralview.postit.AbstractPostIt;
import fr.elvilor.android.calendar.centralview.postit.PostItNotes;
import fr.elvilor.android.calendar.centralview.postit.PostItType;
import fr.elvilor.android.calendar.toolbar.ToolBar;
import fr.elvilor.android.calendar.toolbar.ToolBarListener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Scrolling events mode
 * 
 */
public abstract class ScrollingEventsMode extends EventsGrid implements ToolBarListener {
	/**
	 * Pager
	 */
	private ViewPager myPager;

	/**
	 * Pager adapter
	 */
	private PagerAdapter myPagerAdapter;
	
	/**
	 * Launched fire working date changed
	 */
	private boolean launchedFireWorkingDateChanged = false;

	/**
	 * Constructor
	 * 
	 * @param context      Context
	 */
	public ScrollingEventsMode(final Context context) {
		super(context);
	}

	/**
	 * Constructor
	 * 
     * @param context      Context
     * @param attrs        Set of xml attributes
	 */
	public ScrollingEventsMode(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor
	 * 
     * @param context      Context
     * @param attrs        Set of xml attributes
     * @param defStyle     Default style
	 */
	public ScrollingEventsMode(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Init the post creation
	 * 
	 * @param workingDate  The current date
	 * @param lm           The loader manager
	 */
	public void initPostCreation(final Calendar workingDate, final LoaderManager lm) {
		// Nothing to do : hook method
	}
	
	/**
	 * Show the toolbar
	 */
	public void showToolBar() {
		// The toolbar singleton is reset before being fetched, so the instance gets a fresh
		// listener and init on every call; addView runs only when no toolbar is attached yet, so
		// it is never added twice.
		ToolBar.reset(this.getContext());
		final ToolBar toolBar = ToolBar.getToolBarInstance(this.getContext(), this.findViewById(R.id.toolBar));
		// Add the toolbar
		if (this.findViewById(R.id.toolBar) == null) {
		    this.addView(toolBar);
		}
		toolBar.setListener(this);
		toolBar.init();
	}
	
	/**
	 * Hide the toolbar
	 */
	public void hideToolBar() {
		final ToolBar toolBar = (ToolBar) this.findViewById(R.id.toolBar);
		if (toolBar != null) {
			// While something is in the copy buffer and the display mode is not MONTH, the toolbar
			// is rebuilt in its copying state instead of being removed, so a paste remains
			// reachable.
			if (CopyPaste.getCopied() != null
					&& ApplicationContext.getApplicationContextInstance().getDisplayMode(this.getResources().getConfiguration().orientation) != Mode.MONTH) {
				this.showToolBar();
				ToolBar.getToolBarInstance(this.getContext(), this.findViewById(R.id.toolBar)).copyingEvent();
			} else {
			    this.removeView(toolBar);
			    ToolBar.reset(this.getContext());
			}
		}
	}

	/**
	 * Remove the post it
	 */
	public void removePostIt() {
    	final RelativeLayout notes = (RelativeLayout) this.findViewById(R.id.notes);
    	// notes is cast and used without a null check, so this method expects the notes layout to
    	// be present in this view.
    	final AbstractPostIt postIt = (AbstractPostIt) notes.findViewById(R.id.postit);
    	if (postIt != null) {
    		notes.removeView(postIt);
    		// DEFAULT_BUTTON is stored as the last-selected toolbar entry once the post-it is gone.
    		ToolBar.setLastSelected(ToolBar.DEFAULT_BUTTON);
    		// Closing the notes post-it, by any way, leaves notes.
    		if (postIt instanceof PostItNotes) {
    			ApplicationContext.getApplicationContextInstance().setOnNotes(false);
    		}
    	}
    }

	/**
	 * Manage the delete fire
	 */
	@Override
    public void fireDelete() {
    	// The selection is fetched before removal because removing it from the grid manager may
    	// clear it; conflicts are recomputed only after the database delete.
    	final EventView eventView = this.getCurrentGridManager().getSelected();
        // Remove from the grid manager
        this.getCurrentGridManager().remove(eventView);
    	
        // Delete the event in the database
        eventView.getEvent().deleteInDB(this.getContext());
        
        // Manage all conflicts
        this.getCurrentGridManager().manageConflicts();
    }

    
    /**
     * Display the post it
     * 
     * @param postItType
     *            Post-it type to display
     */
    @SuppressLint("InflateParams")
    public AbstractPostIt showPostIt(final PostItType postItType) {
    	// Any post-it already shown is removed first, so at most one child with id postit lives in
    	// notes at a time.
    	this.removePostIt();
    	final RelativeLayout notes = (RelativeLayout) this.findViewById(R.id.notes);
    	AbstractPostIt postIt;
    	
    	switch (postItType) {
    	case TITLE:
    		postIt = (AbstractPostIt) LayoutInflater.from(this.getContext()).inflate(R.layout.postit_title, null);
    		postIt.init(this.getCurrentGridManager().getSelected());
    		break;
    	case AGENDA:
    		postIt = (AbstractPostIt) LayoutInflater.from(this.getContext()).inflate(R.layout.postit_agendas, null);
    		postIt.init(this.getCurrentGridManager().getSelected());
    		break;
    	case PICTURE:
    		postIt = (AbstractPostIt) LayoutInflater.from(this.getContext()).inflate(R.layout.postit_picture, null);
    		postIt.init(this.getCurrentGridManager().getSelected());
    		break;
    	case ALARMS:
    		postIt = (AbstractPostIt) LayoutInflater.from(this.getContext()).inflate(R.layout.postit_alarms, null);
    		final AbstractPostIt it = postIt;
    		// The alarms post-it is initialised in a posted Runnable rather than at once, so init
    		// runs on a later pass of the UI queue, after the view has been added to notes below;
    		// the selection is read again at that moment, not captured now.
    		this.post(new Runnable() {
				@Override
				public void run() {
					it.init(ScrollingEventsMode.this.getCurrentGridManager().getSelected());
				}
			});
    		break;
    	case COLOR:
    		postIt = (AbstractPostIt) LayoutInflater.from(this.getContext()).inflate(R.layout.postit_color, null);
    		postIt.init(this.getCurrentGridManager().getSelected());
    		break;
    	case NOTES:
    		postIt = (AbstractPostIt) LayoutInflater.from(this.getContext()).inflate(R.layout.postit_notes, null);
    		postIt.init(this.getCurrentGridManager().getSelected());
    		break;
        // NONE only clears the current post-it and returns null, which callers receive as "nothing
        // shown".
        case NONE:
        default :
            this.removePostIt();
            postIt = null;
        break;
    	}
    	
    	if (postIt != null) {
    		// The post-it is a square whose side is twelve times MainActivity.screenWidth, e.g. 40
    		// gives a 480 by 480 square.
    		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MainActivity.screenWidth * 12,  MainActivity.screenWidth * 12);
    		params.setMargins(
    				(int) this.getResources().getDimension(R.dimen.postit_left_margin),
    				(int) this.getResources().getDimension(R.dimen.postit_top_margin),
    				(int) this.getResources().getDimension(R.dimen.postit_right_margin),
    				(int) this.getResources().getDimension(R.dimen.postit_bottom_margin));
    		// In portrait the notes container fills its parent and the post-it is pinned to the
    		// start edge; in landscape notes is narrowed to eleven times screenWidth, one unit
    		// less than the post-it.
    		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
    			notes.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    			params.addRule(RelativeLayout.ALIGN_PARENT_START);
    		} else {
    			notes.getLayoutParams().width = MainActivity.screenWidth * 11;
    		}
    		notes.addView(postIt, params);
    		
    		// Bring to front
    		if (ApplicationContext.getApplicationContextInstance().getDisplayMode(this.getResources().getConfiguration().orientation) == Mode.DAY
    			&& Configuration.ORIENTATION_LANDSCAPE == this.getResources().getConfiguration().orientation) {
    			postIt.bringToFront();
    		} else {
    			notes.bringToFront();
    		}
    	}
    	return postIt;
    }
    
	/**
	 * Manage the set title fire
	 */
    @Override
	public void fireSetTitle() {
    	this.showPostIt(PostItType.TITLE);
    }

	/**
	 * Manage the select primary calendar fire
	 */
	@Override
	public void fireSelectPrimaryCalendar() {
		this.showPostIt(PostItType.AGENDA);
	}

	/**
	 * Manage the picture fire
	 */
	@Override
	public void firePicture() {
		this.showPostIt(PostItType.PICTURE);
	}

	/**
	 * Manage the select color fire
	 */
	@Override
	public void fireSelectColor() {
		this.showPostIt(PostItType.COLOR);
	}

	/**
	 * Manage the copy fire
	 */
	@Override
	public void fireCopy() {
		// This one action serves as copy and paste: with a selection it fills the copy buffer,
		// with none it pastes the buffer into the events grid.
		if (this.getCurrentGridManager().getSelected() != null) {
	        // Copy the view
            CopyPaste.setCopied(this.getCurrentGridManager().getSelected());
            String message = "";
            // A null or empty title falls back to the generic element label in the toast.
            if (this.getCurrentGridManager().getSelected().getEvent().getTitle() != null
                    && !"".equals(this.getCurrentGridManager().getSelected().getEvent().getTitle())) {
                message = message + "\"" + this.getCurrentGridManager().getSelected().getEvent().getTitle() + "\"";
            } else {
                message = message + this.getResources().getString(R.string.element);
            }
            final Toast toast = Toast.makeText(this.getContext(), message + " " + this.getResources().getString(R.string.copied),
                    Toast.LENGTH_SHORT);
            toast.show();
		} else {
	        // Paste the view
	        final EventsGrid eventsGrid = (EventsGrid) this.findViewById(R.id.eventsGrid);
	        if (eventsGrid != null) {
	        	// The selection is cleared before pasting so the pasted event is not tied to a
	        	// previously selected view.
	        	this.getCurrentGridManager().setSelected(null);
	        	eventsGrid.pasteEvent(CopyPaste.getCopied());
	        	Toast.makeText(this.getContext(), R.string.paste, Toast.LENGTH_SHORT).show();
	        }
	        
		}
	}

	/**
	 * Manage the alarms selection fire
	 */
	@Override
	public void fireAlarmsSelection() {
		this.showPostIt(PostItType.ALARMS);
	}

	/**
	 * Manage the notes fire
	 */
	@Override
	public void fireNotes() {
		// The on-notes flag is set after the post-it is shown, and fireDefault sets it back to
		// false.
		this.showPostIt(PostItType.NOTES);
        // Store the on notes mode
        ApplicationContext.getApplicationContextInstance().setOnNotes(true);
	}

	/**
	 * Manage the share fire
	 */
	@Override
	public void fireShare() {
		final String icsContent = this.createIcsFileContent();
        // The ICS text is written to a fixed name in internal files, so each share overwrites the
        // last one.
        final Uri uri = this.generateFileUri("event_shared.ics", icsContent);
        
        final Intent messageIntent = new Intent(Intent.ACTION_SEND, Uri.fromParts("mailto", "", null));
        messageIntent.putExtra(Intent.EXTRA_SUBJECT, "Days : " + this.getCurrentGridManager().getSelected().getEvent().getAgenda().getAccountName() + " "
                + this.getContext().getResources().getString(R.string.event_owner_name));
        // The read-permission flag lets the receiving app open the FileProvider uri attached
        // below.
        messageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        messageIntent.putExtra(Intent.EXTRA_TEXT, this.getContext().getString(R.string.share_text));
        // A null uri means the provider could not map the file; the user then sees an error toast
        // and no chooser is started.
        if (uri != null) {
            messageIntent.putExtra(Intent.EXTRA_STREAM, uri);
            messageIntent.setType("text/calendar");
            this.getContext().startActivity(Intent.createChooser(messageIntent, this.getContext().getString(R.string.share)));
        } else {
            Toast.makeText(this.getContext(), R.string.share_error, Toast.LENGTH_SHORT).show();
        }
	}
	
    /**
     * Generate the file and the uri content provider
     * 
     * @param filename
     *            Filename to create
     * @param content
     *            Content of the file
     * 
     * @return File uri
     */
	private Uri generateFileUri(final String filename, final String content) {
	    final File eventShareFile = new File(this.getContext().getFilesDir(), filename);
        Uri uri = null;
        
        // A write failure is only logged; the method still tries to build a uri for whatever file
        // exists.
        try {
            final FileOutputStream fOut = new FileOutputStream(eventShareFile.getAbsolutePath());
            fOut.write(content.getBytes());
            fOut.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        
        try {
            // Uri via provider
            uri = FileProvider.getUriForFile(this.getContext(), "fr.elvilor.android.calendar.fileprovider", eventShareFile);
            this.getContext().grantUriPermission("fr.elvilor.android.calendar", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        }
        
        return uri;
	}
	
	/**
	 * Create the ICS file content 
	 * 
	 * @return ICS file content
	 */
    private String createIcsFileContent() {
	    final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        // The pattern "HH:mmss" yields e.g. "14:3005"; replaceFirst(":", "") below turns it into
        // "143005", the HHMMSS form an iCalendar date-time needs after the "T".
        final SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mmss", Locale.getDefault());
	    // Shifting by Constants.GMT_OFFSET before formatting is what lets the "Z" (UTC) suffix
	    // below hold; the formatters use the default time zone, so without the shift DTSTART, DTEND
	    // and DTSTAMP would carry local wall-clock time.
	    final Date eventStartDate = new Date(this.getCurrentGridManager().getSelected().getEvent().getStartTime().getTime() -Constants.GMT_OFFSET);
	    final Date eventEndDate = new Date(this.getCurrentGridManager().getSelected().getEvent().getEndTime().getTime() -Constants.GMT_OFFSET);
	    final Date createdDate = new Date(System.currentTimeMillis() -Constants.GMT_OFFSET);
	    
	    // Lines are joined with CRLF as the iCalendar format requires; title, location,
	    // description and owner name are inserted as they stand, so a null value is written as the
	    // text "null".
	    return "BEGIN:VCALENDAR\r\n" +
	            "VERSION:2.0\r\n" +
	            "PRODID:-//Calendar Maker//Days Calendar 1.0//FR\r\n" +
	            "CALSCALE:GREGORIAN\r\n" +
	            "METHOD:PUBLISH\r\n" +
	            "BEGIN:VEVENT\r\n" +
	            "SUMMARY:" + this.getCurrentGridManager().getSelected().getEvent().getTitle() +
	            "\r\nUID:" + this.getCurrentGridManager().getSelected().getEvent().getId() + "@calendar-events.example" +
	            "\r\nSEQUENCE:0" +
	            "\r\nSTATUS:CONFIRMED" +
	            "\r\nDTSTART:" + sdfDate.format(eventStartDate) + "T" + sdfHour.format(eventStartDate).replaceFirst(":", "") + "Z" +
	            "\r\nDTEND:" + sdfDate.format(eventEndDate) + "T" + sdfHour.format(eventEndDate).replaceFirst(":", "") + "Z" +
	            "\r\nDTSTAMP:" + sdfDate.format(createdDate) + "T" + sdfHour.format(createdDate).replaceFirst(":", "") + "Z" +
	            "\r\nLOCATION:" + this.getCurrentGridManager().getSelected().getEvent().getLocation() +
	            "\r\nDESCRIPTION:" + this.getCurrentGridManager().getSelected().getEvent().getDescription() +
	            "\r\nORGANIZER;SENT-BY=\"mailto:organizer@calendar-events.example\":mailto:" + this.getCurrentGridManager().getSelected().getEvent().getAgenda().getOwnerName() +
	            "\r\nEND:VEVENT" +
	            "\r\nEND:VCALENDAR";
	}

	/**
	 * Manage the default fire
	 */
	@Override
	public void fireDefault() {
	    // The post-it is cleared in every case, through showPostIt only when an event is selected;
	    // the on-notes flag is reset in every case.
	    if (this.getCurrentGridManager().getSelected() != null) {
	        this.showPostIt(PostItType.NONE);
        } else {
	        this.removePostIt();
	    }
		// Store the on notes mode 
		ApplicationContext.getApplicationContextInstance().setOnNotes(false);
	}
	
	/**
	 * Get the current grid manager
	 * 
	 * @return Current grid manager
	 */
	public GridManager getCurrentGridManager() {
	    // Returns null when no fragment is registered for the current page; callers here mostly
	    // dereference the result without checking.
	    return this.myPagerAdapter.getRegisteredFragment(this.myPager.getCurrentItem()) != null ?
	    		this.myPagerAdapter.getRegisteredFragment(this.myPager.getCurrentItem()).getGrid() : null;
	}

	/**
	 * Set the pager adapter
	 * 
     * @param myPagerAdapter value to set
	 */
	public void setMyPagerAdapter(final PagerAdapter myPagerAdapter) {
		this.myPagerAdapter = myPagerAdapter;
	}

	/**
	 * Set the pager
	 * 
     * @param myPager value to set
	 */
	public void setMyPager(final ViewPager myPager) {
		this.myPager = myPager;
	}

	/**
	 * Get the pager
	 * 
	 * @return the pager
	 */
	public ViewPager getMyPager() {
		return this.myPager;
	}

	/**
	 * Get the launchedFireWorkingDateChanged
	 * 
	 * @return the launchedFireWorkingDateChanged
	 */
	public boolean isLaunchedFireWorkingDateChanged() {
		return this.launchedFireWorkingDateChanged ;
	}

	/**
	 * Set the launchedFireWorkingDateChanged
	 * 
     * @param launchedFireWorkingDateChanged value to set
	 */
	public void setLaunchedFireWorkingDateChanged (final boolean launchedFireWorkingDateChanged) {
		this.launchedFireWorkingDateChanged  = launchedFireWorkingDateChanged ;
	}
}
