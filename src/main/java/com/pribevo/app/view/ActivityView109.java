/*
 * Screen that takes all its behaviour from MetroActivity3 and adds no members.
 */
package com.pribevo.app.view;

public class ActivityView109 extends MetroActivity3 {
}
