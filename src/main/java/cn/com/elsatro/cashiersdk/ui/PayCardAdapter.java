/*
 * Turns a list of PayCard objects into RecyclerView rows showing bank colour, icon, bank name,
 * card type, card number and binding type. The adapter keeps its own copy of the list, replaced as
 * a whole by setCards. Each bind installs fresh click and long-click listeners that pass the card,
 * or its bound position, to the registered listeners.
 */
package cn.com.elsatro.cashiersdk.ui;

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
     * Starts empty so getItemCount returns 0 before the first setCards call.
     */
    List<PayCard> cards = new ArrayList<>();
    /**
     * Clicks are forwarded only while this is non-null.
     */
    OnCardClickListener cardClickListener;
    OnCardLongClickListener longClickListener;

    public interface OnCardClickListener {
        void onCardClick(PayCard card);
    }

    public interface OnCardLongClickListener {
        boolean onCardLongClick(View view, int pos);
    }

    /**
     * Only one long-click listener is held; a later call replaces the earlier one.
     */
    public void setOnCardLongClickListener(@NonNull OnCardLongClickListener listener) {
        this.longClickListener = listener;
    }


    /**
     * Copies the given list, so later edits to the caller's list reach the adapter only through
     * another setCards call. notifyDataSetChanged then rebinds every visible row.
     */
    public void setCards(List<PayCard> cards) {
        List<PayCard> list = new ArrayList<PayCard>();
        list.addAll(cards);
        this.cards = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ch_item_cashier_card, parent, false);
        return new CardViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardViewHolder cardVH = (CardViewHolder) holder;
        // The row position is passed along so the long-click callback can report the index the row
        // was bound at.
        cardVH.bind(cards.get(position), position);

    }

    @Override
    public int getItemCount() {
        return this.cards.size();
    }

    private class CardViewHolder extends RecyclerView.ViewHolder {

        Context context;
        View itemView;
        ImageView bankIcon;
        TextView bankName;
        TextView cardType;
        TextView cardNum;
        TextView bindType;

        public CardViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            this.itemView = itemView;
            this.bankIcon = itemView.findViewById(R.id.iv_bank_icon);
            this.bankName = itemView.findViewById(R.id.tv_bank_name);
            this.cardType = itemView.findViewById(R.id.tv_card_type);
            this.cardNum = itemView.findViewById(R.id.tv_card_num);
            this.bindType = itemView.findViewById(R.id.tv_card_bindtype);
        }

        public void bind(final PayCard card, final int position) {
            // The row background must be a GradientDrawable, or the cast fails. The row's own
            // (mutated) drawable is recolored on each bind to match the card's bank.
            GradientDrawable gd = (GradientDrawable) itemView.getBackground().mutate();
            // Both the background colour and the icon come from lookups on the card's bankType.
            gd.setColor(Bank.getColor(card.bankType));
            itemView.setBackground(gd);
            bankIcon.setImageResource(Bank.getIconResId(card.bankType));
            // Each displayed text goes through DataEncryptor.toDisplayText before it is shown.
            bankName.setText(DataEncryptor.toDisplayText(Bank.getCnName(card.bankType)));
            cardType.setText(DataEncryptor.toDisplayText(PayCard.Type.getCnName(card.cardType)));
            cardNum.setText(DataEncryptor.toDisplayText(card.showCardNum()));
            bindType.setText(DataEncryptor.toDisplayText(PayCard.BindType.getCnName(card.bindType)));
            // Listeners are replaced on every bind, so a recycled row reports its new card and
            // position instead of the previous ones.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    if (cardClickListener != null) {
                        cardClickListener.onCardClick(card);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    NBSActionInstrumentation.onLongClickEventEnter(view, this);
                    if (longClickListener != null) {
                        // The listener's own return value decides whether the long click counts as
                        // consumed.
                        boolean handled = longClickListener.onCardLongClick(view, position);
                        NBSActionInstrumentation.onLongClickEventExit();
                        return handled;
                    }
                    NBSActionInstrumentation.onLongClickEventExit();
                    // Without a long-click listener the event is still reported as consumed, and
                    // the exit hook runs on both branches before returning.
                    return true;
                }
            });

        }
    }
}
