/*
 * Content of the tip popup: a message, a close button and two optional action buttons. All three
 * buttons dismiss the owning TipDialog. The action buttons first run the callback stored by
 * setButton1 or setButton2, so a callback runs while the popup is still showing. Injection in the
 * constructor must come before the wiring because it fills the button fields.
 */
package com.raltetor.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetor.R;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.ViewInjectUtils;

@ContentView(R.layout.view_tip_dialog)
public class TipDialogView extends RelativeLayout{

    @ViewInject(R.id.close_btn)
    View closeButton;

    @ViewInject(R.id.message_text_view)
    TextView textView;

    @ViewInject(R.id.button_1)
    Button button1;

    @ViewInject(R.id.button_2)
    Button button2;

    /**
     * These are read at click time, so a callback set after construction is still picked up; null
     * means the button only dismisses.
     */
    View.OnClickListener listener1;
    View.OnClickListener listener2;

    private TipDialog tipDialog;

    public TipDialogView(Context context, final TipDialog tipDialog) {
        super(context);
        ViewInjectUtils.inject(context,this);
        this.tipDialog=tipDialog;

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });

        button1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener1!=null){
                    listener1.onClick(v);
                }
                tipDialog.dismiss();
            }
        });

        button2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener2!=null){
                    listener2.onClick(v);
                }
                tipDialog.dismiss();
            }
        });
    }

    public void setMessage(String msg){
        textView.setText(msg);
    }

    /**
     * Shows the button with its label and stores the callback; calling it again replaces both the
     * text and the callback.
     */
    public void setButton1(String text, OnClickListener onClickListener){
        button1.setText(text);
        button1.setVisibility(VISIBLE);
        listener1=onClickListener;
    }

    public void setButton2(String text, OnClickListener onClickListener){
        button2.setText(text);
        button2.setVisibility(VISIBLE);
        listener2=onClickListener;
    }
}
