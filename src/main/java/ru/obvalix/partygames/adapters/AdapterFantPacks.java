/*
 * Renders each pack from the list it is given as one list row: the player range, the task count,
 * the rating as both stars and a number, and a "new" label. The constructor loads two typefaces
 * once, and getView reuses them for every row. getView inflates a row layout only when the list
 * passes no recycled view. It then caches that row's child views in a ViewHolder stored as the
 * view tag, so recycled rows skip findViewById and only rebind data.
 */
package ru.obvalix.partygames.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import ru.obvalix.partygames.R;
import ru.obvalix.partygames.objects.FantPack;

/**
 * Keeps its own reference to the same list passed to the superclass, and getView reads from it by
 * position.
 */
public class AdapterFantPacks extends ArrayAdapter<FantPack> {

    private List<FantPack>  packList;
    /**
     * Stored from the constructor, but getView inflates R.layout.item_fant_pack directly rather
     * than this value.
     */
    private int             res;
    private Typeface        typefaceRobotoMedium;
    private Typeface        typefaceRobotoBold;
    private Context         context;

    public AdapterFantPacks(Context context, int resource, List<FantPack> objects) {
        super(context, resource, objects);

        this.context    = context;
        res             = resource;
        packList        = objects;
        // Typefaces are created from assets once per adapter, not per row. A missing font file
        // fails here, at construction.
        typefaceRobotoMedium = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
        typefaceRobotoBold  = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no row is available to recycle, so a new one is inflated and
        // its holder is built and styled once.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_fant_pack, parent, false);

            holder                  = new ViewHolder();
            holder.tvTitlePack      = convertView.findViewById(R.id.tvTitlePack);
            holder.tvCountFantPack  = convertView.findViewById(R.id.tvCountFantPack);
            holder.tvCountPlayers   = convertView.findViewById(R.id.tvCountPlayers);
            holder.tvVipAuthorPack  = convertView.findViewById(R.id.tvVipAuthorPack);
            holder.tvRateCount      = convertView.findViewById(R.id.tvRateCount);
            holder.rbRatePack       = convertView.findViewById(R.id.rbRatePack);
            holder.ivLabelNew       = convertView.findViewById(R.id.ivLabelNew);

            holder.tvTitlePack.setTypeface(typefaceRobotoBold);
            holder.tvCountFantPack.setTypeface(typefaceRobotoMedium);
            holder.tvCountPlayers.setTypeface(typefaceRobotoMedium);
            holder.tvVipAuthorPack.setTypeface(typefaceRobotoMedium);
            holder.tvRateCount.setTypeface(typefaceRobotoMedium);

            // The holder is attached to the row so the else branch can recover it when this view
            // comes back as convertView.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FantPack fantPack = packList.get(position);
        holder.tvTitlePack.setText(fantPack.getTitle());
        // countFants is a String, so this joins the text with the Russian word for tasks rather
        // than doing arithmetic.
        holder.tvCountFantPack.setText(fantPack.getCountFants() + " заданий");

        // There are three label shapes. When min and max are both 2 the label is a fixed singular
        // form. When they are equal to another value, that one number is shown. Otherwise a range
        // is shown, e.g. min 3 and max 6 give "3-6 игрока(ов)".
        if (fantPack.getMinPlayers() == fantPack.getMaxPlayers()) {
            if (fantPack.getMinPlayers() == 2) {
                holder.tvCountPlayers.setText("2 игрока");
            } else {
                holder.tvCountPlayers.setText(fantPack.getMinPlayers() +
                        " игрока(ов)");
            }
        } else {
            holder.tvCountPlayers.setText(fantPack.getMinPlayers() + "-" +
                    fantPack.getMaxPlayers() + " игрока(ов)");
        }

        holder.rbRatePack.setRating((float) fantPack.getRate());
        // Shows the raw double through string concatenation, so 4.5 displays as "4.5" and 4
        // displays as "4.0".
        holder.tvRateCount.setText("" + fantPack.getRate());

        // Both branches set visibility, because a recycled row may still show the label from the
        // pack it displayed before.
        if (fantPack.isNew()) {
            holder.ivLabelNew.setVisibility(View.VISIBLE);
        } else {
            holder.ivLabelNew.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView    tvTitlePack;
        TextView    tvCountFantPack;
        TextView    tvCountPlayers;
        TextView    tvVipAuthorPack;
        TextView    tvRateCount;
        RatingBar   rbRatePack;
        ImageView   ivLabelNew;
    }

}
