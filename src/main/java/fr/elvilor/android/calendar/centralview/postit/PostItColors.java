/*
 * Panel that recolours the selected event from a grid of event colours, with a button that clears
 * its colour. The adapter reads the colours from ColorDB and gives each cell its ColorDTO; a tap
 * copies that DTO into the event, redraws the event view, marks it SELECTED and saves it through
 * the content resolver. The reset button does the same with a null colour.
 */
package fr.elvilor.android.calendar.centralview.postit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import fr.elvilor.android.calendar.CustomBorderDrawable;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.centralview.EventStates;
import fr.elvilor.android.calendar.centralview.EventView;
import fr.elvilor.android.calendar.db.ColorDB;
import fr.elvilor.android.calendar.db.ColorDTO;

public class PostItColors extends AbstractPostIt {

    public PostItColors(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PostItColors(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostItColors(Context context) {
        super(context);
    }

    @Override
    public void init(EventView event) {
        super.init(event);
        GridView gridView = (GridView) findViewById(R.id.colorsGrid);
        gridView.setAdapter(new ColorsAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ColorView colorView = (ColorView) view;
                // Same order in both handlers: change the model, redraw the view, mark it
                // SELECTED, then persist.
                selected.getEvent().setColor(colorView.getColor());
                selected.update();
                selected.setMode(EventStates.SELECTED);
                selected.getEvent().update(getContext().getContentResolver());
            }
        });
        findViewById(R.id.resetColorButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selected.getEvent().setColor(null);
                selected.update();
                selected.setMode(EventStates.SELECTED);
                selected.getEvent().update(getContext().getContentResolver());
            }
        });
    }

    private class ColorsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A new ColorDB is queried on every call, and getItem queries again, so count and
            // items come from separate reads.
            ColorDB cdb = new ColorDB(getContext());
            return cdb.getEventColors().size();
        }

        @Override
        public Object getItem(int position) {
            ColorDB cdb = new ColorDB(getContext());
            // The position indexes the collection's iteration order, which must match between this
            // query and the one in getCount.
            return cdb.getEventColors().toArray()[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ColorView colorView = (ColorView) convertView;
            if (colorView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                colorView = (ColorView) inflater.inflate(R.layout.colors_item, parent, false);

                // Height is set only when a cell is inflated, so recycled cells keep it: for a 500
                // px tall grid each cell is 100 px.
                colorView.setHeight(parent.getHeight() / 5);
            }
            // A recycled cell is given this position's width and colour too.
            colorView.setWidth(parent.getWidth() / 4);
            ColorDTO color = (ColorDTO) getItem(position);
            colorView.setBackground(getShape(color.getColor()));
            colorView.setColor(color);
            // The cell at position 0 is given width 0, so the first colour takes no width in the
            // grid.
            if (position == 0) {
                colorView.setWidth(0);
            }
            return colorView;
        }

        /**
         * Builds an oval filled with the given colour, used as the cell's background.
         */
        private ShapeDrawable getShape(int color) {
            OvalShape oval = new OvalShape();
            CustomBorderDrawable bg = new CustomBorderDrawable(oval, 0);
            bg.getPaint().setColor(color);
            return bg;
        }
    }
}
