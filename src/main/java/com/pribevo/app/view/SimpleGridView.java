package com.pribevo.app.view;

/**
 * 一层首页分支界面的"更多": 以网格显示 url 下的全部条目, 与 HomeActivity 相同
 */
public class SimpleGridView extends HomeActivity {
}
