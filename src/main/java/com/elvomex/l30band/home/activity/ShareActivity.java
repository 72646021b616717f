package com.elvomex.l30band.home.activity;

import com.elvomex.l30band.BaseFragment;

public class ShareActivity extends BaseFragment
{
}
