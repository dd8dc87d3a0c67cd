/*
 * Screen that takes all its behaviour from MetroActivity1 and adds no members.
 */
package com.pribevo.app.view;

public class ActivityView500 extends MetroActivity1 {


}
