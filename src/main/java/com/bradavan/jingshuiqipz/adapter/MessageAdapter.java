/*
 * Shows a list of messages, each with a date and text, and lets the user delete one. Long-pressing
 * a message's text marks that row as selected and reveals its delete hint. Tapping the hint sends
 * a delete request by its message id and, on success, removes the row from the list. selectIndex
 * is the state these steps share: a long click sets it, clicks on the row's content or text clear
 * it to -1, and a successful delete also clears it. setData must be called before any delete,
 * because it creates the loading dialog that deleteMessage shows.
 */
package com.bradavan.jingshuiqipz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.bean.MessageBean;
import com.bradavan.jingshuiqipz.result.BaseResult;
import com.bradavan.jingshuiqipz.retrofit.ParamsHelper;
import com.bradavan.jingshuiqipz.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqipz.retrofit.WaterCleanService;
import com.bradavan.jingshuiqipz.toast.MyToast;
import com.bradavan.jingshuiqipz.utils.UiThreadAndContext;
import com.bradavan.jingshuiqipz.view.LoadingDialog;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessageAdapter extends BaseAdapter {

    /**
     * Held by reference from setData, so a successful delete removes the entry from the caller's
     * own list.
     */
    List<MessageBean> messageBeens;
    LoadingDialog loadingDialog;
    /**
     * Position of the row whose delete hint is visible; -1 means no row is selected.
     */
    public int selectIndex = -1;

    public void setData(Context context, List<MessageBean> messageBeen) {
        this.messageBeens = messageBeen;
        loadingDialog = new LoadingDialog(context);
    }



    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked to index into a missing list.
        return messageBeens == null ? 0 : messageBeens.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; otherwise inflates a new one with the
        // app-wide context and no parent.
        if (convertView == null) {
            convertView = View.inflate(UiThreadAndContext.sContext, R.layout.item_message, null);
        }
        TextView tvDate = convertView.findViewById(R.id.tv_date);
        TextView tvMessage = convertView.findViewById(R.id.tv_message);
        TextView tvHintDelete = convertView.findViewById(R.id.tv_hint_delete);
        LinearLayout llContent = convertView.findViewById(R.id.ll_content);

        // Listeners are attached again on every bind, so the position they capture matches the
        // message this recycled view now shows.
        tvDate.setText(messageBeens.get(position).date);
        tvMessage.setText(messageBeens.get(position).newMessage);

        llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIndex = -1;
                notifyDataSetChanged();
            }
        });

        // INVISIBLE rather than GONE keeps the hint's space, so rows keep the same height whether
        // or not they are selected.
        if (position == selectIndex) {
            tvHintDelete.setVisibility(View.VISIBLE);
        } else {
            tvHintDelete.setVisibility(View.INVISIBLE);
        }

        tvMessage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectIndex = position;
                notifyDataSetChanged();
                // Returning true consumes the long press, so the click listener on the same view
                // does not also fire and clear the selection at once.
                return true;
            }
        });

        tvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIndex = -1;
                notifyDataSetChanged();
            }
        });

        tvHintDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMessage(position);
            }
        });

        return convertView;
    }

    /**
     * The position is the one captured when the row was bound; the message at that position
     * supplies the id sent to the server.
     */
    private void deleteMessage(final int position) {
        loadingDialog.show();
        MessageBean messageBean = messageBeens.get(position);
        WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);
        Observable<BaseResult> observable = service.deleteMessage(ParamsHelper.deleteMessage(messageBean.id));
        // subscribeOn runs the request on an IO thread, and observeOn delivers the results on the
        // main thread, where the dialog and the adapter may be touched.
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                        MyToast.showToas(R.string.net_error);
                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        // An errcode of 0 counts as success, and only then is the row removed and
                        // the selection reset; the server's errmsg is shown as a toast in every
                        // case.
                        if (baseResult.errcode == 0) {
                            messageBeens.remove(position);
                            selectIndex = -1;
                            notifyDataSetChanged();
                        }
                        // The dialog is dismissed here as well as in onCompleted or onError, so
                        // every path closes it.
                        loadingDialog.dismiss();

                        MyToast.showToas(baseResult.errmsg);
                    }
                });
    }
}
