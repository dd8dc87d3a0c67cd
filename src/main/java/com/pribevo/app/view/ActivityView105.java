/*
 * Screen that takes all its behaviour from MorePicActivity and adds no members.
 */
package com.pribevo.app.view;

public class ActivityView105 extends MorePicActivity {



}
