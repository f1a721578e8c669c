/*
 * Full-screen popup that wraps a TipDialogView and offers chained setters for its message and two
 * buttons. The view keeps a reference back to this popup so its buttons can dismiss it.
 */
package com.raltetor.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

public class TipDialog extends PopupWindow {

    private Context context;
    private TipDialogView tipDialogView;

    public TipDialog(Context context) {
        super(context);
        this.context=context;
        tipDialogView = new TipDialogView(context,this);
        setContentView(tipDialogView);

        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);

        // Focusable lets the popup take key input instead of the window beneath it.
        setFocusable(true);
        setTouchable(true);

        setBackgroundDrawable(null);
    }

    public void show(){
        // The context must be an Activity; the popup is anchored to that Activity's content root
        // and centred with no offset.
        showAtLocation((View) ((Activity)context).findViewById(Window.ID_ANDROID_CONTENT), Gravity.CENTER, 0, 0);
    }

    /**
     * Each setter returns this so calls chain, e.g. new TipDialog(a).setMessage(m).setButton1(t,
     * l).show().
     */
    public TipDialog setMessage(String msg){
        tipDialogView.setMessage(msg);
        return this;
    }

    public TipDialog setButton1(String text,View.OnClickListener onClickListener){
        tipDialogView.setButton1(text,onClickListener);
        return this;
    }

    public TipDialog setButton2(String text,View.OnClickListener onClickListener){
        tipDialogView.setButton2(text,onClickListener);
        return this;
    }
}
