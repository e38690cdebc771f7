package cn.com.elsatro.cashiersdk.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.data.entity.ItemModule;
import cn.com.elsatro.cashiersdk.data.entity.PayChannel;
import cn.com.elsatro.cashiersdk.ui.CashierContract;
import cn.com.elsatro.cashiersdk.ui.paycard.list.PayCardListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 收银台支付方式列表的构建管理类<br>
 * Builds the cashier's pay channel list: one row per ItemModule. Choosing a row checks it alone
 * and reports its itemType through the StringCallback. The QUICK_PAY row has a second line with
 * the chosen card; tapping it opens the card list for request code 100 from the fragment, whose
 * onActivityResult hands the chosen card back.
 */
public class PayChannelManager {

    // Request code the fragment reads the chosen card under.
    private static final int REQUEST_CHOOSE_CARD = 100;
    // Transaction type for the card list: its bind-card path opens BindCardFragment.
    private static final int TRAN_TYPE_CHOOSE_CARD = 100;
    // Alpha of a disabled row.
    private static final float DISABLED_ALPHA = 0.4f;

    private final Activity activity;
    private final Fragment fragment;
    private final Bundle extras;

    private CashierContract.StringCallback callback;
    private final List<ChannelRow> rows = new ArrayList<>();
    // Second line of the QUICK_PAY row, null when the list has none.
    private TextView cardText;
    // False once the order has expired: no row can be chosen then.
    private boolean clickable = true;

    public PayChannelManager(Activity activity, Fragment fragment, Bundle extras) {
        this.activity = activity;
        this.fragment = fragment;
        this.extras = extras;
    }

    public void setCallback(CashierContract.StringCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds a new list for the items, in their order; no row is chosen at first. A disabled item
     * is greyed out and can't be chosen.
     */
    public View createView(List<ItemModule> items) {
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rows.clear();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (ItemModule item : items) {
            View rowView = inflater.inflate(R.layout.ch_item_pay_channel, container, false);
            final ChannelRow row = new ChannelRow(item, rowView);
            bindRow(row);
            rows.add(row);
            container.addView(rowView);
        }
        updateClickable();
        return container;
    }

    private void bindRow(final ChannelRow row) {
        ItemModule item = row.item;
        ImageView iconView = (ImageView) row.view.findViewById(R.id.ch_channel_icon);
        TextView titleView = (TextView) row.view.findViewById(R.id.ch_channel_title);
        TextView marketView = (TextView) row.view.findViewById(R.id.ch_channel_market);

        iconView.setImageResource(item.getIconId());
        titleView.setText(item.getTitle());
        if (!TextUtils.isEmpty(item.marketInfo)) {
            marketView.setText(item.marketInfo);
            marketView.setVisibility(View.VISIBLE);
        } else {
            marketView.setVisibility(View.GONE);
        }
        row.check.setChecked(false);

        if (!item.enabled) {
            row.view.setAlpha(DISABLED_ALPHA);
            row.check.setEnabled(false);
        }

        row.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(row);
            }
        });

        if (TextUtils.equals(item.getItemType(), PayChannel.QUICK_PAY.name())) {
            cardText = (TextView) row.view.findViewById(R.id.ch_channel_card);
            row.cardLine.setVisibility(View.VISIBLE);
            row.cardLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!row.isChoosable()) {
                        return;
                    }
                    // Picking a card is picking the quick pay channel too.
                    choose(row);
                    openCardList();
                }
            });
        }
    }

    /**
     * Checks the row alone and reports its type. A disabled row, or any row once the list is
     * unclickable, does nothing.
     */
    private void choose(ChannelRow chosen) {
        if (!chosen.isChoosable()) {
            return;
        }
        for (ChannelRow row : rows) {
            row.check.setChecked(row == chosen);
        }
        callback.onValueReceived(chosen.item.getItemType());
    }

    private void openCardList() {
        Intent intent = new Intent(activity, PayCardListActivity.class);
        intent.putExtras(extras);
        intent.putExtra("tran_in_type", TRAN_TYPE_CHOOSE_CARD);
        fragment.startActivityForResult(intent, REQUEST_CHOOSE_CARD);
    }

    /**
     * Writes the chosen card on the QUICK_PAY row's second line.
     */
    public void showCard(String text) {
        if (cardText != null) {
            cardText.setText(text);
        }
    }

    /**
     * False makes every row unclickable (the order has expired); true makes the enabled rows
     * clickable again.
     */
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
        updateClickable();
    }

    private void updateClickable() {
        for (ChannelRow row : rows) {
            boolean choosable = row.isChoosable();
            row.main.setClickable(choosable);
            row.main.setEnabled(choosable);
            row.cardLine.setClickable(choosable);
            row.cardLine.setEnabled(choosable);
        }
    }

    private class ChannelRow {
        final ItemModule item;
        final View view;
        final View main;
        final View cardLine;
        final CompoundButton check;

        ChannelRow(ItemModule item, View view) {
            this.item = item;
            this.view = view;
            this.main = view.findViewById(R.id.ch_channel_main);
            this.cardLine = view.findViewById(R.id.ch_channel_card_line);
            this.check = (CompoundButton) view.findViewById(R.id.ch_channel_check);
        }

        boolean isChoosable() {
            return clickable && item.enabled;
        }
    }
}
