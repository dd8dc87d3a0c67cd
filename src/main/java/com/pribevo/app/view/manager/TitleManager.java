/*
 * Keeps one shared holder for the title bar views of an activity: init looks them up, and the
 * other methods change their text, visibility or click listeners. init must run first, and each
 * later init replaces the views, so every call acts on the activity passed last.
 */
package com.pribevo.app.view.manager;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gov.bradenia.app.R;

public class TitleManager {
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static TitleManager instance = new TitleManager();
    
    private RelativeLayout title; //标题背景色
    private View leftButton; //标题栏左边按钮
    private View rightButton; //标题栏右边按钮
    private TextView titleContent; //标题栏内容
    
    private TitleManager(){
        
    }
    
    public static TitleManager getInstance(){
        return instance;
    }
    
    /**
     * 该方法在头才额能够显示时候调用
     * 
     * @param titleInfo
     */
    public void changeTitle(String titleInfo){
        if(rightButton != null){
            titleContent.setText(titleInfo);
        }
    }
    
    public void init(Activity act){
        
        title = (RelativeLayout) act.findViewById(R.id.hl_title);
        leftButton = act.findViewById(R.id.btn_showLeft);
        rightButton = act.findViewById(R.id.btn_showRight);
        titleContent = (TextView) act.findViewById(R.id.tv_showTitleMsg);
    }
    
    public void setLeftButtonListener(View.OnClickListener listener){
        // findViewById gives null when the layout lacks the id, so the listener is silently
        // skipped in that case.
        if(leftButton != null){
            leftButton.setOnClickListener(listener);
        }
    }
    
    public void setRightButtonListener(View.OnClickListener listener){
        if(rightButton != null){
            rightButton.setOnClickListener(listener);
        }
    }
    
    public void setTitleGone(){
        title.setVisibility(View.GONE);
    }
    
    public void setTitleVisible(){
        title.setVisibility(View.VISIBLE);
    }
}
