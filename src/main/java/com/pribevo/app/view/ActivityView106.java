/*
 * Screen that takes all its behaviour from HomeActivity and adds no members.
 */
package com.pribevo.app.view;

public class ActivityView106 extends HomeActivity {

}
