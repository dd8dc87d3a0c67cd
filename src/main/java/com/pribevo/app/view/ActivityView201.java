/*
 * Screen that takes all its behaviour from FirstView and adds no members.
 */
package com.pribevo.app.view;

public class ActivityView201 extends FirstView{



}
