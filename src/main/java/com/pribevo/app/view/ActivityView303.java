/*
 * Screen that takes all its behaviour from WebViewOne and adds no members.
 */
package com.pribevo.app.view;

public class ActivityView303 extends WebViewOne {

}
