/*
 * Binds one card row of a RecyclerView. It looks up the row's card, image and two text views once,
 * so an adapter can fill them for each position without searching the view tree again.
 */
package org.prilario.viewholder;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.prilario.reading.R;

/**
 * This class used to hold and show the items on card view
 */
public class CardViewHolder extends RecyclerView.ViewHolder {

    public CardView mCardView;
    public ImageView mCardViewImage;
    public TextView title, subtitle;

    /**
     * findViewById returns null for any id missing from the inflated layout, leaving that field
     * null.
     */
    public CardViewHolder( View itemView) {
        super(itemView);
        mCardView = itemView.findViewById(R.id.cardView);
        mCardViewImage = itemView.findViewById(R.id.cardViewImage);
        title = itemView.findViewById(R.id.cardTitle);
        subtitle = itemView.findViewById(R.id.cardsubTitle);
    }
}
