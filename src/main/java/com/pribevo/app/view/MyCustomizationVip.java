/*
 * Declares a FragmentActivity subclass that adds no fields or methods.
 */
package com.pribevo.app.view;

import android.support.v4.app.FragmentActivity;

public class MyCustomizationVip extends FragmentActivity {
}
