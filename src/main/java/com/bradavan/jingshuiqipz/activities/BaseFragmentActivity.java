/*
 * Empty subclass that inherits all behavior from BaseActivity unchanged.
 */
package com.bradavan.jingshuiqipz.activities;

public class BaseFragmentActivity extends BaseActivity {
}
