/*
 * Turns the BankSiteBean items held by ItemListAdapter into list rows showing each site's bank
 * name. A tap on a row reports its position to the adapter's itemClickListener when one is set.
 */
package cn.com.elsatro.cashiersdk.ui.paycard.agentpay;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.data.entity.BankSiteBean;
import cn.com.elsatro.cashiersdk.ui.ItemListAdapter;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class BankSiteAdapter extends ItemListAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, because RecyclerView adds the row itself.
        // Passing the parent lets the row's layout params resolve correctly.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ch_layout_bankinfor_item, parent, false);
        return new BankSiteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BankSiteViewHolder) holder).bind((BankSiteBean) getItem(position), position);
    }

    private class BankSiteViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView bankNameText;

        public BankSiteViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            bankNameText = (TextView) itemView.findViewById(R.id.tv_bank_infor);
        }

        /**
         * The click listener is replaced on every bind. A recycled row therefore reports the
         * position of the item it shows now, captured as a final when it was bound.
         */
        public void bind(BankSiteBean bankSite, final int position) {
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // With no listener set, rows still display their text and a tap does nothing.
                    if (BankSiteAdapter.this.itemClickListener != null) {
                        BankSiteAdapter.this.itemClickListener.onItemClick(position);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            bankNameText.setText(bankSite.getBankName());
        }
    }
}
