/*
 * Dumps every stored notice row, then every stored message row, to standard output, each list
 * preceded by a count line. The layout shows nothing else.
 */
package com.raltetor.activity;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.common.BaseActivity;
import com.raltetor.db.MessageDao;
import com.raltetor.db.NoticeDao;

import java.util.List;

import me.xiaonian.android.ioc.ContentView;

@ContentView(R.layout.activity_test)
public class TestActivity extends BaseActivity<TestActivity>{
    @Override
    protected void initData() {
        NoticeDao noticeDao = new NoticeDao();
        List<JSONObject> jsonObjects = noticeDao.list();
        System.out.println("fuck notice " + jsonObjects.size());
        for (JSONObject json : jsonObjects){
            System.out.println("fuck " + json);
        }

        System.out.println("fuck _____________________");
        MessageDao messageDao = new MessageDao();
        jsonObjects = messageDao.list();
        System.out.println("fuck message " + jsonObjects.size());
        for (JSONObject json : jsonObjects){
            System.out.println("fuck " + json);
        }
    }
}
