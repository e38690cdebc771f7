/*
 * Lists the saved pay cards for an order and either returns the card the user picks to the caller
 * or starts binding a new one. This is the view half of a presenter pair. onCreate builds
 * PayCardListPresenter, which registers itself back through setPresenter, then hands it the
 * OrderInfo from the "tran_in_param" extra and starts the load. The presenter drives the screen
 * through showLoading, showCards, showToast and the two navigate methods. When either bind screen
 * returns RESULT_OK, the list reloads. showCards narrows the list to debit or credit cards when
 * the caller's channel extra resolves to one of those types.
 */
package cn.com.elsatro.cashiersdk.ui.paycard.list;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.elsatro.cashiersdk.BaseActivity;
import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.data.entity.OrderInfo;
import cn.com.elsatro.cashiersdk.data.entity.PayCard;
import cn.com.elsatro.cashiersdk.ui.paycard.BindCardActivity;
import cn.com.elsatro.cashiersdk.ui.paycard.channelbind.ChannelBindCardActivity;
import cn.com.elsatro.cashiersdk.util.CardTypeResolver;
import cn.com.elsatro.cashiersdk.util.LoadingDialogs;
import cn.com.elsatro.cashiersdk.util.Logger;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class PayCardListActivity extends BaseActivity implements PayCardListContract.View {
    public NBSTraceUnit _nbs_trace;

    Dialog loadingDialog;
    RecyclerView cardList;
    PayCardAdapter adapter;
    PayCardListContract.Presenter presenter;
    ImageView actionImage;
    Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pay_card_list);
        // The constructor calls setPresenter, so the presenter field is filled here even though
        // the new object is not kept in a local variable.
        new PayCardListPresenter(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ch_button_icon_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // This toolbar image starts the bind flow through presenter.bindCard.
        actionImage = (ImageView) findViewById(R.id.iv_action_one);
        cardList = (RecyclerView) findViewById(R.id.rv_pay_card_list);
        initViews();
        // The order must be set before start, because loading reads orderInfo.preOrderNo and
        // needs a non-null OrderInfo.
        presenter.setOrderInfo((OrderInfo) getIntent().getSerializableExtra("tran_in_param"));
        presenter.start();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        cardList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PayCardAdapter();
        cardList.setAdapter(adapter);
        adapter.setListener(new PayCardAdapter.OnCardClickListener() {
            @Override
            public void onCardClick(PayCard card) {
                // The chosen card goes back under "tran_key_selected_pay_card" with RESULT_OK, and
                // the screen closes.
                Intent intent = new Intent();
                intent.putExtra("tran_key_selected_pay_card", card);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        actionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                presenter.bindCard();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code from navigateToChannelBind and 101 the one from
        // navigateToBindCard. Any other code, or a result other than RESULT_OK, leaves the shown
        // list as it is.
        if ((requestCode == 100 || requestCode == 101) && resultCode == RESULT_OK) { // from channel or platform
            presenter.reloadCards();
        }
    }

    @Override
    public void setPresenter(PayCardListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void navigateToChannelBind(JSONObject data) {
        Intent intent = new Intent(this, ChannelBindCardActivity.class);
        // The JSONObject is sent as a string extra, and ChannelBindCardActivity parses it back and
        // reads its "url" and "datas".
        intent.putExtra("tran_in_param", NBSJSONObjectInstrumentation.toString(data));
        startActivityForResult(intent, 100);
    }

    @Override
    public void navigateToBindCard() {
        Intent intent = new Intent(this, BindCardActivity.class);
        // Passes along every extra this screen received, including the order under
        // "tran_in_param", so the bind screen gets the same input.
        intent.putExtras(getIntent().getExtras());
        startActivityForResult(intent, 101);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading(boolean isLoading) {
        // The dialog is created on first use and reused after that. The isShowing checks make a
        // repeated call with the same flag do nothing.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.createLoadingDialog(this);
        }

        if (isLoading && !loadingDialog.isShowing()) {
            loadingDialog.show();
        } else if (!isLoading && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showCards(List<PayCard> cards) {

        Bundle bundle = getIntent().getExtras();
        String channelStr = bundle.getString(CardTypeResolver.channelsKey);
        Logger.log("Nora", "channel pppp--->" + channelStr);

        // Example: if the channel resolves to DBIT, a list holding one DBIT card and one CRDT card
        // shrinks to the DBIT card. Names are compared ignoring case. Any other resolved type
        // keeps the full list.
        PayCard.Type channelType = CardTypeResolver.resolveCardType(channelStr);
        List<PayCard> filteredCards = new ArrayList<>();
        if (channelType == PayCard.Type.DBIT) {
            for (PayCard p : cards) {
                if (p.cardType.equalsIgnoreCase(PayCard.Type.DBIT.name())) {
                    filteredCards.add(p);
                }
            }
            cards = filteredCards;
        }else if(channelType == PayCard.Type.CRDT) {
            for (PayCard p : cards) {
                if (p.cardType.equalsIgnoreCase(PayCard.Type.CRDT.name())) {
                    filteredCards.add(p);
                }
            }
            cards = filteredCards;
        }

        // The adapter copies this list, so filteredCards is not shared with it.
        adapter.setCards(cards);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
