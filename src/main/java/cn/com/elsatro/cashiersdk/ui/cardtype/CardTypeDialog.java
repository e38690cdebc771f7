/*
 * Card type picker shown as a DialogFragment. onCreateView reads the current PayCard.Type from the
 * arguments, builds one row for each Type value and marks the matching row. Tapping a row, when a
 * listener is set, passes that type to the listener and dismisses the dialog; the delete button
 * only dismisses. The adapter keeps its own list of CardTypeItem rows, and each row's flag sets
 * the selected state of both icons. The remaining overrides wrap fragment lifecycle steps in
 * tracing calls.
 */
package cn.com.elsatro.cashiersdk.ui.cardtype;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.data.entity.PayCard;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class CardTypeDialog extends DialogFragment {
    public NBSTraceUnit _nbs_trace;

    ImageView deleteButton;
    RecyclerView typeList;

    CardTypeAdapter            adapter;
    /**
     * Null until onCreateView reads the arguments, and still null when the key is absent; in that
     * case no row is marked.
     */
    PayCard.Type               selectedType;
    /**
     * Set by the host through setListener; without it, row taps do nothing and the dialog stays
     * open.
     */
    OnCardTypeSelectedListener listener;

    /**
     * Fragments are recreated through a public no-argument constructor, so the dialog takes its
     * inputs from the arguments bundle, not from constructor parameters.
     */
    public CardTypeDialog() {
        this.selectedType = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "cn.com.elsatro.cashiersdk.ui.a.a", container);
        View view = inflater.inflate(R.layout.frag_card_type_list, container, false);
        deleteButton = (ImageView) view.findViewById(R.id.spk_delete_btn);
        typeList = (RecyclerView) view.findViewById(R.id.rv_pay_card_type_list);

        // getArguments() must return a bundle, so the host has to call setArguments before the
        // dialog is shown.
        selectedType = (PayCard.Type) getArguments().getSerializable("tran_selected_type");

        setupList();
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "cn.com.elsatro.cashiersdk.ui.a.a");
        return view;
    }

    private void setupList() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismiss();

                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The list and its adapter are rebuilt each time the view is created, so rows always
        // reflect the current arguments.
        typeList.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new CardTypeAdapter();
        typeList.setAdapter(adapter);

        List<CardTypeItem> items = new ArrayList<>();
        // Rows follow the declaration order of PayCard.Type. Enum constants are unique, so at most
        // one row can match and be marked selected.
        for (PayCard.Type type : PayCard.Type.values()) {
            CardTypeItem item = new CardTypeItem();
            item.type = type;
            if (selectedType != null && selectedType == type) {
                item.selected = true;
            }
            items.add(item);
        }
        adapter.setItems(items);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Supplies a plain Dialog with the CleanDialog style; its content comes from the view
        // returned by onCreateView.
        return new Dialog(getContext(), R.style.CleanDialog);
    }

    public void setListener(@NonNull OnCardTypeSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnCardTypeSelectedListener {

        void onTypeSelected(PayCard.Type type);
    }

    /**
     * One row: the type it shows and whether that type was the one passed in the arguments.
     */
    private class CardTypeItem {
        PayCard.Type type;
        boolean      selected;
    }

    private class CardTypeAdapter extends RecyclerView.Adapter {

        List<CardTypeItem> items = new ArrayList<>();

        /**
         * Copies the given rows into the adapter's own list, replacing any earlier ones, then
         * redraws every row.
         */
        public void setItems(List<CardTypeItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ch_item_pay_card_type, parent, false);
            return new CardTypeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((CardTypeViewHolder) holder).bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private class CardTypeViewHolder extends RecyclerView.ViewHolder {

            View      rootView;
            ImageView icon;
            ImageView checkedIcon;
            TextView  nameText;

            public CardTypeViewHolder(View itemView) {
                super(itemView);

                this.rootView = itemView;
                icon = (ImageView) itemView.findViewById(R.id.iv_pct_icon);
                checkedIcon = (ImageView) itemView.findViewById(R.id.iv_pct_checked);
                nameText = (TextView) itemView.findViewById(R.id.tv_pct_name);
            }

            /**
             * Each bind sets a new click listener that captures this item, so a recycled holder
             * always acts on the type it currently shows.
             */
            public void bind(final CardTypeItem item) {
                nameText.setText(item.type.cnName);
                // Both icons take their selected state from the row's flag, so unselected rows
                // also reset a recycled view.
                icon.setSelected(item.selected);
                checkedIcon.setSelected(item.selected);

                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // The listener runs before dismiss, so the host receives the type while
                        // the dialog is still attached.
                        if (listener != null) {
                            listener.onTypeSelected(item.type);
                            dismiss();
                        }

                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing calls bracket each lifecycle step here and in the overrides below; the
        // visibility hint is also reported before the superclass handles it.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this.isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "cn.com.elsatro.cashiersdk.ui.a.a");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "cn.com.elsatro.cashiersdk.ui.a.a");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "cn.com.elsatro.cashiersdk.ui.a.a");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "cn.com.elsatro.cashiersdk.ui.a.a");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
