/*
 * Binds a list of Waypoint records to achievement rows showing speed, distance, calories and a
 * date label, reusing inflated rows through a view holder kept in each row's tag. Each number is
 * shown with two decimals and a comma separator. The first row gets a special pink label when its
 * waypoint name equals the last delivery stored in the profile preferences; every other row shows
 * the name in blue.
 */
package nl.bradatec.sanddbuddy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.data.Waypoint;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;

public class AchievementAdapter extends ArrayAdapter<Waypoint> {

    private boolean enabled = true;
    private final LayoutInflater inflater;
    /**
     * The same list instance that is handed to the ArrayAdapter superclass; getView reads each
     * row's values from it by position.
     */
    private final ArrayList<Waypoint> achievements;

    public AchievementAdapter(Context context, ArrayList<Waypoint> data) {
        super(context, R.layout.list_row_achievement, data);
        this.inflater = LayoutInflater.from(context);
        this.achievements = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AchievementViewHolder holder;
        // A row is inflated and its four TextViews are looked up only when no recycled view is
        // offered; later calls fetch the cached holder from the tag.
        if (convertView == null) {
            holder = new AchievementViewHolder();
            convertView = inflater.inflate(R.layout.list_row_achievement, parent, false);
            holder.speedText = (TextView) convertView.findViewById(R.id.speedText);
            holder.distanceText = (TextView) convertView.findViewById(R.id.distanceText);
            holder.calorieText = (TextView) convertView.findViewById(R.id.calorieText);
            holder.dateText = (TextView) convertView.findViewById(R.id.dateText);
            convertView.setTag(holder);
        } else {
            holder = (AchievementViewHolder) convertView.getTag();
        }

        // Formatting uses the default locale and then swaps dots for commas, so a speed of 12.5
        // becomes "12.50" and then "12,50".
        holder.speedText.setText(String.format("%.02f", achievements.get(position).getSpeed()) .replace(".",","));
        holder.distanceText.setText(String.format("%.02f", achievements.get(position).getDistance()) .replace(".",","));
        holder.calorieText.setText(String.format("%.02f", achievements.get(position).getCalories()) .replace(".",","));

        // Only position 0 is compared with the last delivery, so a matching name further down the
        // list is shown as a plain name.
        if (position==0 && ProfilePrefs.getLastDelivery(getContext()).equals(achievements.get(position).getName())) {
            holder.dateText.setText("Laatste bezorgdag");
            holder.dateText.setTextColor (android.support.v4.content.ContextCompat.getColor(getContext(), R.color.pink));
            holder.dateText.setTextSize(13);
        }
        else {
            holder.dateText.setText(achievements.get(position).getName());
            holder.dateText.setTextColor (android.support.v4.content.ContextCompat.getColor(getContext(), R.color.bradatec_blue));
            holder.dateText.setTextSize(16);
        }



        return convertView;
    }


    static class AchievementViewHolder {
        TextView speedText;
        TextView distanceText;
        TextView calorieText;
        TextView dateText;
    }

}
