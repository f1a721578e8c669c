/*
 * Picks a user's head image and loads it into an ImageView with Glide. It blurs the image unless
 * blurring is turned off or the current user has passed real-name authentication. The source is a
 * URL built from head_key, or else a male or female default drawable.
 */
package com.raltetor.util;

import android.content.Context;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.raltetor.App;
import com.raltetor.R;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class UserHeadImageLoader {
	
	public static void loadUserHeadImage(Context context, ImageView headImg, JSONObject user){
		loadUserHeadImage(context, headImg, user, true);
	}
	
	public static void loadUserHeadImage(Context context, ImageView headImg, JSONObject user, boolean blur){
		
		// Declared as Object because Glide's load takes either the drawable id or the URL string.
		// A null user keeps the male default.
		Object obj = R.drawable.default_male_user_head;
		if(user != null){
			String headKey = user.getString("head_key");
			if(headKey != null && headKey.length() > 0){
				obj = "http://images.example/" + headKey;
			}else if("女".equals(user.getString("sex"))){
				obj = R.drawable.default_female_user_head;
			}
		}

		// Heads stay blurred unless the current user has passed real-name authentication
		JSONObject self = App.instance.getDataManager().user;
		// getBooleanValue treats a missing flag as false. Passing blur as false skips the blur
		// whatever the flag says.
		if(blur && !(self != null && self.getBooleanValue("real_name_auth"))){
			Glide.with(context).load(obj).bitmapTransform(new BlurTransformation(context, Glide.get(context).getBitmapPool())).into(headImg);
		}else{
			Glide.with(context).load(obj).into(headImg);
		}
	}
}
