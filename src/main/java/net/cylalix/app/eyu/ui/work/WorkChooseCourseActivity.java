package net.cylalix.app.eyu.ui.work;

import net.cylalix.app.eyu.ui.BaseActivity;

/**
 * Course chooser for a new homework. Its screen lies outside this code; the chooser only opens
 * it with "type".
 */
public class WorkChooseCourseActivity extends BaseActivity {
}
