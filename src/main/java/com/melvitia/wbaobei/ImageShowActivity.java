/*
 * Declares an activity that adds nothing to BaseActivity, so all its behaviour is inherited.
 */
package com.melvitia.wbaobei;

import com.melvitia.wbaobei.baseUI.BaseActivity;

public class ImageShowActivity extends BaseActivity {
}
