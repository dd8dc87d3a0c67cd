/*
 * Screen that takes all its behaviour from WebViewTwo and adds no members.
 */
package com.pribevo.app.view;

public class ActivityView302 extends WebViewTwo {

}
