/*
 * Hosts the card-binding flow as two fragments sharing one content frame, both backed by a single
 * presenter. onCreate sets up the toolbar and calls setupFragments, which reads the "tran_in_type"
 * extra to choose the first fragment and the title. It then builds a BindCardPresenterImpl,
 * attaches both fragments and hands it the order from the "tran_in_type" companion extra
 * "tran_in_param". Step changes reported by the presenter either push the second fragment or
 * finish with a result. Back navigation pops the fragment back stack and finishes the activity
 * only when nothing was popped.
 */
package cn.com.elsatro.cashiersdk.ui.paycard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.com.elsatro.cashiersdk.BaseActivity;
import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.data.entity.OrderInfo;
import cn.com.elsatro.cashiersdk.util.FragmentUtils;

/**
 * Activity that handles binding a bank card.
 */
public class BindCardActivity extends BaseActivity {

  /**
   * Obtained in onCreate before setupFragments runs; goBack and the step listener both use it, so
   * it must be set before any navigation happens.
   */
  FragmentManager fragmentManager;
  Toolbar toolbar;
  TextView titleView;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_bind_card);
    toolbar = findViewById(R.id.toolbar);
    titleView = findViewById(R.id.tv_bind_card_title);
    toolbar.setNavigationIcon(R.drawable.ch_button_icon_back);
    // The toolbar's own title is blanked because the visible title is titleView, which
    // setupFragments, the step listener and goBack rewrite.
    toolbar.setTitle("");
    setSupportActionBar(toolbar);

    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        goBack();
      }
    });

    fragmentManager = getSupportFragmentManager();
    setupFragments();
  }

  private void setupFragments() {

    //get transation type
    int tranType = getIntent().getIntExtra("tran_in_type",101);
    // The extra defaults to 101 when absent, so a caller that omits it gets this title and the
    // second fragment as the starting screen.
    if (101 == tranType){
      titleView.setText(getString(R.string.complete_bank_card));

    }

    // After recreation the framework has restored the fragments it held. They are reused, so none
    // is added twice and each restored one gets the presenter below.
    BindCardFragment bindCardFragment = FragmentUtils.findFragment(fragmentManager, BindCardFragment.class);
    if (bindCardFragment == null) {
      bindCardFragment = BindCardFragment.newInstance();
    }
    SecondBindCardFragment restoredSecond = FragmentUtils.findFragment(fragmentManager, SecondBindCardFragment.class);
    final SecondBindCardFragment secondBindCardFragment =
        restoredSecond != null ? restoredSecond : SecondBindCardFragment.newInstance();

    // add the first fragment according to tranType, unless it was restored
    if (fragmentManager.findFragmentById(R.id.content_frame) == null) {
      if (tranType == 101) {
        FragmentUtils.addFragment(fragmentManager, secondBindCardFragment, R.id.content_frame);
      } else {
        FragmentUtils.addFragment(fragmentManager, bindCardFragment, R.id.content_frame);
      }
    }

    // A new presenter is built on every onCreate, including after recreation, and attached to both
    // fragments before loadOrder, because loadOrder's callback writes to the bank card view.
    BindCardPresenterImpl presenter = new BindCardPresenterImpl();
    presenter.attachBankCardView(bindCardFragment);
    presenter.attachQuickPayView(secondBindCardFragment);
    presenter.setStepListener(new PayCardContract.OnStepChangeListener() {
      @Override
      public void onStepChanged(int action) {
        // Action 1 stacks the second fragment over the first with a back-stack entry, so back
        // returns to the first fragment; action 2 ends the activity with result code 9999.
        if (action == 1) {
          FragmentTransaction ft =
              fragmentManager.beginTransaction().setCustomAnimations(
                  R.anim.frag_slide_right_in,
                  R.anim.frag_slide_right_out,
                  R.anim.frag_slide_right_in,
                  R.anim.frag_slide_right_out
              );
          ft.add(R.id.content_frame, secondBindCardFragment);
          ft.addToBackStack(null);
          ft.commit();
          titleView.setText(getString(R.string.complete_bank_card));
        } else if (action == 2) {
          setResult(9999);
          finish();
        }
      }
    });

    // loadOrder must come before setTranType, because setTranType reads orderInfo.selectedPayCard,
    // which loadOrder stores.
    presenter.loadOrder(  (OrderInfo) getIntent().getSerializableExtra("tran_in_param"));
    presenter.setTranType(tranType);
  }

  @Override
  public void onBackPressed() {
    goBack();
  }

  private void goBack() {
    // popBackStackImmediate returns false when the stack is empty, for example when the second
    // fragment was added as the root for tranType 101, and then the activity finishes.
    boolean hadBackStack = fragmentManager.popBackStackImmediate();
    titleView.setText(getString(R.string.add_bank_card));
    if (!hadBackStack) {
      finish();
    }
  }

  /**
   * Any returned activity result, whatever its request or result code, ends this screen with
   * RESULT_OK.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    setResult(Activity.RESULT_OK);
    finish();
  }
}
