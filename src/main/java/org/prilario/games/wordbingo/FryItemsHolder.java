/*
 * Holds the card view and its image view from cardview_fry_items, so FryItemsAdapter can set the
 * picture and touch listener without looking them up again on each bind.
 */
package org.prilario.games.wordbingo;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.prilario.reading.R;

public class FryItemsHolder extends RecyclerView.ViewHolder {

    public CardView mCardView;
    public ImageView mCardViewImage;

    public FryItemsHolder(View v) {
        super(v);

        mCardView = v.findViewById(R.id.cardView);
        mCardViewImage = v.findViewById(R.id.cardViewImage);
    }
}
