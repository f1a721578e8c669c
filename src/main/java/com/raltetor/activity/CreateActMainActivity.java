/*
 * Shows the publish menu. The juhui tile opens CreateActActivity, and the wenda, bagua and kecheng
 * tiles each open FaBuActivity with a "former" extra of "2", "3" or "4" respectively. Screens are
 * started without finishing this one, so Back returns here. The Up arrow and the next button both
 * just close this screen, and the gengduo tile has an empty handler.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.raltetor.R;
import com.raltetor.common.BaseActivity;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

@ContentView(R.layout.activity_create_main)
public class CreateActMainActivity extends BaseActivity<CreateActMainActivity>{
  @ViewInject(R.id.image1)
  ImageView imageView1;

  @ViewInject(R.id.image2)
  ImageView imageView2;

  @ViewInject(R.id.image3)
  ImageView imageView3;

  @ViewInject(R.id.image4)
  ImageView imageView4;

  @ViewInject(R.id.image5)
  ImageView imageView5;

  /**
   * Bound to the same view id as the next click handler below, which finishes the screen.
   */
  @ViewInject(R.id.next)
  ImageView buttonnext;






  @Override
     public boolean onOptionsItemSelected(MenuItem item) {
       boolean ret = true;
       switch (item.getItemId()) {
         case android.R.id.home:
           finish();
           break;
         default:
           ret = super.onOptionsItemSelected(item);
       }
       return ret;
     }

     @Override
     protected void initActionBar() {
       final ActionBar actionBar = getSupportActionBar();
       actionBar.setDisplayHomeAsUpEnabled(true);

       Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
       actionBar.setBackgroundDrawable(backgroundDrawable);

       actionBar.setTitle("发布");
     }


     /**
      * Opens the activity form directly, with no extras.
      */
     @OnClick(R.id.juhui)
     public void juhui(View view){
         Intent intent = new Intent(this, CreateActActivity.class);
         startActivity(intent);
     }

     /**
      * The three FaBuActivity entry points differ only in the "former" string they pass.
      */
     @OnClick(R.id.wenda)
     public void wenda(View view){
         Intent intent = new Intent(this, FaBuActivity.class);
         intent.putExtra("former","2");
         startActivity(intent);
     }

     @OnClick(R.id.bagua)
     public void bagua(View view){
         Intent intent = new Intent(this, FaBuActivity.class);
         intent.putExtra("former","3");
         startActivity(intent);
     }

     @OnClick(R.id.kecheng)
     public void kecheng(View view){
         Intent intent = new Intent(this, FaBuActivity.class);
         intent.putExtra("former","4");
         startActivity(intent);
     }

     @OnClick(R.id.gengduo)
     public void gengduo(View view){
     }

     @OnClick(R.id.next)
     public void next(View view){
         finish();
     }


}
