/*
 * Android test case holding no test methods; the runner finds nothing.
 */
package com.pribevo.app.test;

import android.test.AndroidTestCase;

public class MyDownload extends AndroidTestCase{
}
