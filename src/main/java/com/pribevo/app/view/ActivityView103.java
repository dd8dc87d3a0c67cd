/*
 * Screen that takes all its behaviour from PicActivity and adds no members.
 */
package com.pribevo.app.view;

public class ActivityView103 extends PicActivity  {

}
