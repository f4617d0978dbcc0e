/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): the upgrade found by an update check (never, here). */
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
}
