/*
 * Shows each item as one row in a list whose data and click listener come from ItemListAdapter.
 * onCreateViewHolder inflates the row layout. onBindViewHolder casts the item at a position to
 * SupportBankTypeBean and passes it to the holder, which shows the item's remark and reports
 * clicks by position.
 */
package cn.com.elsatro.cashiersdk.ui.paycard;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.data.entity.SupportBankTypeBean;
import cn.com.elsatro.cashiersdk.ui.ItemListAdapter;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class BankInfoAdapter extends ItemListAdapter {


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BankInfoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ch_layout_bankinfor_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast works only if every item in the adapter is a SupportBankTypeBean; any other
        // type throws ClassCastException here.
        SupportBankTypeBean lineItem = (SupportBankTypeBean) getItem(position);
        BankInfoViewHolder vh = (BankInfoViewHolder) holder;
        vh.bind(lineItem, position);
    }


    private class BankInfoViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView bankInfoText;

        public BankInfoViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            bankInfoText = (TextView) itemView.findViewById(R.id.tv_bank_infor);
        }

        public void bind(SupportBankTypeBean lineItem, final int position) {
            // Each bind replaces the row's listener, so a recycled row reports the position it was
            // last bound to. itemClickListener is checked at click time, so it may be set after
            // rows are bound.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            bankInfoText.setText(lineItem.getRemark());
        }
    }
}
