/*
 * Keeps one serialized UserModel under a fixed key in the UserFile preferences file through SP_BD,
 * and exposes its two flags. Every call deserializes afresh, and each setter reads, changes one
 * field and writes the whole model back. Setters do nothing until a model exists, so getUserInfo
 * or saveUserSettings must run first for saveIsChangeName or saveIsProtect to take effect.
 */
package com.solvonex.dualparallel.db;

import android.content.Context;

import com.solvonex.dualparallel.bean.UserModel;

public class UserSpUtils {
    private static final String FILENAME = "UserFile";
    private static final String KEY = "UserKey";

    public static void saveUserSettings(Context context, UserModel userModel) {
        SP_BD.saveObject(context, userModel, FILENAME, KEY);
    }

    public static void removeLogin(Context context) {
        // Serializing null stores a null reference, so later reads return null and isSave becomes
        // false.
        SP_BD.saveObject(context, null, FILENAME, KEY);
    }


    public static UserModel getUserInfo(Context context) {
        UserModel model = (UserModel) SP_BD.getObject(context, FILENAME, KEY);
        // A missing or unreadable model is replaced by defaults with both flags false and saved,
        // so later setters find a model.
        if (model == null) {
            model = new UserModel();
            model.isChangeName = false;
            model.isProtect = false;
            saveUserSettings(context, model);
        }
        return model;
    }

    /**
     * 是否修改名称了
     */
    public static boolean isChangeName(Context context) {
        UserModel model = (UserModel) SP_BD.getObject(context, FILENAME, KEY);
        // Returns false both when no model is stored and when the flag is off.
        if (model != null && model.isChangeName) {
            if (model.isChangeName) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 是否开启了防护
     */
    public static boolean isProtect(Context context) {
        UserModel model = (UserModel) SP_BD.getObject(context, FILENAME, KEY);
        if (model != null && model.isProtect) {
            if (model.isProtect) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static void saveIsChangeName(Context context, boolean b) {
        UserModel model = (UserModel) SP_BD.getObject(context, FILENAME, KEY);
        if (model == null) {
            return;
        }
        model.isChangeName = b;
        SP_BD.saveObject(context, model, FILENAME, KEY);
    }


    public static void saveIsProtect(Context context, boolean b) {
        UserModel model = (UserModel) SP_BD.getObject(context, FILENAME, KEY);
        if (model == null) {
            return;
        }
        model.isProtect = b;
        SP_BD.saveObject(context, model, FILENAME, KEY);
    }

    /**
     * 是否保存了信息
     */
    public static boolean isSave(Context context) {
        UserModel userInfo = (UserModel) SP_BD.getObject(context, FILENAME, KEY);
        return userInfo != null;
    }
}
