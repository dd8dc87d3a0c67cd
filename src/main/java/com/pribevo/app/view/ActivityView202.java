/*
 * Screen that takes all its behaviour from TextActivity and adds no members.
 */
package com.pribevo.app.view;

public class ActivityView202 extends TextActivity {
	
}
