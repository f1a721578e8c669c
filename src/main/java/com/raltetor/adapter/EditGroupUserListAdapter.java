/*
 * Shows the members of a group as rows with head image, name, title and a delete button. Rows are
 * recycled through a ViewHolder stored in the row's tag. A delete tap only reports the row's
 * position to the listener set with setOnDeleteItemListener; the adapter never changes data
 * itself, so the row stays in the list unless the listener's owner removes it from the list.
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
import com.raltetor.R;
import com.raltetor.format.ModelFormat;
import com.raltetor.util.UserHeadImageLoader;

import java.util.List;

public class EditGroupUserListAdapter extends BaseAdapter {
    
    private Context context;
    private List<JSONObject> data;
    
    /**
     * Optional; while it is null, delete taps are ignored.
     */
    private OnDeleteItemListener onDeleteItemListener;
    
    public EditGroupUserListAdapter(Context context, List<JSONObject> data) {
        this.context = context;
        this.data = data;
    }
    
    public void setOnDeleteItemListener(
            OnDeleteItemListener onDeleteItemListener) {
        this.onDeleteItemListener = onDeleteItemListener;
    }
    
    @Override
    public int getCount() {
        return data.size();
    }
    
    @Override
    public Object getItem(int position) {
        // The position itself stands in for both the item and its id, not the JSON object.
        return position;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    private class ViewHolder {
        ImageView headImageView;
        TextView nameTextView;
        TextView infoTextView;
        /**
         * Kept as a plain View, so any view type in the layout can act as the button.
         */
        View deleteButton;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.view_edit_group_user_list_item, null);
            viewHolder = new ViewHolder();
            
            viewHolder.headImageView = (ImageView) convertView
                    .findViewById(R.id.head_image_view);
            viewHolder.nameTextView = (TextView) convertView
                    .findViewById(R.id.name_text_view);
            viewHolder.infoTextView = (TextView) convertView
                    .findViewById(R.id.info_text_view);
            viewHolder.deleteButton = convertView
                    .findViewById(R.id.delete_btn);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        JSONObject json = data.get(position);
        
        viewHolder.nameTextView.setText(ModelFormat
                .formatUserFullname(json));
        
        viewHolder.infoTextView.setText(
                ModelFormat.formatUserTitle(json));
        
        UserHeadImageLoader.loadUserHeadImage(context,
                viewHolder.headImageView, json);
        
        // Rebound on every getView so the listener carries this row's current position after
        // recycling.
        viewHolder.deleteButton.setOnClickListener(new OnDeleteButtonClickListener(position));
        
        return convertView;
    }
    
    /**
     * Receives the index into data of the row whose delete button was tapped.
     */
    public static interface OnDeleteItemListener {
        public void onDeleteItem(int position);
    }
    
    private class OnDeleteButtonClickListener implements View.OnClickListener {
        
        private int position;
        
        public OnDeleteButtonClickListener(int position) {
            this.position = position;
        }
        
        @Override
        public void onClick(View v) {
            // Checked at tap time, so a listener set after the rows were drawn still receives the
            // call.
            if(onDeleteItemListener != null) {
                onDeleteItemListener.onDeleteItem(position);
            }
        }
    }
}
