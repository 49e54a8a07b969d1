/*
 * Shows eight moods in a fixed order with the percentage for each, and reports which mood leads.
 * The percentages array runs parallel to moods by index. The constructor fills it from a JSON
 * string, and updateFromJson refills it from a JSONObject while also working out the dominant
 * mood. Each row shows the mood's icon as background, its percentage with a percent sign and its
 * upper-cased label, and a tap passes the mood key to the click listener.
 */
package com.tallerel.TallerelMobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.database.AppUtils;

import java.util.Locale;

import org.json.JSONObject;

public class MoodMeterAdapter extends BaseAdapter {
    /**
     * Static, so every instance shares one listener and the last setClickListener call wins for
     * all of them.
     */
    protected static OnMoodClickListener clickListener;
    
    private String[] moods = { "happy", "sad",
                               "angry", "dont_care", 
                               "inspired", "afraid", 
                               "amused", "annoyed" };
    
    private String[] percentages = {"0", "0", "0", "0", "0", "0", "0", "0"};
    
    /**
     * Stays "divided" until updateFromJson runs, since construction parses percentages only.
     */
    private String dominantMood = "divided";
    
    private Context context = null;
    
    public MoodMeterAdapter(Context context, String values) {
        this.context = context;
        parseMoods(values);
    }
    
    private void parseMoods(String values) {
        if ((values != null) && (values.length() > 0)) {
            try {
                JSONObject data = new JSONObject(values);
                for(int i=0;i< moods.length;i++) {
                    // A missing key throws, and the catch logs it. Moods read before it keep their
                    // new values, and the rest keep their earlier strings.
                    percentages[i] = data.getString(moods[i]);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private void computeDominantMood(JSONObject data) {
        if (data != null) {
            try {
                int maxValue = 0;
                int maxCount = 1;
                int maxIdx = 0;
                for(int i=0;i< moods.length;i++) {
                    String percentage = data.getString(moods[i]);
                    percentages[i] = percentage;

                    int intValue = 0;
                    try {
                        // A value that is not an integer counts as 0 for ranking but is still
                        // stored and shown as given.
                        intValue = Integer.parseInt(percentage);
                    } catch(Exception e) {
                    }

                    // The first mood seeds the maximum, and a higher value later resets the tie
                    // count. With values 10, 10, 30 for happy, sad and angry and zero for the
                    // rest, the count ends at 1 and angry is dominant.
                    if (i == 0) {
                        maxIdx = i;
                        maxValue = intValue;
                        maxCount = 1;
                    } else if (intValue > maxValue) {
                        maxIdx = i;
                        maxValue = intValue;
                        maxCount = 1;
                    } else if (intValue == maxValue) {
                        maxCount++;
                    }
                }
                // a tie for the highest value counts as "divided"
                dominantMood = (maxCount > 1) ? "divided" : moods[maxIdx];
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        
    }

    public String getDominantMood() {
        return dominantMood;
    }

    public void setClickListener(OnMoodClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Does not notify the list; callers must call notifyDataSetChanged to redraw rows.
     */
    public void updateFromJson(JSONObject data) {
        computeDominantMood(data);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Every row reports disabled, so the list does not select rows. Taps still reach the listener
     * set directly on each row view in getView.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return moods.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View listview;
        MoodViewHolder holder;
        
        if (convertView == null) {
            holder = new MoodViewHolder();
            listview = LayoutInflater.from(context).inflate(R.layout.moodmeter_item, viewGroup, false);
            holder.row = listview;
            holder.percentView = (TextView) listview.findViewById(R.id.mnmoodPercent);
            holder.nameView = (TextView) listview.findViewById(R.id.mnmoodName);
            listview.setTag(holder);
        } else {
            holder = (MoodViewHolder) convertView.getTag();
            listview = convertView;
        }
        
        // Set on every call because a recycled row may now show a different mood, and the listener
        // must send this position's key.
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onMoodClick(view, moods[i]);
                }
            }
        });
        holder.row.setBackgroundResource(AppUtils.moodIcon(moods[i]));
        holder.percentView.setText(percentages[i] + "%");
        holder.nameView.setText(AppUtils.getMoodLabel(moods[i]).toUpperCase(Locale.getDefault()));
        
        return listview;
    }
    
    public interface OnMoodClickListener {
        void onMoodClick(View v, String mood);
    }
    
    private static class MoodViewHolder {
        View row;
        TextView percentView;
        TextView nameView;
    }
}
