/*
 * Backs a list of timeout labels, showing each row's text and a selected or normal icon depending
 * on whether the row's position equals selectedIndex. Rows are inflated once and then reused
 * through a ViewHolder kept in the view's tag.
 */
package app.autostart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnovex.edgelightingonnotification.R;

import java.util.ArrayList;

public class TimeoutListAdapter extends BaseAdapter {
    public final Activity activity;
    public final ArrayList<String> items;
    public LayoutInflater inflater;
    /**
     * Compared with each row's position in getView. A value outside 0 to size minus 1 marks no
     * row. A change shows only when rows are bound again, for example after notifyDataSetChanged.
     */
    public int selectedIndex;

    public TimeoutListAdapter(Activity activity, ArrayList<String> items, int selectedIndex) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the label string. The text has to
        // be read from items.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public TextView durationText;
        public ImageView selectIcon;
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.view_tiomeout_list_item, null);
            holder = new ViewHolder();
            holder.durationText = convertView.findViewById(R.id.txt_duration);
            holder.selectIcon = convertView.findViewById(R.id.btn_select);
            convertView.setTag(holder);
        } else {
            // A recycled row already holds its views in the tag, so findViewById runs only when a
            // row is first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.durationText.setText(this.items.get(position));
        if (position == selectedIndex) {
            holder.selectIcon.setImageResource(R.mipmap.selected);
        } else {
            holder.selectIcon.setImageResource(R.mipmap.normal);
        }

        return convertView;
    }
}
