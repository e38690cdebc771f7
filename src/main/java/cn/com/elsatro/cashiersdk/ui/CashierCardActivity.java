/*
 * Shows one member's bound payment cards and lets the user add a withhold card or unbind cards.
 * onCreate wires the toolbar and the list, then reads the member_id and card_type extras and loads
 * cards through PayCardRepository. The parsed list is kept in the cards field and copied into
 * PayCardAdapter by refreshCards. A long click on a row picks an unbind dialog by the card's
 * bindType, and a successful unbind removes that index from cards and refreshes the adapter.
 * Returning from the bind screen reloads the whole list, and every request shares one lazily
 * created loading dialog.
 */
package cn.com.elsatro.cashiersdk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.elsatro.cashiersdk.BaseActivity;
import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.data.entity.PayCard;
import cn.com.elsatro.cashiersdk.data.repository.ApiCallbacks;
import cn.com.elsatro.cashiersdk.data.repository.PayCardRepository;
import cn.com.elsatro.cashiersdk.ui.paycard.agentpay.BindAgentpayCardActivity;
import cn.com.elsatro.cashiersdk.util.JsonUtils;
import cn.com.elsatro.cashiersdk.util.LoadingDialogs;
import cn.com.elsatro.cashiersdk.util.Logger;

import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class CashierCardActivity extends BaseActivity {
    /**
     * Tracing unit field for the instrumentation; nothing in this class reads or writes it.
     */
    public NBSTraceUnit _nbs_trace;
    private final String TAG = CashierCardActivity.class.getSimpleName();

    private Toolbar toolbar;
    private RecyclerView cardList;
    /**
     * Member whose cards are shown, read from the member_id extra. It is passed to
     * unbind-by-number and forwarded to the bind screen as tran_in_openid, and stays null or empty
     * if the extra is missing.
     */
    private String memberId;
    /**
     * Activity-owned list from the last successful load, null until a load succeeds. Unbind
     * callbacks remove from it by row position, and the adapter only holds a copy, so each change
     * here must be followed by refreshCards to show on screen.
     */
    private List<PayCard> cards;
    private PayCardAdapter adapter;
    /**
     * Created on first use by showProgress and reused for every later request.
     */
    private Dialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before any other work, and each return path below calls
        // activityCreateEndIns to close it.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier_card);
        Logger.log("Alice", "CashierCardActivity  onCreate");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ch_button_icon_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The add icon sits inside the toolbar layout, so it is looked up through the toolbar
        // view.
        toolbar.findViewById(R.id.iv_action_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showAddCardDialog();
                NBSActionInstrumentation.onClickEventExit();
            }
        });


        cardList = findViewById(R.id.rv_pay_card_list);

        // The adapter is attached before the member check, so the list exists even when onCreate
        // returns early with nothing loaded.
        initCardList();

        memberId = getIntent().getStringExtra("member_id");
        Log.d(TAG, "memberId:" + memberId);
        // With no member id, only a toast is shown and no request is made; the screen stays open
        // with an empty list.
        if (TextUtils.isEmpty(memberId)) {
            Toast.makeText(CashierCardActivity.this, "请传入参数", Toast.LENGTH_SHORT).show();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        // A missing or empty card_type falls back to ALL; onActivityResult applies the same rule
        // when it reloads.
        String cardType = getIntent().getStringExtra("card_type");
        if (TextUtils.isEmpty(cardType)) {
            cardType = "ALL";
        }
        loadBindCards(cardType);
        NBSAppInstrumentation.activityCreateEndIns();
    }


    private void initCardList() {
        cardList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PayCardAdapter();
        cardList.setAdapter(adapter);

        // Rows are routed by bindType. WITHHOLDCARD opens the withhold-card dialog, and the exact
        // string WITHHOLDCARD/QUICKCARD opens the two-choice dialog. Anything else, such as
        // QUICKCARD or CASHCARD, opens the bank-card dialog.
        adapter.setOnCardLongClickListener(new PayCardAdapter.OnCardLongClickListener() {
            @Override
            public boolean onCardLongClick(View view, final int position) {
                PayCard card = cards.get(position);
                Log.i("zhangsan", "card longclick " + "WITHHOLDCARD".equals(card.bindType));
                if ("WITHHOLDCARD".equals(card.bindType)) {
                    showUnbindAgentCardDialog(position);
                } else if ("WITHHOLDCARD/QUICKCARD".equals(card.bindType)) {
                    showUnbindQuickOrAgentDialog(position);
                } else {
                    showUnbindBankCardDialog(position);
                }
                // Returning true marks the long click as consumed whichever dialog was opened.
                return true;
            }
        });
    }

    /**
     * Pushes the current cards into the adapter, which copies the list and redraws all rows.
     */
    public void refreshCards() {
        adapter.setCards(cards);
    }

    /**
     * Fetches bound cards of the given type and replaces cards with the parsed result. On success
     * it parses, refreshes the adapter and hides progress. On failure it hides progress and shows
     * the error in a toast, leaving the previous list in place.
     */
    private void loadBindCards(String cardType) {
        Log.d(TAG, "getBindBankcard");
        showProgress(true);
        PayCardRepository.getInstance().queryBindCards(cardType, new ApiCallbacks.JsonQueryHandler() {
            @Override
            public void onSuccess(JSONObject payload) {
                // quickInfos carries the card array as JSON text; JsonUtils.parseList turns it
                // into PayCard objects using the generic type captured by the anonymous TypeToken.
                String quickInfos = payload.optString("quickInfos");
                Log.d(TAG, "card List-->" + quickInfos);
                cards = JsonUtils.parseList(quickInfos, new TypeToken<List<PayCard>>() {
                }.getType());
                Log.d(TAG, "cards---->" + cards.size());
                // The adapter is refreshed before progress is hidden, so the new rows are already
                // in place when the loading dialog closes.
                refreshCards();
                showProgress(false);
            }

            @Override
            public void onError(String errorMessage) {
                Log.e(TAG, "getBindBankcard error:" + errorMessage);
                showProgress(false);
                Toast.makeText(CashierCardActivity.this, "获取银行卡失败：" + errorMessage, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * 通过卡号和会员ID解绑
     */
    private void unbindCardByNum(String cardNum, ApiCallbacks.EmptyHandler handler) {
        // Unbinds by card number scoped to memberId; only the bank-card dialog uses this path.
        PayCardRepository.getInstance().unbindCardByNum(memberId, cardNum, handler);
    }

    /**
     * 通过卡ID解绑
     */
    private void unbindCardById(String cardId, ApiCallbacks.VoidHandler handler) {
        // Unbinds by card id alone; the withhold dialog and the two-choice dialog use this path.
        PayCardRepository.getInstance().unbindCardById(cardId, handler);
    }


    /**
     * 选择要添加的卡片类型: 快捷支付，还是代扣
     */
    private void showAddCardDialog() {
        // The same two-option layout is reused by showUnbindQuickOrAgentDialog with different
        // labels.
        View dialogContent = LayoutInflater.from(this).inflate(R.layout.ch_layout_card_type_choose, null);
        final RadioGroup typeGroup = dialogContent.findViewById(R.id.rg_type_group);
        RadioButton type1 = dialogContent.findViewById(R.id.rb_type_first);
        type1.setText("快捷支付");
        RadioButton type2 = dialogContent.findViewById(R.id.rb_type_second);
        type2.setText("代扣支付");
        new AlertDialog.Builder(this)
                .setTitle("请选择添加卡的类型")
                .setView(dialogContent)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any state other than the first button being checked opens the
                        // withhold-card bind screen, including no selection, where
                        // getCheckedRadioButtonId returns -1. Choosing the first option just
                        // closes the dialog.
                        if (R.id.rb_type_first != typeGroup.getCheckedRadioButtonId()) {
                            openBindAgentpayCard();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }


    private void openBindAgentpayCard() {

        Intent intent = new Intent();
        intent.setClass(this, BindAgentpayCardActivity.class);
        intent.putExtra("tran_in_openid", memberId);
        // Request code 1 is sent, but onActivityResult ignores both request and result codes and
        // reloads in every case.
        startActivityForResult(intent, 1);
    }

    //返回后刷新卡列表
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rereads card_type from the launching intent so the reload uses the same filter as
        // onCreate.
        String cardType = getIntent().getStringExtra("card_type");
        if (TextUtils.isEmpty(cardType)) {
            cardType = "ALL";
        }
        loadBindCards(cardType);
    }


    /**
     * Asks which binding to remove from a card bound both ways. position is the row index at
     * long-click time and is used again in the callback, so cards must not change while the
     * request runs.
     */
    private void showUnbindQuickOrAgentDialog(final int position) {

        View dialogContent = LayoutInflater.from(this).inflate(R.layout.ch_layout_card_type_choose, null);
        final RadioGroup typeGroup = dialogContent.findViewById(R.id.rg_type_group);
        RadioButton type1 = dialogContent.findViewById(R.id.rb_type_first);
        type1.setText("快捷银行卡");
        RadioButton type2 = dialogContent.findViewById(R.id.rb_type_second);
        type2.setText("代扣银行卡");
        new AlertDialog.Builder(this)
                .setTitle("确认要解绑所选银行卡？")
                .setView(dialogContent)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dia, int which) {
                        // The first option only writes a log line; no request is sent.
                        if (R.id.rb_type_first == typeGroup.getCheckedRadioButtonId()) {
                            Log.i("zhangsan", "first selected");
                        } else {
                            // Unlike the other two unbind dialogs, this path does not call
                            // showProgress(true) first, but its callbacks still call
                            // showProgress(false), which does nothing if the dialog is not
                            // showing.
                            unbindCardById(cards.get(position).cardId, new ApiCallbacks.VoidHandler() {
                                @Override
                                public void onComplete() {
                                    showProgress(false);
                                    // remove(int) deletes by index; refreshCards then hands the
                                    // adapter a copy without that card.
                                    cards.remove(position);
                                    refreshCards();
                                    dia.dismiss();
                                    Toast.makeText(CashierCardActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(String errorMessage) {
                                    showProgress(false);
                                    dia.dismiss();
                                    Toast.makeText(CashierCardActivity.this, "删除失败：" + errorMessage, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dia, int which) {
                        dia.dismiss();
                    }
                })
                .create()
                .show();

    }


    /**
     * Confirms unbinding by card number. The message is the card's shortInfo followed by a suffix
     * naming the business that is lost. QUICKCARD adds quick payment, CASHCARD adds withdrawal,
     * and any other bindType adds nothing.
     */
    private void showUnbindBankCardDialog(final int position) {
        PayCard card = cards.get(position);
        String lostBusiness = "";
        switch (card.bindType) {
            case "QUICKCARD":
                lostBusiness = "，包括快捷支付";
                break;
            case "CASHCARD":
                lostBusiness = "，包括提现";
                break;
        }

        new AlertDialog.Builder(this)
                .setTitle("确定要解绑以下银行卡吗？")
                .setMessage(cards.get(position).shortInfo() + "\n" + "\n" + "解除绑定后银行卡业务将不能使用" + lostBusiness)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dia, int which) {
                        // Progress is shown before the request and hidden in both callbacks,
                        // before the list or toast changes.
                        showProgress(true);
                        unbindCardByNum(cards.get(position).cardNum, new ApiCallbacks.EmptyHandler() {
                            @Override
                            public void onComplete() {
                                showProgress(false);
                                // The card is removed by index before refreshCards, so the adapter
                                // receives the list without the unbound card.
                                cards.remove(position);
                                refreshCards();
                                dia.dismiss();
                                Toast.makeText(CashierCardActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(String errorMessage) {
                                showProgress(false);
                                dia.dismiss();
                                Toast.makeText(CashierCardActivity.this, "删除失败：" + errorMessage, Toast.LENGTH_SHORT).show();
                            }

                        });
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dia, int which) {
                        dia.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Confirms unbinding a withhold card by its cardId. Success and failure handling match the
     * bank-card dialog: progress is hidden, the dialog closed and a toast shown, and the row is
     * removed only on success.
     */
    private void showUnbindAgentCardDialog(final int position) {

        new AlertDialog.Builder(this)
                .setTitle("确定要解绑以下代扣卡吗？")
                .setMessage(cards.get(position).shortInfo() + "\n" + "\n" + "解除绑定后银行卡业务将不能使用，包括代扣支付")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dia, int which) {
                        showProgress(true);
                        unbindCardById(cards.get(position).cardId, new ApiCallbacks.VoidHandler() {
                            @Override
                            public void onComplete() {
                                showProgress(false);
                                cards.remove(position);
                                refreshCards();
                                dia.dismiss();
                                Toast.makeText(CashierCardActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(String errorMessage) {
                                showProgress(false);
                                dia.dismiss();
                                Toast.makeText(CashierCardActivity.this, "删除失败：" + errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dia, int which) {
                        dia.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Creates the loading dialog on first call, then shows or dismisses it only when its state
     * differs. Repeated calls with the same flag therefore do nothing, and showProgress(false)
     * before any show is harmless.
     */
    public void showProgress(boolean show) {
        if (progressDialog == null) {
            progressDialog = LoadingDialogs.createLoadingDialog(this);
        }
        if (show && !progressDialog.isShowing()) {
            progressDialog.show();
        } else if (!show && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * This and the lifecycle overrides below only wrap the super call with tracing hooks; their
     * behaviour otherwise comes from BaseActivity.
     */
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
