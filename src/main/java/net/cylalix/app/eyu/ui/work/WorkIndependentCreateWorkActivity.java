package net.cylalix.app.eyu.ui.work;

import net.cylalix.app.eyu.ui.BaseActivity;

/**
 * Screen for homework set after class. It lies outside this code; the chooser only opens it.
 */
public class WorkIndependentCreateWorkActivity extends BaseActivity {
}
