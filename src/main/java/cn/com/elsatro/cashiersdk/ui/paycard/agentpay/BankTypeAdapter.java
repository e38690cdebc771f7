/*
 * Turns the BankTypeBean items held by ItemListAdapter into list rows showing each type's short
 * name. A tap on a row reports its position to the adapter's itemClickListener when one is set.
 */
package cn.com.elsatro.cashiersdk.ui.paycard.agentpay;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.data.entity.BankTypeBean;
import cn.com.elsatro.cashiersdk.ui.ItemListAdapter;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class BankTypeAdapter extends ItemListAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout and text view id as the bank site list. It is inflated against
        // the parent without attaching, so RecyclerView places it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ch_layout_bankinfor_item, parent, false);
        return new BankTypeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BankTypeViewHolder) holder).bind((BankTypeBean) getItem(position), position);
    }

    private class BankTypeViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView bankNameText;

        public BankTypeViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            bankNameText = (TextView) itemView.findViewById(R.id.tv_bank_infor);
        }

        /**
         * The click listener is replaced on every bind. A recycled row therefore reports the
         * position of the item it shows now, captured as a final when it was bound.
         */
        public void bind(BankTypeBean bankType, final int position) {
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // With no listener set, rows still display the short name and a tap does
                    // nothing.
                    if (BankTypeAdapter.this.itemClickListener != null) {
                        BankTypeAdapter.this.itemClickListener.onItemClick(position);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            bankNameText.setText(bankType.getShortName());
        }
    }
}
