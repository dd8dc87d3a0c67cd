/*
 * Screen that takes all its behaviour from MetroActivity2 and adds no members.
 */
package com.pribevo.app.view;

public class ActivityView501 extends MetroActivity2 {
}
