/*
 * Drives the agent-pay screens: card binding through a bank-select view, and payment through a pay
 * view. The binding flow runs in order. loadBankTypes fetches and caches the bank list.
 * selectBankType sets the type that loadBankSites needs. selectBankSite sets the site whose bank
 * code requestBindCode needs, and bindNewCard confirms with the SMS code. Network results come
 * back through repository callbacks and are forwarded to whichever view is attached. setView must
 * run before any binding call, and setPayView before pay, because callbacks use those fields
 * without null checks.
 */
package cn.com.elsatro.cashiersdk.ui.paycard.agentpay;

import android.text.TextUtils;
import android.util.Log;

import cn.com.elsatro.cashiersdk.PayResultManager;
import cn.com.elsatro.cashiersdk.data.entity.AgentPayBean;
import cn.com.elsatro.cashiersdk.data.entity.AgentPayBindApplyBean;
import cn.com.elsatro.cashiersdk.data.entity.AgentPayBindEnsureBean;
import cn.com.elsatro.cashiersdk.data.entity.BankSiteBean;
import cn.com.elsatro.cashiersdk.data.entity.BankSiteQueryBean;
import cn.com.elsatro.cashiersdk.data.entity.BankTypeBean;
import cn.com.elsatro.cashiersdk.data.entity.PayChannel;
import cn.com.elsatro.cashiersdk.data.repository.ApiCallbacks;
import cn.com.elsatro.cashiersdk.data.repository.PayCardRepository;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class AgentPayPresenter implements AgentPayContract.AgentPayPresenter {

    /**
     * Target of every binding callback; set through setView.
     */
    AgentPayContract.BankSelectView view;
    AgentPayContract.AgentPayView payView;
    AgentPayContract.AgentPayNavigator callback;
    /**
     * Null until selectBankType receives a non-null bean; while null, loadBankSites refuses to
     * query.
     */
    BankTypeBean selectedBankType;
    /**
     * Cache of the parsed bank list; once set, loadBankTypes answers from it without a request.
     */
    private ArrayList<BankTypeBean> bankTypes;
    /**
     * Starts as an empty bean rather than null, so loadBankSites and requestBindCode can read its fields
     * before any site is chosen.
     */
    BankSiteBean selectedBankSite = new BankSiteBean();
    private Gson gson = new Gson();

    /**
     * Also hands this presenter to the view, so each side can call the other.
     */
    public void setView(AgentPayContract.BankSelectView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    /**
     * Same two-way link as setView, for the pay screen.
     */
    public void setPayView(AgentPayContract.AgentPayView payView) {
        this.payView = payView;
        this.payView.setPresenter(this);
    }

    public void setCallback(AgentPayContract.AgentPayNavigator callback) {
        this.callback = callback;
    }

    @Override
    public void selectBankType(BankTypeBean bankType) {
        // A null bean is stored too, which makes loadBankSites refuse again, but the view's text
        // is left as it was.
        selectedBankType = bankType;
        if (bankType != null) {
            view.showBankType(bankType.getShortName());
        }
    }

    @Override
    public void selectBankSite(BankSiteBean bankSite) {
        // bankSite must be non-null, since its name is read at once.
        selectedBankSite = bankSite;
        view.showBankSite(bankSite.getBankName());
    }

    @Override
    public void loadBankTypes() {
        // A cache hit skips the loading dialog and the request entirely.
        if (bankTypes != null) {
            view.showBankTypes(bankTypes);
            return;
        }

        view.showLoading(true);

        PayCardRepository.getInstance().queryBankTypes(new ApiCallbacks.JsonPayHandler() {
            @Override
            public void onSuccess(JSONObject obj) {
                view.showLoading(false);
                try {
                    // If "bankInfos" is missing, the exception is printed and bankTypes keeps its
                    // old value. On a first load that is null, so showBankTypes gets null and the
                    // next call requests again.
                    bankTypes = (ArrayList<BankTypeBean>) NBSGsonInstrumentation.fromJson(gson, obj.getString("bankInfos"), new TypeToken<ArrayList<BankTypeBean>>() {
                    }.getType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                view.showBankTypes(bankTypes);
            }

            @Override
            public void onError(String msg) {
                view.showError(msg);
                view.showLoading(false);
            }
        });
    }

    @Override
    public void loadBankSites(int currentPage, int pageSize, String bankName) {
        // Sites are queried per bank type, so a type must be picked first.
        if (selectedBankType == null) {
            view.showBankError("请输入正确的银行名称");
            return;
        }
        // bankName must be non-null. Example: picking site "X" makes the view set its field to
        // "X", the field's watcher calls back here with "X", and this early return stops a second
        // query and popup. The initial empty bean has no name, so any first query passes.
        if (bankName.equals(selectedBankSite.getBankName())) {
            return;
        }
        view.showLoading(true);
        // The query carries the page, the page size, the type's English name and the typed text.
        BankSiteQueryBean queryBean = new BankSiteQueryBean(currentPage, pageSize, selectedBankType.getEnglishType(), bankName);
        PayCardRepository.getInstance().queryBankSites(NBSGsonInstrumentation.toJson(gson, queryBean), new ApiCallbacks.JsonOrderHandler() {
            @Override
            public void onSuccess(JSONObject data) {
                // Starts empty, so a reply missing either key still shows an empty list.
                ArrayList<BankSiteBean> list = new ArrayList<>();
                try {
                    list = (ArrayList<BankSiteBean>) NBSGsonInstrumentation.fromJson(gson, data.getJSONObject("bankWorkstationListPage").getString("list"), new TypeToken<ArrayList<BankSiteBean>>() {
                    }.getType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                view.showBankSites(list);
                view.showLoading(false);
            }

            @Override
            public void onError(String msg) {
                view.showError(msg);
                view.showLoading(false);
            }
        });
    }

    @Override
    public void requestBindCode(String userName, String bankCardNo, String certNum, String phoneNum, String openId, String orderCode) {
        // The initial empty bean has no bank code, so a code can't be requested until a site is
        // chosen.
        if (TextUtils.isEmpty(selectedBankSite.getBankCode())) {
            view.showBankError("请选择银行网点");
            return;
        }

        view.showLoading(true);

        AgentPayBindApplyBean bean = new AgentPayBindApplyBean(userName, bankCardNo, certNum, phoneNum, selectedBankSite.getBankCode());
        // An order number takes priority; openId is sent only when orderCode is null or empty.
        if (TextUtils.isEmpty(orderCode)) {
            bean.setOpenId(openId);
        } else {
            bean.setOrderNo(orderCode);
        }
        PayCardRepository.getInstance().applyAgentPayBind(NBSGsonInstrumentation.toJson(gson, bean), new ApiCallbacks.JsonAnswerHandler() {
            @Override
            public void onSuccess(JSONObject obj) {
                view.showLoading(false);
                // On the view, onBindCodeSent records the request time and starts the auth-code
                // countdown.
                view.onBindCodeSent();
            }

            @Override
            public void onError(String msg) {
                view.showLoading(false);
                view.showError(msg);
            }
        });
    }

    @Override
    public void bindNewCard(String phoneNo, String smsCode, String bankCardNo, String payPwd, String openId, String orderCode) {
        view.showLoading(true);
        // Unlike requestBindCode, this path doesn't check the selected site; it sends only phone,
        // code, card and the already-encrypted password.
        AgentPayBindEnsureBean bean = new AgentPayBindEnsureBean(phoneNo, smsCode, bankCardNo, payPwd);
        if (TextUtils.isEmpty(orderCode)) {
            bean.setOpenId(openId);
        } else {
            bean.setOrderNo(orderCode);
        }
        PayCardRepository.getInstance().ensureAgentPayBind(NBSGsonInstrumentation.toJson(gson, bean), new ApiCallbacks.JsonAnswerHandler() {
            @Override
            public void onSuccess(JSONObject obj) {
                view.showLoading(false);
                // On the view, onBindSuccess finishes the activity with RESULT_OK.
                view.onBindSuccess();
            }

            @Override
            public void onError(String msg) {
                view.showLoading(false);
                view.showError(msg);
            }
        });
    }

    @Override
    public void pay(String orderNo, String cardId, String payPassword) {
        // The loading dialog is raised in onStart rather than here, so it follows the repository's
        // start signal.
        AgentPayBean item = new AgentPayBean(orderNo, cardId, payPassword);
        PayCardRepository.getInstance().agentPay(NBSGsonInstrumentation.toJson(gson, item), new ApiCallbacks.MultiResultHandler() {
            @Override
            public void onStart() {
                payView.showLoading(true);
            }

            @Override
            public void onSuccess(JSONObject result) {
                payView.showLoading(false);
                // Only here is the host told: a wrong password (onMessage) also closes the screen.
                PayResultManager manager = PayResultManager.getInstance();
                // The host may not have registered an interface. It is cleared after the check
                // either way, so a later success has no one to notify unless one is registered
                // again.
                if (manager.getAppInterface() != null) {
                    manager.getAppInterface().getPayResult(PayResultManager.buildResult("9000", "支付成功", PayChannel.DS.name()));
                }
                manager.clearAppInterface();
                payView.onPaySuccess();
            }

            @Override
            public void onMessage(String reason) {
                // The reason text goes to the pay view, which decides how to show it.
                payView.onPayFailure(reason);
            }

            @Override
            public void onFailure(String msg) {
                Log.i("demopay", "agentPay onPayInvalid " + msg);
            }

            @Override
            public void onError(String error) {
                // Errors hide loading first, then alert, so the alert isn't covered by the dialog.
                payView.showLoading(false);
                payView.showAlert(error);
            }
        });
    }

    @Override
    public void start() {

    }
}
