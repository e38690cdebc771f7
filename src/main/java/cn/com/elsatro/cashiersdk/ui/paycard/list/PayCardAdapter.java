/*
 * Renders each PayCard as a row tinted and labelled by its bank, and reports taps to one
 * OnCardClickListener. The owner fills it through setCards, which swaps in a private copy and
 * redraws. RecyclerView then inflates ch_item_pay_card rows and binds the card at each position.
 * The color, icon and names come from Bank and PayCard.Type lookups on the card's codes, and all
 * three texts pass through DataEncryptor.toDisplayText before they are shown.
 */
package cn.com.elsatro.cashiersdk.ui.paycard.list;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.data.entity.Bank;
import cn.com.elsatro.cashiersdk.data.entity.PayCard;
import cn.com.elsatro.cashiersdk.util.DataEncryptor;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class PayCardAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty, so getItemCount is 0 until the first setCards.
     */
    List<PayCard> cards = new ArrayList<>();
    OnCardClickListener listener;

    public void setListener(@NonNull OnCardClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not affect the rows.
     * notifyDataSetChanged then rebinds all of them. A null list makes addAll throw.
     */
    public void setCards(List<PayCard> cards) {
        List<PayCard> temp = new ArrayList<>();
        temp.addAll(cards);
        this.cards = temp;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.ch_item_pay_card, parent, false);
        return new CardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CardViewHolder.
        CardViewHolder h = (CardViewHolder) holder;
        h.bind(cards.get(position));
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * Looks up the row's child views once when the holder is created, so each bind only sets
     * values on them.
     */
    private class CardViewHolder extends RecyclerView.ViewHolder {
        Context context;
        View itemView;
        ImageView bankIcon;
        TextView bankName, cardType, cardNumber;

        public CardViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            this.itemView = itemView;
            bankIcon = (ImageView) itemView.findViewById(R.id.iv_bank_icon);
            bankName = (TextView) itemView.findViewById(R.id.tv_bank_name);
            cardType = (TextView) itemView.findViewById(R.id.tv_card_type);
            cardNumber = (TextView) itemView.findViewById(R.id.tv_card_num);
        }

        public void bind(final PayCard card) {
            // The row layout's background must be a GradientDrawable, or the cast throws. Its fill
            // color comes from the card's bank; mutate() keeps that color to this row.
            GradientDrawable background = (GradientDrawable) itemView.getBackground().mutate();
            background.setColor(Bank.getColor(card.bankType));
            itemView.setBackground(background);

            bankIcon.setImageResource(Bank.getIconResId(card.bankType));
            bankName.setText(DataEncryptor.toDisplayText(Bank.getCnName(card.bankType)));
            cardType.setText(DataEncryptor.toDisplayText(PayCard.Type.getCnName(card.cardType)));
            cardNumber.setText(DataEncryptor.toDisplayText(card.showCardNum()));
            // A new click listener is set on every bind, so a recycled row always reports the card
            // it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The listener is read when the tap happens, so one set after binding still
                    // receives it. With none set, the tap does nothing.
                    if (listener == null) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    listener.onCardClick(card);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * onCardClick receives the PayCard captured when the row was last bound.
     */
    public interface OnCardClickListener {
        void onCardClick(PayCard card);
    }
}
