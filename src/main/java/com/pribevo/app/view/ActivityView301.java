/*
 * Screen that takes all its behaviour from WebViewThree and adds no members.
 */
package com.pribevo.app.view;

public class ActivityView301 extends WebViewThree {

}
