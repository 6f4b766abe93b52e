/*
 * Declares an empty activity with no layout, views or behaviour.
 */
package com.talmetia.ssdm;

import android.app.Activity;

public class BooksActivity extends Activity
{
}
