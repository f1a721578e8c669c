/*
 * Lists charge options, each with an icon and a title, and tracks a single selected row. Tapping a
 * row stores its position in selectedPosition and calls notifyDataSetChanged, so every visible row
 * is redrawn and only the matching row's select icon is marked. The owner reads the choice through
 * getSelectedPosition.
 */
package com.raltetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.raltetor.R;

import java.util.List;

public class CreditChargeListAdapter extends BaseAdapter {
    
    private Context context;
    private List<JSONObject> data;
    
    /**
     * -1 means nothing is chosen yet; otherwise it is an index into data.
     */
    private int selectedPosition;
    
    public CreditChargeListAdapter(Context context, List<JSONObject> data) {
        selectedPosition = -1;
        
        this.context = context;
        this.data = data;
    }
    
    public int getSelectedPosition() {
        return selectedPosition;
    }
    
    @Override
    public int getCount() {
        return data.size();
    }
    
    @Override
    public Object getItem(int position) {
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    private class ViewHolder {
        ImageView iconImageView, selectImageView;
        TextView titleTextView;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.view_credit_charge_list_item, null);
            viewHolder = new ViewHolder();
            
            viewHolder.iconImageView = (ImageView) convertView
                    .findViewById(R.id.icon_image_view);
            viewHolder.titleTextView = (TextView) convertView
                    .findViewById(R.id.title_text_view);
            viewHolder.selectImageView = (ImageView) convertView
                    .findViewById(R.id.select_image_view);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        JSONObject json = data.get(position);
        
        // The "icon" value is passed to Glide as it is, so any source type Glide accepts works
        // here.
        Glide.with(context).load(json.get("icon")).into(viewHolder.iconImageView);
        
        viewHolder.titleTextView.setText(json.getString("title"));
        
        // A new listener is attached on every bind so a recycled row reports its current position,
        // not the one it was first built for.
        convertView.setOnClickListener(new OnOptionButtonClickListener(position));
        
        viewHolder.selectImageView.setSelected(selectedPosition == position);
        
        return convertView;
    }
    
    private class OnOptionButtonClickListener implements View.OnClickListener {
        
        private int position;
        
        public OnOptionButtonClickListener(int position) {
            this.position = position;
        }
        
        @Override
        public void onClick(View v) {
            // Tapping the selected row again keeps it selected; there is no way to clear the
            // choice back to -1.
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }
}
