/*
 * Empty activity class; all of its behaviour comes from BaseActivity.
 */
package com.elvomex.l30band.home.activity;

import com.elvomex.l30band.BaseActivity;

public class ShareMsgActivity extends BaseActivity
{

}
