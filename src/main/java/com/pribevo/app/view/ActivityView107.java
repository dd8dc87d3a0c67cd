/*
 * Screen that takes all its behaviour from ToNextView and adds no members.
 */
package com.pribevo.app.view;

public class ActivityView107 extends ToNextView  {

}
