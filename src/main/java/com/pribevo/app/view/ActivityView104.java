/*
 * Screen that takes all its behaviour from ThreeView and adds no members.
 */
package com.pribevo.app.view;

public class ActivityView104 extends ThreeView  {

}
