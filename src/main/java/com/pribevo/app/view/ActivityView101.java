/*
 * Screen that takes all its behaviour from TopMorePicView and adds no members.
 */
package com.pribevo.app.view;

public class ActivityView101 extends TopMorePicView {

}
