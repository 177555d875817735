/*
 * Callback that receives the list of AppBean items once initialisation completes.
 */
package com.solvonex.dualparallel.abs;

import com.solvonex.dualparallel.bean.AppBean;

import java.util.List;

public interface OnManageInitListener {
    void initComplete(List<AppBean> myAppList);
}
