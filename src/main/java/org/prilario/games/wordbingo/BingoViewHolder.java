/*
 * Holds one bingo card's child views, looked up once by id when the holder is built so each
 * binding can reuse them.
 */
package org.prilario.games.wordbingo;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.prilario.reading.R;

public class BingoViewHolder extends RecyclerView.ViewHolder{

    /**
     * BingoUtils compares this card's view id with a board cell number and reads the prize
     * drawable id from imagetitle's tag.
     */
    public CardView mCardView;
    public TextView title,subtitle;
    public ImageView mCardViewImage,imagetitle;

    public BingoViewHolder(View v) {
        super(v);
        mCardView = v.findViewById(R.id.cardView);
        mCardViewImage = v.findViewById(R.id.cardViewImage);
        title = v.findViewById(R.id.cardTitle);
        subtitle = v.findViewById(R.id.cardsubTitle);
        imagetitle = v.findViewById(R.id.tile_image);

    }
}
