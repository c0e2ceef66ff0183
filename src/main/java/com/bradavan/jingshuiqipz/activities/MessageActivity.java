/*
 * Shows the user's messages: once views are bound it requests them from the server, turns each
 * entry into a MessageBean with a formatted date and gives the list to MessageAdapter. A
 * successful reply resets the shared App.newMessageCount to zero, which MainActivity reads to hide
 * its new-message dot. When no messages were collected, the empty-state text replaces the list.
 * Taps on the empty state, the content area or an item clear the adapter's selected row.
 */
package com.bradavan.jingshuiqipz.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.adapter.MessageAdapter;
import com.bradavan.jingshuiqipz.bean.MessageBean;
import com.bradavan.jingshuiqipz.result.MessageResult;
import com.bradavan.jingshuiqipz.retrofit.ParamsHelper;
import com.bradavan.jingshuiqipz.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqipz.retrofit.WaterCleanService;
import com.bradavan.jingshuiqipz.toast.MyToast;
import com.bradavan.jingshuiqipz.utils.UiThreadAndContext;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_message)
public class MessageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @ViewById(R.id.tv_title)
    TextView tvTitle;

    @ViewById(R.id.tv_no_message)
    TextView tvNoMessage;

    @ViewById(R.id.lv_message)
    ListView listView;

    @ViewById(R.id.ll_content)
    LinearLayout llContent;

    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;


    /**
     * Parallel lists filled in reply order; the size of date decides between showing the list and
     * the empty view. They are only appended to, and getData runs once, from setcontent.
     */
    List<String> date = new ArrayList<>();
    List<String> newMessage = new ArrayList<>();

    /**
     * Items handed to the adapter, one per server entry.
     */
    List<MessageBean> messageBeens = new ArrayList<>();

    @AfterViews
      void setcontent(){
        tvTitle.setText(R.string.message);
        ivBack.setOnClickListener(this);
        llContent.setOnClickListener(this);
        tvNoMessage.setOnClickListener(this);
        getData();
     }

    @Override
    public void onClick(View v) {
        // Three ids share one case: setting selectIndex to -1 and notifying redraws the list with
        // no row selected. The null check covers taps that happen before a reply with messages has
        // built the adapter.
        switch (v.getId()){
            case R.id.lv_message:
            case R.id.tv_no_message:
            case R.id.ll_content:
                if (mAdapter!=null){
                    mAdapter.selectIndex=-1;
                    mAdapter.notifyDataSetChanged();
                }

                break;
            case R.id.iv_nav_left:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stays null until a reply containing at least one message arrives.
     */
    MessageAdapter mAdapter;
    void getData(){
        WaterCleanService waterCleanService = ServiceGenerator.createService(WaterCleanService.class);
        Observable<MessageResult> resultObservable = waterCleanService.message(ParamsHelper.message("0"));
        resultObservable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Observer<MessageResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.showToas(R.string.net_error);
                    }

                    @Override
                    public void onNext(MessageResult messageResult) {
                        if (messageResult.errcode==0){
                            // Reset only on errcode 0, so a failed load keeps the unread count
                            // MainActivity reads.
                            App.newMessageCount=0;
                            for (int i = 0; i <messageResult.data.length ; i++) {
                                MessageBean messageBean=new MessageBean();
                                String ctime = messageResult.data[i].ctime;
                                // ctime is seconds as text; multiplying by 1000L gives the long
                                // milliseconds getDate takes, e.g. "60" becomes 60000.
                                String dateText = UiThreadAndContext.getDate(Integer.parseInt(ctime)*1000L);
                                date.add(dateText);
                                messageBean.date=dateText;
                                messageBean.newMessage=messageResult.data[i].content;
                                messageBean.id=messageResult.data[i].id;
                                messageBeens.add(messageBean);
                                newMessage.add(messageResult.data[i].content);
                            }
                        }
                        // A non-zero errcode leaves the lists empty, so it also ends in the empty
                        // view; a network error goes to onError instead and leaves both views as
                        // they were laid out.
                        if (date.size()!=0){
                            mAdapter = new MessageAdapter();
                            mAdapter.setData(MessageActivity.this,messageBeens);
                            listView.setAdapter(mAdapter);
                            tvNoMessage.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }else {
                            tvNoMessage.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    }
                });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any item click clears the selection, the same as the taps handled in onClick.
        if (mAdapter!=null){
            mAdapter.selectIndex=-1;
            mAdapter.notifyDataSetChanged();
        }
    }
}
