/*
 * Adapter for a flower grid built from parallel arrays. imageIds, names and packIndexes are
 * indexed by position, while unlocked is indexed by the pack number that packIndexes holds.
 * getView fills a new or reused cell. It shows a lock icon and a pack label for flowers in locked
 * packs, and a radio button for the rest. Only the cell at selectedIndex is checked; callers set
 * that index with setSelectedIndex and then refresh the grid.
 */
package com.norlano.lw.flowers;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.lang.reflect.Field;

public class FlowerGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context context;
    int[] imageIds;
    String[] names;
    boolean[] unlocked;
    int[] packIndexes;

    /**
     * Index of the selected item
     */
    int selectedIndex = -1;

    /**
     * Current radio button
     */
    RadioButton selectedButton = null;

    /**
     * imageIds, names and packIndexes must have equal length, since getCount uses imageIds.length
     * and getView indexes all three by position.
     */
    public FlowerGridAdapter(Context context, int[] imageIds, String[] names, int[] packIndexes, boolean[] unlocked) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.imageIds = imageIds;
        this.names = names;
        this.packIndexes = packIndexes;
        this.unlocked = unlocked;
    }

    public void setSelectedIndex(int index)
    {
        selectedIndex = index;
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled cells keep their earlier state, so both branches below reset visibility, line
        // limits and checked state explicitly.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.flower_grid_element2, null);
        }


        ImageView pic = (ImageView) convertView.findViewById(R.id.imageView1);
        Resources res = Resources.getSystem();
        int resource = res.getIdentifier("flower_" + position, "drawable", context.getPackageName());
        try {
            Field field = DrawableIds.class.getField("flower_" + position);
            resource = field.getInt(null);
        } catch (Exception e) {

        }
        pic.setImageResource(imageIds[position]);

        RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
        TextView t = (TextView) convertView.findViewById(R.id.flowerName);
        t.setText(names[position]);
        t.setMinLines(1);
        t.setMaxLines(2);

        TextView packName = (TextView) convertView.findViewById(R.id.flowerPackName);
        packName.setText("Flower pack");

        ImageView lockView = (ImageView) convertView.findViewById(R.id.imageViewLock);

        // Example: if packIndexes[4] = 1 and unlocked[1] is false, cell 4 shows the lock and pack
        // label, and its name is cut to one line with an ellipsis.
        if (!unlocked[packIndexes[position]]) {
            radioButton.setVisibility(View.GONE);
            lockView.setVisibility(View.VISIBLE);
            packName.setVisibility(View.VISIBLE);
            t.setMaxLines(1);
            t.setSingleLine();
            t.setEllipsize(TextUtils.TruncateAt.END);
            t.setText(names[position]);
        }
        else
        {
            radioButton.setVisibility(View.VISIBLE);
            lockView.setVisibility(View.GONE);
            packName.setText(" ");
            t.setSingleLine(false);
            t.setMinLines(2);
            packName.setVisibility(View.GONE);
        }

        // Checking unlocked here too means a selectedIndex that points at a locked flower never
        // shows as checked.
        if (position == selectedIndex && unlocked[packIndexes[position]]) {
            radioButton.setChecked(true);
            selectedButton = radioButton;
        } else {
            radioButton.setChecked(false);
        }

        return convertView;
    }

}
