/*
 * Holds a request code and two pieces of prompt text for permission requests, and turns a list of
 * permission strings into one readable line of labels. getPermissionNames maps each permission to
 * its label, drops repeated labels in first-seen order, and joins the rest with 、.
 */
package com.gm.xmj.vivo.permission;

import android.Manifest;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限相关的常量和权限名称
 */
public class PermissionUtils {
    public static final int ResultCode1 = 100;
    public static final String PermissionTip1 = "应用需要以下权限才能正常运行：";
    public static final String PermissionTip2 = "。请点击\"去设置\"，在权限管理中打开。";

    private static PermissionUtils permissionUtils;

    /**
     * Creates the single instance lazily on the first call and returns that same instance
     * afterwards.
     */
    public static PermissionUtils getInstance() {
        if (permissionUtils == null) {
            permissionUtils = new PermissionUtils();
        }
        return permissionUtils;
    }

    /**
     * 权限的可读名称，每种只出现一次，以顿号连接
     */
    public String getPermissionNames(List<String> permissions) {
        List<String> names = new ArrayList<>();
        // Repeats are dropped by label, not by permission. For example, [READ_EXTERNAL_STORAGE,
        // WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE] gives 存储、电话, because both storage permissions
        // map to 存储.
        for (String permission : permissions) {
            String name = getPermissionName(permission);
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            // The separator goes only between labels, so an empty list gives "" and a single
            // permission gives just its label.
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(name);
        }
        return sb.toString();
    }

    private String getPermissionName(String permission) {
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "存储";
            case Manifest.permission.READ_PHONE_STATE:
                return "电话";
            // A permission without a mapping is shown as its full permission string.
            default:
                return permission;
        }
    }
}
