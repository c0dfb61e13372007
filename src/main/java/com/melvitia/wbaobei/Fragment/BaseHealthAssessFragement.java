package com.melvitia.wbaobei.Fragment;

import android.view.View;

import com.melvitia.wbaobei.baseUI.NetCommonFragment;

/**
 * 健康评测通用父类
 */

public class BaseHealthAssessFragement extends NetCommonFragment implements View.OnClickListener{

}
